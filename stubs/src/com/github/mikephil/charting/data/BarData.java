// Stand-in for the chart library's class of this name (the library is not served): the members the app calls.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

/** The bar sets of a chart and the width of a bar in x units. */
public class BarData
{
	private final List<IBarDataSet> dataSets;
	private float barWidth = 0.85f;

	public BarData(List<IBarDataSet> dataSets)
	{
		this.dataSets = dataSets;
	}

	public List<IBarDataSet> getDataSets()
	{
		return dataSets;
	}

	public float getBarWidth()
	{
		return barWidth;
	}

	public void setBarWidth(float barWidth)
	{
		this.barWidth = barWidth;
	}

	public int getEntryCount()
	{
		int count = 0;
		for (IBarDataSet set : dataSets)
		{
			count += set.getEntries().size();
		}
		return count;
	}
}
