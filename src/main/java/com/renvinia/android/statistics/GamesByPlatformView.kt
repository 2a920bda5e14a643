/*
 * Statistics cell that shows games per platform as a horizontal bar graph placed inside the
 * inherited contentView. Each constructor creates the graph first and then calls init. init gives
 * it full width, wrap-content height, 4 dp top and bottom margins and 8 dp side margins, then adds
 * it. setGraphValues toggles the inherited no-data text and passes the values on to the graph.
 */
package com.renvinia.android.statistics

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.renvinia.CLZUtils
import com.renvinia.android.view.HorizontalBarGraphic
import com.renvinia.android.view.HorizontalBarGraphicValue

internal class GamesByPlatformView : StatisticsCell {
    private val barGraph: HorizontalBarGraphic

    constructor(context: Context) : super(context) {
        // barGraph must be assigned before init, because init sets its layout params and adds it
        // to contentView.
        barGraph = HorizontalBarGraphic(getContext())
        this.init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        barGraph = HorizontalBarGraphic(getContext())
        this.init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context, attrs, defStyle
    ) {
        barGraph = HorizontalBarGraphic(getContext())
        this.init()
    }

    override fun topBarTitleText(): String {
        return "Games by platform"
    }

    override fun topBarDetailText(): String {
        return "tap to show all"
    }

    override fun noDataTextText(): String {
        return "No games in collection"
    }

    private fun init() {
        val lp = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        lp.topMargin = CLZUtils.convertDpToPixel(4)
        lp.bottomMargin = CLZUtils.convertDpToPixel(4)
        lp.leftMargin = CLZUtils.convertDpToPixel(8)
        lp.rightMargin = CLZUtils.convertDpToPixel(8)
        barGraph.layoutParams = lp

        contentView.addView(barGraph)
    }

    /**
     * An empty list shows the no-data text and is still passed on to the graph.
     */
    fun setGraphValues(values: List<HorizontalBarGraphicValue>) {
        if (values.isNotEmpty()) {
            noDataTextView.visibility = View.GONE
        } else {
            noDataTextView.visibility = View.VISIBLE
        }
        barGraph.setGraphValues(values)
    }
}
