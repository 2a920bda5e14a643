/*
 * Pie chart cell that only supplies the "Value by completeness" title and its no-data text, while
 * every constructor passes straight through to PieChartGraphView.
 */
package com.renvinia.android.statistics

import android.content.Context
import android.util.AttributeSet

internal class ValueByCompletenessView : PieChartGraphView {

	override fun topBarTitleText(): String {
		return "Value by completeness"
	}

	override fun topBarDetailText(): String {
		return ""
	}

	override fun noDataTextText(): String {
		return "no values in collection"
	}

	constructor(context: Context) : super(context)
	constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
	constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

}
