// Stand-in for the chart library's class of this name (the library is not served): the members the app calls.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

/** Bars with their colour, their highlight colour and whether their values are written. */
public class BarDataSet implements IBarDataSet
{
	private final List<BarEntry> entries;
	private final String label;
	private boolean drawValues = true;
	private int color = Color.GRAY;
	private int highLightColor = Color.BLACK;
	private int highLightAlpha = 120;

	public BarDataSet(List<BarEntry> entries, String label)
	{
		this.entries = entries;
		this.label = label;
	}

	@Override
	public List<BarEntry> getEntries()
	{
		return entries;
	}

	public void setDrawValues(boolean drawValues)
	{
		this.drawValues = drawValues;
	}

	@Override
	public boolean isDrawValuesEnabled()
	{
		return drawValues;
	}

	@Override
	public int getColor()
	{
		return color;
	}

	public void setColor(int color)
	{
		this.color = color;
	}

	@Override
	public int getHighLightColor()
	{
		return highLightColor;
	}

	public void setHighLightColor(int highLightColor)
	{
		this.highLightColor = highLightColor;
	}

	@Override
	public int getHighLightAlpha()
	{
		return highLightAlpha;
	}

	public void setHighLightAlpha(int highLightAlpha)
	{
		this.highLightAlpha = highLightAlpha;
	}
}
