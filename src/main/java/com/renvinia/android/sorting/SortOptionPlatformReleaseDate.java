/*
 * Sorts collection items by platform and then by release date, and the option is hidden from the
 * list view. The query adds the platform sort name and the release month and day; the release year
 * is read from the result as filled in earlier. updatePartialResult builds a normalized platform
 * key, with a fallback to the platform itself, and a "Released:" cell text. The comparator chain
 * orders by platform and then by year, month and day, and sections follow the item type.
 */
package com.renvinia.android.sorting;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.renvinia.CLZStringUtils;
import com.renvinia.android.database.DatabaseHelper;
import com.renvinia.android.database.PartialResultGame;
import com.renvinia.android.database.PartialResultGamePlatformReleaseDate;
import com.renvinia.android.util.Prefs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.collections4.comparators.ComparatorChain;

public class SortOptionPlatformReleaseDate extends SortOption<PartialResultGamePlatformReleaseDate>
{
  /**
   * updatePartialResult reads these three in this order from consecutive cursor positions, so both
   * must change together.
   */
  private static final List<String> COLUMNS = Arrays.asList(
    DatabaseHelper.compileColumns("platform", "sortname"),
    DatabaseHelper.compileColumns("game", "releaseDateMonth"),
    DatabaseHelper.compileColumns("game", "releaseDateDay")
  );

  public SortOptionPlatformReleaseDate(@NonNull String localizedName, @NonNull String localizedSectionTitle, boolean ascendingFirst, boolean useDetailListView, @NonNull SortClass sortClass)
  {
    super(localizedName, localizedSectionTitle, ascendingFirst, useDetailListView, sortClass);
  }

  @Override
  public boolean shouldShowInListView()
  {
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
  public PartialResultGamePlatformReleaseDate getNewPartialResult(int collectibleId)
  {
    return new PartialResultGamePlatformReleaseDate(collectibleId);
  }

  @Override
  public void updatePartialResult(@NonNull PartialResultGamePlatformReleaseDate partialResult, @NonNull DatabaseHelper.WrappedCursor wrappedCursor, int currentColumn, @NonNull Prefs preferences)
  {
    // The parent is passed currentColumn minus three; this method then reads sort name, month and
    // day at currentColumn, +1 and +2.
    super.updatePartialResult(partialResult, wrappedCursor, currentColumn - COLUMNS.size(), preferences);
    
    String sortName = wrappedCursor.getString(currentColumn++);
    int releaseMonth = wrappedCursor.getInt(currentColumn++);
    int releaseDay = wrappedCursor.getInt(currentColumn);
    
    // When the platform has no sort name, the result's own platform value is normalized instead,
    // so items still group by platform.
    if(!TextUtils.isEmpty(sortName)) {
      partialResult.setPlatformSort(CLZStringUtils.normalizeForSorting(sortName));
    }
    else {
      partialResult.setPlatformSort(CLZStringUtils.normalizeForSorting(partialResult.getPlatform()));
    }

    partialResult.setReleaseMonth(releaseMonth);
    partialResult.setReleaseDay(releaseDay);
    
    // The year comes from the result rather than the cursor, so it must already have been set by
    // the parent's update before this call.
    String releaseDateString = CLZStringUtils.localizedDate(partialResult.getReleaseYear(), releaseMonth, releaseDay, true);
    // A null or empty date string clears the cell rather than leaving a bare "Released: " label.
    if(!TextUtils.isEmpty(releaseDateString)) {
      partialResult.setCellField("Released: " + releaseDateString);
    }
    else {
      partialResult.setCellField("");
    }
  }

  @Override
  protected ComparatorChain getComparatorChain(boolean reverse, @NonNull SortSettings sortSettings)
  {
    ComparatorChain chain = super.getComparatorChain(reverse, sortSettings);
    // Only the platform key follows the direction, and it is reversed when reverse is false.
    chain.addComparator(PartialResultGamePlatformReleaseDate.COMPARATOR_PLATFORM, !reverse);
    // The year, month and day keys are always unreversed, so within a platform the dates keep one
    // order in both directions. No title tie-breaker follows them.
    chain.addComparator(PartialResultGame.COMPARATOR_RELEASE_YEAR, false);
    chain.addComparator(PartialResultGamePlatformReleaseDate.COMPARATOR_MONTH, false);
    chain.addComparator(PartialResultGamePlatformReleaseDate.COMPARATOR_DAY, false);
    
    return chain;
  }

  @Override
  public List<String> getSectionTitlesForDirection(boolean backwards)
  {
    // The section list does not depend on the direction.
    List<String> titles = new ArrayList<>();

    titles.add("Games");
    titles.add("Hardware");

    return titles;
  }

  @NonNull
  @Override
  public String getSectionTitleForResult(@NonNull PartialResultGamePlatformReleaseDate partialResult, @NonNull SortSettings sortSettings)
  {
    // Sections are taken from the item type's plural display name.
    return partialResult.getGameItemType().getDisplayNamePlural();
  }
}
