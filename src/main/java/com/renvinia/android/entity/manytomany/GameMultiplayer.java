/*
 * Represents one row of gamemultiplayer, connecting a Game to a Multiplayer entry so either can be
 * linked to many of the other. ORMLite stores each side as an indexed foreign key column, and the
 * overrides give generic ManyToMany handling access to both references.
 */
package com.renvinia.android.entity.manytomany;

import com.renvinia.android.entity.Game;
import com.renvinia.android.entity.Multiplayer;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = GameMultiplayer.TABLE_NAME)
public class GameMultiplayer extends ManyToMany<Game, Multiplayer> {

    public final static String TABLE_NAME = "gamemultiplayer";

    /**
     * Persisted as the game's id; the same column name is used by the other join tables, so shared
     * query code can target it.
     */
    @DatabaseField(columnName = "collectible_id", foreign = true, index = true)
    protected Game collectible;

    @DatabaseField(columnName = "lookupitem_id", foreign = true, index = true)
    protected Multiplayer lookupItem;

    @Override
    public Game getCollectible() {
        return collectible;
    }

    @Override
    public void setCollectible(Game collectible) {
        this.collectible = collectible;
    }

    @Override
    public Multiplayer getLookupItem() {
        return lookupItem;
    }

    @Override
    public void setLookupItem(Multiplayer lookupItem) {
        this.lookupItem = lookupItem;
    }
}
