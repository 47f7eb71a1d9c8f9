/*
 * A draggable sticker view that wraps a layout supplied by a subclass, made up of a border and
 * delete, resize and rotate handles, and turns touches into move, rotate, resize or delete
 * actions. dispatchTouchEvent sees every touch first: on ACTION_DOWN it selects the object, tells
 * objectListener, and sets state to MOVE. super.dispatchTouchEvent then hands the event to the
 * children, where a handle's touch listener may switch state to ROTATE, RESIZE or DELETE. Later
 * ACTION_MOVE events either rotate or resize in dispatchTouchEvent, or reach onTouchEvent to drag.
 * ACTION_UP commits any rotation and resets state to IDLE.
 */
package seldavel.memecreator.data.model.meme

import android.annotation.SuppressLint
import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.FrameLayout
import android.widget.RelativeLayout

import seldavel.memecreator.R
import seldavel.memecreator.ui.creator.view.ObjectListener

import de.hdodenhof.circleimageview.CircleImageView

abstract class BaseObject @SuppressLint("ClickableViewAccessibility") constructor(ct: Context) : FrameLayout(ct) {
    var resize: CircleImageView
    var rotate: CircleImageView
    var delete: CircleImageView
    var border: FrameLayout

    private var prevAngle: Float = 0f
    private var deltaY: Float = 0f
    private var deltaX: Float = 0f
    private var currAngle: Float = 0f
    private var currRotation: Float = 0f

    /**
     * The gesture in progress; each handle's listener sets it, and it drives every later event in
     * the stream.
     */
    var state: State = State.IDLE

    /**
     * Must be set before the first touch-down or delete tap, otherwise accessing it throws.
     */
    lateinit var objectListener: ObjectListener
    var hasSelected: Boolean = false

    /**
     * Cached in onLayout for the centre used in angle maths; both stay 0 until the first layout.
     */
    var viewWidth: Int = 0
    var viewHeight: Int = 0
    /**
     * Kept apart from View's own id.
     */
    var viewID: Int = -1

    abstract fun initView(ct: Context): View

    init {
        // This runs inside the superclass init, before the subclass property initializers, so any
        // field that initView assigns must be lateinit; a field with an initializer would be reset
        // afterwards.
        val view = initView(ct)
        border = view.findViewById(R.id.text_border)
        delete = view.findViewById(R.id.iv_delete)
        resize = view.findViewById(R.id.iv_resize)
        rotate = view.findViewById(R.id.iv_rotate)
        rotate.setOnTouchListener { _, _ ->
            state = State.ROTATE
            true
        }
        delete.setOnTouchListener { _, event ->
            state = State.DELETE
            // Deletion fires only on the down event, so a single tap removes the object once.
            if (event.action == MotionEvent.ACTION_DOWN) {
                objectListener.deleteSelectedView()
            }
            true
        }
        resize.setOnTouchListener { _, _ ->
            state = State.RESIZE
            true
        }
        addView(view)
    }

    fun getID(): Int {
        return viewID
    }

    fun setID(id: Int) {
        viewID = id
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        viewWidth = width
        viewHeight = height
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        val action = ev.action
        if (state == State.MOVE) {
            val x = ev.rawX
            val y = ev.rawY
            when (action) {
                MotionEvent.ACTION_DOWN -> {
                    // Margins only move the view when its parent is a RelativeLayout; any other
                    // parent throws here.
                    val lParams = layoutParams as RelativeLayout.LayoutParams
                    lParams.leftMargin = getX().toInt()
                    // The centring rules would override the margins, so they are dropped, and the
                    // left margin is pinned to the current x first.
                    lParams.removeRule(RelativeLayout.CENTER_HORIZONTAL)
                    lParams.removeRule(RelativeLayout.CENTER_IN_PARENT)
                    // Raw screen coordinates keep this finger offset stable while the view itself
                    // moves. Example: the view is at left 50 and the touch is at rawX 300, so
                    // deltaX is 250; a move to 320 sets leftMargin to 70.
                    deltaX = x - lParams.leftMargin
                    deltaY = y - lParams.topMargin
                }
                MotionEvent.ACTION_MOVE -> {
                    val layoutParams = layoutParams as RelativeLayout.LayoutParams
                    layoutParams.leftMargin = (x - deltaX).toInt()
                    layoutParams.topMargin = (y - deltaY).toInt()
                    layoutParams.rightMargin = 0
                    layoutParams.bottomMargin = 0
                    setLayoutParams(layoutParams)
                }
            }
            invalidate()
        }
        // The object always claims the touch stream, even when state is not MOVE.
        return true
    }

