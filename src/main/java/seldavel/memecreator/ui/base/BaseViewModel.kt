/*
 * Base view model that gets the Application and its DataManager through inject, then exposes
 * counters and a review flag read from and written straight to DataManager.
 */
package seldavel.memecreator.ui.base

import android.app.Application

import androidx.lifecycle.ViewModel

import seldavel.memecreator.app.App
import seldavel.memecreator.data.DataManager

open class BaseViewModel : ViewModel(), VMInjector {
    lateinit var app: Application
    lateinit var dataManager: DataManager

    /**
     * Must run before any property is read, otherwise lateinit throws; the cast also throws if the
     * application is not App.
     */
    override fun inject(_app: Application) {
        app = _app
        dataManager = (_app as App).dataManager
    }

    /**
     * No value is cached here; each get and set goes to DataManager.
     */
    var numberOpenApp: Int
        get() = dataManager.numberOpenApp
        set(number) {
            dataManager.numberOpenApp = number
        }

    var numberOpenDetail: Int
        get() = dataManager.numberOpenDetail
        set(number) {
            dataManager.numberOpenDetail = number
        }

    var isReviewed: Boolean
        get() = dataManager.isReviewed
        set(review) {
            dataManager.isReviewed = review
        }

}
