/*
 * Row type for gametag, attaching one Tag to one Game so games can carry many tags and tags many
 * games. ORMLite reads and writes both indexed foreign columns via these fields, and the overrides
 * serve generic ManyToMany code.
 */
package com.renvinia.android.entity.manytomany;

import com.renvinia.android.entity.Game;
import com.renvinia.android.entity.Tag;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = GameTag.TABLE_NAME)
public class GameTag extends ManyToMany<Game, Tag> {

    public final static String TABLE_NAME = "gametag";

    @DatabaseField(columnName = "collectible_id", foreign = true, index = true)
    protected Game collectible;

    /**
     * The tag side of the link, written as its id; the index speeds lookups of games per tag.
     */
    @DatabaseField(columnName = "lookupitem_id", foreign = true, index = true)
    protected Tag lookupItem;

    @Override
    public Game getCollectible() {
        return collectible;
    }

    @Override
    public void setCollectible(Game collectible) {
        this.collectible = collectible;
    }

    @Override
    public Tag getLookupItem() {
        return lookupItem;
    }

    @Override
    public void setLookupItem(Tag lookupItem) {
        this.lookupItem = lookupItem;
    }

}
