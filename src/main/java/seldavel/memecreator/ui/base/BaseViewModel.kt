package seldavel.memecreator.ui.base

import android.app.Application

import androidx.lifecycle.ViewModel

import seldavel.memecreator.app.App
import seldavel.memecreator.data.DataManager

open class BaseViewModel : ViewModel(), VMInjector {
    lateinit var app: Application
    lateinit var dataManager: DataManager

    /**
     * Called by AppViewModelProviderFactory right after construction; app and dataManager throw if
     * read earlier. The cast fails unless the Application is App.
     */
    override fun inject(_app: Application) {
        app = _app
        dataManager = (_app as App).dataManager
    }

    fun setNumberOpenApp(number: Int) {
        dataManager.numberOpenApp = number
    }

    fun getNumberOpenApp() = dataManager.numberOpenApp

    fun setNumberOpenDetail(number: Int) {
        dataManager.numberOpenDetail = number
    }

    fun getNumberOpenDetail() = dataManager.numberOpenDetail

    fun setReviewed(review: Boolean) {
        dataManager.isReviewed = review
    }

    fun isReviewed() = dataManager.isReviewed

}
