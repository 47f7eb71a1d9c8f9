/*
 * Gives text an outline by letting the base TextView draw twice per frame with the same paint,
 * switching its style, stroke width and colour between the two passes.
 */
package seldavel.memecreator.ui.base.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * Draws the text twice: first stroked in the outline colour, then filled in the text colour.
 */
class OutlineTextView(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {

    private var outlineColor = Color.BLACK
    private var drawingOutline = false

    fun setOutlineColor(color: Int) {
        outlineColor = color
        invalidate()
    }

    /**
     * setTextColor can request a redraw, and both colour changes in onDraw happen while the flag
     * is set, so skipping invalidate here keeps each draw from scheduling another.
     */
    override fun invalidate() {
        if (!drawingOutline) super.invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val fillColor = currentTextColor
        drawingOutline = true
        paint.style = Paint.Style.STROKE
        // The outline scales with the text: 40-pixel text gets a 4-pixel stroke.
        paint.strokeWidth = textSize / 10
        setTextColor(outlineColor)
        super.onDraw(canvas)
        paint.style = Paint.Style.FILL
        setTextColor(fillColor)
        drawingOutline = false
        super.onDraw(canvas)
    }
}
