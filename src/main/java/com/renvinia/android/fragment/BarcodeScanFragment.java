/*
 * Lays a list of barcode searches over the bottom third of a camera scanner's picture. The list is
 * shared by reference with the caller of setHistoryList, and updateList only asks the adapter to
 * redraw, so the caller changes the list first and then calls updateList. The list view and its
 * adapter exist only between onViewCreated and onDestroyView. A list set before the view exists is
 * just stored, and onViewCreated builds the adapter from it.
 */
package com.renvinia.android.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renvinia.CLZXingAndroid.CaptureFragment;
import com.renvinia.android.CoreSearch;
import com.renvinia.android.CoreSearchResult;

import java.util.ArrayList;
import java.util.List;

/**
 * The scanner of the older barcode add tab, with the tab's searches listed over the lower part of
 * the camera picture: what Core found for each, or that it is still searching.
 */
public class BarcodeScanFragment extends CaptureFragment {
	/**
	 * Starts empty so that onViewCreated has a list to wrap when setHistoryList was never called.
	 */
	private List<CoreSearch> mHistoryList = new ArrayList<>();
	private ListView mHistoryView;
	private ArrayAdapter<CoreSearch> mHistoryAdapter;

	/**
	 * The list is kept, not copied: updateList shows its changes.
	 */
	public void setHistoryList(List<CoreSearch> historyList) {
		mHistoryList = historyList;
		// Before onViewCreated there is no view, and onViewCreated wraps whatever list is stored
		// by then; an ArrayAdapter keeps the list it was built with, so a new list needs a new
		// adapter.
		if (mHistoryView != null) {
			mHistoryAdapter = newHistoryAdapter();
			mHistoryView.setAdapter(mHistoryAdapter);
		}
	}

	@Override
	public void onDestroyView() {
		// Cleared so that updateList does nothing once the view is gone.
		mHistoryView = null;
		mHistoryAdapter = null;
		super.onDestroyView();
	}

	public void updateList() {
		if (mHistoryAdapter != null) {
			mHistoryAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mHistoryView = new ListView(view.getContext());
		mHistoryView.setBackgroundColor(0xAA000000);
		mHistoryAdapter = newHistoryAdapter();
		mHistoryView.setAdapter(mHistoryAdapter);
		// Height is a third of the screen height in pixels: a 1920 px screen gives a 640 px list,
		// pinned to the bottom of the scanner's root frame.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, view.getResources().getDisplayMetrics().heightPixels / 3, Gravity.BOTTOM);
		getRootFrameLayout().addView(mHistoryView, params);
	}

	private ArrayAdapter<CoreSearch> newHistoryAdapter() {
		return new ArrayAdapter<CoreSearch>(requireContext(), android.R.layout.simple_list_item_1, mHistoryList) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
				TextView textView = row.findViewById(android.R.id.text1);
				textView.setTextColor(Color.WHITE);
				CoreSearch search = getItem(position);
				CoreSearchResult result = search.getSearchResult();
				// A search that is still running shows "Searching..." even when it already has a
				// result; the result's primary line appears only once it has finished.
				textView.setText(search.isSearching() ? "Searching..." : result == null ? "No results" : result.getPrimaryDetailsString());
				return row;
			}
		};
	}
}
