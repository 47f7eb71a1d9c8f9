/*
 * Creates view models by reflection and hands the Application to any that implement VMInjector
 * before returning them.
 */
package seldavel.memecreator.ui.base

import android.app.Application

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class AppViewModelProviderFactory(app: Application) : ViewModelProvider.Factory {

    var app: Application? = app

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // newInstance needs a public no-argument constructor, otherwise it throws.
        val vm = modelClass.newInstance()
        if (vm is VMInjector) {
            // Throws if app has been set to null since construction.
            vm.inject(app!!)
        }
        return vm
    }

}
