/*
 * Shows favourite templates in a grid where positions 0 and 1 are solid white and solid black
 * cards marked with a star, and every later position is a template image over a background tinted
 * by position. getItemType picks the kind from the position, and createVH captures that type so
 * bindView branches on it.
 */
package seldavel.memecreator.ui.template.favorite

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat

import seldavel.memecreator.R
import seldavel.memecreator.data.model.template.Template
import seldavel.memecreator.ui.base.view.BaseRecyclerViewAdapter
import seldavel.memecreator.utils.ColorUtils

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory

class FavoriteAdapter(ct: Context) : BaseRecyclerViewAdapter<Template>(ct) {

    private val factory = DrawableCrossFadeFactory.Builder().setCrossFadeEnabled(true).build()

    override fun getResItemId(type: Int): Int = R.layout.item_template

    // The first two positions are the pure white and pure black templates
    override fun getItemType(pos: Int): Int {
        // Type 0 goes only to positions 0 and 1. FavoriteFragment prepends two blank Templates so
        // real favourites start at position 2.
        if (pos != 0 && pos != 1) {
            return 1
        }
        return 0
    }

    override fun createVH(view: View, viewType: Int): BaseViewHolder<Template> {
        return object : BaseViewHolder<Template>(view) {

            override fun bindView(item: Template, pos: Int) {

                // viewType is fixed when this holder is created, so each holder only ever binds
                // one kind of card.
                if (viewType == 1) {
                    // Same tint rule as TemplateAdapter: pos 2 gives 4 % 7 = 4, and pos 4 gives 16
                    // % 7 = 2.
                    view.findViewById<RelativeLayout>(R.id.item_search).background = context.getDrawable(ColorUtils.getDrawableColor(pos * pos % 7))
                    Glide.with(context)
                            .load(item.imageUrl)
                            .thumbnail(0.7f)
                            .apply(RequestOptions().override(180, Target.SIZE_ORIGINAL).fitCenter())
                            .transition(DrawableTransitionOptions.withCrossFade(factory))
                            .into(view.findViewById<ImageView>(R.id.imv_item_search))

                    // Regular templates hide the star, which only the two solid cards show.
                    view.findViewById<ImageView>(R.id.star).visibility = View.GONE
                } else {

                    // Type 0 holders load no image; the card is just the solid colour, and the
                    // star is set visible on each bind.
                    when (pos) {
                        0 -> {
                                view.findViewById<RelativeLayout>(R.id.item_search).setBackgroundColor(ContextCompat.getColor(context, R.color.color_white))
                                view.findViewById<ImageView>(R.id.star).visibility = View.VISIBLE
                        }
                        1 -> {
                                view.findViewById<RelativeLayout>(R.id.item_search).setBackgroundColor(ContextCompat.getColor(context, R.color.color_black))
                                view.findViewById<ImageView>(R.id.star).visibility = View.VISIBLE
                        }
                    }
                }
            }
        }
    }
}
