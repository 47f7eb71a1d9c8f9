package seldavel.memecreator.ui.main

import seldavel.memecreator.ui.base.BaseViewModel

/**
 * Forwards name, code version and previous update state straight to dataManager, adding no logic.
 */
class MainViewModel : BaseViewModel() {

    fun getCodeVersion(): Int{
        return dataManager.codeVersion
    }

    fun rename(name: String) {
        dataManager.name = name
    }

    fun getName(): String {
        return dataManager.name
    }

    fun setPreviousUpdateState(state: String) {
        dataManager.setPreviousUpdateState(state)
    }

    fun getPreviousUpdateState(): String {
        return dataManager.previousUpdateState
    }

    fun setCodeVersion(codeVersion: Int) {
        dataManager.codeVersion = codeVersion
    }

}
