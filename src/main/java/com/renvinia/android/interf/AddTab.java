/*
 * Contract between the add screen and each of its tabs: a tab supplies its fragment and title,
 * reports state the screen checks (unsaved barcode results, action mode, loading, portrait lock),
 * and accepts activation calls, a listener, search parameters and results pushed in from the
 * screen.
 */
package com.renvinia.android.interf;

import androidx.fragment.app.Fragment;

import com.renvinia.android.CoreSearchResult;
import com.renvinia.android.activity.AddAutoActivity;

import java.util.List;

public interface AddTab {

    Fragment getFragment();

    String getAddTabTitle();
    String getAddActionForAnalytics();
    int getNumberOfUnsavedBarcodeResults();
    boolean isInActionMode();

    void setAddTabListener(AddAutoActivity.AddTabListener listener);
    void willBecomeActive();
    void willBecomeInactive();

    void setInstaSearchParameters(String barcode, String searchParam);
    void navigateToSearchable();
    void clearSearchAndFocusKeyboard();
    boolean popBackStack();
    boolean isLoading();

    void setBlockScanning(boolean blockScanning);

    void activityAddedSearchResults(List<CoreSearchResult> coreSearchResults);

    boolean shouldLockPortrait();

}
