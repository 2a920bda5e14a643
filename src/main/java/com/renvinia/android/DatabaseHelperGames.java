/*
 * Games-specific SQLite helper: a static block registers every entity class in the base helper's
 * shared lists, and those lists drive table creation on install. A stepwise schema upgrade folds
 * older lookup tables into plain game columns. Search results are matched to stored games by their
 * clzID columns. Game lists are built in two passes: configureQueryBuilderForIntermediateResults
 * selects six columns for a set of IDs, and getDBIntermediateResultsForCursor reads them back by
 * position into DBIntermediateResultGame rows. Those rows are sorted with the
 * SortOptionProviderGames comparators, then sectioned and summarized here, with hardware items
 * kept apart from games.
 */
package com.renvinia.android;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.renvinia.CLZStringUtils;
import com.renvinia.R;
import com.renvinia.android.entity.AudienceRating;
import com.renvinia.android.entity.Collectible;
import com.renvinia.android.entity.Condition;
import com.renvinia.android.entity.DeletedBase;
import com.renvinia.android.entity.Developer;
import com.renvinia.android.entity.Device;
import com.renvinia.android.entity.Edition;
import com.renvinia.android.entity.Format;
import com.renvinia.android.entity.Game;
import com.renvinia.android.entity.Genre;
import com.renvinia.android.entity.HardwareType;
import com.renvinia.android.entity.Link;
import com.renvinia.android.entity.Loan;
import com.renvinia.android.entity.Loaner;
import com.renvinia.android.entity.Location;
import com.renvinia.android.entity.LookUpItem;
import com.renvinia.android.entity.Multiplayer;
import com.renvinia.android.entity.Owner;
import com.renvinia.android.entity.Platform;
import com.renvinia.android.entity.PlotNote;
import com.renvinia.android.entity.Publisher;
import com.renvinia.android.entity.Region;
import com.renvinia.android.entity.SearchFields;
import com.renvinia.android.entity.Series;
import com.renvinia.android.entity.StorageDevice;
import com.renvinia.android.entity.Store;
import com.renvinia.android.entity.Tag;
import com.renvinia.android.entity.manytomany.GameDevice;
import com.renvinia.android.entity.manytomany.GameGenre;
import com.renvinia.android.entity.manytomany.GameMultiplayer;
import com.renvinia.android.entity.manytomany.GameTag;
import com.renvinia.android.enums.CollectionStatus;
import com.renvinia.android.util.TIntListUtils;
import com.google.inject.Inject;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import gnu.trove.list.TIntList;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.apache.commons.collections4.ListUtils;

public class DatabaseHelperGames extends DatabaseHelper {

    public static final String DATABASE_NAME = "database";
    /**
     * upgradeTables handles stored versions 1 to 3 by falling through to the newest step, so
     * raising this to 5 needs a case 4 added after the case 3 block.
     */
    private final static int DATABASE_VERSION = 4;

    private final static String RELEASE_YEAR_DISPLAYNAME_ALIAS = "releaseyearstring";

    private final static String LOG = DatabaseHelper.class.getName();

    /**
     * Starts as a copy of SECTION_TITLES_DEFAULT and gets "Hardware" appended in the static block,
     * so the hardware section always sits at the last index while the default list itself stays
     * unchanged.
     */
    private final static List<String> SECTION_TITLES_HARDWARE = new ArrayList<String>(SECTION_TITLES_DEFAULT);

