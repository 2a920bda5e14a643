package com.renvinia.android.lookupitemlist;

import android.view.View;

import com.renvinia.android.fragment.LookUpItemListFragment;

/**
 * Makes the rows of a pick list whose values show more than their name: the row layout and the
 * holder that fills a row inflated from it.
 */
public interface LookupItemListCellConfig
{
    int getViewHolderLayoutID();

    LookUpItemListFragment.CellViewHolder newViewHolder(LookUpItemListFragment lookUpItemListFragment, View v, boolean allowsNone, boolean allowsMultipleSelections);
}
