/*
 * Watches a RecyclerView's touches without taking them over, and uses the platform GestureDetector
 * to tell a tap from a long press on the row under the finger.
 */
package seldavel.memecreator.ui.base.view

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Turns a tap or a long press on a row into onItemClick / onItemLongPress with its adapter position.
 */
abstract class RecyclerItemTouchListener(context: Context) : RecyclerView.SimpleOnItemTouchListener() {

    /**
     * Kept from each intercepted event, because onLongPress fires later and receives only the
     * MotionEvent.
     */
    private var recyclerView: RecyclerView? = null

    private val detector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        // Returning true here makes detector.onTouchEvent report the finger lifting as a tap in
        // onInterceptTouchEvent.
        override fun onSingleTapUp(e: MotionEvent) = true

        override fun onLongPress(e: MotionEvent) {
            val rv = recyclerView ?: return
            val child = rv.findChildViewUnder(e.x, e.y) ?: return
            val position = rv.getChildAdapterPosition(child)
            if (position != RecyclerView.NO_POSITION) onItemLongPress(child, position)
        }
    })

    /**
     * Always returns false, so the list still scrolls and its rows still get the events. A touch
     * outside every row, or on a row without an adapter position, reports nothing.
     */
    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        recyclerView = rv
        val child = rv.findChildViewUnder(e.x, e.y)
        if (detector.onTouchEvent(e) && child != null) {
            val position = rv.getChildAdapterPosition(child)
            if (position != RecyclerView.NO_POSITION) onItemClick(child, position)
        }
        return false
    }

    abstract fun onItemClick(view: View, position: Int)

    abstract fun onItemLongPress(view: View, position: Int)
}
