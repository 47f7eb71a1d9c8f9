/*
 * Supplies the favourite templates as a Maybe taken straight from the inherited dataManager.
 */
package seldavel.memecreator.ui.template.favorite

import seldavel.memecreator.data.model.template.Template
import seldavel.memecreator.ui.base.BaseViewModel

import io.reactivex.Maybe

class FavoriteViewModel : BaseViewModel() {

    fun getFavorite(): Maybe<List<Template>> {
        return dataManager.getListFavorite()
    }
}
