/*
 * An empty class with no fields or methods; only its type tells it apart.
 */
package seldavel.memecreator.data.model.event

class OpenSearch
