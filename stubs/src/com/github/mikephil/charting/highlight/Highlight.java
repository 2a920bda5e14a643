// Stand-in for the chart library's class of this name (the library is not served): the members the app calls.
package com.github.mikephil.charting.highlight;

/** The highlighted value: its x position and its data set. */
public class Highlight
{
	private final float x;
	private final int dataSetIndex;

	public Highlight(float x, int dataSetIndex)
	{
		this.x = x;
		this.dataSetIndex = dataSetIndex;
	}

	public float getX()
	{
		return x;
	}

	public int getDataSetIndex()
	{
		return dataSetIndex;
	}
}
