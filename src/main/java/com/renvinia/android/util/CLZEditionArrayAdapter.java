package com.renvinia.android.util;

import android.content.Context;

import com.renvinia.android.CoreSearchResult;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of one Core search result: the result itself on top, in its own layout, then its
 * editions (its sub-results) in the edition layout.
 */
public abstract class CLZEditionArrayAdapter extends CLZArrayAdapter<CoreSearchResult> {
	private static final int VIEW_TYPE_TOP = 0;
	private static final int VIEW_TYPE_EDITION = 1;

	private final int mLayoutEditionResID;

	public CLZEditionArrayAdapter(Context context, int layoutResID, int layoutEditionResID) {
		super(context, layoutResID);
		mLayoutEditionResID = layoutEditionResID;
	}

	/**
	 * Null shows no rows.
	 */
	public void setCoreSearchResult(CoreSearchResult coreSearchResult) {
		List<CoreSearchResult> rows = new ArrayList<>();
		if (coreSearchResult != null) {
			rows.add(coreSearchResult);
			rows.addAll(coreSearchResult.getSubResults());
		}
		setItems(rows);
	}

	@Override
	protected int getLayoutResID(int position) {
		return position == 0 ? super.getLayoutResID(position) : mLayoutEditionResID;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return position == 0 ? VIEW_TYPE_TOP : VIEW_TYPE_EDITION;
	}
}
