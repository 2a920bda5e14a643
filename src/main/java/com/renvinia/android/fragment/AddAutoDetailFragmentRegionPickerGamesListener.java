/*
 * Declares a single callback that passes the region picker and the newly selected CoreRegion to a
 * listener.
 */
package com.renvinia.android.fragment;

import com.renvinia.android.CoreRegion;

public interface AddAutoDetailFragmentRegionPickerGamesListener
{
    void onUsEuSegmentedControlChanged(AddAutoDetailFragmentRegionPickerGames addAutoDetailFragmentRegionPickerGames, CoreRegion coreRegion);
}
