package com.renvinia.android.view;

import android.view.View;

/**
 * A pane (usually a fragment) whose view a split view can resize, down to a minimum size.
 */
public interface ResizableController
{
	View getResizableView();

	/**
	 * Smallest size of the pane, in dp.
	 */
	Size getMinimumSizeDp();
}
