/*
 * Tracks which search result a games title-search add tab is showing and exposes it as the tab's
 * selection. The tab's root fragment is AddAutoTitleSearchFragmentGames. Each push and each
 * back-stack change resets mLastCoreSearchResult, keeping a CoreSearchResult only when the
 * fragment concerned is an AddAutoDetailFragment. The add buttons follow the same top-of-stack
 * check.
 */
package com.renvinia.android.fragment;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.View;

import com.renvinia.android.CoreSearch;
import com.renvinia.android.CoreSearchResult;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class AddTabByTitleFragmentGames extends AddAutoTabFragment {
  private static final String  LOG = AddTabByTitleFragmentGames.class.getSimpleName();

  /**
   * Null unless the fragment last pushed, or the top one after a back-stack change, is an
   * AddAutoDetailFragment.
   */
  private CoreSearchResult mLastCoreSearchResult;

  @Override
  public Class<? extends  AddAutoSearchFragment> getRootFragmentClass() {
    return AddAutoTitleSearchFragmentGames.class;
  }

  @Override
  public boolean shouldEnableAddbuttons() {
    return getTopFragment() instanceof AddAutoDetailFragment;
  }

  @Override
  public List<CoreSearchResult> getSelectedCoreSearchResults() {
    // Builds a new list each call, with zero or one element: empty when no detail fragment is
    // showing, otherwise its single result.
    List<CoreSearchResult> result = new ArrayList<CoreSearchResult>();
    if (mLastCoreSearchResult != null) {
      result.add(mLastCoreSearchResult);
    }
    return result;
  }

  @Override
  public List<CoreSearch> getSelectedCoreSearches() {
    return null;
  }

  @Override
  public void serviceDidAddSearchResults(List<CoreSearchResult> coreSearchResults) {
  }

  @Override
  public int getLastAddedCollectibleID() {
    return 0;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
  }

  public boolean hasUnsavedChanges() {
    return false;
  }

  @Override
  public void addFragment(Fragment prevFragment, Fragment newFragment) {
    super.addFragment(prevFragment, newFragment);

    if (newFragment instanceof AddAutoDetailFragment) {
      mLastCoreSearchResult = ((AddAutoDetailFragment)newFragment).getCoreSearchResult();
    }
    else {
      mLastCoreSearchResult = null;
    }
  }

  @Override
  public void onBackStackChanged() {
    super.onBackStackChanged();

    // Rechecks the top after pops too, so going back from a detail screen clears the result that
    // addFragment stored.
    if (getTopFragment() instanceof AddAutoDetailFragment) {
      mLastCoreSearchResult = ((AddAutoDetailFragment)getTopFragment()).getCoreSearchResult();
    }
    else {
      mLastCoreSearchResult = null;
    }
  }

  public Fragment getFragment() {
    return this;
  }
}
