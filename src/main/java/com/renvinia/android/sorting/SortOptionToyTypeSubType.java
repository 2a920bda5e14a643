/*
 * Sorts PartialResultGame entries by type, then sub-type, then title, by extending the base class
 * comparator chain. Partial results are PartialResultStorageDevice objects, row updating goes
 * unchanged to the base class, and the option is hidden from the list view.
 */
package com.renvinia.android.sorting;

import com.renvinia.android.database.DatabaseHelper;
import com.renvinia.android.database.PartialResultGame;
import com.renvinia.android.database.PartialResultStorageDevice;
import com.renvinia.android.util.Prefs;

import org.apache.commons.collections4.comparators.ComparatorChain;

public class SortOptionToyTypeSubType extends SortOption<PartialResultGame> {

    public SortOptionToyTypeSubType(String databaseString, String createString, boolean isDefault, boolean stripWords, SortClass sortClass) {
        super(databaseString, createString, isDefault, stripWords, sortClass);
    }

    @Override
    public PartialResultStorageDevice getNewPartialResult(int increaseDecreaseModifier) {
        return new PartialResultStorageDevice(increaseDecreaseModifier);
    }

    @Override
    public void updatePartialResult(PartialResultGame sortReturn, DatabaseHelper.WrappedCursor cursor, int increaseDecreaseModifier, Prefs prefs) {
        // Calling super keeps the base row handling, and the override adds no behaviour of its
        // own.
        super.updatePartialResult(sortReturn, cursor, increaseDecreaseModifier, prefs);
    }

    @Override
    protected ComparatorChain<PartialResultGame> getComparatorChain(boolean reverse, SortSettings sortSettings) {
        ComparatorChain<PartialResultGame> comparatorChain = super.getComparatorChain(reverse, sortSettings);
        comparatorChain.addComparator(PartialResultGame.COMPARATOR_TTL_TYPE, false);    // type order is not reversed, regardless of reverse ordering
        // Sub-type, like type, is added unreversed, so sub-type groups keep a fixed order within
        // each type whatever the reverse flag.
        comparatorChain.addComparator(PartialResultGame.COMPARATOR_TTL_SUB_TYPE, false);
        // getIgnoreSortTitles picks the plain title over the sort title as the final key, which is
        // reversed exactly when reverse is false.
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
