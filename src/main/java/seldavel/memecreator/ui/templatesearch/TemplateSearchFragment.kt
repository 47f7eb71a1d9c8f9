/*
 * Lets the user search templates by text and opens the meme creator for a tapped suggestion.
 * onCreate makes the view model and a PublishProcessor. onViewCreated sets up the toolbar and
 * list, then subscribes to the processor, so typed text flows through debounce and switchMap into
 * the suggestion adapter. Submitting the query skips the debounce and searches the trimmed text at
 * once. The back icon hides the keyboard and posts an OpenTemplate event on the default EventBus,
 * leaving navigation to its listeners.
 */
package seldavel.memecreator.ui.templatesearch

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager
import seldavel.memecreator.R
import seldavel.memecreator.data.model.event.OpenTemplate
import seldavel.memecreator.data.model.template.Template
import seldavel.memecreator.ui.base.BaseFragment
import seldavel.memecreator.ui.base.view.RecyclerItemTouchListener
import seldavel.memecreator.ui.creator.MemeCreatorActivity
import seldavel.memecreator.utils.Utils
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.processors.PublishProcessor
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.fragment_search.view.*
import org.greenrobot.eventbus.EventBus

class TemplateSearchFragment : BaseFragment() {

    private lateinit var viewModel: SearchViewModel
    private lateinit var suggestAdapter: SearchSuggestionAdapter
    /**
     * A PublishProcessor drops values sent while it has no subscriber, so the random startup query
     * is sent only after the subscription in onViewCreated.
     */
    private lateinit var publisher : PublishProcessor<String>

    override fun getLayoutRes() = R.layout.fragment_search

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = obtainViewModel(SearchViewModel::class.java)
        publisher = PublishProcessor.create()
    }

    @SuppressLint("CheckResult")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initToolbar()
        val context = requireContext()
        suggestAdapter = SearchSuggestionAdapter(context)
        requireView().list_suggestion.visibility = View.VISIBLE
        requireView().list_suggestion.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        requireView().list_suggestion.adapter = suggestAdapter
        requireView().list_suggestion.addOnItemTouchListener(object : RecyclerItemTouchListener(context) {
            override fun onItemClick(view: View, position: Int) {
                // The position indexes the adapter's current list, which the latest search result
                // replaced.
                openEditor(suggestAdapter.list[position])
            }

            override fun onItemLongPress(view: View, position: Int) {

            }
        })

        // Text typed before the subscription below is made reaches the processor with no
        // subscriber and is dropped.
        requireView().search_view.setOnQueryTextListener(onQueryTextListener)
        // Only a query followed by a 500 ms pause is searched, so typing "cat" quickly gives one
        // search. switchMap drops an earlier search when a newer query comes, so the list shows
        // the latest one. A failed search is logged and skipped, so later text changes still search.
        composite.add(publisher
                .debounce(500, TimeUnit.MILLISECONDS)
                .switchMap { query ->
                    getListSuggestion(query).doOnError { Log.d("dev.log", it.toString()) }.onErrorResumeNext(Flowable.empty())
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ suggestList ->
                    requireView().progress_bottom.visibility = View.GONE
                    // The new result list fully replaces the previous suggestions.
                    suggestAdapter.updateList(suggestList)
                }, {
                    // Reaching this handler ends the subscription, so later typing no longer
                    // searches until the view is created again.
                    Log.d("dev.log", it.toString())
                }))
        // Fill the suggestion list initially with the results of a random query
        publisher.onNext(Utils.getRandomString())
    }

    private fun getListSuggestion(query: String): Flowable<List<Template>> {
        return viewModel.search(query)
    }

    private fun initToolbar() {
        requireView().toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        // Posting the event, not popping the fragment, is how this screen is left.
        requireView().toolbar.setNavigationOnClickListener {
            hideKeyboard()
            EventBus.getDefault().post(OpenTemplate())
        }
    }

    /**
     * Hides the soft keyboard using the search view's window token, with no extra flags.
     */
    private fun hideKeyboard() {
        val view = requireView().search_view
        if (view != null) {
            val imm = this.context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    private val onQueryTextListener = object : SearchView.OnQueryTextListener{
        // Every change, including clearing to empty text, is pushed to the processor, so an empty
        // query is searched after the 500 ms pause.
        override fun onQueryTextChange(query: String): Boolean {
            publisher.onNext(query)
            return true
        }

        // Reads the text from the view, not the parameter, and trims it, so "  cat " searches
        // "cat". A debounced result still pending can later replace this list.
        override fun onQueryTextSubmit(query: String?): Boolean {
            requireView().search_view.clearFocus()

            doSubscribe(viewModel.search(requireView().search_view.query.trim().toString()),
                    { suggestList ->
                        requireView().progress_bottom.visibility = View.GONE
                        suggestAdapter.updateList(suggestList)
                    }, {
                Log.d("dev.log", it.toString())
            })
            return true
        }
    }

    /**
     * Uses the same two extras as the popular screen's creator launch.
     */
    private fun openEditor(template: Template) {
        val intent = Intent(requireContext(), MemeCreatorActivity::class.java)
        intent.putExtra("transaction_name", "abc")
        intent.putExtra("template_item", template)
        requireContext().startActivity(intent)
    }
}
