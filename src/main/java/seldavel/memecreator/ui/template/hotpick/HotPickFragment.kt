/*
 * Shows the trending templates in a three-column staggered grid and opens the meme creator for a
 * tapped one. The view model is set in onCreate and the adapter in onViewCreated. refreshTemplate
 * needs both, so it runs at the end of onViewCreated; if it is called from outside before then, it
 * returns early. A tap either goes to the ad navigator or starts MemeCreatorActivity with the
 * tapped Template.
 */
package seldavel.memecreator.ui.template.hotpick

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import seldavel.memecreator.R
import seldavel.memecreator.ui.base.BaseFragment
import seldavel.memecreator.ui.base.view.RecyclerItemTouchListener
import seldavel.memecreator.ui.creator.MemeCreatorActivity
import seldavel.memecreator.ui.template.TemplateFragment
import seldavel.memecreator.ui.template.TemplateViewModel
import seldavel.memecreator.ui.template.adapter.TemplateAdapter
import kotlinx.android.synthetic.main.fragment_popular_template.view.*

/**
 * The HotPick tab: the trending templates of the list file in a grid.
 */
class HotPickFragment : BaseFragment() {

    private lateinit var viewModel: TemplateViewModel
    private lateinit var adapter: TemplateAdapter
    private var advNavigator: TemplateFragment.AdvNavigator? = null

    override fun getLayoutRes() = R.layout.fragment_popular_template

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = obtainViewModel(TemplateViewModel::class.java)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Made from the activity in each onViewCreated, so a recreated view starts with an empty
        // list until refreshTemplate fills it.
        adapter = TemplateAdapter(requireActivity())
        view.recycler_view.layoutManager = StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL)
        view.recycler_view.adapter = adapter
        view.recycler_view.addOnItemTouchListener(object : RecyclerItemTouchListener(requireActivity()) {
            override fun onItemClick(view: View, position: Int) {
                // The navigator gets the tap when numberOpenDetail leaves remainder 1 by 4, for
                // example at 1, 5 or 9, but not at 0, 4 or 8. In every other case, or while no
                // navigator is set, the tap opens the creator directly.
                if (viewModel.numberOpenDetail % 4 == 1 && advNavigator != null) advNavigator?.showAdvAt(0, position)
                else startCreatorActivity(position)
            }

            override fun onItemLongPress(view: View, position: Int) {
            }
        })
        view.recycler_view.setHasFixedSize(true)
        // Only the bottom progress bar is hidden here; the category bar stays until the first list
        // arrives.
        view.progress_bottom.hide()
        refreshTemplate()
    }

    // A no-op until both the view model and the adapter are set up.
    fun refreshTemplate() {
        if (!::viewModel.isInitialized || !::adapter.isInitialized) return
        // Each list that doSubscribe delivers replaces the adapter's contents; the error callback
        // is left empty.
        doSubscribe(viewModel.trendingTemplate, { templates ->
            adapter.updateList(templates)
            requireView().progress_category.hide()
        }, {
        })
    }

    fun setAdvNavigator(adv: TemplateFragment.AdvNavigator) {
        advNavigator = adv
    }

    fun startCreatorActivity(position: Int) {
        val intent = Intent(requireActivity().baseContext, MemeCreatorActivity::class.java)
        intent.putExtra("transaction_name", "abc")
        // The position comes from getChildAdapterPosition in the touch listener, so it indexes
        // this same adapter list.
        intent.putExtra("template_item", adapter.list[position])
        requireActivity().startActivity(intent)
    }
}
