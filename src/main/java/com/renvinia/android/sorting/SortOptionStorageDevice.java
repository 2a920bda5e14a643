/*
 * Sorts games by the storage device they are kept on, then by slot, then by title.
 * performJoinsForQueryBuilder left-joins the storage device table so its name columns can be
 * selected alongside the game's slot. updatePartialResult reads those three values into a
 * PartialResultStorageDevice. It also labels the cell with the device name and slot joined by a
 * comma. Sections are grouped by item type.
 */
package com.renvinia.android.sorting;

import androidx.annotation.NonNull;

import com.renvinia.CLZStringUtils;
import com.renvinia.android.database.DatabaseHelper;
import com.renvinia.android.database.PartialResultGame;
import com.renvinia.android.database.PartialResultStorageDevice;
import com.renvinia.android.entity.Collectible;
import com.renvinia.android.entity.StorageDevice;
import com.renvinia.android.util.Prefs;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.collections4.comparators.ComparatorChain;

public class SortOptionStorageDevice extends SortOption<PartialResultStorageDevice> {

    /**
     * The first two columns belong to the storage device table and depend on the join added in
     * performJoinsForQueryBuilder. The slot column comes from the game table itself.
     */
    private static final List<String> COLUMNS = Arrays.asList(
            DatabaseHelper.compileColumns("storagedevice", "displayname"),
            DatabaseHelper.compileColumns("storagedevice", "sortname"),
            DatabaseHelper.compileColumns("game", "storageSlot"));

    public SortOptionStorageDevice(String name, String order, boolean reverseOrderForDirection, boolean shouldShowInList, SortClass sortClass) {
        super(name, order, reverseOrderForDirection, shouldShowInList, sortClass);
    }

    // Storage device needs a join
    @Override
    public void performJoinsForQueryBuilder(DatabaseHelper db, QueryBuilder<? extends Collectible, Integer> collectibleQueryBuilder) {
        // The base joins are applied first. A left join keeps games that have no matching storage
        // device in the results.
        super.performJoinsForQueryBuilder(db, collectibleQueryBuilder);

        try {
            Dao<StorageDevice, Integer> storageDaoDeviceDao = db.getDaoForClass(StorageDevice.class);
            QueryBuilder<StorageDevice, Integer> storageDeviceQueryBuilder = storageDaoDeviceDao.queryBuilder();
            collectibleQueryBuilder.leftJoin(storageDeviceQueryBuilder);
        } catch (SQLException e) {
            // A SQLException is only printed here. The method returns normally without adding the
            // join.
            e.printStackTrace();
        }
    }

    @NonNull
    @Override
    public List<String> getPartialResultsColumns() {
        List<String> columns = super.getPartialResultsColumns();
        columns.addAll(COLUMNS);
        return columns;
    }

    @NonNull
    @Override
    public PartialResultStorageDevice getNewPartialResult(int startIndex) {
        return new PartialResultStorageDevice(startIndex);
    }

    @Override
    public void updatePartialResult(@NonNull PartialResultStorageDevice result, @NonNull DatabaseHelper.WrappedCursor cursor, int startIndex, @NonNull Prefs prefs) {
        // With three appended columns, the base receives startIndex minus 3.
        super.updatePartialResult(result, cursor, startIndex - COLUMNS.size(), prefs);

        // The display name, sort name and slot are read from consecutive columns in COLUMNS order.
        String displayName = cursor.getString(startIndex++);
        String sortName = cursor.getString(startIndex++);
        String storageSlot = cursor.getString(startIndex++);

        result.setStorageDevice(displayName);
        result.setStorageDeviceSort(sortName);
        result.setSlot(storageSlot);

        // The cell label combines the device display name and the slot with ", " as the separator.
        result.setCellField(CLZStringUtils.concatWithSeparator(displayName, storageSlot, ", "));
    }

    @NonNull
    @Override
    protected ComparatorChain getComparatorChain(boolean invertSort, @NonNull SortSettings sortSettings) {
        ComparatorChain chain = super.getComparatorChain(invertSort, sortSettings);
        // The device comparator follows the sort direction through !invertSort. The slot
        // comparator has no reverse flag, so slots within a device keep their natural order in
        // both directions.
        chain.addComparator(PartialResultStorageDevice.COMPARATOR_STORAGE_DEVICE, !invertSort);
        chain.addComparator(PartialResultStorageDevice.COMPARATOR_STORAGE_SLOT);

        if (sortSettings.getIgnoreSortTitles()) {
            chain.addComparator(PartialResultGame.COMPARATOR_TITLE);
        } else {
            chain.addComparator(PartialResultGame.COMPARATOR_SORT_TITLE);
        }
        return chain;
    }

    @Override
    public List<String> getSectionTitlesForDirection(boolean ascendingSort) {
        List<String> sectionTitles = new ArrayList<>();
        sectionTitles.add("Games");
        sectionTitles.add("Hardware");
        return sectionTitles;
    }

    @Override
    public String getSectionTitleForResult(PartialResultStorageDevice item, SortSettings sortSettings) {
        return item.getGameItemType().getDisplayNamePlural();
    }

    @Override
    public boolean shouldShowInListView() {
        return true;
    }
}
