/*
 * Sorts collection items by the user's own rating, read from a single game column. The rating
 * becomes the sort number, and a positive rating is shown as a number with a star icon in the
 * cell. The comparator chain orders by rating, then by title. Sections follow the item type.
 */
package com.renvinia.android.sorting;

import androidx.annotation.NonNull;

import com.renvinia.R;
import com.renvinia.android.database.DatabaseHelper;
import com.renvinia.android.database.PartialResultGame;
import com.renvinia.android.database.PartialResultGameNumber;
import com.renvinia.android.util.Prefs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.collections4.comparators.ComparatorChain;

public class SortOptionMyRating extends SortOption<PartialResultGameNumber>
{
  private static final List<String> COLUMNS = Arrays.asList(
      DatabaseHelper.compileColumns("game", "myrating")
  );

  public SortOptionMyRating(@NonNull String localizedName, @NonNull String localizedSectionTitle, boolean ascendingFirst, boolean useDetailListView, @NonNull SortClass sortClass)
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
    // The parent's column index is shifted back by one entry, the size of COLUMNS, and the rating
    // is read at currentColumn.
    super.updatePartialResult(partialResult, wrappedCursor, currentColumn - COLUMNS.size(), preferences);

    int rating = wrappedCursor.getInt(currentColumn);
    // The number is set before the check, so unrated items, with 0, still sort as the lowest
    // number.
    partialResult.setNumber(rating);

    // Only ratings above zero change the cell: 4 shows "4" with the open-star drawable, while 0
    // leaves both text and image as they were.
    if(rating > 0) {
      partialResult.setCellField(Integer.toString(rating));
      partialResult.setImageResource(R.drawable.ic_star_single_open);
    }
  }

  @Override
  protected ComparatorChain getComparatorChain(boolean reverse, @NonNull SortSettings sortSettings)
  {
    ComparatorChain chain = super.getComparatorChain(reverse, sortSettings);

    // The rating key is passed !reverse, so it runs reversed when reverse is false.
    chain.addComparator(PartialResultGameNumber.COMPARATOR_NUMBER, !reverse);

    // The unreversed title key settles ties between equal ratings in one fixed order.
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
    // Both section titles are fixed, whatever the direction.
    List<String> titles = new ArrayList<>();

    titles.add("Games");
    titles.add("Hardware");

    return titles;
  }

  @NonNull
  @Override
  public String getSectionTitleForResult(@NonNull PartialResultGameNumber partialResult, @NonNull SortSettings sortSettings)
  {
    // The plural display name of the item type decides each row's section.
    return partialResult.getGameItemType().getDisplayNamePlural();
  }
}
