package com.renvinia.android.statistics

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.renvinia.CLZUtils
import com.renvinia.android.view.HorizontalBarGraphic
import com.renvinia.android.view.HorizontalBarGraphicValue

/**
 * A statistics card holding a [HorizontalBarGraphic]; an empty list shows the no-data text.
 */
abstract class HorizontalBarGraphView : StatisticsCell {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    private val barGraph = HorizontalBarGraphic(context).also {
        val params = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
        params.setMargins(CLZUtils.convertDpToPixel(8), CLZUtils.convertDpToPixel(4), CLZUtils.convertDpToPixel(8), CLZUtils.convertDpToPixel(4))
        it.layoutParams = params
        contentView.addView(it)
    }

    fun setGraphValues(values: List<HorizontalBarGraphicValue>) {
        noDataTextView.visibility = if (values.isEmpty()) VISIBLE else GONE
        barGraph.setGraphValues(values)
    }
}
