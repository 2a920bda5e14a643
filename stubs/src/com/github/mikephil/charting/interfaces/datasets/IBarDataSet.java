// Stand-in for the chart library's interface of this name (the library is not served): the members the app calls.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;

import java.util.List;

/** A set of bars drawn in one colour. */
public interface IBarDataSet
{
	List<BarEntry> getEntries();

	boolean isDrawValuesEnabled();

	int getColor();

	int getHighLightColor();

	int getHighLightAlpha();
}
