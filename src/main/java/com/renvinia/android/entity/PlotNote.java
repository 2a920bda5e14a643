package com.renvinia.android.entity;

import com.j256.ormlite.table.DatabaseTable;

/**
 * Plot and notes of a game.
 */
@DatabaseTable(tableName = PlotNote.TABLE_NAME)
public class PlotNote extends PlotNoteBase {

    public static final String TABLE_NAME = "plotnote";
}
