/*
 * One row of the gamedevice join table, linking a Game to a Device it runs on, so games and
 * devices relate many-to-many. ORMLite persists the two indexed foreign columns, and the accessors
 * expose them to code that works on any ManyToMany.
 */
package com.renvinia.android.entity.manytomany;

import com.renvinia.android.entity.Device;
import com.renvinia.android.entity.Game;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = GameDevice.TABLE_NAME)
public class GameDevice extends ManyToMany<Game, Device> {

    public final static String TABLE_NAME = "gamedevice";

    @DatabaseField(columnName = "collectible_id", foreign = true, index = true)
    protected Game collectible;

    /**
     * Only the device's id is written to lookupitem_id; the index serves searches from the device
     * side.
     */
    @DatabaseField(columnName = "lookupitem_id", foreign = true, index = true)
    protected Device lookupItem;

    @Override
    public Game getCollectible() {
        return collectible;
    }

    @Override
    public void setCollectible(Game collectible) {
        this.collectible = collectible;
    }

    @Override
    public Device getLookupItem() {
        return lookupItem;
    }

    @Override
    public void setLookupItem(Device lookupItem) {
        this.lookupItem = lookupItem;
    }

}
