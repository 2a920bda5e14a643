package com.renvinia.android;

import com.j256.ormlite.dao.Dao;

/**
 * The collectible class that a desktop import fills, with the DAO that stores it.
 */
public class CollectibleParserConfig<T> {

    private final Class<T> mCollectibleClass;
    private final Dao<T, Integer> mDao;

    public CollectibleParserConfig(Class<T> collectibleClass, Dao<T, Integer> dao) {
        mCollectibleClass = collectibleClass;
        mDao = dao;
    }

    public Class<T> getCollectibleClass() {
        return mCollectibleClass;
    }

    public Dao<T, Integer> getDao() {
        return mDao;
    }
}
