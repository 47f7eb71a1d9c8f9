/*
 * Shows saved meme files as grid cards. Each card gets a background picked from its position, and
 * its image is loaded through Glide. The single view type always inflates the same layout. The
 * base adapter owns the item list and the holder creation, and it calls createVH and bindView when
 * it needs them.
 */
package seldavel.memecreator.ui.files

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import seldavel.memecreator.R
import seldavel.memecreator.data.model.meme.FileMeme
import seldavel.memecreator.ui.base.view.BaseRecyclerViewAdapter
import seldavel.memecreator.utils.ColorUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory

class FileAdapter(ct: Context) : BaseRecyclerViewAdapter<FileMeme>(ct) {
    /**
     * One cross-fade factory is built per adapter and shared by every bind, with cross-fading
     * turned on.
     */
    val factory = DrawableCrossFadeFactory.Builder().setCrossFadeEnabled(true).build()

    override fun createVH(view: View, viewType: Int): BaseViewHolder<FileMeme> {
        return object : BaseViewHolder<FileMeme>(view) {
            override fun bindView(item: FileMeme, pos: Int) {
                // The background index is pos squared modulo 7, so it always lies in 0..6. For
                // example, positions 0..6 give 0, 1, 4, 2, 2, 4, 1, so neighbouring cards usually
                // differ.
                view.findViewById<RelativeLayout>(R.id.item_search).background = context.getDrawable(ColorUtils.getDrawableColor(pos * pos % 7))

                // Loads a 0.6-scale thumbnail first. The full image is requested 350 pixels wide
                // at its original height and fitted inside the view, with a cross-fade from the
                // shared factory.
                Glide.with(context).load(item.filePath).thumbnail(0.6f)
                    .apply(
                        RequestOptions()
                            .override(350, Target.SIZE_ORIGINAL)
                            .fitCenter()
                    )
                    .transition(DrawableTransitionOptions.withCrossFade(factory))
                    .into(view.findViewById<ImageView>(R.id.imv_item_search))
            }

        }
    }

    /**
     * Every position reports view type 1, so only one layout is used.
     */
    override fun getItemType(pos: Int): Int {
        return 1
    }

    override fun getResItemId(viewType: Int): Int {
        return R.layout.item_file_meme
    }

}
