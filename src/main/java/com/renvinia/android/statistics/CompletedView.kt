/*
 * A pie chart view that fills in the texts PieChartGraphView asks for: the title "Completed", an
 * empty detail line, and a message for a collection with no values.
 */
package com.renvinia.android.statistics

import android.content.Context
import android.util.AttributeSet

internal class CompletedView : PieChartGraphView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun topBarTitleText(): String = "Completed"
    override fun topBarDetailText(): String = ""
    override fun noDataTextText(): String = "no values in collection"
}
