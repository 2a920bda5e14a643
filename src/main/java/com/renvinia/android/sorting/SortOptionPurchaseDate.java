/*
 * Sorts games by purchase date, breaking ties by title. getPartialResultsColumns appends the year,
 * month and day columns to the base query. updatePartialResult reads those columns back into a
 * PartialResultDate and builds a "Purchased:" cell label from them. getComparatorChain orders by
 * year, then month, then day. Results are grouped into sections by item type rather than by date.
 */
package com.renvinia.android.sorting;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.renvinia.CLZStringUtils;
import com.renvinia.android.database.DatabaseHelper;
import com.renvinia.android.database.PartialResultDate;
import com.renvinia.android.database.PartialResultGame;
import com.renvinia.android.util.Prefs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.collections4.comparators.ComparatorChain;

public class SortOptionPurchaseDate extends SortOption<PartialResultDate> {

    /**
     * These columns are read back positionally, in this same order, in updatePartialResult.
     * Reordering them here without changing the reads there would swap year, month and day.
     */
    private static final List<String> COLUMNS = Arrays.asList(
            DatabaseHelper.compileColumns("game", "purchaseDateYear"),
            DatabaseHelper.compileColumns("game", "purchaseDateMonth"),
            DatabaseHelper.compileColumns("game", "purchaseDateDay"));

    public SortOptionPurchaseDate(String name, String order, boolean reverseOrderForDirection, boolean shouldShowInList, SortClass sortClass) {
        super(name, order, reverseOrderForDirection, shouldShowInList, sortClass);
    }

    @NonNull
    @Override
    public List<String> getPartialResultsColumns() {
        // The base columns come first and these three are appended after them.
        List<String> columns = super.getPartialResultsColumns();
        columns.addAll(COLUMNS);
        return columns;
    }

    @NonNull
    @Override
    public PartialResultDate getNewPartialResult(int startIndex) {
        return new PartialResultDate(startIndex);
    }

    @Override
    public void updatePartialResult(@NonNull PartialResultDate result, @NonNull DatabaseHelper.WrappedCursor cursor, int startIndex, @NonNull Prefs prefs) {
        // The index handed to the base class is shifted back by the number of appended columns.
        // There are three here, so a startIndex of 10 becomes 7.
        super.updatePartialResult(result, cursor, startIndex - COLUMNS.size(), prefs);

        // Each read advances startIndex by one, so year, month and day come from three consecutive
        // columns.
        result.setYear(cursor.getInt(startIndex++));
        result.setMonth(cursor.getInt(startIndex++));
        result.setDay(cursor.getInt(startIndex++));

        String localizedDate = CLZStringUtils.localizedDate(result.getYear(), result.getMonth(), result.getDay(), true);

        // When the formatter returns an empty string, the cell is set to empty instead of showing
        // a bare "Purchased: " label.
        if (!TextUtils.isEmpty(localizedDate)) {
            result.setCellField("Purchased: " + localizedDate);
        } else {
            result.setCellField("");
        }
    }

    @NonNull
    @Override
    protected ComparatorChain getComparatorChain(boolean invertSort, @NonNull SortSettings sortSettings) {
        // The base comparators run first. The date parts then apply in order year, month, day.
        // Each is added reversed unless invertSort is set, so the normal direction is the reverse
        // of their natural order.
        ComparatorChain chain = super.getComparatorChain(invertSort, sortSettings);

        chain.addComparator(PartialResultDate.COMPARATOR_YEAR, !invertSort);
        chain.addComparator(PartialResultDate.COMPARATOR_MONTH, !invertSort);
        chain.addComparator(PartialResultDate.COMPARATOR_DAY, !invertSort);

        // The title tie-breaker has no reverse flag, so it keeps its natural order in both
        // directions. The setting only chooses the plain title or the sort title.
        if (sortSettings.getIgnoreSortTitles()) {
            chain.addComparator(PartialResultGame.COMPARATOR_TITLE);
        } else {
            chain.addComparator(PartialResultGame.COMPARATOR_SORT_TITLE);
        }
        return chain;
    }

    @Override
    public List<String> getSectionTitlesForDirection(boolean ascendingSort) {
        // The section list is fixed and ignores ascendingSort. It pairs with
        // getSectionTitleForResult, which groups each result by its item type's plural display
        // name.
        List<String> sectionTitles = new ArrayList<>();
        sectionTitles.add("Games");
        sectionTitles.add("Hardware");
        return sectionTitles;
    }

    @Override
    public String getSectionTitleForResult(PartialResultDate item, SortSettings sortSettings) {
        return item.getGameItemType().getDisplayNamePlural();
    }

    @Override
    public boolean shouldShowInListView() {
        return true;
    }
}
