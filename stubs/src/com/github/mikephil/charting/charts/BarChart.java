// Stand-in for the chart library's class of this name (the library is not served): the members the app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

/** A bar chart drawn plainly on a Canvas: bars, x labels, the left axis range, a tapped bar highlighted. */
public class BarChart extends View
{
	private final XAxis xAxis = new XAxis();
	private final YAxis axisLeft = new YAxis();
	private final YAxis axisRight = new YAxis();
	private final Legend legend = new Legend();
	private final Description description = new Description();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnChartValueSelectedListener listener;
	private BarData data;
	private Highlight highlight;
	private boolean drawBarShadow;
	private boolean drawValueAboveBar = true;
	private boolean highlightPerDragEnabled = true;
	private boolean doubleTapToZoomEnabled = true;
	private boolean scaleYEnabled = true;
	private float left, top, right, bottom, minX, maxX, maxY;

	public BarChart(Context context)
	{
		super(context);
	}

	public BarChart(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public XAxis getXAxis()
	{
		return xAxis;
	}

	public YAxis getAxisLeft()
	{
		return axisLeft;
	}

	public YAxis getAxisRight()
	{
		return axisRight;
	}

	/**
	 * The legend, the description and the right axis are handed out for settings but never drawn
	 * in this stub, whereas the library draws them when they are enabled.
	 */
	public Legend getLegend()
	{
		return legend;
	}

	public Description getDescription()
	{
		return description;
	}

	public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener)
	{
		this.listener = listener;
	}

	public void setDrawBarShadow(boolean drawBarShadow)
	{
		this.drawBarShadow = drawBarShadow;
	}

	public void setDrawValueAboveBar(boolean drawValueAboveBar)
	{
		this.drawValueAboveBar = drawValueAboveBar;
	}

	public boolean isHighlightPerDragEnabled()
	{
		return highlightPerDragEnabled;
	}

	public void setHighlightPerDragEnabled(boolean enabled)
	{
		highlightPerDragEnabled = enabled;
	}

	public boolean isDoubleTapToZoomEnabled()
	{
		return doubleTapToZoomEnabled;
	}

	public void setDoubleTapToZoomEnabled(boolean enabled)
	{
		doubleTapToZoomEnabled = enabled;
	}

	public boolean isScaleYEnabled()
	{
		return scaleYEnabled;
	}

	public void setScaleYEnabled(boolean enabled)
	{
		scaleYEnabled = enabled;
	}

	public BarData getData()
	{
		return data;
	}

	public void setData(BarData data)
	{
		this.data = data;
		highlight = null;
		invalidate();
	}

	/** Highlights the bar at x of the given data set; a negative index clears the highlight. */
	public void highlightValue(float x, int dataSetIndex)
	{
		BarEntry entry = dataSetIndex < 0 ? null : entryAt(dataSetIndex, x);
		highlight = entry == null ? null : new Highlight(entry.getX(), dataSetIndex);
		invalidate();
		if (listener == null) return;
		if (entry == null) listener.onNothingSelected();
		else listener.onValueSelected(entry, highlight);
	}

	private BarEntry entryAt(int dataSetIndex, float x)
	{
		if (data == null || dataSetIndex >= data.getDataSets().size()) return null;
		for (BarEntry entry : data.getDataSets().get(dataSetIndex).getEntries())
		{
			if (Math.abs(entry.getX() - x) <= data.getBarWidth() / 2) return entry;
		}
		return null;
	}

