package com.renvinia.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.renvinia.android.database.PartialResult;
import com.renvinia.android.sorting.SortOption;

/**
 * A row of the older collection list: its layout's child views, found once by setUpView, show one
 * collectible as the sort option wants it.
 */
public abstract class ListViewItem extends FrameLayout
{
	public ListViewItem(final Context context)
	{
		super(context);
	}

	public ListViewItem(final Context context, final AttributeSet attributeSet)
	{
		super(context, attributeSet);
	}

	public ListViewItem(final Context context, final AttributeSet attributeSet, final int defStyle)
	{
		super(context, attributeSet, defStyle);
	}

	/**
	 * Finds the child views; runs once the row's layout is inflated, before setCollectible.
	 */
	public abstract void setUpView();

	public abstract void setCollectible(PartialResult partialResult, SortOption sortOption);

	/**
	 * Clears the selected and activated state that the row kept from the collectible it showed
	 * before.
	 */
	public void prepareForReuse()
	{
		setSelected(false);
		setActivated(false);
	}
}
