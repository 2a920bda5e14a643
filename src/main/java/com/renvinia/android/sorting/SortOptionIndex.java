/*
 * Sorts collection items by their stored index number from a single game column, and the option is
 * hidden from the list view. The index becomes the sort number and is shown in the cell with a "#"
 * prefix. The comparator chain orders by index, then by title. Results are grouped into sections
 * by item type.
 */
package com.renvinia.android.sorting;

import androidx.annotation.NonNull;

import com.renvinia.android.database.DatabaseHelper;
import com.renvinia.android.database.PartialResultGame;
import com.renvinia.android.database.PartialResultGameNumber;
import com.renvinia.android.util.Prefs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.collections4.comparators.ComparatorChain;

public class SortOptionIndex extends SortOption<PartialResultGameNumber>
{
  private static final List<String> COLUMNS = Collections.singletonList(DatabaseHelper.compileColumns("game", "index"));

  public SortOptionIndex(@NonNull String localizedName, @NonNull String localizedSectionTitle, boolean ascendingFirst, boolean useDetailListView, @NonNull SortClass sortClass)
  {
    super(localizedName, localizedSectionTitle, ascendingFirst, useDetailListView, sortClass);
  }

  @Override
  public boolean shouldShowInListView()
  {
    // Unlike the date and value options, this one returns false here.
    return false;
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
    // The parent is passed currentColumn minus one, the length of COLUMNS, and the index is read
    // from currentColumn.
    super.updatePartialResult(partialResult, wrappedCursor, currentColumn - COLUMNS.size(), preferences);

    int index = wrappedCursor.getInt(currentColumn);
    partialResult.setNumber(index);
    // Every index, including zero and negatives, is shown. For example, 42 becomes "#42" and 0
    // becomes "#0".
    partialResult.setCellField("#" + Integer.toString(index));
  }

  @Override
  protected ComparatorChain getComparatorChain(boolean reverse, @NonNull SortSettings sortSettings)
  {
    ComparatorChain chain = super.getComparatorChain(reverse, sortSettings);
    // ComparatorChain reverses the index key when reverse is false, because the flag is passed
    // negated.
    chain.addComparator(PartialResultGameNumber.COMPARATOR_NUMBER, !reverse);

    // The title key is added unreversed, so items sharing an index keep the same title order
    // whichever way the list runs.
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
    // The title list is the same for both directions.
    List<String> titles = new ArrayList<>();

    titles.add("Games");
    titles.add("Hardware");

    return titles;
  }

  @NonNull
  @Override
  public String getSectionTitleForResult(@NonNull PartialResultGameNumber partialResult, @NonNull SortSettings sortSettings)
  {
    // Sections come from the item type's plural name; the sort settings are not consulted.
    return partialResult.getGameItemType().getDisplayNamePlural();
  }
}
