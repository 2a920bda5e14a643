/*
 * Sorts collection items by completion date, which is stored as separate year, month and day
 * columns on the game table. The query is given the parent's columns plus the three date columns,
 * and each row's values are read into a PartialResultDate. The comparator chain then orders
 * results by year, month and day, with a title tie-breaker. Rows are grouped into sections by item
 * type.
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

public class SortOptionCompletedDate extends SortOption<PartialResultDate>
{
  /**
   * Order matters: updatePartialResult reads these as year, month and day from consecutive cursor
   * positions, so this list and that method must change together.
   */
  private static final List<String> COLUMNS = Arrays.asList(
      DatabaseHelper.compileColumns("game", "completeDateYear"),
      DatabaseHelper.compileColumns("game", "completeDateMonth"),
      DatabaseHelper.compileColumns("game", "completeDateDay"));

  public SortOptionCompletedDate(@NonNull String localizedName, @NonNull String localizedSectionTitle, boolean ascendingFirst, boolean useDetailListView, @NonNull SortClass sortClass)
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
  public PartialResultDate getNewPartialResult(int collectibleId)
  {
    return new PartialResultDate(collectibleId);
  }

  @Override
  public void updatePartialResult(@NonNull PartialResultDate partialResult, @NonNull DatabaseHelper.WrappedCursor wrappedCursor, int currentColumn, @NonNull Prefs preferences)
  {
    // The parent is handed the index shifted back by this class's column count. With currentColumn
    // 10 the parent gets 7, while this method reads year at 10, month at 11 and day at 12.
    super.updatePartialResult(partialResult, wrappedCursor, currentColumn - COLUMNS.size(), preferences);

    int year = wrappedCursor.getInt(currentColumn++);
    int month = wrappedCursor.getInt(currentColumn++);
    int day = wrappedCursor.getInt(currentColumn);

    partialResult.setYear(year);
    partialResult.setMonth(month);
    partialResult.setDay(day);
    
    String dateString = CLZStringUtils.localizedDate(year, month, day, true);
    // TextUtils.isEmpty covers both null and empty, so a date the helper cannot render clears the
    // cell instead of showing a bare "Completed: " label.
    if(!TextUtils.isEmpty(dateString)) {
      partialResult.setCellField("Completed: " + dateString);
    }
    else {
      partialResult.setCellField("");
    }
  }

  @Override
  protected ComparatorChain getComparatorChain(boolean reverse, @NonNull SortSettings sortSettings)
  {
    ComparatorChain chain = super.getComparatorChain(reverse, sortSettings);
    // ComparatorChain's boolean is a reverse flag, so the three date keys run reversed when
    // reverse is false and in their own order when it is true.
    chain.addComparator(PartialResultDate.COMPARATOR_YEAR, !reverse);
    chain.addComparator(PartialResultDate.COMPARATOR_MONTH, !reverse);
    chain.addComparator(PartialResultDate.COMPARATOR_DAY, !reverse);
    // The title tie-breaker is always added unreversed, so items sharing a date keep the same
    // title order in both directions.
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
    // The same two section titles are returned whichever way the list runs; backwards is not used.
    List<String> titles = new ArrayList<>();

    titles.add("Games");
    titles.add("Hardware");

    return titles;
  }

  @NonNull
  @Override
  public String getSectionTitleForResult(@NonNull PartialResultDate partialResult, @NonNull SortSettings sortSettings)
  {
    // The section comes only from the row's item type, so direction and sort settings do not
    // affect grouping.
    return partialResult.getGameItemType().getDisplayNamePlural();
  }
}