	/**
	 * Only a finger lifted anywhere in the view is handled, as a tap that toggles the bar under it
	 * in the first data set; unlike the library, this stub has no dragging, scrolling or pinch or
	 * double-tap zooming, so the drag, double-tap and scale flags above are kept but change
	 * nothing.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (data == null) return false;
		if (event.getAction() == MotionEvent.ACTION_UP)
		{
			float x = minX + (event.getX() - left) / (right - left) * (maxX - minX);
			BarEntry entry = entryAt(0, x);
			boolean same = entry != null && highlight != null && highlight.getX() == entry.getX();
			highlightValue(x, entry == null || same ? -1 : 0);
		}
		return true;
	}

	private float textSize()
	{
		return 11 * getResources().getDisplayMetrics().scaledDensity;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		if (data == null || data.getEntryCount() == 0) return;
		paint.setTextSize(textSize());
		minX = Float.MAX_VALUE;
		maxX = -Float.MAX_VALUE;
		maxY = axisLeft.getAxisMinimum() + 1;
		float labelWidth = 0;
		for (IBarDataSet set : data.getDataSets())
		{
			for (BarEntry entry : set.getEntries())
			{
				minX = Math.min(minX, entry.getX() - 0.5f);
				maxX = Math.max(maxX, entry.getX() + 0.5f);
				maxY = Math.max(maxY, entry.getY());
				labelWidth = Math.max(labelWidth, paint.measureText(xAxis.getValueFormatter().getFormattedValue(entry.getX())));
			}
		}
		float lineHeight = paint.getFontSpacing();
		float xLabelHeight = xAxis.isEnabled() ? lineHeight + labelWidth * (float) Math.abs(Math.sin(Math.toRadians(xAxis.getLabelRotationAngle()))) : 0;
		left = getPaddingLeft() + (axisLeft.isEnabled() ? paint.measureText(axisLeft.getValueFormatter().getFormattedValue(maxY)) + lineHeight / 2 : 0);
		right = getWidth() - getPaddingRight();
		top = getPaddingTop() + lineHeight;
		bottom = getHeight() - getPaddingBottom() - (xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM ? xLabelHeight : 0);
		if (xAxis.getPosition() != XAxis.XAxisPosition.BOTTOM) top += xLabelHeight;
		float unit = (right - left) / (maxX - minX);
		float minY = axisLeft.getAxisMinimum();
		for (int i = 0; i < data.getDataSets().size(); i++)
		{
			IBarDataSet set = data.getDataSets().get(i);
			for (BarEntry entry : set.getEntries())
			{
				float center = left + (entry.getX() - minX) * unit;
				float halfWidth = data.getBarWidth() * unit / 2;
				if (drawBarShadow)
				{
					paint.setColor(Color.LTGRAY);
					canvas.drawRect(center - halfWidth, top, center + halfWidth, bottom, paint);
				}
				boolean highlighted = highlight != null && highlight.getDataSetIndex() == i && highlight.getX() == entry.getX();
				paint.setColor(highlighted ? set.getHighLightColor() : set.getColor());
				if (highlighted) paint.setAlpha(set.getHighLightAlpha());
				float barTop = bottom - (entry.getY() - minY) / (maxY - minY) * (bottom - top);
				canvas.drawRect(center - halfWidth, barTop, center + halfWidth, bottom, paint);
				paint.setColor(xAxis.getTextColor());
				paint.setTextAlign(Paint.Align.CENTER);
				if (set.isDrawValuesEnabled())
				{
					canvas.drawText(axisLeft.getValueFormatter().getFormattedValue(entry.getY()), center, drawValueAboveBar ? barTop - lineHeight / 4 : barTop + lineHeight, paint);
				}
				if (xAxis.isEnabled())
				{
					float labelY = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM ? bottom + lineHeight : top - lineHeight / 4;
					canvas.save();
					canvas.rotate(xAxis.getLabelRotationAngle(), center, labelY);
					paint.setTextAlign(xAxis.getLabelRotationAngle() == 0 ? Paint.Align.CENTER : Paint.Align.RIGHT);
					canvas.drawText(xAxis.getValueFormatter().getFormattedValue(entry.getX()), center, labelY, paint);
					canvas.restore();
				}
			}
		}
		// Only the maximum and minimum are written on the left axis and no grid lines are drawn,
		// where the library spreads several labels along the axis and draws grid lines by default.
		if (axisLeft.isEnabled())
		{
			paint.setColor(axisLeft.getTextColor());
			paint.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText(axisLeft.getValueFormatter().getFormattedValue(maxY), left - lineHeight / 4, top + lineHeight / 2, paint);
			canvas.drawText(axisLeft.getValueFormatter().getFormattedValue(minY), left - lineHeight / 4, bottom, paint);
		}
	}
}
