/*
 * Lists the user's favourite templates in a three-column staggered grid and opens the meme creator
 * for a tapped one. onCreate gets the FavoriteViewModel and onViewCreated builds the
 * FavoriteAdapter and list. Every onResume reloads favourites on an IO thread, prepends two blank
 * entries for the white and black cards, and hands the list to the adapter on the main thread.
 * Scroll direction is broadcast on the default EventBus, and taps either go to the adv navigator
 * or start MemeCreatorActivity.
 */
package seldavel.memecreator.ui.template.favorite

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.core.widget.ContentLoadingProgressBar
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import seldavel.memecreator.R
import seldavel.memecreator.config.AppConfig
import seldavel.memecreator.data.model.event.OnScrollEvent
import seldavel.memecreator.data.model.template.Template
import seldavel.memecreator.ui.base.BaseFragment
import seldavel.memecreator.ui.base.view.RecyclerItemTouchListener
import seldavel.memecreator.ui.base.view.RecyclerVerticalScrollListener
import seldavel.memecreator.ui.creator.MemeCreatorActivity
import seldavel.memecreator.ui.template.TemplateFragment

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.greenrobot.eventbus.EventBus

class FavoriteFragment : BaseFragment() {

    private var advNavigator: TemplateFragment.AdvNavigator? = null
    override fun getLayoutRes(): Int {
        return R.layout.fragment_favorite
    }

    private lateinit var adapter: FavoriteAdapter
    private lateinit var viewModel: FavoriteViewModel
    private var itemPosClicked: Int = 0
    private var loadingImage: Boolean = false

    /**
     * Only up and down movement is posted as an OnScrollEvent; reaching the top or bottom does
     * nothing here.
     */
    private val onScrollListener = object : RecyclerVerticalScrollListener() {
        override fun onScrolledUp() {
            EventBus.getDefault().post(OnScrollEvent(OnScrollEvent.SCROLL_UP))
        }

        override fun onScrolledToBottom() {
        }

        override fun onScrolledToTop() {

        }

        override fun onScrolledDown() {
            EventBus.getDefault().post(OnScrollEvent(OnScrollEvent.SCROLL_DOWN))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = obtainViewModel(FavoriteViewModel::class.java)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so coming back from the creator refreshes the list. onViewCreated
        // has already run by then, so the lateinit adapter is set.
        fetchImage()
    }

    @SuppressLint("CheckResult")
    private fun fetchImage() {
        loadingImage = true
        composite.add(viewModel.getFavorite().map {
            // Two leading entries for the pure white and pure black templates
            val list = ArrayList<Template>()
            list.add(Template())
            list.add(Template())
            // With favourites A and B the adapter gets [blank, blank, A, B], so A lands at
            // position 2, where FavoriteAdapter starts showing images.
            list.addAll(it)
            list
        }
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    adapter.updateList(it)
                    loadingImage = false
                    requireView().findViewById<ContentLoadingProgressBar>(R.id.progress)?.hide()

                },
                        {
                            // On error the adapter keeps its previous list and only the progress
                            // bar is hidden.
                            loadingImage = false
                            requireView().findViewById<ContentLoadingProgressBar>(R.id.progress)?.hide()
                        }))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adapter = FavoriteAdapter(activity!!.baseContext)

        requireView().findViewById<RecyclerView>(R.id.list_favorite).let {
            it.layoutManager = StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL)
            it.adapter = adapter
            it.addOnScrollListener(onScrollListener)

            it.addOnItemTouchListener(object : RecyclerItemTouchListener(activity!!) {
                override fun onItemLongPress(view: View, position: Int) {
                }

                override fun onItemClick(view: View, position: Int) {

                    itemPosClicked = position
                    // The tap goes to advNavigator with slot 2 when numberOpenDetail leaves
                    // remainder 1 when divided by 4 (for example 1, 5 or 9) and a navigator was
                    // set. Otherwise the creator opens directly. Either way the position is kept
                    // in itemPosClicked.
                    if (viewModel.numberOpenDetail % 4 == 1 && advNavigator != null) {
                        advNavigator?.showAdvAt(2, position)
                    } else {
                        startCreatorActivity(position)
                    }
                }
            })
            it.setHasFixedSize(true)

        }
    }

    fun setAdvNavigator(adv: TemplateFragment.AdvNavigator) {
        advNavigator = adv
    }

    fun startCreatorActivity(position: Int) {

        val intent = Intent(context, MemeCreatorActivity::class.java)
        // Positions 0 and 1 add a template_type extra for pure white or pure black. Every position
        // also passes its list entry, which is a blank Template for those two.
        if (position==0) {
            intent.putExtra("template_type", AppConfig.TEMPLATE_TYPE_PURE_WHITE)
        }
        if (position==1) {
            intent.putExtra("template_type", AppConfig.TEMPLATE_TYPE_PURE_BLACK)
        }

        intent.putExtra("template_item", adapter.list[position])
        context?.startActivity(intent)
    }


    companion object {
        fun createInstance(tag: String) =
                FavoriteFragment().apply {
                    arguments = Bundle().apply {
                        putString("tag", tag)
                    }
                }
    }
}
