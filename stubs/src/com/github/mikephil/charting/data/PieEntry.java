// Stand-in for the chart library's class of this name (the library is not served): the members the app calls.
package com.github.mikephil.charting.data;

/** One pie slice: its value and label. */
public class PieEntry extends Entry
{
	private final String label;

	public PieEntry(float value, String label)
	{
		super(0f, value);
		this.label = label;
	}

	public float getValue()
	{
		return getY();
	}

	public String getLabel()
	{
		return label;
	}
}
