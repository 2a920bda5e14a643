/*
 * Lays out a horizontal bar in code: a back button, then a single-line title that takes the
 * remaining width, then the folder, change-view and sort buttons. newButton adds each button to
 * the bar as it creates it, so the order of calls in the constructor is the left-to-right order.
 * Clicks go to the one listener set by setListener and are ignored while none is set. The
 * MainListTopBarInt methods hide the whole bar or single buttons with GONE, so hidden buttons give
 * their space to the title.
 */
package com.renvinia.android.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvinia.CLZUtils;
import com.renvinia.R;

/**
 * The bar above a list: a back button, the title of what the list shows, and buttons to pick a
 * folder, change the view and change the sorting. Each button can be hidden; a tap tells the
 * listener.
 */
public class MainListTopBar extends LinearLayout implements MainListTopBarInt
{
	public interface MainListTopBarListener
	{
		void topBarBackButtonPushed(MainListTopBar topBar);

		void topBarFolderButtonPushed(MainListTopBar topBar);

		void topBarChangeViewButtonPushed(MainListTopBar topBar);

		void topBarSortButtonPushed(MainListTopBar topBar);
	}

	private final ImageButton mBackButton;
	private final TextView mTextView;
	private final ImageButton mFolderButton;
	private final ImageButton mChangeViewButton;
	private final ImageButton mSortButton;
	private MainListTopBarListener mListener;

	/**
	 * The (Context, AttributeSet) signature is the one that layout inflation calls.
	 */
	public MainListTopBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);

		// Created before the title, so the back button sits at the start of the row.
		mBackButton = newButton(R.drawable.abc_ic_ab_back_material, "Back", v -> {
			if (mListener != null) {
				mListener.topBarBackButtonPushed(this);
			}
		});
		mTextView = new TextView(context);
		// A single line keeps the bar one row tall, so longer titles are cut off.
		mTextView.setSingleLine();
		mTextView.setPadding(CLZUtils.convertDpToPixel(8), 0, CLZUtils.convertDpToPixel(8), 0);
		// Width 0 and weight 1 let the title fill whatever space the visible buttons leave.
		addView(mTextView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
		mFolderButton = newButton(android.R.drawable.ic_menu_agenda, "Folder", v -> {
			if (mListener != null) {
				mListener.topBarFolderButtonPushed(this);
			}
		});
		mChangeViewButton = newButton(R.drawable.ic_view_thumbs, "Change view", v -> {
			if (mListener != null) {
				mListener.topBarChangeViewButtonPushed(this);
			}
		});
		mSortButton = newButton(android.R.drawable.ic_menu_sort_by_size, "Sort", v -> {
			if (mListener != null) {
				mListener.topBarSortButtonPushed(this);
			}
		});
	}

	private ImageButton newButton(int iconResId, String description, OnClickListener onClickListener)
	{
		ImageButton button = new ImageButton(getContext());
		button.setImageResource(iconResId);
		button.setContentDescription(description);
		// Without a background, only the icon is drawn.
		button.setBackground(null);
		button.setOnClickListener(onClickListener);
		// Added to the bar when it is created; callers only keep the returned reference.
		addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		return button;
	}

	/**
	 * Passing null stops the callbacks, and taps then do nothing.
	 */
	public void setListener(MainListTopBarListener listener)
	{
		mListener = listener;
	}

	@Override
	public void setTopBarVisible(boolean visible)
	{
		// GONE rather than INVISIBLE, so a hidden bar takes no space in its parent.
		setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	@Override
	public void setTopBarBackButtonVisible(boolean visible)
	{
		mBackButton.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	@Override
	public void setTopBarText(String text)
	{
		mTextView.setText(text);
	}

	@Override
	public void setTopBarFolderButtonVisible(boolean visible)
	{
		mFolderButton.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	@Override
	public void setTopBarChangeViewButtonVisible(boolean visible)
	{
		mChangeViewButton.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	@Override
	public void setTopBarSortButtonVisible(boolean visible)
	{
		mSortButton.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
}
