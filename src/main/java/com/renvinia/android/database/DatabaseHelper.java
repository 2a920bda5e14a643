/*
 * Base of the app's ORMLite open helper: the concrete subclass supplies the tables, the
 * collectible classes and the app-specific queries, and this code runs creation and upgrades,
 * hands out DAOs and builds filtered collectible queries. Every DAO for a Collectible type gets an
 * object factory, so the rows it reads carry the owning Database.
 * getFilteredCollectibleQueryBuilder folds a filter into one where clause and returns it in a
 * CollectibleQueryBuilder, to which callers add clauses before calling finishWhere. Raw reads go
 * through queryCursor, which opens and releases the connection around a handler, and loopCursor,
 * which feeds each row to a CursorLooper. The migration helpers alter tables with plain SQL on the
 * SQLiteDatabase handed to them.
 */
package com.renvinia.android.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.renvinia.CLZStringUtils;
import com.renvinia.android.ClzId;
import com.renvinia.android.CoreSearchResult;
import com.renvinia.android.entity.Collectible;
import com.renvinia.android.entity.DeletedBase;
import com.renvinia.android.entity.LookUpItem;
import com.renvinia.android.entity.PlotNoteBase;
import com.renvinia.android.entity.SearchFields;
import com.renvinia.android.entity.SubCollectionBase;
import com.renvinia.android.entity.manytomany.ManyToMany;
import com.renvinia.android.iap.License;
import com.renvinia.android.sorting.SortOption;
import com.renvinia.android.util.FilePathHelper;
import com.renvinia.android.util.Prefs;
import com.j256.ormlite.android.AndroidDatabaseResults;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.CompiledStatement;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.support.DatabaseConnection;
import com.j256.ormlite.support.DatabaseResults;
import com.j256.ormlite.table.ObjectFactory;
import com.j256.ormlite.table.TableUtils;

import gnu.trove.list.TIntList;

import java.lang.reflect.Constructor;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * ORMLite helper of the app database. The app subclass registers its tables in the static lists,
 * creates and upgrades them, and answers the app-specific queries; this class opens the database,
 * builds filtered collectible queries and walks raw cursors.
 */
