package com.renvinia.android.fragment;

import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.renvinia.android.CoreSearchResult;

import java.util.ArrayList;
import java.util.List;

/**
 * A pane of Core search results in an older add tab: a list view that the subclass fills from the
 * results it was given; the rows checked are the results picked.
 */
public abstract class AddAutoSearchResultsFragment extends AddAutoFragment {
	protected ListView mListView;
	protected List<CoreSearchResult> mCoreSearchResultList;

	public List<CoreSearchResult> getCoreSearchResultList() {
		return mCoreSearchResultList;
	}

	public void setCoreSearchResultList(List<CoreSearchResult> coreSearchResultList) {
		mCoreSearchResultList = coreSearchResultList;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mListView = new ListView(inflater.getContext());
		return mListView;
	}

	/**
	 * The results of the checked rows, in list order.
	 */
	public List<CoreSearchResult> getCheckedSearchResults() {
		List<CoreSearchResult> checked = new ArrayList<>();
		SparseBooleanArray positions = mListView == null ? null : mListView.getCheckedItemPositions();
		for (int i = 0; positions != null && i < positions.size(); i++) {
			if (positions.valueAt(i)) {
				checked.add((CoreSearchResult) mListView.getItemAtPosition(positions.keyAt(i)));
			}
		}
		return checked;
	}
}
