// Stand-in for the chart library's class of this name (the library is not served): the members the app calls.
package com.github.mikephil.charting.components;

/** The axis under the bars; one label per bar. */
public class XAxis extends AxisBase
{
	public enum XAxisPosition
	{
		TOP, BOTTOM
	}

	private XAxisPosition position = XAxisPosition.TOP;
	private float labelRotationAngle;
	private float granularity = 1f;
	private int labelCount = 6;

	public XAxisPosition getPosition()
	{
		return position;
	}

	public void setPosition(XAxisPosition position)
	{
		this.position = position;
	}

	public float getLabelRotationAngle()
	{
		return labelRotationAngle;
	}

	public void setLabelRotationAngle(float labelRotationAngle)
	{
		this.labelRotationAngle = labelRotationAngle;
	}

	public float getGranularity()
	{
		return granularity;
	}

	public void setGranularity(float granularity)
	{
		this.granularity = granularity;
	}

	public int getLabelCount()
	{
		return labelCount;
	}

	public void setLabelCount(int labelCount)
	{
		this.labelCount = labelCount;
	}
}
