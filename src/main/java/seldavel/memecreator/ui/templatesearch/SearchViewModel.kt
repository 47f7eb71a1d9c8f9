/*
 * Passes a query straight to the data manager and returns its template list stream.
 */
package seldavel.memecreator.ui.templatesearch

import seldavel.memecreator.data.model.template.Template
import seldavel.memecreator.ui.base.BaseViewModel
import io.reactivex.Flowable

class SearchViewModel : BaseViewModel() {
    fun search(query: String) : Flowable<List<Template>> {
        return dataManager.searchTemplate(query)
    }
}