public abstract class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String LOG = DatabaseHelper.class.getName();

    /**
     * These registries are static, so every helper instance shares them for the life of the
     * process; getLookUpItemInfoForClass searches lookUpItemInfoList.
     */
    public static List<Class<?>> additionalClasses = new ArrayList<>();
    public static List<Class<? extends LookUpItem>> lookUpItemClasses = new ArrayList<>();
    public static List<Class<?>> manytoManyClasses = new ArrayList<>();
    public static List<Class<?>> allDatabaseClasses = new ArrayList<>();
    public static List<LookUpItemInfo> lookUpItemInfoList = new ArrayList<>();

    /**
     * Must be set before the database is first created, since onCreate stores the default
     * collection's hash through it.
     */
    protected Prefs mPrefs;
    protected FilePathHelper mFilePathHelper;
    /**
     * Given to each Collectible built by insertDBObject or by a DAO from getDaoForClass; the value
     * held at the moment of building is used, so rows built before it is set get null.
     */
    Database mDatabase;

    /**
     * loopCursor calls this once per row with the 0-based row index; the same wrapper object is
     * passed for every row and reads the cursor's current position.
     */
    public interface CursorLooper {
        void iterate(int index, WrappedCursor cursor);
    }

    /**
     * Column access by position on a raw cursor. Booleans are stored as 0/1.
     */
    public static class WrappedCursor {
        private final Cursor mCursor;

        public WrappedCursor(Cursor cursor) {
            mCursor = cursor;
        }

        public int getInt(int column) {
            return mCursor.getInt(column);
        }

        public long getLong(int column) {
            return mCursor.getLong(column);
        }

        public String getString(int column) {
            return mCursor.getString(column);
        }

        public boolean getBoolean(int column) {
            // Any nonzero value reads as true.
            return mCursor.getInt(column) != 0;
        }
    }

    /**
     * A query on the collectible table with the filter's conditions as one clause (or none). More
     * clauses may be added to where; finishWhere then joins them all with AND.
     */
    public static class CollectibleQueryBuilder {
        public final QueryBuilder<? extends Collectible, Integer> queryBuilder;
        public final Where<? extends Collectible, Integer> where;
        /**
         * Count of top-level clauses on where that are not yet joined; a caller that adds a clause
         * raises it so that finishWhere can join them with AND.
         */
        public int numClauses;

        CollectibleQueryBuilder(QueryBuilder<? extends Collectible, Integer> queryBuilder) {
            this.queryBuilder = queryBuilder;
            this.where = queryBuilder.where();
        }

        /**
         * With no clause at all the query gets no WHERE.
         */
        @SuppressWarnings({"rawtypes", "unchecked"})
        public void finishWhere(int totalClauses) throws SQLException {
            // Example: a filtered builder starts at 1; after the caller adds two clauses
            // numClauses is 3, and and(3) joins the three into one. A single clause is left as it
            // is.
            if (totalClauses == 0) {
                ((QueryBuilder) queryBuilder).setWhere(null);
            } else if (totalClauses > 1) {
                where.and(totalClauses);
            }
        }

        public void finishWhere() throws SQLException {
            finishWhere(numClauses);
        }
    }

    /**
     * How a lookup class is linked to the collectible: by a foreign column of the collectible
     * table, or by a join table. tableName is the lookup table, or null for the class's own table.
     */
    public static class LookUpItemInfo {
        public final Class<? extends LookUpItem> lookUpItemClass;
        public final Class<? extends ManyToMany> manyToManyClass;
        public final String tableName;
        public final String collectibleColumn;
        public final String joinTable;

        /**
         * For lookups stored in a column of the collectible table; manyToManyClass and joinTable
         * stay null.
         */
        public LookUpItemInfo(Class<? extends LookUpItem> lookUpItemClass, String tableName, String collectibleColumn) {
            this.lookUpItemClass = lookUpItemClass;
            this.manyToManyClass = null;
            this.tableName = tableName;
            this.collectibleColumn = collectibleColumn;
            this.joinTable = null;
        }

        /**
         * For lookups linked through a join table; collectibleColumn stays null, so which of the
         * two is set tells the kind of link.
         */
        public LookUpItemInfo(Class<? extends LookUpItem> lookUpItemClass, Class<? extends ManyToMany> manyToManyClass, String tableName, String joinTable) {
            this.lookUpItemClass = lookUpItemClass;
            this.manyToManyClass = manyToManyClass;
            this.tableName = tableName;
            this.collectibleColumn = null;
            this.joinTable = joinTable;
        }
    }

    public static class CoverMigration {
        public final int collectibleId;
        public final String coverPath;

        public CoverMigration(int collectibleId, String coverPath) {
            this.collectibleId = collectibleId;
            this.coverPath = coverPath;
        }
    }

    /**
     * Holder for a string set from inside a lambda.
     */
    public static class FinalStringer {
        public String string;
    }

    /**
     * SQLiteOpenHelper compares databaseVersion with the stored version on open to decide whether
     * onCreate or onUpgrade runs.
     */
    public DatabaseHelper(Context context, String databaseName, SQLiteDatabase.CursorFactory factory, int databaseVersion) {
        super(context, databaseName, factory, databaseVersion);
    }

    public abstract int getDatabaseVersion();

    protected abstract void prefillDatabaseValues();

    protected abstract void ensureConstantLookUpItems();

    protected abstract void createTables(SQLiteDatabase database, ConnectionSource connectionSource) throws SQLException;

    protected abstract void upgradeTables(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) throws SQLException;

    public abstract List<? extends SubCollectionBase> getSubCollections();

    public abstract Class<? extends Collectible> getCollectibleClass();

    public abstract Class<? extends Collectible> getMainCollectibleClass();

    protected abstract Class<? extends SubCollectionBase> getSubCollectionClass();

    public abstract String getCollectibleTableName();

    protected abstract Database.ExistIds getExistingCollectibleIds(CoreSearchResult searchResult, boolean matchMediaId, String subCollectionHash);

    protected abstract Database.ExistIds getExistingCollectibleIds(ClzId clzId, boolean checkMediaIdAsWell, String subCollectionHash);

    protected abstract QueryBuilder<? extends PlotNoteBase, Integer> getPlotNoteSearchQueryBuilder(String query);

    public abstract void configureQueryBuilderForPartialResults(QueryBuilder<? extends Collectible, Integer> queryBuilder, SortOption sortOption, TIntList ids);

    public abstract List<PartialResult> getPartialResultsForCursor(Cursor cursor, SortOption sortOption, License license);

    protected abstract String getSummaryForDBResults(List<PartialResult> partialResults);

    /**
     * At most numResults collectibles that the filter lets through and whose title, or a word in
     * it, starts with the search string; run on the calling thread.
     */
    public abstract List<? extends QuickSearchResult> getQuickSearchResults(DatabaseFilter filter, String searchString, int numResults);

    abstract Class<? extends DeletedBase> getDeletedClass();

    abstract SubCollectionBase insertDefaultSubCollection();

    abstract Map<Integer, ClzId> getCollectibleIdClzIdMap();

    /**
     * A new database gets its tables, its prefilled values and a default collection, which becomes
     * the current one.
     */
    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        // A failure here is rethrown unchecked, so opening the database fails instead of carrying
        // on without tables; prefillDatabaseValues runs only after createTables has returned.
        try {
            createTables(database, connectionSource);
        } catch (SQLException e) {
            Log.e(LOG, "Could not create the database", e);
            throw new RuntimeException(e);
        }
        prefillDatabaseValues();

        // The default collection is inserted after the prefill, and its hash is then stored as the
        // current collection.
        SubCollectionBase defaultSubCollection = insertDefaultSubCollection();
        mPrefs.setCurrentCollectionHash(defaultSubCollection.getHash());
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // Both versions go to the subclass, which picks the steps to run; a failure is
            // rethrown unchecked, so the open fails.
            upgradeTables(database, connectionSource, oldVersion, newVersion);
        } catch (SQLException e) {
            Log.e(LOG, "Could not upgrade the database from version " + oldVersion + " to " + newVersion, e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Collectible rows that ORMLite creates for this helper get the owning Database.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public <T> Dao<T, Integer> getDaoForClass(Class<T> clazz) throws SQLException {
        // For Collectible types the factory is set again on each call, so any DAO returned here
        // builds rows through mCollectibleFactory.
        Dao<T, Integer> dao = getDao(clazz);
        if (Collectible.class.isAssignableFrom(clazz)) {
            ((Dao) dao).setObjectFactory(mCollectibleFactory);
        }
        return dao;
    }

    @SuppressWarnings("rawtypes")
    private final ObjectFactory mCollectibleFactory = new ObjectFactory() {
        // Needs a no-argument constructor; any failure, including an exception thrown by the
        // constructor, is wrapped in SQLException, so the DAO call fails.
        @Override
        public Object createObject(Constructor constructor, Class dataClass) throws SQLException {
            try {
                Collectible collectible = (Collectible) constructor.newInstance();
                collectible.setDatabase(mDatabase);
                return collectible;
            } catch (Exception e) {
                throw new SQLException("Could not create " + dataClass, e);
            }
        }
    };

    /**
     * Inserts a row with default values and returns it with its id; null when the insert fails.
     */
    public <T> T insertDBObject(Class<T> clazz) {
        try {
            // newInstance needs an accessible no-argument constructor. The database is set by hand
            // because this object is built here, not by the DAO's factory.
            T object = clazz.newInstance();
            if (object instanceof Collectible) {
                ((Collectible) object).setDatabase(mDatabase);
            }
            getDaoForClass(clazz).create(object);
            return object;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Adds the filter's conditions on status, collection, search text and ids, joined into a
     * single clause.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public CollectibleQueryBuilder getFilteredCollectibleQueryBuilder(DatabaseFilter filter) throws SQLException {
        // The query runs on the main collectible class's table; each filter part below adds one
        // top-level clause to where and counts it.
        Dao<? extends Collectible, Integer> dao = getDaoForClass(getMainCollectibleClass());
        CollectibleQueryBuilder cqb = new CollectibleQueryBuilder(dao.queryBuilder());
        Where where = cqb.where;
        int clauses = 0;

        // A null status list means no status condition; a non-null list becomes an IN on the
        // status column.
        if (filter.getCollectionStatuses() != null) {
            where.in(Collectible.COLUMN_NAME_COLLECTION_STATUS, filter.getCollectionStatuses());
            clauses++;
        }

        // TextUtils.isEmpty treats null and "" alike, so either means all collections. The
        // subquery selects the ids of collections whose hash equals the filter's, bound as a
        // SelectArg.
        if (!TextUtils.isEmpty(filter.getCollectionHash())) {
            QueryBuilder subCollectionQueryBuilder = getDaoForClass(getSubCollectionClass()).queryBuilder();
            subCollectionQueryBuilder.selectColumns("id");
            subCollectionQueryBuilder.where().eq(SubCollectionBase.COLUMN_NAME_HASH, new SelectArg(filter.getCollectionHash()));
            where.in("subcollection_id", subCollectionQueryBuilder);
            clauses++;
        }

        // A collectible matches when its search fields contain the normalized text anywhere (LIKE
        // with % on both sides) or when the subclass's plot note query matches; that query is
        // given the raw text, not the normalized one.
        if (!TextUtils.isEmpty(filter.getSearchString())) {
            String normalized = CLZStringUtils.normalizeForSearching(filter.getSearchString());

            QueryBuilder searchFieldsQueryBuilder = getDaoForClass(SearchFields.class).queryBuilder();
            searchFieldsQueryBuilder.selectColumns("id");
            searchFieldsQueryBuilder.where().like(SearchFields.COLUMN_NAME_SEARCH, new SelectArg("%" + normalized + "%"));
            where.in(Collectible.COLUMN_NAME_SEARCH_FIELDS, searchFieldsQueryBuilder);

            QueryBuilder plotNoteQueryBuilder = getPlotNoteSearchQueryBuilder(filter.getSearchString());
            plotNoteQueryBuilder.selectColumns("id");
            where.in("plotNote_id", plotNoteQueryBuilder);

            where.or(2);
            // or(2) joined the two IN clauses into one, so the search counts as a single clause.
            clauses++;
        }

        // The TIntList is copied into boxed Integers because ORMLite's in() takes an Iterable of
        // objects, and a TIntList is not one.
        if (filter.getCollectibleIds() != null) {
            List<Integer> ids = new ArrayList<>();
            for (int i = 0; i < filter.getCollectibleIds().size(); i++) {
                ids.add(filter.getCollectibleIds().get(i));
            }
            where.in(Collectible.COLUMN_NAME_ID, ids);
            clauses++;
        }

        // Example: status, collection and search set give clauses = 3, and and(3) joins them into
        // one; numClauses then becomes 1, so finishWhere counts that joined clause plus any the
        // caller adds. With no filter part numClauses is 0 and finishWhere drops the WHERE.
        if (clauses > 1) {
            where.and(clauses);
        }
        cqb.numClauses = clauses > 0 ? 1 : 0;

        return cqb;
    }

    /**
     * Quoted "table"."column" for raw selects.
     */
    public static String compileColumns(String table, String column) {
        // Example: table t and column c give "t"."c".
        return "\"" + table + "\".\"" + column + "\"";
    }

    /**
     * Runs the query and hands each row to the looper; works for selectRaw queries.
     */
    public static void loopCursorForQuery(Dao<?, Integer> dao, QueryBuilder<?, Integer> queryBuilder, CursorLooper looper) throws SQLException {
        // queryCursor closes the cursor itself, so loopCursor is told not to close it.
        queryCursor(dao, queryBuilder, cursor -> loopCursor(cursor, false, looper));
    }

    interface CursorHandler {
        void handle(Cursor cursor);
    }

    /**
     * Runs the query (plain or selectRaw) and hands its raw cursor to the handler; the cursor is
     * closed afterwards.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    static void queryCursor(Dao<?, Integer> dao, QueryBuilder<?, Integer> queryBuilder, CursorHandler handler) throws SQLException {
        // Preparing and compiling by hand gives access to the results object, whose raw Android
        // cursor is handed on; the connection is a read-only one for the DAO's table.
        PreparedQuery preparedQuery = ((QueryBuilder) queryBuilder).prepare();
        ConnectionSource connectionSource = dao.getConnectionSource();
        DatabaseConnection connection = connectionSource.getReadOnlyConnection(dao.getTableName());
        CompiledStatement statement = null;
        try {
            statement = preparedQuery.compile(connection, preparedQuery.getType());
            DatabaseResults results = statement.runQuery(null);
            try {
                // The cast holds only with ORMLite's Android connection source. The cursor is
                // valid only inside handle, since the results are closed right after it.
                handler.handle(((AndroidDatabaseResults) results).getRawCursor());
            } finally {
                results.closeQuietly();
            }
        } finally {
            // Cleanup runs even when compiling, the query or the handler throws: the results are
            // closed first, then the statement, then the connection is released.
            if (statement != null) {
                statement.closeQuietly();
            }
            connectionSource.releaseConnection(connection);
        }
    }

    /**
     * Visits every row from the first one; index counts the rows from 0.
     */
    public static void loopCursor(Cursor cursor, boolean closeCursor, CursorLooper looper) {
        WrappedCursor wrappedCursor = new WrappedCursor(cursor);
        // moveToFirst returns false on an empty cursor, so the looper is never called; the cursor
        // is still closed when closeCursor is set.
        if (cursor.moveToFirst()) {
            int index = 0;
            do {
                looper.iterate(index, wrappedCursor);
                index++;
            } while (cursor.moveToNext());
        }
        if (closeCursor) {
            cursor.close();
        }
    }

    /**
     * Classes are compared by identity and the first match is returned; null when the class is not
     * in lookUpItemInfoList.
     */
    public LookUpItemInfo getLookUpItemInfoForClass(Class<? extends LookUpItem> lookUpItemClass) {
        for (LookUpItemInfo info : lookUpItemInfoList) {
            if (info.lookUpItemClass == lookUpItemClass) {
                return info;
            }
        }
        return null;
    }

    // ==============
    // = Migrations =
    // ==============

    /**
     * Step to cloud sync v2: collectibles get a sync hash and a dirty flag, deletions get their
     * table, and every existing collectible is marked for the first sync.
     */
    void performCloudV2BaseDatabaseTransition(SQLiteDatabase database, ConnectionSource connectionSource) throws SQLException {
        // SQLite rejects adding a column that already exists, so this step can run only once on a
        // database.
        String table = getCollectibleTableName();
        addColumnAndCreateIndex(database, table, Collectible.COLUMN_NAME_HASH, "VARCHAR");
        addColumnToTable(database, table, Collectible.COLUMN_NAME_DIRTY, "SMALLINT");
        // The deletions table is created only when it is missing.
        TableUtils.createTableIfNotExists(connectionSource, getDeletedClass());

        // All ids are gathered, and loopCursor closes the cursor, before any row is updated.
        List<Integer> ids = new ArrayList<>();
        Cursor cursor = database.rawQuery("SELECT \"id\" FROM \"" + table + "\"", null);
        loopCursor(cursor, true, (index, wrappedCursor) -> ids.add(wrappedCursor.getInt(0)));

        for (Integer id : ids) {
            // Each id gets its own call to getNewConnectHash; the hash and id are bound as
            // arguments, while the table name is put into the SQL directly.
            database.execSQL("UPDATE \"" + table + "\" SET \"hash\" = ?, \"dirty\" = 1 WHERE \"id\" = ?", new Object[]{CLZStringUtils.getNewConnectHash(), id});
        }
    }

    void addColumnToTable(SQLiteDatabase database, String table, String column, String sqlType) {
        // The table and column are quoted; the type is appended as given, such as VARCHAR or
        // SMALLINT.
        database.execSQL("ALTER TABLE \"" + table + "\" ADD COLUMN \"" + column + "\" " + sqlType);
    }

    void addColumnAndCreateIndex(SQLiteDatabase database, String table, String column, String sqlType) {
        addColumnToTable(database, table, column, sqlType);
        // The index is named table_column_idx, so table t and column hash give t_hash_idx; IF NOT
        // EXISTS lets this statement repeat, unlike the ALTER before it.
        database.execSQL("CREATE INDEX IF NOT EXISTS \"" + table + "_" + column + "_idx\" ON \"" + table + "\" (\"" + column + "\")");
    }

    /**
     * Adds the searchname column to a lookup table and fills it from the display names.
     */
    void addSearchAndFilterColumnsToLookUpItemTable(SQLiteDatabase database, String table, Class<? extends LookUpItem> lookUpItemClass) throws SQLException {
        // The column is added before the DAO reads the rows.
        addColumnAndCreateIndex(database, table, LookUpItem.COLUMN_NAME_SEARCHNAME, "VARCHAR");

        Dao<? extends LookUpItem, Integer> dao = getDaoForClass(lookUpItemClass);
        // Each row is updated by its id with searchNameFor of its display name, so there is one
        // UPDATE per row.
        for (LookUpItem lookUpItem : dao.queryForAll()) {
            database.execSQL("UPDATE \"" + table + "\" SET \"" + LookUpItem.COLUMN_NAME_SEARCHNAME + "\" = ? WHERE \"id\" = ?",
                    new Object[]{LookUpItem.searchNameFor(lookUpItem.getDisplayName()), lookUpItem.getId()});
        }
    }
}
