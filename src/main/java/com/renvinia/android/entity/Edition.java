package com.renvinia.android.entity;

import com.j256.ormlite.table.DatabaseTable;

/**
 * Lookup table; TABLE_NAME must match the annotation's tableName.
 */
@DatabaseTable(tableName = "edition")
public class Edition extends LookUpItem {

    public static final String TABLE_NAME = "edition";


}
