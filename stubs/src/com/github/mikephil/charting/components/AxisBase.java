// Stand-in for the chart library's class of this name (the library is not served): the members the app calls.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

/** An axis with the formatter of its labels. */
public abstract class AxisBase extends ComponentBase
{
	private ValueFormatter valueFormatter = new ValueFormatter() {};

	public ValueFormatter getValueFormatter()
	{
		return valueFormatter;
	}

	public void setValueFormatter(ValueFormatter valueFormatter)
	{
		this.valueFormatter = valueFormatter;
	}
}
