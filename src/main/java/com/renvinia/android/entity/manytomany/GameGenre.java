/*
 * Join-table entity for gamegenre that ties one Game to one Genre, letting a game carry several
 * genres and a genre span several games. ORMLite handles both foreign columns, and the getters and
 * setters fulfil the ManyToMany contract.
 */
package com.renvinia.android.entity.manytomany;

import com.renvinia.android.entity.Game;
import com.renvinia.android.entity.Genre;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = GameGenre.TABLE_NAME)
public class GameGenre extends ManyToMany<Game, Genre> {

    public final static String TABLE_NAME = "gamegenre";

    @DatabaseField(columnName = "collectible_id", foreign = true, index = true)
    protected Game collectible;

    /**
     * Holds the genre reference saved as its id in lookupitem_id, indexed for genre-based queries.
     */
    @DatabaseField(columnName = "lookupitem_id", foreign = true, index = true)
    protected Genre lookupItem;

    @Override
    public Game getCollectible() {
        return collectible;
    }

    @Override
    public void setCollectible(Game collectible) {
        this.collectible = collectible;
    }

    @Override
    public Genre getLookupItem() {
        return lookupItem;
    }

    @Override
    public void setLookupItem(Genre lookupItem) {
        this.lookupItem = lookupItem;
    }
}
