package com.renvinia.android.entity;

import com.j256.ormlite.table.DatabaseTable;

/**
 * Lookup table; TABLE_NAME must match the annotation's tableName.
 */
@DatabaseTable(tableName = "publisher")
public class Publisher extends LookUpItem {

    public static final String TABLE_NAME = "publisher";


}
