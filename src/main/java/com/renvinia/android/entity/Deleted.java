package com.renvinia.android.entity;

import com.j256.ormlite.table.DatabaseTable;

/**
 * The deleted-hash row of the games database; same table as DeletedBase.
 */
@DatabaseTable(tableName = DeletedBase.TABLE_NAME)
public class Deleted extends DeletedBase {
}
