package com.renvinia.android.entity;

import com.renvinia.android.enums.LinkType;
import com.j256.ormlite.field.DatabaseField;

/**
 * URL with description, type and rank; the subclass adds the table and the owner.
 */
public abstract class LinkBase {

    @DatabaseField(generatedId = true)
    protected int id;

    @DatabaseField(columnName = "url")
    protected String url;

    @DatabaseField(columnName = "description")
    protected String description;

    @DatabaseField(columnName = "typeID")
    protected LinkType typeID;

    @DatabaseField(columnName = "rank")
    protected int rank;

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public LinkType getTypeID() {
        return typeID;
    }

    public void setTypeID(LinkType typeID) {
        this.typeID = typeID;
    }

    /**
     * Copies url, description, type and rank; id and owner stay.
     */
    public void copyFrom(LinkBase link) {
        url = link.url;
        description = link.description;
        typeID = link.typeID;
        rank = link.rank;
    }
}
