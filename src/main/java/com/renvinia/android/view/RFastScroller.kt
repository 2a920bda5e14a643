/*
 * Draws a scroll thumb over a RecyclerView and turns touches at its right edge into scrolls. As an
 * item decoration it paints after the items in onDrawOver. As a touch listener it claims a
 * touch-down in the edge strip, then maps each move to an absolute scroll offset. The dragging
 * flag is the only state shared by drawing and touch handling, and it decides whether the track
 * shows. All geometry is read fresh from the list's scroll range, extent, offset and padding on
 * each use.
 */
package com.renvinia.android.view

import android.graphics.Canvas
import android.graphics.Paint
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * Fast-scroll thumb along the right edge of a vertical RecyclerView. Dragging in the edge strip
 * scrolls the list to the matching position; the track is drawn while dragging. The constructor
 * attaches it to the list.
 */
class RFastScroller(private val recyclerView: RecyclerView, thumbColorTint: Int, trackColorTint: Int) :
    RecyclerView.ItemDecoration(), RecyclerView.OnItemTouchListener {

    /**
     * Sizes are given in dp and turned into pixels once. At density 2 the bar is 12px wide, the
     * touch strip 48px, and the thumb at least 80px tall.
     */
    private val density = recyclerView.resources.displayMetrics.density
    private val barWidth = 6 * density
    private val touchWidth = 24 * density
    private val minThumbHeight = 40 * density

    private val thumbPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = thumbColorTint }
    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = trackColorTint }

    private var dragging = false

    init {
        recyclerView.addItemDecoration(this)
        recyclerView.addOnItemTouchListener(this)
    }

    private val scrollRange get() = recyclerView.computeVerticalScrollRange()
    private val scrollExtent get() = recyclerView.computeVerticalScrollExtent()
    private val scrollOffset get() = recyclerView.computeVerticalScrollOffset()
    private val trackTop get() = recyclerView.paddingTop.toFloat()
    private val trackHeight get() = (recyclerView.height - recyclerView.paddingTop - recyclerView.paddingBottom).toFloat()

    /**
     * This check also keeps onDrawOver from dividing by a zero scrollRange - scrollExtent.
     */
    private fun isScrollable() = scrollRange > scrollExtent

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        if (!isScrollable()) return

        val right = parent.width.toFloat()
        val left = right - barWidth
        if (dragging) {
            c.drawRect(left, trackTop, right, trackTop + trackHeight, trackPaint)
        }

        // The thumb height is the visible share of the track, but never below the minimum. A
        // 1000px track with extent 500 and range 5000 gives 100px.
        val thumbHeight = max(minThumbHeight, trackHeight * scrollExtent / scrollRange)
        // The thumb travels over the track height less its own height, in step with the offset.
        // Offset 2250 of a 4500 span puts its top 450px below trackTop.
        val thumbTop = trackTop + (trackHeight - thumbHeight) * scrollOffset / (scrollRange - scrollExtent)
        c.drawRoundRect(left, thumbTop, right, thumbTop + thumbHeight, barWidth / 2, barWidth / 2, thumbPaint)
    }

    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        // Returning true sends the rest of the gesture to onTouchEvent instead of the list.
        if (e.actionMasked == MotionEvent.ACTION_DOWN && isScrollable() && e.x >= rv.width - touchWidth) {
            dragging = true
            scrollToY(e.y)
            return true
        }
        return false
    }

    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
        when (e.actionMasked) {
            MotionEvent.ACTION_MOVE -> scrollToY(e.y)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // Redraws so the track disappears once the drag ends.
                dragging = false
                rv.invalidate()
            }
        }
    }

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}

    private fun scrollToY(y: Float) {
        // A touch above or below the track clamps to the top or bottom of the list.
        val proportion = ((y - trackTop) / trackHeight).coerceIn(0f, 1f)
        val target = (proportion * (scrollRange - scrollExtent)).roundToInt()
        // scrollBy takes a delta, so the current offset is subtracted from the target.
        recyclerView.scrollBy(0, target - scrollOffset)
        recyclerView.invalidate()
    }
}
