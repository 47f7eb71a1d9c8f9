/*
 * Callbacks to select a BaseObject, delete the selection, and update caption text.
 */
package seldavel.memecreator.ui.creator.view

import seldavel.memecreator.data.model.meme.BaseObject

interface ObjectListener {

    fun selectView(view: BaseObject)

    fun deleteSelectedView()

    fun updateTextToCaption(text: String)
}