    private fun animate(fromDegrees: Float, toDegrees: Float, durationMillis: Long) {
        val rotate: RotateAnimation = RotateAnimation(
                fromDegrees,
                toDegrees,
                Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f
        )

        // With zero duration and fill-after, each call snaps the view to toDegrees and holds it
        // there until clearAnimation.
        rotate.setDuration(durationMillis);
        rotate.setFillEnabled(true);
        rotate.setFillAfter(true);
        startAnimation(rotate)
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // centre of the view; angles are measured around it
        val centerX = viewWidth / 2.0
        val centerY = viewHeight / 2.0
        val x = ev.x
        val y = ev.y
        when (ev.action) {
            MotionEvent.ACTION_UP -> {
                if (state == State.ROTATE) {
                    // Turns the animated offset into the real rotation property. Example: the
                    // touch went down at 90° and was released at 135°, so rotation grows by 45,
                    // and the now redundant animation is cleared.
                    rotation += currAngle - currRotation
                    clearAnimation()
                }
                state = State.IDLE
            }
            MotionEvent.ACTION_MOVE ->
                if (state != State.MOVE) {
                    if (state == State.ROTATE) {
                        prevAngle = currAngle
                        // The angle is measured clockwise from straight up. Example: in a 200×100
                        // view the centre is (100,50); a touch at (200,50) gives atan2(100,0),
                        // which is 90°, and a touch at (100,0) gives 0°.
                        currAngle = Math.toDegrees(Math.atan2(x - centerX, centerY - y)).toFloat()

                        // The angles are relative to the down angle, so the view only turns by the
                        // amount the finger has swept since the touch began.
                        animate(prevAngle - currRotation, currAngle - currRotation, 0)
                    } else if (state == State.RESIZE) {
                        val lParams = border.getLayoutParams()
                        // The width follows the finger's local x, so a drag to x=300 makes the
                        // border 300px wide; its height is left unchanged.
                        lParams.width = x.toInt()
                        border.requestLayout()
                    }
                }
            MotionEvent.ACTION_DOWN -> {
                selected(true)
                objectListener.selectView(this)
                onDispatchDown()
                // Set before the children see the event, so a handle listener can still override
                // it, and a touch on the body stays a move.
                state = State.MOVE
                currAngle = Math.toDegrees(Math.atan2(x - centerX, centerY - y)).toFloat()
                currRotation = currAngle
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    abstract fun onDispatchDown()

    open fun selected(hasSelected: Boolean) {
        this.hasSelected = hasSelected
        if (hasSelected) {
            border.background = getContext().getResources().getDrawable(R.drawable.bg_object_border)
            delete.visibility = View.VISIBLE
            resize.visibility = View.VISIBLE
            rotate.visibility = View.VISIBLE
        } else {
            border.background = null
            // INVISIBLE rather than GONE keeps the handles' space, so the object's size does not
            // change when it is deselected.
            delete.visibility = View.INVISIBLE
            resize.visibility = View.INVISIBLE
            rotate.visibility = View.INVISIBLE
        }
    }

    enum class State {
        IDLE,
        MOVE,
        ROTATE,
        DELETE,
        RESIZE
    }
}
