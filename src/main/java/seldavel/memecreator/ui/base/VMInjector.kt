/*
 * Lets AppViewModelProviderFactory pass the Application to a newly created view model.
 */
package seldavel.memecreator.ui.base

import android.app.Application

interface VMInjector {
    fun inject(app: Application)
}
