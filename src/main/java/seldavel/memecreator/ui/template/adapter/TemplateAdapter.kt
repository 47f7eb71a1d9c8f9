/*
 * Binds each Template into item_template with a background tinted by its position and the template
 * image loaded by Glide, using one view type for every row.
 */
package seldavel.memecreator.ui.template.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout

import seldavel.memecreator.R
import seldavel.memecreator.data.model.template.Template
import seldavel.memecreator.ui.base.view.BaseRecyclerViewAdapter
import seldavel.memecreator.utils.ColorUtils

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory

class TemplateAdapter(ct: Context) : BaseRecyclerViewAdapter<Template>(ct) {

    /**
     * Built once and shared by every bind; with cross-fade enabled, the old drawable fades out
     * while the new one fades in.
     */
    private val factory = DrawableCrossFadeFactory.Builder().setCrossFadeEnabled(true).build()

    override fun getResItemId(type: Int): Int = R.layout.item_template

    override fun getItemType(pos: Int): Int {
        return 1
    }

    override fun createVH(view: View, viewType: Int): BaseViewHolder<Template> {
        return object : BaseViewHolder<Template>(view) {

            override fun bindView(item: Template, pos: Int) {
                // The background index is pos squared modulo 7, so it always lies in 0..6; for
                // example, pos 3 gives 9 % 7 = 2.
                view.findViewById<RelativeLayout>(R.id.item_search).background = context.getDrawable(ColorUtils.getDrawableColor(pos * pos % 7))
                // A thumbnail at 70% size shows first, then the full image is requested 180 px
                // wide at its original height and fitted centred.
                Glide.with(context)
                        .load(item.imageUrl)
                        .thumbnail(0.7f)
                        .apply(RequestOptions().override(180, Target.SIZE_ORIGINAL).fitCenter())
                        .transition(DrawableTransitionOptions.withCrossFade(factory))
                        .into(view.findViewById<ImageView>(R.id.imv_item_search))

            }
        }
    }

}
