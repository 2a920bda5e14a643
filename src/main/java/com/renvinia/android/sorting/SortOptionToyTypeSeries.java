/*
 * Sorts PartialResultGame entries by type, then series, then title, after the comparators the base
 * class chain supplies. It hands out PartialResultStorageDevice partial results, defers row
 * updates to the base class and stays out of the list view.
 */
package com.renvinia.android.sorting;

import com.renvinia.android.database.DatabaseHelper;
import com.renvinia.android.database.PartialResultGame;
import com.renvinia.android.database.PartialResultStorageDevice;
import com.renvinia.android.util.Prefs;

import org.apache.commons.collections4.comparators.ComparatorChain;

public class SortOptionToyTypeSeries extends SortOption<PartialResultGame> {

    public SortOptionToyTypeSeries(String databaseString, String createString, boolean isDefault, boolean stripWords, SortClass sortClass) {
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
        // ComparatorChain consults its comparators in the order they were added and stops at the
        // first nonzero result, so each key added here only separates entries that tie on every
        // earlier one.
        ComparatorChain<PartialResultGame> comparatorChain = super.getComparatorChain(reverse, sortSettings);
        comparatorChain.addComparator(PartialResultGame.COMPARATOR_TTL_TYPE, false);    // type order is not reversed, regardless of reverse ordering
        comparatorChain.addComparator(PartialResultGame.COMPARATOR_SERIES, false);      // series order is not reversed either
        // Only the title key follows the reverse flag, and it is reversed when reverse is false.
        // For example, two items with the same type and series swap places when reverse changes,
        // while their groups stay put.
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
