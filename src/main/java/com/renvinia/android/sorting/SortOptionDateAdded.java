/*
 * Sorts collection items by when they were added, using a timestamp column in seconds. Each row's
 * timestamp becomes the sort number and, when positive, a localized "Added:" date for the list
 * cell. The comparator chain orders by that number alone, with no title tie-breaker. Sections
 * follow the item type.
 */
package com.renvinia.android.sorting;

import androidx.annotation.NonNull;

import com.renvinia.CLZStringUtils;
import com.renvinia.android.database.DatabaseHelper;
import com.renvinia.android.database.PartialResultGameNumber;
import com.renvinia.android.util.Prefs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.commons.collections4.comparators.ComparatorChain;

public class SortOptionDateAdded extends SortOption<PartialResultGameNumber>
{
  private static final List<String> COLUMNS = Arrays.asList(DatabaseHelper.compileColumns("game", "dateAdded"));

  public SortOptionDateAdded(@NonNull String localizedName, @NonNull String localizedSectionTitle, boolean ascendingFirst, boolean useDetailListView, @NonNull SortClass sortClass)
  {
    super(localizedName, localizedSectionTitle, ascendingFirst, useDetailListView, sortClass);
  }

  @Override
  public boolean shouldShowInListView()
  {
    return true;
  }
  
  @Override
  public List<String> getPartialResultsColumns()
  {
    List<String> columns = super.getPartialResultsColumns();
    columns.addAll(COLUMNS);
    return columns;
  }
  
  @Override
  public PartialResultGameNumber getNewPartialResult(int collectibleId)
  {
    return new PartialResultGameNumber(collectibleId);
  }

  @Override
  public void updatePartialResult(@NonNull PartialResultGameNumber partialResult, @NonNull DatabaseHelper.WrappedCursor wrappedCursor, int currentColumn, @NonNull Prefs preferences)
  {
    // The parent's offset is currentColumn minus one, the size of COLUMNS, and the timestamp is
    // read at currentColumn itself.
    super.updatePartialResult(partialResult, wrappedCursor, currentColumn - COLUMNS.size(), preferences);

    int dateAdded = wrappedCursor.getInt(currentColumn);

    if(dateAdded > 0) {
      // The value is treated as seconds since the epoch; the 1000L literal makes the product a
      // long, so 1,600,000,000 seconds becomes 1,600,000,000,000 ms without overflowing int.
      partialResult.setCellField("Added: " + CLZStringUtils.localizedDate(new Date(dateAdded * 1000L), true));
    }
    else {
      // Zero or negative timestamps show an empty cell instead of an epoch date.
      partialResult.setCellField("");
    }

    // The number is stored after the cell text, and stored even when the cell is empty, so undated
    // items still take part in sorting.
    partialResult.setNumber(dateAdded);
  }

  @Override
  protected ComparatorChain getComparatorChain(boolean reverse, @NonNull SortSettings sortSettings)
  {
    ComparatorChain chain = super.getComparatorChain(reverse, sortSettings);

    // Only one key is added; items with equal timestamps are left in whatever order the parent's
    // comparators and the sort give them.
    chain.addComparator(PartialResultGameNumber.COMPARATOR_NUMBER, !reverse);

    return chain;
  }

  @Override
  public List<String> getSectionTitlesForDirection(boolean backwards)
  {
    List<String> titles = new ArrayList<>();

    titles.add("Games");
    titles.add("Hardware");

    return titles;
  }

  @NonNull
  @Override
  public String getSectionTitleForResult(@NonNull PartialResultGameNumber partialResult, @NonNull SortSettings sortSettings)
  {
    // The section is taken from the item type's plural display name.
    return partialResult.getGameItemType().getDisplayNamePlural();
  }
}
