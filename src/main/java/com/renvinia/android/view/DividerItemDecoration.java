/*
 * Reserves a gap of mHeight pixels under every row except the last, and draws the theme's list
 * divider into that gap. getItemOffsets and onDraw skip the same rows, so every drawn divider
 * fills a gap that was reserved. The divider drawable is read from the theme once, in the
 * constructor.
 */
package com.renvinia.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Divider line of a fixed height below each row of a vertical list, drawn with the theme's
 * list divider.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration
{
	private final Drawable mDivider;
	private final int mHeight;

	/**
	 * @param orientation the list's orientation; the lists use LinearLayoutManager.VERTICAL (1)
	 * @param height divider height in pixels
	 */
	public DividerItemDecoration(Context context, int orientation, int height)
	{
		// Reads android:listDivider from the context's theme; the TypedArray is recycled right
		// after the drawable is taken.
		TypedArray a = context.obtainStyledAttributes(new int[] { android.R.attr.listDivider });
		mDivider = a.getDrawable(0);
		a.recycle();

		mHeight = height;
	}

	@Override
	public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state)
	{
		int position = parent.getChildAdapterPosition(view);
		// With 5 items, rows 0 to 3 get the gap and row 4 does not. A view with no adapter
		// position, such as one being removed, gets no gap either.
		if (position != RecyclerView.NO_POSITION && position < state.getItemCount() - 1)
		{
			outRect.set(0, 0, 0, mHeight);
		}
		else
		{
			outRect.setEmpty();
		}
	}

	@Override
	public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state)
	{
		// Dividers span the list's width inside its horizontal padding.
		int left = parent.getPaddingLeft();
		int right = parent.getWidth() - parent.getPaddingRight();

		for (int i = 0; i < parent.getChildCount(); i++)
		{
			View child = parent.getChildAt(i);
			int position = parent.getChildAdapterPosition(child);
			if (position == RecyclerView.NO_POSITION || position >= state.getItemCount() - 1)
			{
				continue;
			}

			// Adding translationY keeps a divider under its row while the row is animated.
			int top = child.getBottom() + Math.round(child.getTranslationY());
			mDivider.setBounds(left, top, right, top + mHeight);
			mDivider.draw(c);
		}
	}
}