    static {
        // Fills the class lists held by the base helper; allDatabaseClasses is built from the
        // other three lists at the end, so a new entity must go into its category list before
        // those addAll calls.
        additionalClasses.add(PlotNote.class);
        additionalClasses.add(SearchFields.class);
        additionalClasses.add(Link.class);
        additionalClasses.add(DeletedBase.class);

        lookUpItemClasses.add(AudienceRating.class);
        lookUpItemClasses.add(Condition.class);
        lookUpItemClasses.add(Developer.class);
        lookUpItemClasses.add(Device.class);
        lookUpItemClasses.add(Edition.class);
        lookUpItemClasses.add(Format.class);
        lookUpItemClasses.add(Genre.class);
        lookUpItemClasses.add(HardwareType.class);
        lookUpItemClasses.add(Loaner.class);
        lookUpItemClasses.add(Location.class);
        lookUpItemClasses.add(Multiplayer.class);
        lookUpItemClasses.add(Owner.class);
        lookUpItemClasses.add(Platform.class);
        lookUpItemClasses.add(Publisher.class);
        lookUpItemClasses.add(Region.class);
        lookUpItemClasses.add(Series.class);
        lookUpItemClasses.add(StorageDevice.class);
        lookUpItemClasses.add(Store.class);
        lookUpItemClasses.add(Tag.class);

        manytoManyClasses.add(GameDevice.class);
        manytoManyClasses.add(GameMultiplayer.class);
        manytoManyClasses.add(GameGenre.class);
        manytoManyClasses.add(GameTag.class);
        manytoManyClasses.add(Loan.class);

        // Single-valued lookups name the game column holding their ID; Device, Genre, Multiplayer
        // and Tag instead name a join class and join table, the same four tables that get a
        // sortorder column in the upgrade.
        lookUpItemInfoList.add(new LookUpItemInfo(AudienceRating.class, null, "audienceRating_id"));
        lookUpItemInfoList.add(new LookUpItemInfo(Condition.class, null, "condition_id"));
        lookUpItemInfoList.add(new LookUpItemInfo(Developer.class, null, "developer_id"));
        lookUpItemInfoList.add(new LookUpItemInfo(Device.class, GameDevice.class, null, "gamedevice"));
        lookUpItemInfoList.add(new LookUpItemInfo(Edition.class, null, "edition_id"));
        lookUpItemInfoList.add(new LookUpItemInfo(Format.class, null, "format_id"));
        lookUpItemInfoList.add(new LookUpItemInfo(Genre.class, GameGenre.class, null, "gamegenre"));
        lookUpItemInfoList.add(new LookUpItemInfo(HardwareType.class, null, "hardwareType_id"));
        lookUpItemInfoList.add(new LookUpItemInfo(Location.class, null, "location_id"));
        lookUpItemInfoList.add(new LookUpItemInfo(Multiplayer.class, GameMultiplayer.class, null, "gamemultiplayer"));
        lookUpItemInfoList.add(new LookUpItemInfo(Owner.class, null, "owner_id"));
        lookUpItemInfoList.add(new LookUpItemInfo(Platform.class, null, "platform_id"));
        lookUpItemInfoList.add(new LookUpItemInfo(Publisher.class, null, "publisher_id"));
        lookUpItemInfoList.add(new LookUpItemInfo(Region.class, null, "region_id"));
        lookUpItemInfoList.add(new LookUpItemInfo(Series.class, null, "series_id"));
        lookUpItemInfoList.add(new LookUpItemInfo(StorageDevice.class, null, "storageDevice_id"));
        lookUpItemInfoList.add(new LookUpItemInfo(Store.class, null, "store_id"));
        lookUpItemInfoList.add(new LookUpItemInfo(Tag.class, GameTag.class, null, "gametag"));

        allDatabaseClasses.addAll(additionalClasses);
        allDatabaseClasses.addAll(lookUpItemClasses);
        allDatabaseClasses.addAll(manytoManyClasses);
        // Game is added last, so createTables creates it after every lookup and join table.
        allDatabaseClasses.add(Game.class);

        SECTION_TITLES_HARDWARE.add("Hardware");
    }

