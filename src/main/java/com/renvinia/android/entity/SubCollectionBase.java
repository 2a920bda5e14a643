package com.renvinia.android.entity;

import com.renvinia.XMLStringBuilder;
import com.renvinia.android.database.Database;
import com.renvinia.android.util.VTDHelp;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.SelectArg;
import com.ximpleware.VTDNav;

import java.sql.SQLException;

/**
 * A named collection that collectibles belong to, identified across devices by its hash. The
 * subclass is the table (default name "subcollection").
 */
public abstract class SubCollectionBase {

    public static final String COLUMN_NAME_DISPLAYNAME = "displayname";
    public static final String COLUMN_NAME_HASH = "hash";
    public static final String COLUMN_NAME_SORTRANK = "sortrank";

    /**
     * Hash of the default collection; the desktop import puts every collectible in it.
     */
    public static final String DEFAULT_COLLECTION_HASH = "CLZ-0000";

    @DatabaseField(generatedId = true)
    protected int id;

    @DatabaseField(columnName = COLUMN_NAME_DISPLAYNAME)
    protected String displayName;

    @DatabaseField(columnName = COLUMN_NAME_HASH, index = true)
    protected String hash;

    @DatabaseField(columnName = COLUMN_NAME_SORTRANK)
    protected int sortRank;

    public int getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public int getSortRank() {
        return sortRank;
    }

    public void setSortRank(int sortRank) {
        this.sortRank = sortRank;
    }

    /**
     * Gives the default collection its fixed hash and first rank; the name is set by the caller.
     */
    public void setValuesForDefaultCollection() {
        hash = DEFAULT_COLLECTION_HASH;
        sortRank = 0;
    }

    /**
     * Writes the fields inside the collection element; parseAdditionalSyncFields and
     * getOrInsertFromCloudXml read them back.
     */
    public void exportToConnectXml(XMLStringBuilder xml) {
        xml.appendWithTagName(hash, "hash");
        xml.appendWithTagName(displayName, "name");
        xml.appendWithTagName(sortRank, "rank");
    }

    public void parseAdditionalSyncFields(VTDNav vn) {
    }

    public int getCollectionPickerIconResId() {
        return 0;
    }

    public int getCollectionTypeId() {
        return 0;
    }

    /**
     * The navigator stands on a collection element. The collection with its hash is updated from
     * it, or inserted when no collection has that hash. Returns null when the row cannot be
     * written.
     */
    public static <T extends SubCollectionBase> T getOrInsertFromCloudXml(VTDNav vn, Database database, Class<T> subCollectionClass) {
        String hash = VTDHelp.textForTag(vn, "hash");

        try {
            Dao<T, Integer> dao = database.getDaoForClass(subCollectionClass);
            T subCollection = dao.queryBuilder().where().eq(COLUMN_NAME_HASH, new SelectArg(hash)).queryForFirst();
            if (subCollection == null) {
                subCollection = database.insertDBObject(subCollectionClass);
                subCollection.hash = hash;
            }

            subCollection.displayName = VTDHelp.textForTag(vn, "name");
            subCollection.sortRank = VTDHelp.intForTag(vn, "rank");
            subCollection.parseAdditionalSyncFields(vn);

            dao.update(subCollection);
            return subCollection;
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return null;
    }
}
