/*
 * Passes through the data manager's list of rage image strings for the picker.
 */
package seldavel.memecreator.ui.creator.sticker

import seldavel.memecreator.ui.base.BaseViewModel

import io.reactivex.Flowable

class RageViewModel : BaseViewModel() {

    fun getRages() : Flowable<List<String>> {
        return dataManager.getListRage()
    }

}
