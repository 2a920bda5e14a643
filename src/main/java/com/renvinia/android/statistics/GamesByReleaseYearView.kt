/*
 * Horizontal bar statistics cell for games grouped by release year. It supplies only its header
 * and no-data texts to HorizontalBarGraphView, and the title sits in a companion constant that can
 * be read without an instance.
 */
package com.renvinia.android.statistics

import android.content.Context
import android.util.AttributeSet

internal class GamesByReleaseYearView : HorizontalBarGraphView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context, attrs, defStyle
    )

    override fun topBarTitleText(): String {
        return STATISTIC_TITLE
    }

    override fun topBarDetailText(): String {
        return "tap to show all"
    }

    override fun noDataTextText(): String {
        return "no games in collection"
    }

    companion object {
        const val STATISTIC_TITLE: String = "Games by release year"
    }
}