    @Inject
    public DatabaseHelperGames(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION, R.raw.ormlite_config);
    }

    @Override
    public Class<Game> getCollectibleClass() {
        return Game.class;
    }

    @Override
    public String getDatabaseName() {
        return DATABASE_NAME;
    }

    @Override
    public int getDatabaseVersion() {
        return DATABASE_VERSION;
    }

    @Override
    protected void createTables(SQLiteDatabase db, ConnectionSource conn) throws SQLException {
        long start = System.currentTimeMillis();
        Log.d(LOG, "Init database");

        // Tables are created one by one in allDatabaseClasses order; an SQLException from any
        // class stops the loop and propagates to the caller.
        for (Class cls : allDatabaseClasses) {
            TableUtils.createTable(conn, cls);
        }
        // Adds nothing here, since the override of ensureConstantLookUpItems is empty.
        ensureConstantLookUpItems();

        Log.d(LOG, "Database created in " + (System.currentTimeMillis() - start) + "ms");
    }

    @Override
    protected void upgradeTables(SQLiteDatabase db, ConnectionSource conn, int oldVersion, int newVersion) throws SQLException {
        // each step falls through to the next one
        switch (oldVersion) {
            case 1:
                // A version 1 database first gets performCloudV2BaseDatabaseTransition from the
                // base helper, then every later step.
                performCloudV2BaseDatabaseTransition(db, conn);
                ensureConstantLookUpItems();
            case 2:
                // Adds an indexed INTEGER sortorder column to each of the four join tables.
                addColumnAndCreateIndex(db, "gamedevice", "sortorder", "INTEGER");
                addColumnAndCreateIndex(db, "gamegenre", "sortorder", "INTEGER");
                addColumnAndCreateIndex(db, "gamemultiplayer", "sortorder", "INTEGER");
                addColumnAndCreateIndex(db, "gametag", "sortorder", "INTEGER");
            case 3:
            {
                Log.d(LOG, "Database migration. v3 -> v4");

                db.execSQL(String.format("DROP TABLE IF EXISTS %s", "uservalues"));

                // Each lookup folded below follows the same order: add the game column, copy
                // values across, then drop the old table, which must come last because the copy
                // reads from it.
                final String userRatingColumnName = "myrating";

                addColumnAndCreateIndex(db, "game", userRatingColumnName, "INTEGER");

                // Expands to UPDATE game SET myrating = (SELECT displayname FROM myrating where
                // game.myRating_id = myrating.id) WHERE game.id = id; the WHERE compares each
                // row's id with itself, so every row with an id is updated, and a game with no
                // matching rating row gets NULL.
                db.execSQL(String.format(
                        Locale.US,
                        "UPDATE %1$s SET %2$s = (SELECT %3$s FROM %4$s where %5$s.%6$s = %4$s.%7$s) WHERE %5$s.%7$s = %7$s",
                        "game",
                        userRatingColumnName,
                        "displayname",
                        "myrating",
                        "game",
                        "myRating_id",
                        "id"
                ));

                db.execSQL(String.format("DROP TABLE IF EXISTS %s", "myrating"));

                final String isCompletedColumnName = "completed";

                addColumnAndCreateIndex(db, "game", isCompletedColumnName, "SMALLINT");

                // Completed flag mapping: completed_id 1 becomes 1 and completed_id 2 becomes 0;
                // rows with any other completed_id are left alone by both updates.
                db.execSQL(String.format(
                        Locale.US,
                        "UPDATE %1$s SET %2$s = 1 WHERE %1$s.%3$s = 1",
                        "game",
                        isCompletedColumnName,
                        "completed_id"
                ));

                db.execSQL(String.format(
                        Locale.US,
                        "UPDATE %1$s SET %2$s = 0 WHERE %1$s.%3$s = 2",
                        "game",
                        isCompletedColumnName,
                        "completed_id"
                ));

                db.execSQL(String.format("DROP TABLE IF EXISTS %s", "completed"));

                final String releaseYearColumnName = "releaseyear";

                addColumnAndCreateIndex(db, "game", releaseYearColumnName, "INTEGER");

                // Same correlated copy as for myrating, taking the display name found through
                // game.releaseYear_id into the new INTEGER column.
                db.execSQL(String.format(
                    Locale.US,
                    "UPDATE %1$s SET %2$s = (SELECT %3$s FROM %4$s where %5$s.%6$s = %4$s.%7$s) WHERE %5$s.%7$s = %7$s",
                    "game",
                    releaseYearColumnName,
                    "displayname",
                    "releaseyear",
                    "game",
                    "releaseYear_id",
                    "id"
                ));

                db.execSQL(String.format("DROP TABLE IF EXISTS %s", "releaseyear"));

                final String isHardwareColumnName = "ishardware";

                addColumnAndCreateIndex(db, "game", isHardwareColumnName, "SMALLINT");

                // Item type mapping: itemType_id 2 becomes ishardware 1 and itemType_id 1 becomes
                // 0; ishardware later decides the hardware section and the summary counts.
                db.execSQL(String.format(
                    Locale.US,
                    "UPDATE %1$s SET %2$s = 1 WHERE %1$s.%3$s = 2",
                    "game",
                    isHardwareColumnName,
                    "itemType_id"
                ));

                db.execSQL(String.format(
                    Locale.US,
                    "UPDATE %1$s SET %2$s = 0 WHERE %1$s.%3$s = 1",
                    "game",
                    isHardwareColumnName,
                    "itemType_id"
                ));

                db.execSQL(String.format("DROP TABLE IF EXISTS %s", "itemtype"));
            }
        }
    }

    @Override
    public Class getMainCollectibleClass() {
        return Game.class;
    }

    @Override
    protected List<Integer> getExistingCollectibleIDsForSearchResult(CoreSearchResult result, boolean forceMedia) throws SQLException {
        // Precondition: result must be a CoreSearchResultGames, otherwise the cast throws
        // ClassCastException.
        CoreSearchResultGames resultGame = (CoreSearchResultGames) result;

        Dao<Collectible,Integer> dao = getDaoForClass(getMainCollectibleClass());
        QueryBuilder<Collectible,Integer> qb = dao.queryBuilder();
        // Only the id column is fetched, so the returned Collectible objects are used for nothing
        // but their ID.
        qb.selectColumns("id");
        // With forceMedia both clzID and clzMediaID must match, so a game with the same clzID but
        // another clzMediaID is not returned; without it any game with that clzID counts.
        if (forceMedia) {
            qb.where()
                    .eq("clzID", resultGame.getId())
                    .and()
                    .eq("clzMediaID", resultGame.getMediaId());
        } else {
            qb.where().eq("clzID", resultGame.getId());
        }

        List<Collectible> list = qb.query();
        List<Integer> existingCollectibleIDs = new ArrayList<Integer>();
        // A null query result is treated as empty, giving an empty ID list rather than null.
        for (Collectible game : ListUtils.emptyIfNull(list)) {
            existingCollectibleIDs.add(game.getId());
        }
        return existingCollectibleIDs;
    }

    @Override
    public String getCollectibleTableName() {
        return "game";
    }

    /**
     * Seeds no fixed lookup rows, so this does nothing even though createTables and the version 1
     * upgrade step call it.
     */
    @Override
    protected void ensureConstantLookUpItems() throws SQLException {

    }

    @Override
    public void deleteObsoleteLookUpItems() throws SQLException {
        // Loaner has no entry in lookUpItemInfoList, unlike the other lookups, so its unused rows
        // are found here by checking the loan table.
        super.deleteObsoleteLookUpItems();

        // special treatment for loaner

        QueryBuilder qbLoaner = getDaoForClass(Loaner.class).queryBuilder();
        QueryBuilder qbThroughTable = getDaoForClass(Loan.class).queryBuilder();

        // Selects every Loaner whose id does not appear in the loaner column of any Loan row,
        // through a NOT IN subquery.
        final List<Loaner> deletableLoaners = qbLoaner.where().not().in("id", qbThroughTable.selectColumns("loaner")).query();

        List<Integer> deleteIDS = new ArrayList<Integer>();
        for (LookUpItem lookUpItem : deletableLoaners) {
            deleteIDS.add(lookUpItem.getId());
            // prepareForDelete runs on each loaner object before any row is removed.
            lookUpItem.prepareForDelete();
        }

        // Deletes in chunks of 25 IDs, each in its own batch task; for example 60 IDs give chunks
        // of 25, 25 and 10.
        final List<List<Integer>> partitionedIDs = ListUtils.partition(deleteIDS, 25);
        if (!partitionedIDs.isEmpty()) {
            // The try covers the whole loop, so a failing chunk stops the later chunks, earlier
            // chunks are not rolled back here, and the error is only printed.
            try {
                for (final List<Integer> partition : partitionedIDs) {
                    Callable<Object> callable = new Callable<Object>() {
                        @Override
                        public Object call() throws Exception {
                            getDaoForClass(Loaner.class).deleteIds(partition);
                            return null;
                        }
                    };

                    getDaoForClass(Loaner.class).callBatchTasks(callable);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void refreshCollectibleForList(Collectible collectible) {
        final Game game = (Game) collectible;
        try {
            Dao dao = getDaoForClass(getMainCollectibleClass());
            final QueryBuilder qb = dao.queryBuilder();
            // Column positions in this list are the cursor indexes read below (platform_id is 0,
            // frontCoverSmallPath is 7); reordering one side without the other mixes up the
            // fields.
            qb.selectColumns("platform_id", "title", "releaseyear", "collectionStatus", "index", "completed", "frontCoverLargePath", "frontCoverSmallPath");
            qb.where().eq("id", collectible.getId());
            loopCursorForFirst(dao, qb, new CursorLooper() {
                @Override
                public void iterate(int c, DatabaseHelper.WrappedCursor cursor) {
                    try {
                        // The platform is loaded by its stored ID in a separate query; if that
                        // fails, the error is printed and the remaining fields are still set.
                        game.setPlatform((Platform) getDaoForClass(Platform.class).queryForId(cursor.getInt(0)));
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    game.setTitle(cursor.getString(1));
                    game.setReleaseYear(cursor.getInt(2));
                    // collectionStatus is stored as the enum constant name; empty or null leaves
                    // the game's current status, and an unknown name makes valueOf throw
                    // IllegalArgumentException.
                    String collectionStatusString = cursor.getString(3);
                    if (!TextUtils.isEmpty(collectionStatusString)) {
                        game.setCollectionStatus(CollectionStatus.valueOf(collectionStatusString));
                    }
                    game.setIndex(cursor.getInt(4));
                    game.setCompleted(cursor.getBoolean(5));
                    game.setFrontCoverLargePath(cursor.getString(6));
                    game.setFrontCoverSmallPath(cursor.getString(7));
                }
            });
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void configureQueryBuilderForIntermediateResults(QueryBuilder<? extends Collectible, Integer> queryBuilder, TIntList resultIDs) {
        // Column order here is the index order read by getDBIntermediateResultsForCursor: id 0,
        // sortTitle 1, releaseyear 2, index 3, ishardware 4, title 5.
        queryBuilder.selectRaw(
                compileColumns("game", "id"),
                compileColumns("game", "sortTitle"),
                compileColumns("game", "releaseyear"),
                compileColumns("game", "index"),
                compileColumns("game", "ishardware"),
                compileColumns("game", "title")
        );

        // The IDs are written straight into the SQL text as an IN list rather than bound as
        // arguments.
        queryBuilder.where().raw(compileColumns("game", "id") + " in (" + TIntListUtils.commaSeparatedString(resultIDs) + ")");
    }

    @Override
    public List<DBIntermediateResult> getDBIntermediateResultsForCursor(Cursor cursor) {
        final List<DBIntermediateResult> results = new ArrayList<DBIntermediateResult>();
        // Walks every row from the first; an empty cursor reports isAfterLast at once and yields
        // an empty list, and the cursor is not closed here.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            int id = cursor.getInt(0);
            String sortTitle = cursor.getString(1);
            int releaseYear = cursor.getInt(2);
            int index = cursor.getInt(3);
            int isHardwareInt = cursor.getInt(4);
            // Only the value 1 marks hardware; 0 or any other value gives a non-hardware result.
            boolean isHardware = isHardwareInt == 1;
            String title = cursor.getString(5);
            DBIntermediateResultGame dbIntermediateResultGame = new DBIntermediateResultGame(id, sortTitle, index, releaseYear, isHardware, title);
            results.add(dbIntermediateResultGame);
            cursor.moveToNext();
        }
        return results;
    }

    /**
     * An inner, non-static class, so each instance belongs to a helper and reads that helper's
     * section titles through getSectionTitles.
     */
    public class DBIntermediateResultGame extends DBIntermediateResult {
        public int getYear() {
            return mYear;
        }

        public int getIndex() {
            return mIndex;
        }

        public String getSortTitle() {
            return mSortTitle;
        }

        private final String mSortTitle;
        private final int mIndex;
        private final int mYear;
        private final boolean mIsHardware;

        public DBIntermediateResultGame(int id, String sortTitle, int index, int year, boolean isHardware, String title) {
            super(id);
            // An empty or null sortTitle falls back to the title, and either one goes through
            // normalizeForSorting before COMPARATOR_TITLE compares it.
            if (!TextUtils.isEmpty(sortTitle)) {
                mSortTitle = CLZStringUtils.normalizeForSorting(sortTitle);
            } else {
                mSortTitle = CLZStringUtils.normalizeForSorting(title);
            }
            mIndex = index;
            mYear = year;
            mIsHardware = isHardware;
        }

        @Override
        public int sectionNumberForSortOption(SortOption sortOption) {
            // Identity check against the shared SORT_TITLE instance; under title sort hardware
            // goes to the last section, e.g. with N default titles the hardware list has N + 1
            // entries and hardware gets index N, while games get a section from their normalized
            // sort title.
            if (sortOption == SortOptionProviderGames.SORT_TITLE) {
                if (mIsHardware) {
                    return getSectionTitles().size() - 1;
                } else {
                    return sectionIndexOfStringInDefaultSectionList(getSortTitle());
                }
            } else {
                return super.sectionNumberForSortOption(sortOption);
            }
        }
    }

    @Override
    protected String getSummaryForDBResults(List<DBIntermediateResult> results) {
        int numGames = 0;
        int numHardware = 0;

        // Counts each result as hardware or game; every element must be a
        // DBIntermediateResultGame, otherwise the cast throws.
        for (DBIntermediateResult result : ListUtils.emptyIfNull(results)) {
            if (((DBIntermediateResultGame)result).mIsHardware) {
                numHardware++;
            } else {
                numGames++;
            }
        }

        String gameString = null;
        String hardwareString = null;
        if (numGames > 0) {
            // A zero count leaves its part null; games use "Game" for exactly one and "Games"
            // otherwise, while "Hardware" is the same for any count.
            gameString = CLZStringUtils.concatWithSeparator(numGames + "", numGames == 1 ? "Game" : "Games", " ");
        }
        if (numHardware > 0) {
            hardwareString = CLZStringUtils.concatWithSeparator(numHardware + "", "Hardware", " ");
        }
        // Both parts go to concatWithSeparator with " / " between them, such as the parts "2
        // Games" and "1 Hardware".
        return CLZStringUtils.concatWithSeparator(gameString, hardwareString, " / ");
    }

    @Override
    protected List<String> getSectionTitles() {
        // Replaces the default titles, so section indexes computed by DBIntermediateResultGame
        // refer to this list with Hardware last.
        return SECTION_TITLES_HARDWARE;
    }
}
