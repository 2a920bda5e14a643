package com.renvinia.android.sorting;

import androidx.annotation.NonNull;

import com.renvinia.android.database.DatabaseHelper;
import com.renvinia.android.database.PartialResult;
import com.renvinia.android.entity.Collectible;
import com.renvinia.android.util.Prefs;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.collections4.comparators.ComparatorChain;

/**
 * One way of ordering the collection list: the columns it reads into its partial results, the
 * comparators that order them and the sections they fall in.
 */
public abstract class SortOption<T extends PartialResult> {

    private static final String OTHER_SECTION_TITLE = "#";

    private final String mDisplayName;
    private final String mSortOptionIdentifier;
    private final boolean mReverseOrderForDirection;
    private final boolean mShouldShowInList;
    private final SortClass mSortClass;

    public SortOption(String displayName, String sortOptionIdentifier, boolean reverseOrderForDirection, boolean shouldShowInList, SortClass sortClass) {
        mDisplayName = displayName;
        mSortOptionIdentifier = sortOptionIdentifier;
        mReverseOrderForDirection = reverseOrderForDirection;
        mShouldShowInList = shouldShowInList;
        mSortClass = sortClass;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public String getSortOptionIdentifier() {
        return mSortOptionIdentifier;
    }

    public boolean getReverseOrderForDirection() {
        return mReverseOrderForDirection;
    }

    public SortClass getSortClass() {
        return mSortClass;
    }

    public abstract T getNewPartialResult(int collectibleId);

    /**
     * Columns selected after the standard ones; subclasses add theirs to the returned list.
     */
    @NonNull
    public List<String> getPartialResultsColumns() {
        return new ArrayList<>();
    }

    /**
     * Reads this option's columns, which start at currentColumn, into the partial result.
     */
    public void updatePartialResult(@NonNull T partialResult, @NonNull DatabaseHelper.WrappedCursor cursor, int currentColumn, @NonNull Prefs prefs) {
    }

    /**
     * Joins the tables that the option's columns come from.
     */
    public void performJoinsForQueryBuilder(DatabaseHelper helper, QueryBuilder<? extends Collectible, Integer> queryBuilder) {
    }

    public String getAdditionalWhereStatementRaw() {
        return null;
    }

    /**
     * The chain that orders the results; it starts by grouping them by section (unless the
     * settings ignore sections) and subclasses append their own comparators. A comparator added
     * with reverse flag !ascending follows the sort direction.
     */
    @NonNull
    protected ComparatorChain<T> getComparatorChain(boolean ascending, @NonNull SortSettings sortSettings) {
        ComparatorChain<T> chain = new ComparatorChain<>();

        if (!sortSettings.getIgnoreSections()) {
            final Map<String, Integer> sectionIndexes = new HashMap<>();
            List<String> sectionTitles = getSectionTitlesForDirection(ascending);
            for (int i = 0; i < sectionTitles.size(); i++) {
                sectionIndexes.put(sectionTitles.get(i).toUpperCase(Locale.ROOT), i);
            }
            final Integer otherIndex = sectionIndexes.containsKey(OTHER_SECTION_TITLE)
                    ? sectionIndexes.get(OTHER_SECTION_TITLE) : Integer.valueOf(sectionTitles.size());

            chain.addComparator(new Comparator<T>() {
                @Override
                public int compare(T result1, T result2) {
                    return Integer.compare(sectionIndex(result1), sectionIndex(result2));
                }

                private int sectionIndex(T result) {
                    String sectionTitle = getSectionTitleForResult(result, sortSettings);
                    Integer index = sectionTitle == null ? null : sectionIndexes.get(sectionTitle.toUpperCase(Locale.ROOT));
                    return index != null ? index : otherIndex;
                }
            });
        }

        return chain;
    }

    /**
     * Sorts the partial results, which must come from this option, in place.
     */
    @SuppressWarnings("unchecked")
    public void sortPartialResults(@NonNull List<? extends PartialResult> partialResults, boolean ascending, @NonNull SortSettings sortSettings) {
        Collections.sort((List<T>) partialResults, getComparatorChain(ascending, sortSettings));
    }

    /**
     * The section titles in list order; results whose section is not listed fall under "#" when
     * it is listed, and after all sections otherwise.
     */
    public List<String> getSectionTitlesForDirection(boolean ascending) {
        return new ArrayList<>();
    }

    public String getSectionTitleForResult(T partialResult, SortSettings sortSettings) {
        return "";
    }

    /**
     * "#" for titles not starting with a letter, then "A" to "Z".
     */
    public List<String> getDefaultAZSectionTitles() {
        List<String> sectionTitles = new ArrayList<>();
        sectionTitles.add(OTHER_SECTION_TITLE);
        for (char c = 'A'; c <= 'Z'; c++) {
            sectionTitles.add(String.valueOf(c));
        }
        return sectionTitles;
    }

    public boolean shouldShowInListView() {
        return mShouldShowInList;
    }
}
