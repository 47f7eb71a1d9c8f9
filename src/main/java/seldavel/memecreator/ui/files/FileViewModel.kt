/*
 * Passes the data manager's Flowable of saved meme files straight to callers, unchanged.
 */
package seldavel.memecreator.ui.files

import seldavel.memecreator.data.model.meme.FileMeme
import seldavel.memecreator.ui.base.BaseViewModel
import io.reactivex.Flowable

class FileViewModel : BaseViewModel() {

    fun getListMemeInFolder(): Flowable<List<FileMeme>> {
        return dataManager.getListMemeInFolder()
    }
}
