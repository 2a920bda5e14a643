package com.renvinia.android.view;

import android.content.Context;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * One segment of a {@link SegmentedControl}; a disabled segment can't be picked.
 */
public class SegmentedItem extends AppCompatTextView
{
	public SegmentedItem(Context context)
	{
		super(context);
		setGravity(Gravity.CENTER);
		setMaxLines(1);
	}

	public void setIsEnabled(boolean enabled)
	{
		setEnabled(enabled);
	}
}
