/*
 * Shows rage image strings as grid cells, with Glide loading each one into the cell's image view
 * over a colored background. All items share one view type and the item_rage layout.
 */
package seldavel.memecreator.ui.creator.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout

import seldavel.memecreator.R
import seldavel.memecreator.ui.base.view.BaseRecyclerViewAdapter
import seldavel.memecreator.utils.ColorUtils

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory

class RageAdapter(ct: Context) : BaseRecyclerViewAdapter<String>(ct) {

    /**
     * One cross-fade factory is built once and shared by every bound cell.
     */
    val factory = DrawableCrossFadeFactory.Builder().setCrossFadeEnabled(true).build()

    override fun createVH(view: View, viewType: Int): BaseViewHolder<String> {
        return object : BaseViewHolder<String>(view) {
            override fun bindView(item: String, pos: Int) {
                // The background index is pos squared mod 7, so it stays in 0..6; for example, pos
                // 3 gives 9 % 7 = 2.
                itemView.findViewById<RelativeLayout>(R.id.item_search).background = context.getDrawable(ColorUtils.getDrawableColor(pos * pos % 7))
                Glide.with(context)
                        .load(item)
                        .thumbnail(0.7f)
                        .apply(RequestOptions().override(90, Target.SIZE_ORIGINAL).fitCenter())
                        .transition(DrawableTransitionOptions.withCrossFade(factory))
                        .into(itemView.findViewById<ImageView>(R.id.imv_item_search))
            }
        }
    }

    override fun getResItemId(type: Int): Int {
        return R.layout.item_rage
    }

    override fun getItemType(pos: Int): Int {
        return 1
    }

}
