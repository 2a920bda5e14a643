// Stand-in for the chart library's interface of this name (the library is not served): the members the app calls.
package com.github.mikephil.charting.listener;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

/** Told when a tap selects a value or clears the selection. */
public interface OnChartValueSelectedListener
{
	void onValueSelected(Entry e, Highlight h);

	void onNothingSelected();
}
