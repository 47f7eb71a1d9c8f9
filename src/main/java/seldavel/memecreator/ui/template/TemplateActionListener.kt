/*
 * Contract a host implements so it can be asked to show the search screen.
 */
package seldavel.memecreator.ui.template

interface TemplateActionListener {
	fun loadSearchFragment()
}
