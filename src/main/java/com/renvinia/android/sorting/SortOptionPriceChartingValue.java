/*
 * Sort option that orders games by a single price value chosen from three stored values according
 * to each game's completeness. Its query columns are appended after the parent's, and
 * updatePartialResult reads them at matching cursor offsets. The comparator chain sorts on the
 * chosen number, with the title as the final tie-breaker. Results are grouped into "Games" and
 * "Hardware" sections by item type.
 */
package com.renvinia.android.sorting;

import com.renvinia.CLZStringUtils;
import com.renvinia.android.database.DatabaseHelper;
import com.renvinia.android.database.PartialResultGameNumber;
import com.renvinia.android.enums.GameCompleteness;
import com.renvinia.android.enums.GameItemType;
import com.renvinia.android.util.Prefs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.collections4.comparators.ComparatorChain;

public class SortOptionPriceChartingValue extends SortOption<PartialResultGameNumber>
{
	/**
	 * Order matters: updatePartialResult reads these at index, index + 1, index + 2 and index + 3.
	 */
	private static final List<String> COLUMNS = Arrays.asList(
			DatabaseHelper.compileColumns("game", "completeness"),
			DatabaseHelper.compileColumns("game", "valuecib"),
			DatabaseHelper.compileColumns("game", "valueloose"),
			DatabaseHelper.compileColumns("game", "valuenew"));

	//----------------------------------------------------------------------------------------------

	public SortOptionPriceChartingValue(String name, String title, boolean defaultInAscendingOrder, boolean usesAlphaCharacters)
	{
		super(name, title, defaultInAscendingOrder, usesAlphaCharacters, SortClass.NUMBER);
	}
	
	@Override
	public List<String> getPartialResultsColumns() 
	{
		List<String> columns = super.getPartialResultsColumns();
		
		// Appends to the list returned by the parent, which must therefore be modifiable.
		columns.addAll(COLUMNS);
		
		return columns;
	}

	@Override
	public PartialResultGameNumber getNewPartialResult(int ID) 
	{
		return new PartialResultGameNumber(ID);
	}

	@Override
	public void updatePartialResult(PartialResultGameNumber result, DatabaseHelper.WrappedCursor cursor, int index, Prefs prefs) 
	{
		// index points at the completeness column. The parent's columns sit just before these
		// four, hence the shift back by COLUMNS.size().
		super.updatePartialResult(result, cursor, index - COLUMNS.size(), prefs);
		
		GameCompleteness completeness = GameCompleteness.Companion.getCompletenessForName(cursor.getString(index));
		int valuecib = cursor.getInt(index + 1);
		int valueloose = cursor.getInt(index + 2);
		int valuenew = cursor.getInt(index + 3);

		// The value shown and sorted on depends on the completeness of the game
		int value = valuecib;
		
		if (completeness == GameCompleteness.CIB)
		{
			value = valuecib;
		}
		else if (completeness == GameCompleteness.LOOSE)
		{
			value = valueloose;
		}
		else if (completeness == GameCompleteness.NEW)
		{
			value = valuenew;
		}
		else
		{
			// Any completeness other than CIB, LOOSE or NEW yields 0, so such games sort as
			// zero-valued. For example, LOOSE with valueloose 1250 gives number 1250, and the cell
			// text comes from usDollarCentsToDisplayString(1250).
			value = 0;
		}

		result.setNumber(value);
		result.setCellField(CLZStringUtils.usDollarCentsToDisplayString(value));
	}

	@Override
	protected ComparatorChain<PartialResultGameNumber> getComparatorChain(boolean ascending, SortSettings sortSettings)
	{
		ComparatorChain<PartialResultGameNumber> comparatorChain = super.getComparatorChain(ascending, sortSettings);
		
		// Added after the parent's comparators, so it only decides ties they leave; reversed when
		// sorting descending.
		comparatorChain.addComparator(PartialResultGameNumber.COMPARATOR_NUMBER, !ascending);
		// The title comparator is added without reversal as the final tie-breaker; the raw cast
		// adapts its generic type.
		comparatorChain.addComparator((Comparator<PartialResultGameNumber>) (Comparator) PartialResultGameNumber.COMPARATOR_TITLE, false);
		
		return comparatorChain;
	}
	
	@Override
	public List<String> getSectionTitlesForDirection(boolean ascending)
	{
		List<String> names = new ArrayList<>();
		// Both directions give the same order: Games, then Hardware.
		if (ascending)
		{
			names.add("Games");
			names.add("Hardware");
		}
		else
		{
			names.add("Games");
			names.add("Hardware");
		}
		
		return names;
	}
	
	@Override
	public String getSectionTitleForResult(PartialResultGameNumber partialResultGameNumber, SortSettings sortSettings)
	{
		// Every item type other than HARDWARE falls into Games.
		return partialResultGameNumber.getGameItemType() == GameItemType.HARDWARE ? "Hardware" : "Games";
	}

	@Override
	public boolean shouldShowInListView()
	{
		return true;
	}
}
