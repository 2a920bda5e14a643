/*
 * Maps one row of the gamedeveloper join table, pairing a Game with a Developer so each side can
 * link to many of the other. ORMLite fills and saves both foreign columns through these fields,
 * and the overridden accessors let generic ManyToMany code read and set either end.
 */
package com.renvinia.android.entity.manytomany;

import com.renvinia.android.entity.Developer;
import com.renvinia.android.entity.Game;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = GameDeveloper.TABLE_NAME)
public class GameDeveloper extends ManyToMany<Game, Developer> {

    public final static String TABLE_NAME = "gamedeveloper";

    /**
     * Stored as the game's id in collectible_id; the index keeps lookups of all developers for one
     * game fast.
     */
    @DatabaseField(columnName = "collectible_id", foreign = true, index = true)
    protected Game collectible;

    @DatabaseField(columnName = "lookupitem_id", foreign = true, index = true)
    protected Developer lookupItem;

    @Override
    public Game getCollectible() {
        return collectible;
    }

    @Override
    public void setCollectible(Game collectible) {
        this.collectible = collectible;
    }

    @Override
    public Developer getLookupItem() {
        return lookupItem;
    }

    @Override
    public void setLookupItem(Developer lookupItem) {
        this.lookupItem = lookupItem;
    }

}
