package com.renvinia.android.sorting;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

/**
 * The sort options an app offers for its collection list.
 */
public abstract class SortOptionProvider {

    protected List<SortOption> mSortOptionList;

    @NonNull
    public abstract List<SortOption> getSortOptions();

    @NonNull
    public abstract SortOption getDefaultSortOption();

    /**
     * The option saved under this identifier, or null when there is none.
     */
    @Nullable
    public SortOption getSortOptionWithIdentifierNullable(@Nullable String identifier) {
        for (SortOption sortOption : getSortOptions()) {
            if (sortOption.getSortOptionIdentifier().equals(identifier)) {
                return sortOption;
            }
        }
        return null;
    }
}
