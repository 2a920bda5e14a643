/*
 * Statistics cell showing hardware value per platform as a horizontal bar graph inside the
 * inherited contentView. The graph is lateinit and is created in init, which every constructor
 * calls, so it exists before setGraphValues can run. setGraphValues shows the no-data text for an
 * empty list and passes the values to the graph in either case.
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

internal class HardwareValueByPlatformCell : StatisticsCell {
    private lateinit var barGraph: HorizontalBarGraphic

    constructor(context: Context) : super(context) {
        this.init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        this.init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context, attrs, defStyle
    ) {
        this.init()
    }

    override fun topBarTitleText(): String {
        return "Hardware value by platform"
    }

    override fun topBarDetailText(): String {
        return "tap to show all"
    }

    override fun noDataTextText(): String {
        return "No value information available"
    }

    /**
     * The graph gets 8 dp side margins here and no top or bottom margin.
     */
    private fun init() {
        barGraph = HorizontalBarGraphic(context)
        val layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        layoutParams.leftMargin = CLZUtils.convertDpToPixel(8)
        layoutParams.rightMargin = CLZUtils.convertDpToPixel(8)
        barGraph.layoutParams = layoutParams
        contentView.addView(barGraph)
    }

    fun setGraphValues(values: List<HorizontalBarGraphicValue>) {
        // An empty list makes the no-data text visible, but the graph still receives it.
        if (!values.isEmpty()) {
            this.noDataTextView.visibility = View.GONE
        } else {
            this.noDataTextView.visibility = View.VISIBLE
        }

        barGraph.setGraphValues(values)
    }
}
