/*
 * Adds to the base list options whether list rows should show the value text.
 */
package com.renvinia.android.fragment

import com.renvinia.android.sorting.SortOption

class CollectibleListFragmentOptionsGames(
    sortOption: SortOption<*>,
    val forceShowValueTextView: Boolean
): CollectibleListFragment.CollectibleListFragmentOptions(sortOption)
