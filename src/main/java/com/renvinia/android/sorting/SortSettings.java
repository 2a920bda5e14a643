package com.renvinia.android.sorting;

/**
 * User settings that apply to every sort option.
 */
public class SortSettings {

    private final boolean mIgnoreSortTitles;
    private final boolean mIgnoreSections;

    /**
     * @param ignoreSortTitles order on titles instead of sort titles
     * @param ignoreSections   do not group the results by their section first
     */
    public SortSettings(boolean ignoreSortTitles, boolean ignoreSections) {
        mIgnoreSortTitles = ignoreSortTitles;
        mIgnoreSections = ignoreSections;
    }

    public boolean getIgnoreSortTitles() {
        return mIgnoreSortTitles;
    }

    public boolean getIgnoreSections() {
        return mIgnoreSections;
    }
}
