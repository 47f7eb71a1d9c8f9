/*
 * Does no real background work: doInBackground always returns 1, and onPostExecute passes it
 * through onPostResult to the base AsyncTask handler.
 */
package seldavel.memecreator.ui.adv

import android.content.Context
import android.os.AsyncTask

class AdvTask(private val context: Context?, private val advID: String) :
        AsyncTask<Int, Void, Int>() {

    override fun doInBackground(vararg values: Int?): Int {
        return 1
    }

    protected fun onPostResult(result: Int) {
        super.onPostExecute(result)
    }

    override fun onPostExecute(result: Int) {
        onPostResult(result)
    }
}
