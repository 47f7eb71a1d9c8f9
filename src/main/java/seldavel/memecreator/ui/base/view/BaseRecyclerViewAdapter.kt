/*
 * Backs a RecyclerView with items held in its own ArrayList, while subclasses choose each row's
 * view type, layout and holder. RecyclerView asks getItemViewType, which defers to getItemType;
 * onCreateViewHolder inflates the layout that getResItemId names for that type and passes it to
 * createVH; onBindViewHolder then hands each holder the item at its position.
 */
package seldavel.memecreator.ui.base.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

abstract class BaseRecyclerViewAdapter<T>(val context: Context) : RecyclerView.Adapter<BaseRecyclerViewAdapter.BaseViewHolder<T>>() {

    val list = ArrayList<T>()

    /**
     * Replaces the contents rather than appending, and redraws every row, since no finer change is
     * reported.
     */
    fun updateList(items: List<T>) {
        list.clear()
        list.addAll(items)
        notifyDataSetChanged()
    }

    abstract fun getResItemId(type: Int): Int

    abstract fun getItemType(pos: Int): Int

    abstract fun createVH(view: View, viewType: Int): BaseViewHolder<T>

    override fun getItemViewType(position: Int) = getItemType(position)

    override fun getItemCount() = list.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<T> {
        val view = LayoutInflater.from(context).inflate(getResItemId(viewType), parent, false)
        return createVH(view, viewType)
    }

    override fun onBindViewHolder(holder: BaseViewHolder<T>, position: Int) {
        holder.bindView(list[position], position)
    }

    abstract class BaseViewHolder<T>(val view: View) : RecyclerView.ViewHolder(view) {
        abstract fun bindView(item: T, pos: Int)
    }
}
