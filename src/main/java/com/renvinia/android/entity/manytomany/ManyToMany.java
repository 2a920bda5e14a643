package com.renvinia.android.entity.manytomany;

import com.renvinia.android.entity.Collectible;
import com.renvinia.android.entity.LookUpItem;
import com.j256.ormlite.field.DatabaseField;

/**
 * Join row between a collectible and one lookup value. The subclass declares the two foreign
 * columns collectible_id and lookupitem_id; sortorder keeps the order of the values.
 */
public abstract class ManyToMany<C extends Collectible, L extends LookUpItem> {

    public static final String COLUMN_NAME_COLLECTIBLE = "collectible_id";
    public static final String COLUMN_NAME_LOOKUPITEM = "lookupitem_id";
    public static final String COLUMN_NAME_SORTORDER = "sortorder";

    @DatabaseField(generatedId = true)
    protected int id;

    @DatabaseField(columnName = COLUMN_NAME_SORTORDER)
    protected int sortOrder;

    public abstract C getCollectible();

    public abstract void setCollectible(C collectible);

    public abstract L getLookupItem();

    public abstract void setLookupItem(L lookupItem);

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }
}
