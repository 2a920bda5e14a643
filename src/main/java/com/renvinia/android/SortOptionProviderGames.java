/*
 * Supplies the three sort options for game lists, each pairing a label and key with one or more
 * comparators over DBIntermediateResultGame rows and a sort order override per comparator. The
 * option list is built on first request and cached, and its first entry, title, is the default.
 */
package com.renvinia.android;

import com.renvinia.android.enums.SortOrderOverride;
import com.renvinia.android.roboguice.SortOptionProvider;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class SortOptionProviderGames extends SortOptionProvider {

    private static final String LOG = SortOptionProviderGames.class.getName();

    /**
     * Compares the normalized sort titles built in DBIntermediateResultGame, using the inherited
     * ALPHA_NUM_COMPARATOR.
     */
    private final static Comparator<DatabaseHelperGames.DBIntermediateResultGame> COMPARATOR_TITLE = new Comparator<DatabaseHelperGames.DBIntermediateResultGame>() {

        @Override
        public int compare(DatabaseHelperGames.DBIntermediateResultGame dbResultBook, DatabaseHelperGames.DBIntermediateResultGame dbResultBook2) {
            return ALPHA_NUM_COMPARATOR.compare(dbResultBook.getSortTitle(), dbResultBook2.getSortTitle());
        }
    };

    /**
     * Subtracts the integer indexes, so a lower index sorts first; e.g. 3 against 10 gives -7.
     */
    private final static Comparator<DatabaseHelperGames.DBIntermediateResultGame> COMPARATOR_INDEX = new Comparator<DatabaseHelperGames.DBIntermediateResultGame>() {

        @Override
        public int compare(DatabaseHelperGames.DBIntermediateResultGame dbResultBook, DatabaseHelperGames.DBIntermediateResultGame dbResultBook2) {
            return dbResultBook.getIndex() - dbResultBook2.getIndex();
        }
    };

    /**
     * Same subtraction on release years, so an earlier year sorts first.
     */
    private final static Comparator<DatabaseHelperGames.DBIntermediateResultGame> COMPARATOR_YEAR = new Comparator<DatabaseHelperGames.DBIntermediateResultGame>() {

        @Override
        public int compare(DatabaseHelperGames.DBIntermediateResultGame dbResultBook, DatabaseHelperGames.DBIntermediateResultGame dbResultBook2) {
            return dbResultBook.getYear() - dbResultBook2.getYear();
        }
    };

    /**
     * DBIntermediateResultGame checks for this exact instance when assigning sections, so title
     * sorting must keep using this object.
     */
    public final static SortOption SORT_TITLE = new SortOption("Title", "title", new Comparator[]{ COMPARATOR_TITLE }, new SortOrderOverride[]{ SortOrderOverride.NONE}, true, "A-Z", "Z-A");
    public final static SortOption SORT_INDEX = new SortOption("Index", "index", new Comparator[]{ COMPARATOR_INDEX }, new SortOrderOverride[]{ SortOrderOverride.NONE}, false, "0-9", "9-0");
    /**
     * Year is compared first with title as tie-breaker; each comparator lines up with the override
     * at the same array position, so the title comparator gets ALWAYS_ASCENDING.
     */
    public final static SortOption SORT_YEAR = new SortOption("Year", "year", new Comparator[]{ COMPARATOR_YEAR, COMPARATOR_TITLE }, new SortOrderOverride[]{ SortOrderOverride.NONE, SortOrderOverride.ALWAYS_ASCENDING }, false, "Asc", "Desc");

    @Override
    public List<SortOption> getSortOptions() {
        // Built once and cached in the inherited mSortOptionList; later calls return that same
        // list, whose order decides the default below.
        if (mSortOptionList == null) {
            List<SortOption> tmpList = new ArrayList<SortOption>();
            tmpList.add(SORT_TITLE);
            tmpList.add(SORT_INDEX);
            tmpList.add(SORT_YEAR);

            mSortOptionList = tmpList;
        }
        return mSortOptionList;
    }


    @Override
    public SortOption getDefaultSortOption() {
        return getSortOptions().get(0);
    }
}
