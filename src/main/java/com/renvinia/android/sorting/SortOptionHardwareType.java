/*
 * Sorts collection items by the display name of their hardware type. performJoinsForQueryBuilder
 * adds a left join to the hardware type table so that its display name column can be selected.
 * updatePartialResult stores a sort-normalized form of that name for comparison and the raw name
 * for the cell. The comparator chain orders by type first and then by title.
 */
package com.renvinia.android.sorting;

import androidx.annotation.NonNull;

import com.renvinia.CLZStringUtils;
import com.renvinia.android.database.DatabaseHelper;
import com.renvinia.android.database.PartialResultGame;
import com.renvinia.android.database.PartialResultGameString;
import com.renvinia.android.entity.Collectible;
import com.renvinia.android.entity.HardwareType;
import com.renvinia.android.util.Prefs;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

import org.apache.commons.collections4.comparators.ComparatorChain;

public class SortOptionHardwareType extends SortOption<PartialResultGameString>
{
  private static final List<String> COLUMNS = Collections.singletonList(DatabaseHelper.compileColumns("hardwaretype", "displayname"));

  public SortOptionHardwareType(@NonNull String localizedName, @NonNull String localizedSectionTitle, boolean ascendingFirst, boolean useDetailListView, @NonNull SortClass sortClass)
  {
    super(localizedName, localizedSectionTitle, ascendingFirst, useDetailListView, sortClass);
  }

  @Override
  public boolean shouldShowInListView()
  {
    return true;
  }
  
  @Override
  public void performJoinsForQueryBuilder(DatabaseHelper helper, QueryBuilder<? extends Collectible, Integer> queryBuilder)
  {
    // The parent's joins go first so that this join adds to them.
    super.performJoinsForQueryBuilder(helper, queryBuilder);
    
    try {
      // A left join keeps items without a hardware type in the results; their display name comes
      // back null.
      QueryBuilder<? extends HardwareType, Integer> hardwareTypeQueryBuilder = helper.getDaoForClass(HardwareType.class).queryBuilder();
      queryBuilder.leftJoin(hardwareTypeQueryBuilder);
    }
    catch (SQLException e) {
      e.printStackTrace();
    }
  }

  @Override
  public List<String> getPartialResultsColumns()
  {
    List<String> columns = super.getPartialResultsColumns();
    columns.addAll(COLUMNS);
    return columns;
  }
  
  @Override
  public PartialResultGameString getNewPartialResult(int collectibleId)
  {
    return new PartialResultGameString(collectibleId);
  }
  
  @Override
  public void updatePartialResult(@NonNull PartialResultGameString partialResult, @NonNull DatabaseHelper.WrappedCursor wrappedCursor, int currentColumn, @NonNull Prefs preferences)
  {
    super.updatePartialResult(partialResult, wrappedCursor, currentColumn - COLUMNS.size(), preferences);
    
    String type = wrappedCursor.getString(currentColumn);
    // The NotNull variant is used because the left join can yield null, and the comparator needs a
    // string to compare.
    partialResult.setString(CLZStringUtils.normalizeForSortingNotNull(type));
    
    // The raw, unnormalized name is shown, so the cell may read null for items without a type.
    partialResult.setCellField(type);
  }
  
  @Override
  protected ComparatorChain getComparatorChain(boolean reverse, @NonNull SortSettings sortSettings)
  {
    ComparatorChain chain = super.getComparatorChain(reverse, sortSettings);
    // The type key is always added unreversed, so hardware types keep one order in both
    // directions.
    chain.addComparator(PartialResultGameString.COMPARATOR_STRING, false);
  
    if(sortSettings.getIgnoreSortTitles()) {
      // Only the title key follows the direction: it runs reversed when reverse is false.
      chain.addComparator(PartialResultGame.COMPARATOR_TITLE, !reverse);
    }
    else {
      chain.addComparator(PartialResultGame.COMPARATOR_SORT_TITLE, !reverse);
    }
  
    return chain;
  }
}
