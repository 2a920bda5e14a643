/*
 * Sorts collection items by platform and then by title, and the option is hidden from the list
 * view. The query adds the platform's sort name column, which updatePartialResult passes to the
 * result's platform sort setter. The comparator chain orders by that platform key, then by title
 * or sort title according to the settings. Results are grouped into sections by item type.
 */
package com.renvinia.android.sorting;

import androidx.annotation.NonNull;

import com.renvinia.android.database.DatabaseHelper;
import com.renvinia.android.database.PartialResultGame;
import com.renvinia.android.database.PartialResultPlatformTitle;
import com.renvinia.android.util.Prefs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.collections4.comparators.ComparatorChain;

public class SortOptionPlatformTitle extends SortOption<PartialResultPlatformTitle>
{
  private static final List<String> COLUMNS = Collections.singletonList(DatabaseHelper.compileColumns("platform", "sortname"));

  public SortOptionPlatformTitle(@NonNull String localizedName, @NonNull String localizedSectionTitle, boolean ascendingFirst, boolean useDetailListView, @NonNull SortClass sortClass)
  {
    super(localizedName, localizedSectionTitle, ascendingFirst, useDetailListView, sortClass);
  }

  @Override
  public boolean shouldShowInListView()
  {
    return false;
  }

  @Override
  public PartialResultPlatformTitle getNewPartialResult(int collectibleId)
  {
    return new PartialResultPlatformTitle(collectibleId);
  }

  @Override
  public List<String> getPartialResultsColumns()
  {
    List<String> columns = super.getPartialResultsColumns();
    columns.addAll(COLUMNS);
    return columns;
  }

  @Override
  public void updatePartialResult(@NonNull PartialResultPlatformTitle partialResult, @NonNull DatabaseHelper.WrappedCursor wrappedCursor, int currentColumn, @NonNull Prefs preferences)
  {
    // The parent receives currentColumn minus one, the single entry in COLUMNS, and the sort name
    // is read at currentColumn.
    super.updatePartialResult(partialResult, wrappedCursor, currentColumn - COLUMNS.size(), preferences);

    String normalizedName = wrappedCursor.getString(currentColumn);
    // The setter normalizes it, and falls back to the platform name when it is empty or null.
    partialResult.setPlatformSort(normalizedName);
  }

  @Override
  protected ComparatorChain getComparatorChain(boolean reverse, @NonNull SortSettings sortSettings)
  {
    ComparatorChain chain = super.getComparatorChain(reverse, sortSettings);
    // The platform key is reversed when reverse is false, because ComparatorChain takes a reverse
    // flag and it is passed negated.
    chain.addComparator(PartialResultPlatformTitle.COMPARATOR_PLATFORM, !reverse);

    // The ignore-sort-titles setting chooses the plain title over the sort title, and either is
    // added unreversed, so items on one platform keep the same title order in both directions.
    if(sortSettings.getIgnoreSortTitles()) {
      chain.addComparator(PartialResultGame.COMPARATOR_TITLE, false);
    }
    else {
      chain.addComparator(PartialResultGame.COMPARATOR_SORT_TITLE, false);
    }
    return chain;
  }

  @Override
  public List<String> getSectionTitlesForDirection(boolean backwards)
  {
    // The same two titles are returned for either direction.
    List<String> titles = new ArrayList<>();

    titles.add("Games");
    titles.add("Hardware");

    return titles;
  }

  @NonNull
  @Override
  public String getSectionTitleForResult(@NonNull PartialResultPlatformTitle partialResult, @NonNull SortSettings sortSettings)
  {
    // Each row's section is its item type's plural display name.
    return partialResult.getGameItemType().getDisplayNamePlural();
  }
}
