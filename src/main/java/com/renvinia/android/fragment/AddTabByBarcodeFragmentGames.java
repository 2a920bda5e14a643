/*
 * Games barcode tab. The root menu fragment is the games barcode search fragment, and the
 * selection offered to the add buttons depends on which fragment is on top of the panes. A detail
 * fragment gives its one result, a results list gives its checked results, and the barcode search
 * fragment gives its own selection. Any other top fragment yields an empty list, so
 * shouldEnableAddbuttons returns false.
 */
package com.renvinia.android.fragment;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.View;

import com.renvinia.android.CoreSearch;
import com.renvinia.android.CoreSearchResult;

import java.util.ArrayList;
import java.util.List;

public class AddTabByBarcodeFragmentGames extends AddAutoTabFragment {
	private static final String LOG = AddTabByBarcodeFragmentGames.class.getSimpleName();


	@Override
	public Class<? extends AddAutoSearchFragment> getRootFragmentClass() {
		// AddAutoTabFragment.onActivityCreated creates this through the injector as the menu
		// fragment when none exists.
		return AddAutoBarocodeSearchFragmentGames.class;
	}

	public List<CoreSearchResult> getSelectedCoreSearchResults() {
		List<CoreSearchResult> returnList = new ArrayList<CoreSearchResult>();
		
		if (getTopFragment() instanceof AddAutoDetailFragment) {
			AddAutoDetailFragment fragment = (AddAutoDetailFragment)getTopFragment();
			returnList.add(fragment.getCoreSearchResult());
		} else if (getTopFragment() instanceof AddAutoSearchResultsFragmentGames) {
			AddAutoSearchResultsFragmentGames fragment = (AddAutoSearchResultsFragmentGames)getTopFragment();
			returnList.addAll(fragment.getCheckedSearchResults());
		} else if (getTopFragment() instanceof AddAutoBarocodeSearchFragmentGames) {
			AddAutoBarocodeSearchFragmentGames fragment = (AddAutoBarocodeSearchFragmentGames) getTopFragment();
			returnList.addAll(fragment.getSelectedCoreSearchResults());
		}



		return returnList;
	}

	public List<CoreSearch> getSelectedCoreSearches() {
		// Both this method and serviceDidAddSearchResults cast the menu fragment, so they depend
		// on it being the root class above.
		AddAutoBarocodeSearchFragmentGames parent = (AddAutoBarocodeSearchFragmentGames) getMenuFragment();
		return parent.getSelectedCoreSearches();
	}
	
	public boolean shouldEnableAddbuttons() {
		int numberOfSelectedVideos = getSelectedCoreSearchResults().size();

		// Example: two selected results give 2, so this returns true; an empty selection gives 0
		// and returns false.
		return (numberOfSelectedVideos > 0);
	}


	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}
	public void serviceDidAddSearchResults(List<CoreSearchResult> esr) {
		AddAutoBarocodeSearchFragmentGames mybarcode = (AddAutoBarocodeSearchFragmentGames)getMenuFragment();
		mybarcode.serviceDidAddSearchResults(esr);
	}


	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		
	}
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		
	}
	@Override
	public boolean isAddAuto() {
		return true;
	}

	public boolean hasUnsavedChanges() {
		return false;
	}

	public Fragment getFragment() {
		return this;
	}

}
