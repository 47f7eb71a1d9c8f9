/*
 * Turns each scroll callback into at most one of four events, checking the edges first. At the top
 * or bottom, the direction callbacks are not called. A list too short to scroll always reports
 * top, and dy 0 away from the edges reports nothing.
 */
package seldavel.memecreator.ui.base.view

import androidx.recyclerview.widget.RecyclerView

abstract class RecyclerVerticalScrollListener : RecyclerView.OnScrollListener() {

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        when {
            !recyclerView.canScrollVertically(-1) -> onScrolledToTop()
            !recyclerView.canScrollVertically(1) -> onScrolledToBottom()
            dy < 0 -> onScrolledUp()
            dy > 0 -> onScrolledDown()
        }
    }

    abstract fun onScrolledUp()

    abstract fun onScrolledDown()

    abstract fun onScrolledToTop()

    abstract fun onScrolledToBottom()
}
