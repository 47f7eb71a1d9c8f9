/*
 * ArrayAdapter inflates or reuses each row from the given resource, and the row's text is then
 * replaced, both in the closed spinner and in the open drop-down.
 */
package seldavel.memecreator.ui.creator.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import seldavel.memecreator.data.model.Font

/**
 * The font spinner's rows show each Font's name.
 */
class FontItemAdapter(context: Context, resource: Int, items: List<Font>) : ArrayAdapter<Font>(context, resource, items) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        return showName(super.getView(position, convertView, parent), position)
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        return showName(super.getDropDownView(position, convertView, parent), position)
    }

    /**
     * The row resource's root must be a TextView, or the cast throws. If there is no item at the
     * position, the text is set to null, which shows as empty.
     */
    private fun showName(view: View, position: Int): View {
        (view as TextView).text = getItem(position)?.name
        return view
    }
}
