/*
 * Sorts games alphabetically by title, using either the plain title or the sort title depending on
 * the sort settings. No columns are added, so results carry only the base PartialResultGame
 * fields. Section headers follow the A–Z list and are reversed for descending order. Each result
 * is placed in a section by the first character of the same title variant the comparator uses.
 */
package com.renvinia.android.sorting;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.renvinia.android.database.PartialResultGame;
import com.google.common.collect.Lists;

import java.util.List;

import org.apache.commons.collections4.comparators.ComparatorChain;

public class SortOptionTitle extends SortOption<PartialResultGame> {

    public SortOptionTitle(String name, String order, boolean reverseOrderForDirection, boolean shouldShowInList, SortClass sortClass) {
        super(name, order, reverseOrderForDirection, shouldShowInList, sortClass);
    }

    @NonNull
    @Override
    public PartialResultGame getNewPartialResult(int startIndex) {
        return new PartialResultGame(startIndex);
    }

    @NonNull
    @Override
    protected ComparatorChain getComparatorChain(boolean invertSort, @NonNull SortSettings sortSettings) {
        // Here the title comparator itself carries the direction flag, so it is reversed unless
        // invertSort is set. The other options in this package add title only as a fixed-order
        // tie-breaker.
        ComparatorChain chain = super.getComparatorChain(invertSort, sortSettings);

        if (sortSettings.getIgnoreSortTitles()) {
            chain.addComparator(PartialResultGame.COMPARATOR_TITLE, !invertSort);
        } else {
            chain.addComparator(PartialResultGame.COMPARATOR_SORT_TITLE, !invertSort);
        }
        return chain;
    }

    @Override
    public List<String> getSectionTitlesForDirection(boolean ascendingSort) {
        // For descending order, Lists.reverse returns a reversed view, so the headers run from the
        // end of the A–Z list back to its start.
        List<String> sectionTitles = getDefaultAZSectionTitles();
        if (!ascendingSort) {
            sectionTitles = Lists.reverse(sectionTitles);
        }
        return sectionTitles;
    }

    @Override
    public String getSectionTitleForResult(PartialResultGame item, SortSettings sortSettings) {
        // The section uses the same title variant as the comparator, so headers line up with the
        // order of the rows.
        if (sortSettings.getIgnoreSortTitles()) {
            if (!TextUtils.isEmpty(item.getNormalizedTitle())) {
                // Only the first UTF-16 character is used. For example, a normalized title of
                // "zelda" falls under "z".
                return item.getNormalizedTitle().substring(0, 1);
            }
        } else {
            if (!TextUtils.isEmpty(item.getNormalizedSortTitle())) {
                return item.getNormalizedSortTitle().substring(0, 1);
            }
        }

        // A null or empty normalized title gives an empty section title.
        return "";
    }

    @Override
    public boolean shouldShowInListView() {
        return false;
    }
}
