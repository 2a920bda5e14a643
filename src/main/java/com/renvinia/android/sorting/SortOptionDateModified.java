/*
 * Sorts collection items by last-modified time, read as a timestamp in seconds from one game
 * column. The timestamp becomes the sort number and, when positive, a localized "Modified:" date
 * shown in the cell. The comparator chain sorts only by that number after the parent's
 * comparators. Section titles are left to the parent.
 */
package com.renvinia.android.sorting;

import androidx.annotation.NonNull;

import com.renvinia.CLZStringUtils;
import com.renvinia.android.database.DatabaseHelper;
import com.renvinia.android.database.PartialResultGameNumber;
import com.renvinia.android.util.Prefs;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.commons.collections4.comparators.ComparatorChain;

public class SortOptionDateModified extends SortOption<PartialResultGameNumber>
{
  private static final List<String> COLUNMS = Arrays.asList(DatabaseHelper.compileColumns("game", "dateModified"));

  public SortOptionDateModified(@NonNull String localizedName, @NonNull String localizedSectionTitle, boolean ascendingFirst, boolean useDetailListView, @NonNull SortClass sortClass)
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
    columns.addAll(COLUNMS);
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
    // The parent's column index is shifted back by the one entry in COLUNMS; this method reads its
    // own value at currentColumn.
    super.updatePartialResult(partialResult, wrappedCursor, currentColumn - COLUNMS.size(), preferences);

    int dateModified = wrappedCursor.getInt(currentColumn);
    if(dateModified > 0) {
      // Seconds are multiplied by 1000L, a long, before building the Date, which avoids int
      // overflow. For example, 1,700,000,000 becomes 1,700,000,000,000 ms.
      partialResult.setCellField("Modified: " + CLZStringUtils.localizedDate(new Date(dateModified * 1000L), true));
    }
    else {
      partialResult.setCellField("");
    }

    // Zero is still stored as the number, so unmodified items sort together at that end.
    partialResult.setNumber(dateModified);
  }

  @Override
  protected ComparatorChain getComparatorChain(boolean reverse, @NonNull SortSettings sortSettings)
  {
    ComparatorChain chain = super.getComparatorChain(reverse, sortSettings);
    // The key is reversed when reverse is false, because the flag is passed negated to
    // ComparatorChain.
    chain.addComparator(PartialResultGameNumber.COMPARATOR_NUMBER, !reverse);

    return chain;
  }
}
