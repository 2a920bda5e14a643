package com.renvinia.android.entity;

import com.j256.ormlite.table.DatabaseTable;

/**
 * Lookup table; TABLE_NAME must match the annotation's tableName.
 */
@DatabaseTable(tableName = "storagedevice")
public class StorageDevice extends LookUpItem {

    public static final String TABLE_NAME = "storagedevice";


}
