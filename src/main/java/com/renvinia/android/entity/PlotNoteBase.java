/*
 * Holds two free-text columns, plot and note, behind a generated id, with plain getters and
 * setters that do no checks. A subclass supplies the table, and the column-name constants let
 * queries use the same names the annotations declare.
 */
package com.renvinia.android.entity;

import com.j256.ormlite.field.DatabaseField;

/**
 * Long texts of a collectible, kept out of the collectible row.
 */
public abstract class PlotNoteBase {

    public static final String COLUMN_NAME_PLOT = "plot";
    public static final String COLUMN_NAME_NOTE = "note";

    @DatabaseField(generatedId = true)
    protected int id;

    @DatabaseField(columnName = COLUMN_NAME_PLOT)
    protected String plot;

    @DatabaseField(columnName = COLUMN_NAME_NOTE)
    protected String note;

    public String getPlot() {
        return plot;
    }

    public void setPlot(String plot) {
        this.plot = plot;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
