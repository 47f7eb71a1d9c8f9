/*
 * Shows popular templates in a three-column staggered grid and opens the meme creator for a tapped
 * one. onCreate gets the view model; onViewCreated builds the adapter and list, then calls
 * fetchPopularTemplate, which subscribes to the view model's stream and puts each emitted list
 * into the adapter. The loadingImage flag is shared by the fetch callbacks and the scroll
 * listener. A tap either goes to the ad navigator or starts the creator, depending on the view
 * model's count.
 */
package seldavel.memecreator.ui.template.popular

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import seldavel.memecreator.R
import seldavel.memecreator.data.model.template.Template
import seldavel.memecreator.ui.base.BaseFragment
import seldavel.memecreator.ui.base.view.RecyclerItemTouchListener
import seldavel.memecreator.ui.base.view.RecyclerVerticalScrollListener
import seldavel.memecreator.ui.creator.MemeCreatorActivity
import seldavel.memecreator.ui.template.TemplateFragment
import seldavel.memecreator.ui.template.adapter.TemplateAdapter
import android.content.Intent
import kotlinx.android.synthetic.main.fragment_popular_template.view.*

class PopularFragment : BaseFragment() {

    private lateinit var viewModel: PopularViewModel
    private lateinit var adapter: TemplateAdapter

    // Set to true when a fetch subscribes, and back to false on the first emitted list or on an
    // error.
    private var loadingImage: Boolean = false
    // Supplied from outside through setAdvNavigator; while it stays null, every tap opens the
    // creator.
    private var advNavigator: TemplateFragment.AdvNavigator? = null


    override fun getLayoutRes() = R.layout.fragment_popular_template

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = obtainViewModel(PopularViewModel::class.java)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adapter = TemplateAdapter(requireActivity())
        requireView().recycler_view.layoutManager = StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL)
        requireView().recycler_view.adapter = adapter
        requireView().recycler_view.addOnScrollListener(onScrollListener)
        requireView().recycler_view.addOnItemTouchListener(object : RecyclerItemTouchListener(requireActivity()) {
            override fun onItemClick(view: View, position: Int) {
                val number = viewModel.numberOpenDetail
                // With numberOpenDetail 5, 5 % 4 is 1, so the ad is shown at slot 1 for this
                // position; with 6 the remainder is 2, so the creator opens.
                if (number % 4 == 1 && advNavigator != null) advNavigator?.showAdvAt(1, position)
                else startCreatorActivity(position)
            }

            override fun onItemLongPress(view: View, position: Int) {

            }
        })
        // Tells the RecyclerView that adapter changes do not resize the list view itself.
        requireView().recycler_view.setHasFixedSize(true)
        fetchPopularTemplate()
        requireView().progress_bottom.hide()
    }

    // Safe to call from outside before the view exists, because fetchPopularTemplate returns early
    // until both lateinit fields are set.
    fun refreshTemplate() {
        fetchPopularTemplate()
    }

    private fun fetchPopularTemplate() {
        // Skip until both the view model and the adapter have been set up
        if(!::viewModel.isInitialized) return
        if(!::adapter.isInitialized) return
        loadingImage = true
        // Each emitted list replaces the adapter's contents and hides both progress bars; an error
        // only clears the flag and leaves the bars as they are.
        doSubscribe(viewModel.popularTemplate, { templates ->
            adapter.updateList(templates)
            loadingImage = false
            requireView().progress_category.hide()
            requireView().progress_bottom.hide()
        }, {
            loadingImage = false
        })
    }

    fun setAdvNavigator(adv: TemplateFragment.AdvNavigator) {
        this.advNavigator = adv
    }

    // The position must index adapter.list. The Template goes into the Intent as an extra, which
    // Intent accepts only for Parcelable or Serializable values.
    fun startCreatorActivity(position: Int) {
        val intent = Intent(requireActivity().baseContext, MemeCreatorActivity::class.java)
        intent.putExtra("transaction_name", "abc")

        val template: Template = adapter.list[position]
        intent.putExtra("template_item", template)
        requireActivity().startActivity(intent)
    }

    // The bottom check reads loadingImage, so reaching the bottom while a fetch is pending does
    // not pass the check.
    private val onScrollListener = object : RecyclerVerticalScrollListener() {
        override fun onScrolledToBottom() {
            if (!loadingImage && viewModel.canLoadMore()) {

            }
        }

        override fun onScrolledToTop() {

        }

        override fun onScrolledUp() {

        }

        override fun onScrolledDown() {

        }
    }
}
