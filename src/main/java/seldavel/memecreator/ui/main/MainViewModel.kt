/*
 * Routes the code version, the user name and the previous update state straight to the shared data
 * manager, so every read and write goes to the manager's values with nothing kept here.
 */
package seldavel.memecreator.ui.main

import seldavel.memecreator.ui.base.BaseViewModel

class MainViewModel : BaseViewModel() {

    var codeVersion: Int
        get() = dataManager.codeVersion
        set(codeVersion) {
            dataManager.codeVersion = codeVersion
        }

    fun rename(name: String) {
        dataManager.setName(name)
    }

    fun getName(): String {
        return dataManager.getName()
    }

    var previousUpdateState: String
        get() = dataManager.previousUpdateState
        set(state) {
            dataManager.previousUpdateState = state
        }

}
