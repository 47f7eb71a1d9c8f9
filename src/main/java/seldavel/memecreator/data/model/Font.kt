/*
 * A plain holder for a font name, which can be reassigned later.
 */
package seldavel.memecreator.data.model

class Font(var name: String)
