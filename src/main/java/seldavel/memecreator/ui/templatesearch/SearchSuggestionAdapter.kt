/*
 * Binds Template items into rows of a single view type. Each row shows the display name and an
 * image. getItemType always returns 0, so every row inflates item_search_suggestion.
 */
package seldavel.memecreator.ui.templatesearch

import android.content.Context
import android.view.View
import seldavel.memecreator.R
import seldavel.memecreator.data.model.template.Template
import seldavel.memecreator.ui.base.view.BaseRecyclerViewAdapter
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import kotlinx.android.synthetic.main.item_search_suggestion.view.*

class SearchSuggestionAdapter(ct: Context) : BaseRecyclerViewAdapter<Template>(ct) {

    override fun getItemType(pos: Int) = 0

    override fun getResItemId(type: Int) = R.layout.item_search_suggestion

    override fun createVH(view: View, viewType: Int) = object : BaseViewHolder<Template>(view) {
        override fun bindView(item: Template, pos: Int) {
            view.tv_suggestion.text = item.displayName
            // Glide loads the image 70 px wide at original height with fit-centre scaling, and
            // first shows a thumbnail at 0.7 times that size.
            Glide.with(context)
                    .load(item.imageUrl)
                    .thumbnail(0.7f)
                    .apply(RequestOptions()
                            .override(70, Target.SIZE_ORIGINAL)
                            .fitCenter()
                    )
                    .into(view.imv_search)
        }
    }
}
