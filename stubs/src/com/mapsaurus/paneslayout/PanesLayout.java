// Stand-in for the PanesLayout library's view of this name (the library is not served): the members the app calls.
package com.mapsaurus.paneslayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * A row of panes, one fragment each, of which a number side by side are shown from the index on;
 * their widths come from the pane sizer.
 */
public class PanesLayout extends LinearLayout {
	private PanesFragment.PaneSizer mPaneSizer = new PanesFragment.DefaultPaneSizer();
	private int mVisiblePaneCount = 1;
	private int mIndex = 0;

	public PanesLayout(Context context) {
		this(context, null);
	}

	public PanesLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	void setPaneSizer(PanesFragment.PaneSizer paneSizer) {
		mPaneSizer = paneSizer;
		requestLayout();
	}

	void setVisiblePaneCount(int visiblePaneCount) {
		mVisiblePaneCount = visiblePaneCount;
		setIndex(mIndex);
	}

	/**
	 * The view id of the pane at the index; missing panes up to it are added.
	 */
	int getPaneId(int index) {
		while (getChildCount() <= index) {
			FrameLayout pane = new FrameLayout(getContext());
			pane.setId(View.generateViewId());
			addView(pane, new LayoutParams(0, LayoutParams.MATCH_PARENT));
		}
		return getChildAt(index).getId();
	}

	/**
	 * Drops the panes past the count and shows the last ones.
	 */
	void setPaneCount(int paneCount) {
		while (getChildCount() > paneCount) {
			removeViewAt(getChildCount() - 1);
		}
		setIndex(Math.max(0, paneCount - mVisiblePaneCount));
	}

	int getIndex() {
		return mIndex;
	}

	/**
	 * Shows the panes from the index on, as many as fit side by side.
	 */
	public void setIndex(int index) {
		mIndex = Math.max(0, Math.min(index, getChildCount() - 1));
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setVisibility(i >= mIndex && i < mIndex + mVisiblePaneCount ? VISIBLE : GONE);
		}
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int shown = Math.min(mVisiblePaneCount, getChildCount() - mIndex);
		for (int i = mIndex; i < mIndex + shown; i++) {
			getChildAt(i).getLayoutParams().width = mPaneSizer.getPaneWidth(i, shown, MeasureSpec.getSize(widthMeasureSpec));
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
