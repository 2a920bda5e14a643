// Stand-in for the PanesLayout library's class of this name (the library is not served): the members the app calls.
package com.mapsaurus.paneslayout;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays out the panes of a panes fragment: it takes the PanesLayout in the fragment's view, or
 * puts one in its root, and says how many panes show side by side.
 */
public abstract class FragmentDelegate {
	private final PanesFragment mPanesFragment;
	private PanesLayout mPanesLayout;

	protected FragmentDelegate(PanesFragment panesFragment) {
		mPanesFragment = panesFragment;
	}

	protected abstract int getVisiblePaneCount();

	/**
	 * Called once the fragment has its view.
	 */
	public void onCreate(Bundle savedInstanceState) {
		View view = mPanesFragment.getView();
		mPanesLayout = findPanesLayout(view);
		if (mPanesLayout == null) {
			mPanesLayout = new PanesLayout(view.getContext());
			((ViewGroup) view).addView(mPanesLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		mPanesLayout.setVisiblePaneCount(getVisiblePaneCount());
		mPanesFragment.panesLayoutDidChange();
	}

	PanesLayout getPanesLayout() {
		return mPanesLayout;
	}

	private static PanesLayout findPanesLayout(View view) {
		if (view instanceof PanesLayout) {
			return (PanesLayout) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				PanesLayout found = findPanesLayout(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
