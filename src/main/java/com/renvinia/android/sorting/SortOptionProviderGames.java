/*
 * Defines one shared instance of each sort option offered for the games collection, and hands them
 * to callers as a single list in a fixed order. Each constant is built with a display name, a
 * short order key, a reverse-for-direction flag, a show-in-list flag and a SortClass that groups
 * it as text, date or number. getSortOptions fills the inherited mSortOptionList on its first call
 * and returns that same list on every later call. getDefaultSortOption and the two direct
 * accessors hand back instances from this same set, so the same object is used wherever the option
 * is compared or selected.
 */
package com.renvinia.android.sorting;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class SortOptionProviderGames extends SortOptionProvider {

    /**
     * Only the title option passes true as the third argument. The text-based options, plus title,
     * pass true as the fourth argument. Every date and number option passes false for both.
     */
    public static final SortOptionPlatformTitle SORT_OPTION_PLATFORM_TITLE =
            new SortOptionPlatformTitle("Platform, then Title", "platformtitle", false, true, SortClass.TEXT);
    public static final SortOptionPlatformReleaseDate SORT_OPTION_PLATFORM_RELEASE_DATE =
            new SortOptionPlatformReleaseDate("Platform, then Release Date", "platformdate", false, true, SortClass.TEXT);
    public static final SortOptionTitle SORT_OPTION_TITLE =
            new SortOptionTitle("Title", "title", true, true, SortClass.TEXT);
    public static final SortOptionReleaseDate SORT_OPTION_RELEASE_DATE =
            new SortOptionReleaseDate("Release Date", "releasedate", false, false, SortClass.DATE);
    public static final SortOptionDateAdded SORT_OPTION_DATE_ADDED =
            new SortOptionDateAdded("Date Added", "dateadded", false, false, SortClass.DATE);
    public static final SortOptionDateModified SORT_OPTION_DATE_MODIFIED =
            new SortOptionDateModified("Date Modified", "datemodified", false, false, SortClass.DATE);
    public static final SortOptionPurchaseDate SORT_OPTION_PURCHASE_DATE =
            new SortOptionPurchaseDate("Date Purchased", "purchasedate", false, false, SortClass.DATE);
    public static final SortOptionPurchasePrice SORT_OPTION_PURCHASE_PRICE =
            new SortOptionPurchasePrice("Price Purchased", "purchaseprice", false, false, SortClass.NUMBER);
    public static final SortOptionCurrentValue SORT_OPTION_CURRENT_VALUE =
            new SortOptionCurrentValue("Value", "currentvalue", false, false, SortClass.NUMBER);
    public static final SortOptionCompletedDate SORT_OPTION_COMPLETED_DATE =
            new SortOptionCompletedDate("Completion Date", "completiondate", false, false, SortClass.DATE);
    public static final SortOptionMyRating SORT_OPTION_MY_RATING =
            new SortOptionMyRating("My Rating", "myrating", false, false, SortClass.NUMBER);
    public static final SortOptionQuantity SORT_OPTION_QUANTITY =
            new SortOptionQuantity("Quantity", "quantity", false, false, SortClass.NUMBER);
    public static final SortOptionIndex SORT_OPTION_INDEX =
            new SortOptionIndex("Index", "index", false, false, SortClass.NUMBER);
    public static final SortOptionStorageDevice SORT_OPTION_STORAGE_DEVICE =
            new SortOptionStorageDevice("Storage Device", "storagedevice", false, true, SortClass.TEXT);
    public static final SortOptionToyTypeSeries SORT_OPTION_TOY_TYPE_SERIES =
            new SortOptionToyTypeSeries("Toy Type, then Series, then Title", "toytypeseries", false, true, SortClass.TEXT);
    public static final SortOptionHardwareType SORT_OPTION_HARDWARE_TYPE =
            new SortOptionHardwareType("Hardware Type, then Title", "hardwaretype", false, true, SortClass.TEXT);
    public static final SortOptionToyType SORT_OPTION_TOY_TYPE =
            new SortOptionToyType("Toy Type, then Title", "toytype", false, true, SortClass.TEXT);
    public static final SortOptionToyTypeSubType SORT_OPTION_TOY_TYPE_SUB_TYPE =
            new SortOptionToyTypeSubType("Toy Type, then Subtype, then Title", "toytypesubtype", false, true, SortClass.TEXT);

    @NonNull
    @Override
    public List<SortOption> getSortOptions() {
        // The list is built once, on the first call. Later calls return the same list instance, so
        // every caller shares it.
        if (mSortOptionList == null) {
            mSortOptionList = new ArrayList<>();

            // The order of these adds is the order callers receive. Index 0 is also used as the
            // default.
            mSortOptionList.add(SORT_OPTION_PLATFORM_TITLE);
            mSortOptionList.add(SORT_OPTION_PLATFORM_RELEASE_DATE);
            mSortOptionList.add(SORT_OPTION_TITLE);
            mSortOptionList.add(SORT_OPTION_RELEASE_DATE);
            mSortOptionList.add(SORT_OPTION_DATE_ADDED);
            mSortOptionList.add(SORT_OPTION_DATE_MODIFIED);
            mSortOptionList.add(SORT_OPTION_PURCHASE_DATE);
            mSortOptionList.add(SORT_OPTION_PURCHASE_PRICE);
            mSortOptionList.add(SORT_OPTION_CURRENT_VALUE);
            mSortOptionList.add(SORT_OPTION_COMPLETED_DATE);
            mSortOptionList.add(SORT_OPTION_MY_RATING);
            mSortOptionList.add(SORT_OPTION_QUANTITY);
            mSortOptionList.add(SORT_OPTION_INDEX);
            mSortOptionList.add(SORT_OPTION_STORAGE_DEVICE);
            mSortOptionList.add(SORT_OPTION_TOY_TYPE_SERIES);
            mSortOptionList.add(SORT_OPTION_HARDWARE_TYPE);
            mSortOptionList.add(SORT_OPTION_TOY_TYPE);
            mSortOptionList.add(SORT_OPTION_TOY_TYPE_SUB_TYPE);
        }

        return mSortOptionList;
    }

    @NonNull
    @Override
    public SortOption getDefaultSortOption() {
        // This returns whichever option was added first, currently the platform-then-title option.
        // Reordering the adds above changes the default.
        return getSortOptions().get(0);
    }

    @NonNull
    public SortOption getDateAddedSortOption() {
        // This returns the constant directly, so it is the same instance that appears in the list
        // from getSortOptions.
        return SORT_OPTION_DATE_ADDED;
    }

    @NonNull
    public SortOption getCurrentValueSortOption() {
        return SORT_OPTION_CURRENT_VALUE;
    }
}
