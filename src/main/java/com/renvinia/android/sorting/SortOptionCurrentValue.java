/*
 * Sorts collection items by their current value in cents, read from a single game column. Each
 * row's cents are stored as the sort number and, when positive, formatted as a price in the
 * currency chosen in preferences for the list cell. The comparator chain orders by that number and
 * then by title. Results are grouped into sections by item type.
 */
package com.renvinia.android.sorting;

import androidx.annotation.NonNull;

import com.renvinia.android.GamePrefs;
import com.renvinia.android.database.DatabaseHelper;
import com.renvinia.android.database.PartialResultGame;
import com.renvinia.android.database.PartialResultGameNumber;
import com.renvinia.android.util.Prefs;
import com.renvinia.android.util.PriceStringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.collections4.comparators.ComparatorChain;

public class SortOptionCurrentValue extends SortOption<PartialResultGameNumber>
{
  private static final List<String> COLUMNS = Arrays.asList(
    DatabaseHelper.compileColumns("game", "currentValueCents")
  );

  public SortOptionCurrentValue(@NonNull String localizedName, @NonNull String localizedSectionTitle, boolean ascendingFirst, boolean useDetailListView, @NonNull SortClass sortClass)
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
    // The parent receives the index shifted back by one, the size of COLUMNS, while the value
    // itself is read at currentColumn.
    super.updatePartialResult(partialResult, wrappedCursor, currentColumn - COLUMNS.size(), preferences);

    // The cast throws ClassCastException unless the caller passes GamePrefs, since the currency
    // setting lives only there.
    GamePrefs prefs = (GamePrefs) preferences;
    int currentValueCents = wrappedCursor.getInt(currentColumn);
    // The number is set even for zero or negative values, so items without a value still sort, at
    // the zero end or beyond.
    partialResult.setNumber(currentValueCents);
    
    // With zero or less, the cell field is left as it was, so no "Value:" text appears. For
    // example, 1999 cents is formatted as a price in the chosen currency, while 0 leaves the cell
    // untouched.
    if(currentValueCents > 0) {
      String value = PriceStringUtils.Companion.toPriceStringWithCurrency(currentValueCents, prefs.getCurrentClzCurrency());
      partialResult.setCellField("Value: " + value);
    }
  }

  @Override
  protected ComparatorChain getComparatorChain(boolean reverse, @NonNull SortSettings sortSettings)
  {
    ComparatorChain chain = super.getComparatorChain(reverse, sortSettings);

    // Passing !reverse makes ComparatorChain reverse the value key when reverse is false.
    chain.addComparator(PartialResultGameNumber.COMPARATOR_NUMBER, !reverse);

    // The title tie-breaker is never reversed, so items with equal value keep one title order in
    // both directions.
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
    // Both section titles are fixed; the backwards flag does not change them.
    List<String> titles = new ArrayList<>();

    titles.add("Games");
    titles.add("Hardware");

    return titles;
  }

  @NonNull
  @Override
  public String getSectionTitleForResult(@NonNull PartialResultGameNumber partialResult, @NonNull SortSettings sortSettings)
  {
    // Grouping uses the item type's plural display name and ignores the sort settings.
    return partialResult.getGameItemType().getDisplayNamePlural();
  }
}
