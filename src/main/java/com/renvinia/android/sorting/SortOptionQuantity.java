/*
 * Sorts games by their quantity column, breaking ties by title. The one appended column is read
 * into a PartialResultGameNumber and used only for ordering. Unlike the price option, no cell
 * label is set here. Sections are grouped by item type.
 */
package com.renvinia.android.sorting;

import androidx.annotation.NonNull;

import com.renvinia.android.database.DatabaseHelper;
import com.renvinia.android.database.PartialResultGame;
import com.renvinia.android.database.PartialResultGameNumber;
import com.renvinia.android.util.Prefs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.collections4.comparators.ComparatorChain;

public class SortOptionQuantity extends SortOption<PartialResultGameNumber> {

    /**
     * This is the only column this option adds. It is read back at the first index past the base
     * columns.
     */
    private static final List<String> COLUMNS = Collections.singletonList(DatabaseHelper.compileColumns("game", "quantity"));

    public SortOptionQuantity(String name, String order, boolean reverseOrderForDirection, boolean shouldShowInList, SortClass sortClass) {
        super(name, order, reverseOrderForDirection, shouldShowInList, sortClass);
    }

    @NonNull
    @Override
    public List<String> getPartialResultsColumns() {
        List<String> columns = super.getPartialResultsColumns();
        columns.addAll(COLUMNS);
        return columns;
    }

    @NonNull
    @Override
    public PartialResultGameNumber getNewPartialResult(int startIndex) {
        return new PartialResultGameNumber(startIndex);
    }

    @Override
    public void updatePartialResult(@NonNull PartialResultGameNumber result, @NonNull DatabaseHelper.WrappedCursor cursor, int startIndex, @NonNull Prefs prefs) {
        // The index handed to the base class is shifted back by one, the size of COLUMNS.
        super.updatePartialResult(result, cursor, startIndex - COLUMNS.size(), prefs);
        // The quantity is stored only as the sort number. This method never sets a cell field.
        result.setNumber(cursor.getInt(startIndex++));
    }

    @NonNull
    @Override
    protected ComparatorChain getComparatorChain(boolean invertSort, @NonNull SortSettings sortSettings) {
        ComparatorChain chain = super.getComparatorChain(invertSort, sortSettings);

        // The quantity comparator is reversed unless invertSort is set. The title tie-breaker
        // keeps its natural order in both directions.
        chain.addComparator(PartialResultGameNumber.COMPARATOR_NUMBER, !invertSort);

        if (sortSettings.getIgnoreSortTitles()) {
            chain.addComparator(PartialResultGame.COMPARATOR_TITLE);
        } else {
            chain.addComparator(PartialResultGame.COMPARATOR_SORT_TITLE);
        }
        return chain;
    }

    @Override
    public List<String> getSectionTitlesForDirection(boolean ascendingSort) {
        List<String> sectionTitles = new ArrayList<>();
        sectionTitles.add("Games");
        sectionTitles.add("Hardware");
        return sectionTitles;
    }

    @Override
    public String getSectionTitleForResult(PartialResultGameNumber item, SortSettings sortSettings) {
        return item.getGameItemType().getDisplayNamePlural();
    }

    @Override
    public boolean shouldShowInListView() {
        return false;
    }
}
