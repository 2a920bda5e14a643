/*
 * Sorts PartialResultGame entries by type and then by title, after whatever comparators the base
 * class chain already holds. New partial results are PartialResultStorageDevice objects, row
 * updates are left entirely to the base class, and the option is never shown in the list view.
 */
package com.renvinia.android.sorting;

import com.renvinia.android.database.DatabaseHelper;
import com.renvinia.android.database.PartialResultGame;
import com.renvinia.android.database.PartialResultStorageDevice;
import com.renvinia.android.util.Prefs;

import org.apache.commons.collections4.comparators.ComparatorChain;

public class SortOptionToyType extends SortOption<PartialResultGame> {

    public SortOptionToyType(String databaseString, String createString, boolean isDefault, boolean stripWords, SortClass sortClass) {
        super(databaseString, createString, isDefault, stripWords, sortClass);
    }

    @Override
    public PartialResultStorageDevice getNewPartialResult(int increaseDecreaseModifier) {
        return new PartialResultStorageDevice(increaseDecreaseModifier);
    }

    @Override
    public void updatePartialResult(PartialResultGame sortReturn, DatabaseHelper.WrappedCursor cursor, int increaseDecreaseModifier, Prefs prefs) {
        super.updatePartialResult(sortReturn, cursor, increaseDecreaseModifier, prefs);
    }

    @Override
    protected ComparatorChain<PartialResultGame> getComparatorChain(boolean reverse, SortSettings sortSettings) {
        ComparatorChain<PartialResultGame> comparatorChain = super.getComparatorChain(reverse, sortSettings);
        comparatorChain.addComparator(PartialResultGame.COMPARATOR_TTL_TYPE, false);    // type order is not reversed, regardless of reverse ordering
        // The title tie-break is the plain title when sort titles are ignored, otherwise the sort
        // title. It is added reversed exactly when reverse is false, so changing the reverse flag
        // flips only this last key and never the type grouping.
        if (sortSettings.getIgnoreSortTitles()) {
            comparatorChain.addComparator(PartialResultGame.COMPARATOR_TITLE, reverse != true);
        } else {
            comparatorChain.addComparator(PartialResultGame.COMPARATOR_SORT_TITLE, reverse != true);
        }
        return comparatorChain;
    }

    @Override
    public boolean shouldShowInListView() {
        return false;
    }
    
}
