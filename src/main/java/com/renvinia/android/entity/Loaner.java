package com.renvinia.android.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Person a game is loaned to; linked to games through Loan rather than a join table.
 */
@DatabaseTable(tableName = "loaner")
public class Loaner extends LookUpItem {

    public static final String TABLE_NAME = "loaner";

    @DatabaseField(columnName = "address")
    protected String address;

    @DatabaseField(columnName = "email")
    protected String email;
}
