/*
 * Sorts games by release date: year, then month, then day, with title as the tie-breaker. Only the
 * month and day columns are appended to the base query. The year is taken from the result, through
 * getReleaseYear and the game-level release-year comparator. updatePartialResult stores month and
 * day and builds a "Released:" cell label from all three date parts. Sections are grouped by item
 * type.
 */
package com.renvinia.android.sorting;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.renvinia.CLZStringUtils;
import com.renvinia.android.database.DatabaseHelper;
import com.renvinia.android.database.PartialResultGame;
import com.renvinia.android.database.PartialResultGameReleaseDate;
import com.renvinia.android.util.Prefs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.collections4.comparators.ComparatorChain;

public class SortOptionReleaseDate extends SortOption<PartialResultGameReleaseDate> {

    /**
     * The year is not among these columns. The cell label reads it from the result through
     * getReleaseYear, and the comparator chain sorts on it with
     * PartialResultGame.COMPARATOR_RELEASE_YEAR.
     */
    private static final List<String> COLUMNS = Arrays.asList(
            DatabaseHelper.compileColumns("game", "releaseDateMonth"),
            DatabaseHelper.compileColumns("game", "releaseDateDay"));

    public SortOptionReleaseDate(String name, String order, boolean reverseOrderForDirection, boolean shouldShowInList, SortClass sortClass) {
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
    public PartialResultGameReleaseDate getNewPartialResult(int startIndex) {
        return new PartialResultGameReleaseDate(startIndex);
    }

    @Override
    public void updatePartialResult(@NonNull PartialResultGameReleaseDate result, @NonNull DatabaseHelper.WrappedCursor cursor, int startIndex, @NonNull Prefs prefs) {
        // The base update runs before the date is formatted. With two appended columns, the base
        // receives startIndex minus 2.
        super.updatePartialResult(result, cursor, startIndex - COLUMNS.size(), prefs);

        // Month and day are read from consecutive columns in COLUMNS order, each read advancing
        // startIndex.
        int month = cursor.getInt(startIndex++);
        int day = cursor.getInt(startIndex++);

        result.setReleaseDateMonth(month);
        result.setReleaseDateDay(day);

        // The year comes from the result, while month and day come from the two values just read.
        String localizedDate = CLZStringUtils.localizedDate(result.getReleaseYear(), month, day, true);

        // An empty formatted date clears the cell rather than leaving a bare "Released: " label.
        if (!TextUtils.isEmpty(localizedDate)) {
            result.setCellField("Released: " + localizedDate);
        } else {
            result.setCellField("");
        }
    }

    @NonNull
    @Override
    protected ComparatorChain getComparatorChain(boolean invertSort, @NonNull SortSettings sortSettings) {
        ComparatorChain chain = super.getComparatorChain(invertSort, sortSettings);

        // Year, month and day are each reversed unless invertSort is set. The title tie-breaker
        // below is never reversed.
        chain.addComparator(PartialResultGame.COMPARATOR_RELEASE_YEAR, !invertSort);
        chain.addComparator(PartialResultGameReleaseDate.COMPARATOR_RELEASE_MONTH, !invertSort);
        chain.addComparator(PartialResultGameReleaseDate.COMPARATOR_RELEASE_DAY, !invertSort);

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
    public String getSectionTitleForResult(PartialResultGameReleaseDate item, SortSettings sortSettings) {
        return item.getGameItemType().getDisplayNamePlural();
    }

    @Override
    public boolean shouldShowInListView() {
        return false;
    }
}
