/*
 * Rows that the main list fills from a PartialResult together with the list options and prefs. The
 * list also switches their highlighted and selected backgrounds and reaches each row as a plain
 * View through getView.
 */
package com.renvinia.android.main;

import android.view.View;

import com.renvinia.android.database.PartialResult;
import com.renvinia.android.fragment.CollectibleListFragment;
import com.renvinia.android.util.Prefs;

/**
 * A row of the main list.
 */
public interface IListViewItem
{
	void prepareForReuse();

	void setCollectible(PartialResult result, CollectibleListFragment.CollectibleListFragmentOptions options, Prefs prefs);

	void setBackgroundForHighlighted(boolean showHighlighted);

	void setBackgroundForSelected(boolean showSelected);

	View getView();
}
