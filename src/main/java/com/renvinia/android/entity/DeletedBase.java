package com.renvinia.android.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Hash of a deleted collectible, kept until the deletion has been sent to the cloud.
 */
@DatabaseTable(tableName = DeletedBase.TABLE_NAME)
public class DeletedBase {

    public static final String TABLE_NAME = "deleted";
    public static final String COLUMN_NAME_HASH = "hash";

    @DatabaseField(generatedId = true)
    protected int id;

    @DatabaseField(columnName = COLUMN_NAME_HASH, index = true)
    protected String hash;

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }
}
