/*
 * Keeps the creator screen's editable objects in insertion order, gives each a sequential ID, and
 * tracks which one is selected by that ID. The activity registers objects through addView, and
 * selection, lookup and deletion all scan that same list. Favorite writes are handed to the io
 * scheduler.
 */
package seldavel.memecreator.ui.creator

import android.view.View

import seldavel.memecreator.data.local.db.FavoriteEntity
import seldavel.memecreator.data.model.meme.BaseObject
import seldavel.memecreator.data.model.meme.TextObject
import seldavel.memecreator.data.model.template.Template
import seldavel.memecreator.ui.template.TemplateViewModel

import io.reactivex.Maybe
import io.reactivex.schedulers.Schedulers

class MemeCreatorViewModel : TemplateViewModel() {
    /**
     * Zero means nothing is selected, because IDs from addView start at 1.
     */
    private var selectedViewID: Int = 0

    private var viewCount = 0
    private val listView = ArrayList<BaseObject>()
    var numberText = 0
    var updateOnTextChanged = true

    fun selectView(view: View) {
        if (view is BaseObject)
            for (child in listView) {
                if (view.getID() != child.getID())
                    child.selected(false)
                view.selected(true)
                selectedViewID = view.getID()
                updateOnTextChanged = false
            }
    }

    fun addView(v: BaseObject) {
        // Pre-increment makes the first ID 1, so three adds give IDs 1, 2 and 3.
        v.setID(++viewCount)
        listView.add(v)
    }

    fun addTemplateToFavorite(imageItem: Template) {
        // The database write runs on the io scheduler, off the calling thread.
        Schedulers.io().scheduleDirect { dataManager.addTemplateToFavorite(imageItem) }
    }

    val mainTextView: TextObject? get() {
        // get the latest textview in listView
        for (i in listView.size - 1 downTo 0) {
            if (listView[i] is TextObject)
                return listView[i] as TextObject
        }
        return null
    }

    fun clearSelection() {
        for (child in listView)
            child.selected(false)
        selectedViewID = 0
    }

    val selectedView: View? get() {
        listView.forEach { it ->
            if (it.getID() == selectedViewID)
                return it
        }
        return null
    }

    fun onObjectDeleted(id: Int) {
        listView.forEachIndexed { idx, it ->
            if (it.getID() == id) {
                // Returning right after the removal stops iteration over the changed list, which
                // the ArrayList iterator would otherwise reject.
                listView.removeAt(idx)
                return
            }
        }
    }

    fun removeFavorite(id: Long) {
        Schedulers.io().scheduleDirect { dataManager.removeFromFavorite(id) }
    }

    fun isFavorite(id: Long): Maybe<FavoriteEntity> {
        return dataManager.isFavorite(id)
    }
}
