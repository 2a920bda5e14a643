package com.renvinia.android.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.renvinia.CLZXingAndroid.CaptureFragment;
import com.renvinia.R;
import com.renvinia.android.CoreSearch;
import com.renvinia.android.CoreSearchResult;
import com.google.zxing.BarcodeFormat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Barcode pane of the older add tab: a barcode typed in the search bar, or read by the scanner
 * that the scan button opens, becomes a search in the list (the subclass makes and starts it).
 */
public abstract class AddAutoBarcodeSearchFragment extends AddAutoSearchFragment implements CaptureFragment.BarcodeCaptureListener {
	private final List<CoreSearch> mCoreSearches = new ArrayList<>();

	/**
	 * Makes and starts the search for the barcode; null when there is none to start.
	 */
	protected abstract CoreSearch createSearch(String barcode);

	/**
	 * The results picked across the searches.
	 */
	public abstract List<CoreSearchResult> getSelectedCoreSearchResults();

	@Override
	public List<CoreSearch> getCoreSearches() {
		return mCoreSearches;
	}

	public ListView getListView() {
		return getView().findViewById(R.id.addauto_searchlistview);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		final EditText searchBar = view.findViewById(R.id.addauto_searchbar1);
		view.findViewById(R.id.addauto_searchbutton).setOnClickListener(v -> searchBarcode(searchBar));
		searchBar.setOnEditorActionListener((v, actionId, event) -> {
			if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
				searchBarcode(searchBar);
				return true;
			}
			return false;
		});
		view.findViewById(R.id.addauto_scanbutton).setOnClickListener(v -> showScanner());
	}

	private void searchBarcode(EditText searchBar) {
		String barcode = searchBar.getText().toString().trim();
		if (!TextUtils.isEmpty(barcode)) {
			addSearch(barcode);
			searchBar.setText(null);
		}
	}

	private void addSearch(String barcode) {
		if (createSearch(barcode) != null) {
			refreshList();
		}
	}

	/**
	 * The scanner covers the screen, lists the searches and hands what it reads to the tab.
	 */
	@SuppressWarnings("deprecation")
	private void showScanner() {
		BarcodeScanFragment scanner = new BarcodeScanFragment();
		scanner.setHistoryList(mCoreSearches);
		scanner.setTargetFragment(getParentTabFragment(), 0);
		getActivity().getSupportFragmentManager().beginTransaction()
				.add(android.R.id.content, scanner, AddAutoTabFragment.FRAGMENT_TAG_BARCODESCANNER)
				.addToBackStack(null)
				.commit();
	}

	@Override
	public void onBarcodeRead(CaptureFragment captureFragment, String value, BarcodeFormat format, String suggested_errorcorrection_level, BarcodeFormat errorCorrectionFormat) {
		addSearch(value);
	}

	@Override
	public boolean supportsBarcodeScanning() {
		return true;
	}

	@Override
	public void onLowMemoryForcedImplementation() {
		for (CoreSearch search : mCoreSearches) {
			search.freeMemory();
		}
	}

	/**
	 * The searches with a result picked.
	 */
	public List<CoreSearch> getSelectedCoreSearches() {
		List<CoreSearch> selected = new ArrayList<>();
		for (CoreSearch search : mCoreSearches) {
			if (!search.getCheckedSearchResults().isEmpty()) {
				selected.add(search);
			}
		}
		return selected;
	}

	/**
	 * The searches whose results were added leave the list.
	 */
	public void serviceDidAddSearchResults(List<CoreSearchResult> addedSearchResults) {
		for (Iterator<CoreSearch> iterator = mCoreSearches.iterator(); iterator.hasNext(); ) {
			if (!Collections.disjoint(iterator.next().getCoreSearchResults(), addedSearchResults)) {
				iterator.remove();
			}
		}
		refreshList();
	}
}
