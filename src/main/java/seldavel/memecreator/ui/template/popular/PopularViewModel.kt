/*
 * Exposes the data manager's popular template stream; each read of popularTemplate calls
 * getPopularTemplate again.
 */
package seldavel.memecreator.ui.template.popular

import seldavel.memecreator.data.model.template.Template
import seldavel.memecreator.ui.base.BaseViewModel
import io.reactivex.Flowable

class PopularViewModel : BaseViewModel() {
    val popularTemplate : Flowable<List<Template>>
        get() = dataManager.getPopularTemplate()

    fun canLoadMore(): Boolean {
        return false
    }
}
