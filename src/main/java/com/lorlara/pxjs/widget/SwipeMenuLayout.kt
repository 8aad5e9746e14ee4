/*
 * A swipe row. The first child is laid out at full width, and the menu children sit to its right,
 * past the visible edge. Dragging scrolls the whole layout between 0 and the menus' total width,
 * and on release it snaps fully open or closed. Touches go to the children until a horizontal move
 * passes the touch slop; from then on the layout takes the gesture.
 */
package com.lorlara.pxjs.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.view.ViewGroup
import kotlin.math.abs

/**
 * A row whose first child fills it and whose other children form a menu that a left swipe reveals.
 */
class SwipeMenuLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewGroup(context, attrs) {

    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var menuWidth = 0
    private var downX = 0f
    private var lastX = 0f
    private var dragging = false

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var height = 0
        // Reset on each pass, since the menu widths are summed again below.
        menuWidth = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (i == 0) {
                // Only the first child is measured with the parent's specs; its height becomes the
                // row's height, or 0 when there are no children.
                measureChild(child, widthMeasureSpec, heightMeasureSpec)
                height = child.measuredHeight
            }
        }
        val childHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
        for (i in 1 until childCount) {
            val child = getChildAt(i)
            // Menu children take the width they want and exactly the row's height.
            measureChild(child, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), childHeight)
            menuWidth += child.measuredWidth
        }
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        var left = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            // The first child gets the layout's full width, so the menus start at its right edge.
            // For example, width 400 with menus of 80 and 80 places them at 400–480 and 480–560.
            val width = if (i == 0) measuredWidth else child.measuredWidth
            child.layout(left, 0, left + width, measuredHeight)
            left += width
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            // lastX is set here because onTouchEvent never sees the down event when a child
            // consumes it.
            MotionEvent.ACTION_DOWN -> { downX = ev.x; lastX = ev.x; dragging = false }
            // Once dragging is true, returning it takes the gesture from the children, which then
            // receive ACTION_CANCEL.
            MotionEvent.ACTION_MOVE -> if (abs(ev.x - downX) > touchSlop) dragging = true
        }
        return dragging
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_MOVE -> {
                // Moving the finger left scrolls right: lastX 300 and x 280 add 20 to scrollX,
                // clamped between 0 and menuWidth.
                scrollTo((scrollX + (lastX - ev.x).toInt()).coerceIn(0, menuWidth), 0)
                lastX = ev.x
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // Snaps open past the halfway point: with menuWidth 160, scrollX 90 opens fully
                // and 80 closes.
                scrollTo(if (scrollX > menuWidth / 2) menuWidth else 0, 0)
                dragging = false
            }
        }
        // Always consumes the event so the layout keeps the rest of the gesture.
        return true
    }

    /** Closes the menu at once. */
    fun quickClose() {
        scrollTo(0, 0)
    }
}
