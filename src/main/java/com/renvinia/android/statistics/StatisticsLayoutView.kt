package com.renvinia.android.statistics

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import com.renvinia.CLZUtils

/**
 * Lays the statistics cards out in columns of at least 320dp (one on phones), each card going
 * into the column that is shortest so far.
 */
class StatisticsLayoutView(context: Context, attrs: AttributeSet?) : ViewGroup(context, attrs) {
    private val spacing = CLZUtils.convertDpToPixel(8)
    private var childLefts = IntArray(0)
    private var childTops = IntArray(0)

    fun setContentViews(views: List<View>) {
        removeAllViews()
        views.forEach { addView(it) }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val columns = maxOf(1, CLZUtils.convertPixelsToDp(width) / 320)
        val columnWidth = (width - spacing * (columns + 1)) / columns
        val columnHeights = IntArray(columns) { spacing }
        childLefts = IntArray(childCount)
        childTops = IntArray(childCount)
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            child.measure(MeasureSpec.makeMeasureSpec(columnWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
            val column = columnHeights.indices.minByOrNull { columnHeights[it] } ?: 0
            childLefts[i] = spacing + column * (columnWidth + spacing)
            childTops[i] = columnHeights[column]
            columnHeights[column] += child.measuredHeight + spacing
        }
        setMeasuredDimension(width, columnHeights.maxOrNull() ?: 0)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        for (i in 0 until minOf(childCount, childLefts.size)) {
            val child = getChildAt(i)
            child.layout(childLefts[i], childTops[i], childLefts[i] + child.measuredWidth, childTops[i] + child.measuredHeight)
        }
    }
}
