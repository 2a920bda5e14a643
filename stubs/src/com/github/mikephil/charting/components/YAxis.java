// Stand-in for the chart library's class of this name (the library is not served): the members the app calls.
package com.github.mikephil.charting.components;

/** A value axis beside the bars. */
public class YAxis extends AxisBase
{
	private float axisMinimum;

	public float getAxisMinimum()
	{
		return axisMinimum;
	}

	public void setAxisMinimum(float axisMinimum)
	{
		this.axisMinimum = axisMinimum;
	}
}
