package com.renvinia.android.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Normalized text of a collectible that the list search matches against.
 */
@DatabaseTable(tableName = SearchFields.TABLE_NAME)
public class SearchFields {

    public static final String TABLE_NAME = "searchfields";
    public static final String COLUMN_NAME_SEARCH = "search";

    @DatabaseField(generatedId = true)
    protected int id;

    @DatabaseField(columnName = COLUMN_NAME_SEARCH)
    public String search;

    public int getId() {
        return id;
    }
}
