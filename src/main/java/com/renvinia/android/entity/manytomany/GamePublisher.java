/*
 * Links one Game to one Publisher as a row in gamepublisher, forming a many-to-many relation
 * between the two. The two annotated fields become indexed foreign key columns in ORMLite, and the
 * accessors implement the ManyToMany base so generic code can handle publisher links.
 */
package com.renvinia.android.entity.manytomany;

import com.renvinia.android.entity.Game;
import com.renvinia.android.entity.Publisher;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = GamePublisher.TABLE_NAME)
public class GamePublisher extends ManyToMany<Game, Publisher> {

    public final static String TABLE_NAME = "gamepublisher";

    @DatabaseField(columnName = "collectible_id", foreign = true, index = true)
    protected Game collectible;

    /**
     * Saved as the publisher's id in lookupitem_id; indexed so all games of one publisher can be
     * found quickly.
     */
    @DatabaseField(columnName = "lookupitem_id", foreign = true, index = true)
    protected Publisher lookupItem;

    @Override
    public Game getCollectible() {
        return collectible;
    }

    @Override
    public void setCollectible(Game collectible) {
        this.collectible = collectible;
    }

    @Override
    public Publisher getLookupItem() {
        return lookupItem;
    }

    @Override
    public void setLookupItem(Publisher lookupItem) {
        this.lookupItem = lookupItem;
    }

}
