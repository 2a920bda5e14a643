/*
 * Pie chart statistics cell for games grouped by completeness. It supplies only the title, an
 * empty detail text and the no-data message, and leaves drawing and data to PieChartGraphView.
 */
package com.renvinia.android.statistics

import android.content.Context
import android.util.AttributeSet

internal class GamesByCompletenessView : PieChartGraphView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context, attrs, defStyle
    )

    override fun topBarTitleText(): String {
        return "Games by completeness"
    }

    override fun topBarDetailText(): String {
        return ""
    }

    override fun noDataTextText(): String {
        return "no formats in collection"
    }
}
