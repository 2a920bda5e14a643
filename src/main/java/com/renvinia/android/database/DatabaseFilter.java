package com.renvinia.android.database;

import com.renvinia.android.enums.CollectionStatus;

import gnu.trove.list.TIntList;

import java.util.Collection;

/**
 * Which collectibles a list shows. A null or empty part does not filter: null statuses allow every
 * status, an empty hash every collection, an empty search string every title, null ids every id.
 */
public class DatabaseFilter {

    public static final DatabaseFilter noFilter = new DatabaseFilter(null, null, null, null);

    private final Collection<CollectionStatus> mCollectionStatuses;
    private final String mSearchString;
    private final String mCollectionHash;
    private final TIntList mCollectibleIds;

    public DatabaseFilter(Collection<CollectionStatus> collectionStatuses, String searchString, String collectionHash, TIntList collectibleIds) {
        mCollectionStatuses = collectionStatuses;
        mSearchString = searchString;
        mCollectionHash = collectionHash;
        mCollectibleIds = collectibleIds;
    }

    /**
     * A filter on the collection of the given filter only.
     */
    public static DatabaseFilter justCollectionHash(DatabaseFilter filter) {
        return new DatabaseFilter(null, null, filter.mCollectionHash, null);
    }

    public Collection<CollectionStatus> getCollectionStatuses() {
        return mCollectionStatuses;
    }

    public String getSearchString() {
        return mSearchString;
    }

    public String getCollectionHash() {
        return mCollectionHash;
    }

    public TIntList getCollectibleIds() {
        return mCollectibleIds;
    }
}
