// Stand-in for the chart library's class of this name (the library is not served): the members the app calls.
package com.github.mikephil.charting.formatter;

/** Turns a chart value into the text drawn for it. */
public abstract class ValueFormatter
{
	public String getFormattedValue(float value)
	{
		return String.valueOf(value);
	}
}
