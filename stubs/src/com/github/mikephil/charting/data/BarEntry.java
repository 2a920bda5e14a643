// Stand-in for the chart library's class of this name (the library is not served): the members the app calls.
package com.github.mikephil.charting.data;

/** One bar: its position and height. */
public class BarEntry extends Entry
{
	public BarEntry(float x, float y)
	{
		super(x, y);
	}
}
