/*
 * A statistics cell titled "Game value by platform" that holds a horizontal bar graph. Each
 * constructor calls init after the superclass constructor, and init adds the graph to the content
 * view at full width with 8 dp side margins. setGraphValues then passes the values to the graph
 * and shows the no-data text only when the list is empty.
 */
package com.renvinia.android.statistics

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

import com.renvinia.CLZUtils
import com.renvinia.android.view.HorizontalBarGraphic
import com.renvinia.android.view.HorizontalBarGraphicValue

internal class GameValueByPlatformCell : StatisticsCell {
    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    /**
     * It has no initializer, so nothing overwrites the graph that init assigns; every constructor
     * calls init, so it is set before setGraphValues.
     */
    private lateinit var barGraph : HorizontalBarGraphic

    override fun topBarTitleText(): String = "Game value by platform"
    override fun topBarDetailText(): String = "tap to show all"
    override fun noDataTextText(): String = "No value information available"

    private fun init() {
        barGraph = HorizontalBarGraphic(context)
        val params = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
        // Converts the 8 dp margins to pixels for the device's density.
        params.leftMargin = CLZUtils.convertDpToPixel(8)
        params.rightMargin = CLZUtils.convertDpToPixel(8)
        barGraph.layoutParams = params
        getContentView().addView(barGraph)
    }

    fun setGraphValues(values : List<HorizontalBarGraphicValue>) {
        // An empty list shows "No value information available", and the graph still receives the
        // empty list.
        if (values.isNotEmpty()) {
            getNoDataTextView().visibility = GONE
        } else {
            getNoDataTextView().visibility = VISIBLE
        }
        barGraph.setGraphValues(values)
    }
}
