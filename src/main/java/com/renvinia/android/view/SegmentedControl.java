/*
 * Lays out segment text views in a horizontal row and restyles them all whenever a colour, stroke,
 * padding, item list or selection changes. Each setter stores its value and calls updateItems,
 * which rebuilds every segment's background from the current fields. The selection is a plain int
 * compared against list positions. Click listeners are bound when the items are set, and each one
 * captures its own position.
 */
package com.renvinia.android.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of segments, one of them selected. A tap on an enabled segment selects it and tells the
 * listener; setting the selection in code tells no one. The selected segment is filled with the
 * text colour, the others with the background colour.
 */
public class SegmentedControl extends LinearLayout
{
	public interface OnSegmentSelectedListener
	{
		void onSegmentSelected(int index);
	}

	private final List<SegmentedItem> mItems = new ArrayList<>();
	private ColorStateList mBackgroundColor;
	private ColorStateList mStrokeColor;
	private ColorStateList mSelectedStrokeColor;
	private ColorStateList mTextColor;
	private ColorStateList mSelectedTextColor;
	private float mStrokeWidthDp = 1;
	private float mTextPaddingHorizontalDp = 8;
	private float mTextPaddingVerticalDp = 4;
	private int mSelectedIndex;
	private OnSegmentSelectedListener mListener;

	public SegmentedControl(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setOrientation(HORIZONTAL);
		// These defaults style the items that later setItems calls add. With no items yet,
		// updateItems here changes nothing.
		setTintColors(Color.WHITE, Color.DKGRAY, Color.LTGRAY);
	}

	/** Background, tint (text, selected fill and stroke) and the text colour of disabled segments. */
	public void setTintColors(int backgroundColor, int tintColor, int disabledColor)
	{
		ColorStateList tint = ColorStateList.valueOf(tintColor);
		// A ColorStateList takes the first state set that matches. A disabled segment therefore
		// gets the disabled colour, and the empty set, which matches anything, must come last.
		ColorStateList text = new ColorStateList(new int[][] { { -android.R.attr.state_enabled }, {} }, new int[] { disabledColor, tintColor });
		// The selected segment is filled with the text colour, as updateItems does, so its text
		// takes the background colour to stay readable.
		setTintColors(ColorStateList.valueOf(backgroundColor), tint, tint, text, ColorStateList.valueOf(backgroundColor));
	}

	public void setTintColors(ColorStateList backgroundColor, ColorStateList strokeColor, ColorStateList selectedStrokeColor, ColorStateList textColor, ColorStateList selectedTextColor)
	{
		mBackgroundColor = backgroundColor;
		mStrokeColor = strokeColor;
		mSelectedStrokeColor = selectedStrokeColor;
		mTextColor = textColor;
		mSelectedTextColor = selectedTextColor;
		updateItems();
	}

	public void setStrokeWidthDp(float strokeWidthDp)
	{
		mStrokeWidthDp = strokeWidthDp;
		updateItems();
	}

	public void setTextPaddingHorizontalDp(float paddingDp)
	{
		mTextPaddingHorizontalDp = paddingDp;
		updateItems();
	}

	public void setTextPaddingVerticalDp(float paddingDp)
	{
		mTextPaddingVerticalDp = paddingDp;
		updateItems();
	}

	/** One text segment per string, each as wide as its text. */
	public void setOptionStrings(List<String> options)
	{
		List<SegmentedItem> items = new ArrayList<>();
		for (String option : options)
		{
			SegmentedItem item = new SegmentedItem(getContext());
			item.setText(option);
			items.add(item);
		}
		setItems(items, LayoutParams.WRAP_CONTENT);
	}

	/** The given segments, each itemWidthDp wide. */
	public void setSegmentedItems(List<SegmentedItem> items, int itemWidthDp)
	{
		// The dp width becomes pixels: 80dp at density 2.5 is 200px.
		setItems(items, Math.round(itemWidthDp * getResources().getDisplayMetrics().density));
	}

	private void setItems(List<SegmentedItem> items, int itemWidth)
	{
		removeAllViews();
		mItems.clear();
		mItems.addAll(items);
		for (int i = 0; i < items.size(); i++)
		{
			// Copied into an effectively final local so each listener keeps its own position.
			int index = i;
			SegmentedItem item = items.get(i);
			item.setOnClickListener(v -> {
				// The selection is applied first, so getSelectedIndex already returns the tapped
				// index inside the callback.
				setSelectedIndex(index);
				if (mListener != null)
					mListener.onSegmentSelected(index);
			});
			addView(item, new LayoutParams(itemWidth, LayoutParams.WRAP_CONTENT));
		}
		updateItems();
	}

	public int getSelectedIndex()
	{
		return mSelectedIndex;
	}

	/**
	 * An index that matches no segment, such as -1, leaves every segment drawn as unselected.
	 */
	public void setSelectedIndex(int selectedIndex)
	{
		mSelectedIndex = selectedIndex;
		updateItems();
	}

	public void setOnSegmentSelectedListener(OnSegmentSelectedListener listener)
	{
		mListener = listener;
	}

	private void updateItems()
	{
		float density = getResources().getDisplayMetrics().density;
		for (int i = 0; i < mItems.size(); i++)
		{
			SegmentedItem item = mItems.get(i);
			boolean selected = i == mSelectedIndex;
			// Each pass builds a new drawable per segment, so nothing carries over from an earlier
			// style.
			GradientDrawable background = new GradientDrawable();
			// setColor takes a ColorStateList, so a selected segment's fill follows the text
			// colour's states, including the disabled colour.
			background.setColor(selected ? mTextColor : mBackgroundColor);
			background.setStroke(Math.round(mStrokeWidthDp * density), selected ? mSelectedStrokeColor : mStrokeColor);
			item.setBackground(background);
			item.setTextColor(selected ? mSelectedTextColor : mTextColor);
			// Padding is converted per side: 8dp at density 2 is 16px.
			item.setPadding(Math.round(mTextPaddingHorizontalDp * density), Math.round(mTextPaddingVerticalDp * density),
					Math.round(mTextPaddingHorizontalDp * density), Math.round(mTextPaddingVerticalDp * density));
		}
	}
}
