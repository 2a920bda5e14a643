/*
 * Holds the games version of the app's SQLite helper. A static block fills lists inherited from
 * the base helper: extra tables, look-up value tables, many-to-many link tables, and look-up info
 * tying each value table to a game column or a join table. createTables makes one table per
 * registered class, and upgradeTables walks a stored schema version up one block at a time. The
 * remaining methods query the game table through ORMLite query builders, often starting from the
 * base helper's filtered collectible query builder, and read rows with cursor loops into results,
 * statistics, id maps and sorted lists. Most query methods catch SQLException, print it and return
 * whatever was collected so far.
 */
package com.renvinia.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.renvinia.AlphaNumComparator;
import com.renvinia.CLZStringUtils;
import com.renvinia.CLZUtils;
import com.renvinia.android.ClzId;
import com.renvinia.android.ClzIdGame;
import com.renvinia.android.CoreRegion;
import com.renvinia.android.CoreSearchResult;
import com.renvinia.android.CoreSearchResultGames;
import com.renvinia.android.add.TtlType;
import com.renvinia.android.entity.AudienceRating;
import com.renvinia.android.entity.CloudLink;
import com.renvinia.android.entity.Collectible;
import com.renvinia.android.entity.Condition;
import com.renvinia.android.entity.Deleted;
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
import com.renvinia.android.entity.Multiplayer;
import com.renvinia.android.entity.Owner;
import com.renvinia.android.entity.Platform;
import com.renvinia.android.entity.PlotNote;
import com.renvinia.android.entity.PlotNoteBase;
import com.renvinia.android.entity.Publisher;
import com.renvinia.android.entity.Region;
import com.renvinia.android.entity.SearchFields;
import com.renvinia.android.entity.Series;
import com.renvinia.android.entity.StorageDevice;
import com.renvinia.android.entity.Store;
import com.renvinia.android.entity.SubCollection;
import com.renvinia.android.entity.SubCollectionBase;
import com.renvinia.android.entity.Tag;
import com.renvinia.android.entity.TtlSubType;
import com.renvinia.android.entity.manytomany.GameDeveloper;
import com.renvinia.android.entity.manytomany.GameDevice;
import com.renvinia.android.entity.manytomany.GameGenre;
import com.renvinia.android.entity.manytomany.GameMultiplayer;
import com.renvinia.android.entity.manytomany.GamePublisher;
import com.renvinia.android.entity.manytomany.GameTag;
import com.renvinia.android.enums.CollectionStatus;
import com.renvinia.android.enums.CollectionType;
import com.renvinia.android.enums.GameCompleteness;
import com.renvinia.android.enums.GameItemType;
import com.renvinia.android.iap.License;
import com.renvinia.android.search.PriceChartingInputData;
import com.renvinia.android.sorting.SortOption;
import com.renvinia.android.util.PriceStringUtils;
import com.renvinia.android.util.TIntListUtils;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import gnu.trove.list.TIntList;
import gnu.trove.list.array.TIntArrayList;

import java.io.File;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * Database helper class used to manage the SQLite database.
 */
public class DatabaseHelperGames extends DatabaseHelper {

	public static final String DATABASE_NAME = "database";
	/**
	 * Schema version handed to the base helper. upgradeTables has blocks for stored versions 1
	 * through 16, so a higher number needs a matching block there.
	 */
	public static final int DATABASE_VERSION = 17;
	
	/**
	 * Display name of the sub-collection made by insertDefaultSubCollection; the version 7
	 * migration puts every existing game into it.
	 */
	public static final String DEFAULT_COLLECTION_NAME = "My game collection";

	private static final String RELEASE_YEAR_DISPLAYNAME_ALIAS = "releaseyearstring";

	/**
	 * Tag for the Log.d calls in createTables and upgradeTables; it is built from the base class's
	 * name, so entries appear under that tag.
	 */
	private static final String LOG = DatabaseHelper.class.getName();
	
	static {
		// Runs once when the class is loaded, so the shared lists are filled before any instance
		// of this helper exists.
		additionalClasses.add(PlotNote.class);
		additionalClasses.add(SearchFields.class);
		additionalClasses.add(Link.class);
		additionalClasses.add(DeletedBase.class);
		additionalClasses.add(SubCollection.class);
        additionalClasses.add(CloudLink.class);
		
		// Value tables that games point to, either through an id column on game or through one of
		// the join classes below.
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
		lookUpItemClasses.add(TtlSubType.class);
		
		// Join classes linking games to several values of one kind, each with a sortorder column
		// (added in the version 2 migration for the older ones); Loan is registered with them.
		manytoManyClasses.add(GameDevice.class);
		manytoManyClasses.add(GameMultiplayer.class);
		manytoManyClasses.add(GameGenre.class);
		manytoManyClasses.add(GameTag.class);
		manytoManyClasses.add(GamePublisher.class);
		manytoManyClasses.add(GameDeveloper.class);
		manytoManyClasses.add(Loan.class);
		
		// The three-argument form pairs a value class with an id column on game (single value per
		// game); the four-argument form pairs it with a join class and that join table's name, as
		// Developer with GameDeveloper in "gamedeveloper".
		lookUpItemInfoList.add(new LookUpItemInfo(AudienceRating.class, null, "audienceRating_id"));
		lookUpItemInfoList.add(new LookUpItemInfo(Condition.class, null, "condition_id"));
		lookUpItemInfoList.add(new LookUpItemInfo(Developer.class, GameDeveloper.class, null, "gamedeveloper"));
		lookUpItemInfoList.add(new LookUpItemInfo(Device.class, GameDevice.class, null, "gamedevice"));
		lookUpItemInfoList.add(new LookUpItemInfo(Edition.class, null, "edition_id"));
		lookUpItemInfoList.add(new LookUpItemInfo(Format.class, null, "format_id"));
		lookUpItemInfoList.add(new LookUpItemInfo(Genre.class, GameGenre.class, null, "gamegenre"));
		lookUpItemInfoList.add(new LookUpItemInfo(HardwareType.class, null, "hardwareType_id"));
		lookUpItemInfoList.add(new LookUpItemInfo(Location.class, null, "location_id"));
		lookUpItemInfoList.add(new LookUpItemInfo(Multiplayer.class, GameMultiplayer.class, null, "gamemultiplayer"));
		lookUpItemInfoList.add(new LookUpItemInfo(Owner.class, null, "owner_id"));
		lookUpItemInfoList.add(new LookUpItemInfo(Platform.class, null, "platform_id"));
		lookUpItemInfoList.add(new LookUpItemInfo(Publisher.class, GamePublisher.class, null, "gamepublisher"));
		lookUpItemInfoList.add(new LookUpItemInfo(Region.class, null, "region_id"));
		lookUpItemInfoList.add(new LookUpItemInfo(Series.class, null, "series_id"));
		lookUpItemInfoList.add(new LookUpItemInfo(StorageDevice.class, null, "storageDevice_id"));
		lookUpItemInfoList.add(new LookUpItemInfo(Store.class, null, "store_id"));
		lookUpItemInfoList.add(new LookUpItemInfo(Tag.class, GameTag.class, null, "gametag"));
		lookUpItemInfoList.add(new LookUpItemInfo(TtlSubType.class, null, "ttlSubType_id"));
			
		// createTables walks this combined list in order, so the game table is created last, after
		// every table it refers to.
		allDatabaseClasses.addAll(additionalClasses);
		allDatabaseClasses.addAll(lookUpItemClasses);
		allDatabaseClasses.addAll(manytoManyClasses);
		
		allDatabaseClasses.add(Game.class);
	}
	
	/**
	 * Creates a new database helper.
	 * @param context
	 */
	public DatabaseHelperGames(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Returns the same constant that was passed to the base constructor, as getDatabaseVersion
	 * does for the version.
	 */
	@Override
	public String getDatabaseName() {
		return DATABASE_NAME;
	}

	@Override
    public int getDatabaseVersion() {
        return DATABASE_VERSION;
    }
	
	/**
	 * Does nothing for games; no values are prefilled.
	 */
	@Override
	protected void prefillDatabaseValues() {
		

	}

	/**
	 * Empty, so the calls to it from createTables and the version 1 migration step have no effect
	 * in this class.
	 */
	@Override
	protected void ensureConstantLookUpItems() {
		
	}
	
	/**
	 * Creates one table per class in allDatabaseClasses through ORMLite, then ensures constant
	 * look-up items and logs the time taken in milliseconds.
	 */
	@Override
	protected void createTables(SQLiteDatabase database, ConnectionSource connectionSource) throws SQLException {

		long time = System.currentTimeMillis();
		Log.d(LOG, "Init database");

		for (Class<?> clazz : allDatabaseClasses) {
			TableUtils.createTable(connectionSource, clazz);
		}

		ensureConstantLookUpItems();

		Log.d(LOG, "Database created in " + (System.currentTimeMillis() - time) + "ms");
	}
	
	/**
	 * Each block checks the current oldVersion and, except the last one, ends by setting it to the
	 * next version, so the blocks chain: a database stored at version 12 runs the 12, 13, 14, 15
	 * and 16 blocks in that order within one call.
	 */
	@Override
	protected void upgradeTables(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) throws SQLException {

		
		if (oldVersion == 1) {
			// Hands the version 1 layout to the base helper's transition, then ensures constant
			// items before continuing as version 2.
			performCloudV2BaseDatabaseTransition(database, connectionSource);
			ensureConstantLookUpItems();
			oldVersion = 2;
		}
		
		if (oldVersion == 2) {
			// Gives each older join table an indexed sortorder column so the values linked to one
			// game can be kept in order.
			addColumnAndCreateIndex(database, "gamedevice", "sortorder", "INTEGER");
			addColumnAndCreateIndex(database, "gamegenre", "sortorder", "INTEGER");
			addColumnAndCreateIndex(database, "gamemultiplayer", "sortorder", "INTEGER");
			addColumnAndCreateIndex(database, "gametag", "sortorder", "INTEGER");
			oldVersion = 3;
		}
		
		if (oldVersion == 3) {

			Log.d(LOG, "Database migration. v3 -> v4");
			
			// Turns the look-up tables myrating, completed, releaseyear and itemtype into plain
			// columns on game; in each step the new column is filled from the old id before the
			// old table is dropped, since the fill reads from that table.
			database.execSQL("DROP TABLE IF EXISTS uservalues");
			
			addColumnAndCreateIndex(database, "game", "myrating", "INTEGER");
			database.execSQL("UPDATE game SET myrating = (SELECT displayname FROM myrating where game.myRating_id = myrating.id) WHERE game.id = id");
			database.execSQL("DROP TABLE IF EXISTS myrating");
			
			// completed
			addColumnAndCreateIndex(database, "game", "completed", "SMALLINT");
			// completed_id 1 becomes 1 and 2 becomes 0; any other id leaves the new column null.
			database.execSQL("UPDATE game SET completed = 1 WHERE game.completed_id = 1");
			database.execSQL("UPDATE game SET completed = 0 WHERE game.completed_id = 2");
			database.execSQL("DROP TABLE IF EXISTS completed");
			
			// releaseyear
			addColumnAndCreateIndex(database, "game", "releaseyear", "INTEGER");
			database.execSQL("UPDATE game SET releaseyear = (SELECT displayname FROM releaseyear where game.releaseYear_id = releaseyear.id) WHERE game.id = id");
			database.execSQL("DROP TABLE IF EXISTS releaseyear");
			
			// ishardware
			addColumnAndCreateIndex(database, "game", "ishardware", "SMALLINT");
			// itemType_id 2 marks hardware (1) and 1 marks a game (0); other ids leave ishardware
			// null.
			database.execSQL("UPDATE game SET ishardware = 1 WHERE game.itemType_id = 2");
			database.execSQL("UPDATE game SET ishardware = 0 WHERE game.itemType_id = 1");
			database.execSQL("DROP TABLE IF EXISTS itemtype");
			
			oldVersion = 4;
		}
		
		// Creates the developer and publisher join tables, adds loaner, loan and game columns,
		// then copies each game's single publisher_id and developer_id into the new join tables.
		if (oldVersion == 4) {
			
			// new many-to-many tables for developers and publishers
			TableUtils.createTable(connectionSource, GameDeveloper.class);
			TableUtils.createTable(connectionSource, GamePublisher.class);
			
			// fields added to Loaners
			addColumnToTable(database, "loaner", "address", "VARCHAR");
			addColumnToTable(database, "loaner", "email", "VARCHAR");
			
			// changes to loan
			addColumnAndCreateIndex(database, "loan", "rank", "INTEGER");
			addColumnAndCreateIndex(database, "loan", "hash", "VARCHAR");
			addColumnToTable(database, "loan", "notes", "VARCHAR");
			
			addColumnToTable(database, "game", "completeness", "VARCHAR");
			addColumnToTable(database, "game", "hasbox", "SMALLINT");
			addColumnToTable(database, "game", "hasmanual", "SMALLINT");
			addColumnToTable(database, "game", "valueloose", "INTEGER");
			addColumnToTable(database, "game", "valuecib", "INTEGER");
			addColumnToTable(database, "game", "valuenew", "INTEGER");
			
			try {
				Dao<Game, Integer> gameDao = getDaoForClass(Game.class);
				QueryBuilder<Game, Integer> queryBuilder = gameDao.queryBuilder();
				// Only the game id and the two old link columns are read; the cursor's column
				// indices 0, 1 and 2 follow this order.
				queryBuilder.selectRaw("id", "publisher_id", "developer_id");
				
				// Pairs a game id with the id of the publisher or developer it linked to.
				class IntTuple {
					int game = 0;
					int other = 0;
					public IntTuple(int game, int other) {
						this.game = game;
						this.other = other;
					}
				}
				List<IntTuple> publisherTuples = new ArrayList<>();
				List<IntTuple> developerTuples = new ArrayList<>();
				// Links are only gathered into the lists while the cursor is open; the inserts run
				// after the loop has finished.
				loopCursorForQuery(gameDao, queryBuilder, (index, cursor) -> {
					int gameId = cursor.getInt(0);
					int publisherId = cursor.getInt(1);
					int developerId = cursor.getInt(2);

					// A zero id means the game had no publisher or developer and gets no join row.
					if (publisherId > 0) {
						publisherTuples.add(new IntTuple(gameId, publisherId));
					}
					if (developerId > 0) {
						developerTuples.add(new IntTuple(gameId, developerId));
					}
				});
				
				for (IntTuple it : publisherTuples) {
					// Each copied link gets sortorder 0, since a game had at most one publisher
					// and one developer before this step.
					database.execSQL("INSERT INTO gamepublisher (sortorder, collectible_id, lookupitem_id) VALUES (0, " + it.game + ", " + it.other + ")");
				}
				for (IntTuple it : developerTuples) {
					database.execSQL("INSERT INTO gamedeveloper (sortorder, collectible_id, lookupitem_id) VALUES (0, " + it.game + ", " + it.other + ")");
				}
				
			} catch (SQLException e1) {
				// A failure here is printed and skipped, so the version still moves on to 5
				// without the copied links.
				e1.printStackTrace();
			}
			
			// Every existing game is marked CIB with box and manual present, whatever it held
			// before.
			database.execSQL("UPDATE game SET completeness = 'CIB'");
			database.execSQL("UPDATE game SET hasbox = '1'");
			database.execSQL("UPDATE game SET hasmanual = '1'");
			
			
			oldVersion = 5;
		}
		
		if (oldVersion == 5) {

			addColumnToTable(database, "game", "quickSearchTitle", "VARCHAR");
			
			oldVersion = 6;
		}
		
		if (oldVersion == 6) {
			// Splits added and last-modified dates into year, month and day columns and stamps
			// every existing game with the day the migration runs.
			addColumnToTable(database, "game", "addedDateYear", "INTEGER");
			addColumnToTable(database, "game", "addedDateMonth", "INTEGER");
			addColumnToTable(database, "game", "addedDateDay", "INTEGER");
			database.execSQL("UPDATE game SET addedDateYear = '" + CLZUtils.todayYear() + "'");
			database.execSQL("UPDATE game SET addedDateMonth = '" + CLZUtils.todayMonth() + "'");
			database.execSQL("UPDATE game SET addedDateDay = '" + CLZUtils.todayDayOfMonth() + "'");
			
			addColumnToTable(database, "game", "lastModifiedDateYear", "INTEGER");
			addColumnToTable(database, "game", "lastModifiedDateMonth", "INTEGER");
			addColumnToTable(database, "game", "lastModifiedDateDay", "INTEGER");
			database.execSQL("UPDATE game SET lastModifiedDateYear = '" + CLZUtils.todayYear() + "'");
			database.execSQL("UPDATE game SET lastModifiedDateMonth = '" + CLZUtils.todayMonth() + "'");
			database.execSQL("UPDATE game SET lastModifiedDateDay = '" + CLZUtils.todayDayOfMonth() + "'");
			
			oldVersion = 7;
		}
		
		if (oldVersion == 7) {
			// Creates the sub-collection table and an indexed subcollection_id on game, then makes
			// a default sub-collection, moves every game into it and stores its hash as the
			// current collection.
			TableUtils.createTable(connectionSource, SubCollection.class);
			addColumnAndCreateIndex(database, "game", "subcollection_id", "INTEGER");
			
			SubCollectionBase defaultSubCollection = insertDefaultSubCollection();
			database.execSQL("UPDATE game SET subcollection_id = '" + defaultSubCollection.getId() + "'");
			mPrefs.setCurrentCollectionHash(defaultSubCollection.getHash());
			
			addColumnToTable(database, "game", "hasCustomCover", "SMALLINT");
			addColumnToTable(database, "game", "dateAdded", "BIGINT");
			addColumnToTable(database, "game", "dateModified", "BIGINT");
			
			// Holds one game's year, month and day parts read from the version 6 columns, to be
			// turned into dateAdded and dateModified timestamps.
			class ConvertDates {
				int id = 0;
				
				int addedYear = 0;
				int addedMonth = 0;
				int addedDay = 0;
				
				int modifiedYear = 0;
				int modifiedMonth = 0;
				int modifiedDay = 0;
			}
			
			List<ConvertDates> convertDates = new ArrayList<>();
			// Unlike most steps, fetching the DAO here is outside any try, so its SQLException
			// leaves upgradeTables.
			Dao<Game, Integer> gameDao = getDaoForClass(Game.class);
			QueryBuilder<Game, Integer> queryBuilder = gameDao.queryBuilder();
			queryBuilder.selectRaw("id", "addedDateYear", "addedDateMonth", "addedDateDay", "lastModifiedDateYear", "lastModifiedDateMonth", "lastModifiedDateDay");
			loopCursorForQuery(gameDao, queryBuilder, (index, cursor) -> {
				ConvertDates cd = new ConvertDates();
				cd.id = cursor.getInt(0);
				cd.addedYear = cursor.getInt(1);
				cd.addedMonth = cursor.getInt(2);
				cd.addedDay = cursor.getInt(3);
				cd.modifiedYear = cursor.getInt(4);
				cd.modifiedMonth = cursor.getInt(5);
				cd.modifiedDay = cursor.getInt(6);
				convertDates.add(cd);
			});

			try {
				// All per-game updates run inside one ORMLite batch; each game gets two UPDATE
				// statements, and any exception is printed while the migration goes on to version
				// 8.
				gameDao.callBatchTasks(new Callable<Object>() {
					@Override
					public Object call() {
						for (ConvertDates cd : convertDates) {
							// The timestamp comes from CLZUtils.getUnixTimeStampFor fed with the
							// three stored parts; games never updated in version 6 read as zero
							// parts here.
							long addedTimeStamp = CLZUtils.getUnixTimeStampFor(cd.addedYear, cd.addedMonth, cd.addedDay);
							database.execSQL("UPDATE game SET dateAdded = " + addedTimeStamp + " WHERE id = " + cd.id);
							
							long modifiedTimeStamp = CLZUtils.getUnixTimeStampFor(cd.modifiedYear, cd.modifiedMonth, cd.modifiedDay);
							database.execSQL("UPDATE game SET dateModified = " + modifiedTimeStamp  + " WHERE id = " + cd.id);
						}
				    return null;
				  }
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			oldVersion = 8;
		}
		
		if (oldVersion == 8) {
			// fix cruft in gamedeveloper and gamepublisher
			
			database.execSQL("DELETE from gamedeveloper WHERE gamedeveloper.collectible_id NOT IN (SELECT game.id FROM game)");
			database.execSQL("DELETE from gamepublisher WHERE gamepublisher.collectible_id NOT IN (SELECT game.id FROM game)");
			
			oldVersion = 9;
		}
		
		if (oldVersion == 9) {
			// Adds search and filter columns to each value table; TtlSubType is not in this list
			// because its table is only created in the version 16 step.
			addSearchAndFilterColumnsToLookUpItemTable(database, "audiencerating", AudienceRating.class);
			addSearchAndFilterColumnsToLookUpItemTable(database, "condition", Condition.class);
			addSearchAndFilterColumnsToLookUpItemTable(database, "developer", Developer.class);
			addSearchAndFilterColumnsToLookUpItemTable(database, "device", Device.class);
			addSearchAndFilterColumnsToLookUpItemTable(database, "edition", Edition.class);
			addSearchAndFilterColumnsToLookUpItemTable(database, "format", Format.class);
			addSearchAndFilterColumnsToLookUpItemTable(database, "genre", Genre.class);
			addSearchAndFilterColumnsToLookUpItemTable(database, "hardwaretype", HardwareType.class);
			addSearchAndFilterColumnsToLookUpItemTable(database, "loaner", Loaner.class);
			addSearchAndFilterColumnsToLookUpItemTable(database, "location", Location.class);
			addSearchAndFilterColumnsToLookUpItemTable(database, "multiplayer", Multiplayer.class);
			addSearchAndFilterColumnsToLookUpItemTable(database, "owner", Owner.class);
			addSearchAndFilterColumnsToLookUpItemTable(database, "platform", Platform.class);
			addSearchAndFilterColumnsToLookUpItemTable(database, "publisher", Publisher.class);
			addSearchAndFilterColumnsToLookUpItemTable(database, "region", Region.class);
			addSearchAndFilterColumnsToLookUpItemTable(database, "series", Series.class);
			addSearchAndFilterColumnsToLookUpItemTable(database, "storagedevice", StorageDevice.class);
			addSearchAndFilterColumnsToLookUpItemTable(database, "store", Store.class);
			addSearchAndFilterColumnsToLookUpItemTable(database, "tag", Tag.class);
			
			oldVersion = 10;
		}
		
		if (oldVersion == 10) {
			// Adds cents-based price columns, a value lock flag, two price ids and coreRegion,
			// then fills them from the old string columns.
			addColumnToTable(database, "game", "isValueLocked", "SMALLINT");
			addColumnToTable(database, "game", "priceChartingIdCore", "INTEGER");
			addColumnToTable(database, "game", "priceChartingIdPersonal", "INTEGER");
			addColumnToTable(database, "game", "currentValueCents", "INTEGER");
			addColumnToTable(database, "game", "purchasePriceCents", "INTEGER");
			addColumnToTable(database, "game", "coreRegion", "VARCHAR");

			// Holds one game's id with its old currentValue, purchasePrice and clzMediaID strings,
			// read before any update runs.
			class DatabaseV11MigrationHelper {
				int gameId;
				String currentValue;
				String purchasePrice;
				String mediaId;
				DatabaseV11MigrationHelper(int gameId, String currentValue, String purchasePrice, String mediaId) {
					this.gameId = gameId;
					this.currentValue = currentValue;
					this.purchasePrice = purchasePrice;
					this.mediaId = mediaId;
				}
			}

			List<DatabaseV11MigrationHelper> values = new ArrayList<>();
			try {
				Dao<Game, Integer> dao = getDaoForClass(Game.class);
				QueryBuilder<Game, Integer> queryBuilder = dao.queryBuilder();

				queryBuilder.selectRaw(
						compileColumns("game", "id"),
						compileColumns("game", "currentValue"),
						compileColumns("game", "purchasePrice"),
						compileColumns("game", "clzMediaID")
				);

				loopCursorForQuery(dao, queryBuilder, (index, cursor) -> {
					values.add(new DatabaseV11MigrationHelper(
							cursor.getInt(0),
							cursor.getString(1),
							cursor.getString(2),
							cursor.getString(3)
					));
				});
			} catch (SQLException e) {
				e.printStackTrace();
			}

			for (DatabaseV11MigrationHelper helper : values) {

				// Null or empty strings become 0 cents; anything else is converted by
				// PriceStringUtils.getCentsForCurrencyString.
				int currentValueCents = TextUtils.isEmpty(helper.currentValue) ? 0 : PriceStringUtils.getCentsForCurrencyString(helper.currentValue);
				int purchasePriceCents = TextUtils.isEmpty(helper.purchasePrice) ? 0 : PriceStringUtils.getCentsForCurrencyString(helper.purchasePrice);

				// media ids "-99"/"us" and "-100"/"eu" stand for a region, not for a real media id
				String mediaId = helper.mediaId;
				// Region defaults to US. Traced: "EU" lowercases to "eu", so the media id becomes
				// null and the region EU; "-99" gives null and US; any other id is kept with US.
				CoreRegion coreRegion = CoreRegion.US;

				if (!TextUtils.isEmpty(helper.mediaId)) {
					if ("-99".equals(helper.mediaId) || "us".equals(helper.mediaId.toLowerCase())) {
						mediaId = null;
					} else if ("-100".equals(helper.mediaId) || "eu".equals(helper.mediaId.toLowerCase())) {
						mediaId = null;
						coreRegion = CoreRegion.EU;
					}
				}


				ContentValues cv = new ContentValues();
				cv.put("currentValueCents", currentValueCents);
				cv.put("purchasePriceCents", purchasePriceCents);
				// A game with any positive current value gets locked; zero or missing values leave
				// it unlocked.
				cv.put("isValueLocked", currentValueCents > 0 ? true : false);
				cv.put("clzMediaID", mediaId);
				cv.put("coreRegion", coreRegion.name());
				// One update per game, matched by id, writing the five values computed above.
				database.update("game", cv, "id = " + helper.gameId, null);
			}

			oldVersion = 11;
		}
		
		if (oldVersion == 11) {
			// forcing Front cover small (thumbnail) repull

			ContentValues cv = new ContentValues();
			cv.put("frontCoverSmallPath", "");
			database.update("game", cv, null, null);

			mFilePathHelper.cleanUpThumbnailImages();

			// Adds width and height columns and fills them from each game's large cover file.
			addColumnToTable(database, "game", "frontCoverWidth", "INTEGER");
			addColumnToTable(database, "game", "frontCoverHeight", "INTEGER");

			List<CoverMigration> values = new ArrayList<>();
			try {
				Dao<Game, Integer> dao = getDaoForClass(Game.class);
				QueryBuilder<Game, Integer> queryBuilder = dao.queryBuilder();

				queryBuilder.selectRaw(
						compileColumns("game", "id"),
						compileColumns("game", "frontCoverLargePath")
				);

				// Only games with a non-empty large cover path are collected for measuring.
				loopCursorForQuery(dao, queryBuilder, new CursorLooper() {
					@Override
					public void iterate(int index, WrappedCursor cursor) {
						int gameId = cursor.getInt(0);
						String coverPath = cursor.getString(1);
						if (!TextUtils.isEmpty(coverPath)) {
							values.add(new CoverMigration(gameId, coverPath));
						}
					}
				});
			} catch (SQLException e) {
				e.printStackTrace();
			}

			for (CoverMigration cm : values) {
				File coverFile = new File(cm.coverPath);
				// Games whose cover file is gone are skipped and keep null width and height.
				if (coverFile.exists()) {
					BitmapFactory.Options options = new BitmapFactory.Options();
					// inJustDecodeBounds makes decodeFile read only the image header and fill
					// outWidth and outHeight without building a bitmap; a file that cannot be
					// decoded gives -1 for both.
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(cm.coverPath, options);
					int w = options.outWidth;
					int h = options.outHeight;

					ContentValues sizeValues = new ContentValues();
					sizeValues.put("frontCoverWidth", w);
					sizeValues.put("frontCoverHeight", h);
					database.update("game", sizeValues, "id = " + cm.collectibleId, null);
				}
			}

			oldVersion = 12;
		}
		
		if (oldVersion == 12) {
			// Creates the table for CloudLink rows.
			TableUtils.createTable(connectionSource, CloudLink.class);
			oldVersion = 13;
		}

		if (oldVersion == 13) {
			// Adds the back cover path and its custom flag.
			addColumnToTable(database, "game", "backCoverPath", "VARCHAR");
			addColumnToTable(database, "game", "hasCustomBackCover", "SMALLINT");
			oldVersion = 14;
		}

		if (oldVersion == 14) {
			// Adds graded, box and manual value columns next to the loose, CIB and new ones.
			addColumnToTable(database, "game", "valueGraded", "INTEGER");
			addColumnToTable(database, "game", "valueBox", "INTEGER");
			addColumnToTable(database, "game", "valueManual", "INTEGER");
			oldVersion = 15;
		}

		if (oldVersion == 15) {
			// Start time for the log line at the end of this step.
			long time = (new Date()).getTime();

			// Fills coreFrontCoverTimeStamp from each cover file's modification time, only for
			// games whose cover is not custom.
			addColumnToTable(database, "game", "coreFrontCoverTimeStamp", "INTEGER");

			List<CoverMigration> values = new ArrayList<>();
			try {
				Dao<Game, Integer> dao = getDaoForClass(Game.class);
				QueryBuilder<Game, Integer> queryBuilder = dao.queryBuilder();

				queryBuilder.selectRaw(
						compileColumns("game", "id"),
						compileColumns("game", "frontCoverLargePath"),
						compileColumns("game", "hasCustomCover")
				);

				loopCursorForQuery(dao, queryBuilder, (index, cursor) -> {
					int gameId = cursor.getInt(0);
					String coverPath = cursor.getString(1);
					// Games with a custom cover, or with no cover path, are left out, so their
					// timestamp stays null.
					boolean hasCustomCover = cursor.getBoolean(2);
					if (!hasCustomCover && !TextUtils.isEmpty(coverPath)) {
						values.add(new CoverMigration(gameId, coverPath));
					}
				});
			} catch (SQLException e) {
				e.printStackTrace();
			}

			for (CoverMigration cm : values) {
				File coverFile = new File(cm.coverPath);
				if (coverFile.exists()) {
					// File.lastModified gives milliseconds and the column holds seconds: 1234567
					// ms becomes 1234.
					long timeStamp = (coverFile.lastModified() / 1000);
					ContentValues cv = new ContentValues();
					cv.put("coreFrontCoverTimeStamp", timeStamp);
					database.update("game", cv, "id = " + cm.collectibleId, null);
				}
			}

			Log.d(LOG, "Cover migration: " + values.size() + " covers in " + (System.currentTimeMillis() - time) + "ms");

			oldVersion = 16;
		}

		if (oldVersion == 16) {
			// Adds NFC id and toys-to-life type columns, creates the TtlSubType table and replaces
			// ishardware with gameItemType.
			addColumnToTable(database, "game", "nfcid", "VARCHAR");
			addColumnToTable(database, "game", "ttlType_id", "INTEGER");
			TableUtils.createTable(connectionSource, TtlSubType.class);
			addColumnToTable(database, "game", "ttlSubType_id", "INTEGER");
			addColumnToTable(database, "game", "gameItemType", "VARCHAR");

			// ishardware 0 maps to GAME and 1 to HARDWARE; rows with a null ishardware keep a null
			// gameItemType.
			database.execSQL("UPDATE game SET gameItemType = '" + GameItemType.GAME.name() + "' WHERE game.ishardware = 0");
			database.execSQL("UPDATE game SET gameItemType = '" + GameItemType.HARDWARE.name() + "' WHERE game.ishardware = 1");

			// Adds collectionType to sub-collections, then sets it for each one from the item
			// types of its games.
			addColumnToTable(database, "subcollection", "collectionType", "VARCHAR");

			List<SubCollection> subCollections = getSubCollections();
			for (SubCollection subCollection : subCollections) {

				// Relies on gameItemType having just been filled above; run before that, every
				// game would fall in no list and each sub-collection would read as empty.
				CollectionInfo collectionInfo = getCollectionInfoForSubCollection(subCollection);
				// Empty or holding any game gives GAME; otherwise any hardware gives HARDWARE.
				// Three hardware items and one game give GAME; two hardware items alone give
				// HARDWARE; toys only leaves collectionType unchanged, though the row is still
				// updated.
				if (collectionInfo.isEmpty() || collectionInfo.containsGames()) {
					subCollection.collectionType = CollectionType.GAME;
				} else if (collectionInfo.containsHardware()) {
					subCollection.collectionType = CollectionType.HARDWARE;
					if (!collectionInfo.hardwareIds.isEmpty()) {
						// Sets the dirty flag on the first hardware id in a hardware-only
						// sub-collection.
						database.execSQL("UPDATE game SET dirty = '1' WHERE game.id = '" + collectionInfo.hardwareIds.get(0) + "'");
					}
				}

				// This DAO call sits outside any try, so a failure here leaves upgradeTables with
				// the SQLException.
				getDaoForClass(SubCollection.class).update(subCollection);
			}
		}
	}

	@Override
	public List<SubCollection> getSubCollections() {
		List<SubCollection> subCollections = new ArrayList<>();

		try {
			QueryBuilder<SubCollection, Integer> queryBuilder = getDaoForClass(SubCollection.class).queryBuilder();
			queryBuilder.orderBy("sortrank", true);
			subCollections = queryBuilder.query();
		} catch (SQLException e1) {
			e1.printStackTrace();
		}

		return subCollections;
	}

	@Override
	public Class<Game> getCollectibleClass() {
		return Game.class;
	}

	@Override
	public Class getMainCollectibleClass() {
		return Game.class;
	}

	@Override
	protected Class<? extends SubCollectionBase> getSubCollectionClass() {
		return SubCollection.class;
	}

	@Override
	protected Database.ExistIds getExistingCollectibleIds(CoreSearchResult searchResult, boolean matchMediaId, String subCollectionHash) {
		CoreSearchResultGames games = (CoreSearchResultGames)searchResult;

		final Database.ExistIds existIds = new Database.ExistIds();
		
		try {
			CollectibleQueryBuilder cqb = getFilteredCollectibleQueryBuilder(new DatabaseFilter(CollectionStatus.allStatuses(), null, subCollectionHash, null));
			// wc counts the clauses on cqb.where: the filter's own numClauses plus one per eq
			// added below, and finishWhere is handed that total.
			int wc = cqb.numClauses;
			QueryBuilder queryBuilder = cqb.queryBuilder;

			// With media matching, clzID and clzMediaID are both required, plus coreRegion when
			// the result carries one: the count rises by 3, or by 2 without a region.
			if (matchMediaId == true) {
				cqb.where.eq("clzID", games.getId());
				cqb.where.eq("clzMediaID", games.getMediaId());
				wc += 2;

				if (!TextUtils.isEmpty(games.getCoreRegion())) {
					CoreRegion coreRegion = CoreRegion.Companion.getRegionForId(games.getCoreRegion());
					cqb.where.eq("coreRegion", coreRegion);
					wc += 1;
				}
			} else {
				cqb.where.eq("clzID", games.getId());
				wc += 1;
			}
			cqb.finishWhere(wc);

			// Reads only id and collectionStatus; each row is added with its status parsed by
			// CollectionStatus.getEnum.
			queryBuilder.selectRaw(compileColumns("game", "id"), compileColumns("game", "collectionStatus"));

			Dao<? extends Collectible, Integer> dao = getDaoForClass(getMainCollectibleClass());
			loopCursorForQuery(dao, queryBuilder, (index, cursor) -> {
				int id = cursor.getInt(0);
				String collectionStatus = cursor.getString(1);
				existIds.addId(id, CollectionStatus.getEnum(collectionStatus));
			});
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return existIds;
	}

	@Override
	protected Database.ExistIds getExistingCollectibleIds(ClzId clzId, boolean checkMediaIdAsWell, String subCollectionHash) {
		ClzIdGame clzIdGame = (ClzIdGame)clzId;

		final Database.ExistIds existIds = new Database.ExistIds();

		try {
			CollectibleQueryBuilder cqb = getFilteredCollectibleQueryBuilder(new DatabaseFilter(CollectionStatus.allStatuses(), null, subCollectionHash, null));
			int wc = cqb.numClauses;
			QueryBuilder queryBuilder = cqb.queryBuilder;

			if (checkMediaIdAsWell) {
				cqb.where.eq("clzID", clzIdGame.getClzId());
				cqb.where.eq("clzMediaID", clzIdGame.getMediaId());
				wc += 2;

				CoreRegion coreRegion = clzIdGame.getRegion();
				cqb.where.eq("coreRegion", coreRegion);
				wc += 1;
			} else {
				cqb.where.eq("clzID", clzIdGame.getClzId());
				wc += 1;
			}

			cqb.finishWhere(wc);

			queryBuilder.selectRaw(compileColumns("game", "id"), compileColumns("game", "collectionStatus"));

			Dao<? extends Collectible, Integer> dao = getDaoForClass(getMainCollectibleClass());
			loopCursorForQuery(dao, queryBuilder, (i, cursor) -> {
				int id = cursor.getInt(0);
				String collectionStatus = cursor.getString(1);
				existIds.addId(id, CollectionStatus.getEnum(collectionStatus));
			});

		} catch (SQLException e) {
			e.printStackTrace();
		}

		return existIds;
	}

	@Override
	public String getCollectibleTableName() {
		return "game";
	}

	@Override
	@SuppressWarnings("rawtypes")
	protected QueryBuilder<? extends PlotNoteBase, Integer> getPlotNoteSearchQueryBuilder(String query) {
		QueryBuilder queryBuilder = null;

		try {
			QueryBuilder<PlotNote, Integer> qb = getDaoForClass(PlotNote.class).queryBuilder();
			queryBuilder = qb;

			Where<PlotNote, Integer> where = qb.where();
			where.like("plot", "%" + query + "%");
			where.like("note", "%" + query + "%");
			where.or(2);

		} catch (SQLException e) {
			e.printStackTrace();
		}

		return queryBuilder;
	}

	@Override
	public void configureQueryBuilderForPartialResults(QueryBuilder<? extends Collectible, Integer> queryBuilder,
														SortOption sortOption, TIntList ids) {

		try {
			// Joins platform, series and ttlsubtype so their display names can be selected as
			// standard columns.
			queryBuilder.leftJoin(getDaoForClass(Platform.class).queryBuilder());
			queryBuilder.leftJoin(getDaoForClass(Series.class).queryBuilder());
			queryBuilder.leftJoin(getDaoForClass(TtlSubType.class).queryBuilder());
		} catch (SQLException e) {
			e.printStackTrace();
		}

		// The sort option adds its own joins, and its extra columns follow the standard ones in
		// the select list.
		sortOption.performJoinsForQueryBuilder(this, queryBuilder);

		ArrayList<String> columns = new ArrayList<>();
		columns.addAll(getStandardPartialResultsColumns());
		columns.addAll(sortOption.getPartialResultsColumns());

		// selectRaw takes an array, so the combined column list is copied into one.
		String[] cc = new String[columns.size()];
		cc = columns.toArray(cc);
		queryBuilder.selectRaw(cc);

		// Restricts rows to the given ids and, when the sort option has a raw where statement,
		// ANDs it on.
		if (!TextUtils.isEmpty(sortOption.getAdditionalWhereStatementRaw())) {
			queryBuilder.where().raw(compileColumns("game", "id") + " in (" + TIntListUtils.commaSeparatedString(ids)
					+ ") AND " + sortOption.getAdditionalWhereStatementRaw());
		} else {
			queryBuilder.where().raw(compileColumns("game", "id") + " in (" + TIntListUtils.commaSeparatedString(ids) + ")");
		}
	}

	/**
	 * Column order here is the index contract read by getPartialResultsForCursor: indices 0 to 23
	 * as marked, so a change must be made in both places.
	 */
	private List<String> getStandardPartialResultsColumns() {
		List<String> columns = new ArrayList<>();

		columns.add(compileColumns("game", "id")); // 0
		columns.add(compileColumns("game", "title")); // 1
		columns.add(compileColumns("game", "sortTitle")); // 2
		columns.add(compileColumns("platform", "displayname")); // 3
		columns.add(compileColumns("game", "releaseyear")); // 4
		columns.add(compileColumns("game", "index")); // 5
		columns.add(compileColumns("game", "collectionStatus")); // 6
		columns.add(compileColumns("game", "completed")); // 7
		columns.add(compileColumns("game", "gameItemType")); // 8
		columns.add(compileColumns("game", "completeness")); // 9
		columns.add(compileColumns("game", "currentValueCents")); // 10
		columns.add(compileColumns("game", "frontCoverLargePath")); // 11
		columns.add(compileColumns("game", "frontCoverWidth")); // 12
		columns.add(compileColumns("game", "frontCoverHeight")); // 13
		columns.add(compileColumns("game", "quantity")); // 14
		columns.add(compileColumns("game", "clzID")); // 15
		columns.add(compileColumns("game", "clzMediaID")); // 16
		columns.add(compileColumns("game", "hasbox")); // 17
		columns.add(compileColumns("game", "hasmanual")); // 18
		columns.add(compileColumns("game", "backdropPath")); // 19
		columns.add(compileColumns("game", "ttlType_id")); // 20
		columns.add(compileColumns("ttlsubtype", "displayname")); // 21
		columns.add(compileColumns("series", "displayname")); // 22
		columns.add(compileColumns("game", "backCoverPath")); // 23

		return columns;
	}

	@Override
	public List<PartialResult> getPartialResultsForCursor(Cursor cursor, SortOption sortOption, License license) {

		List<PartialResult> results = new ArrayList<>();
		final Map<Integer, PartialResultGame> resultsMap = new HashMap<>();

		// Equals the 24 standard columns, so a sort option's first extra column is read at index
		// 24.
		final int extraColumnsOffset = getStandardPartialResultsColumns().size();

		// Rows are gathered by game id: a repeated id, as joins may produce, reuses the same
		// result, rewrites the same standard values and lets the sort option add its extras again.
		loopCursor(cursor, false, (index, cc) -> {
			int id = cc.getInt(0);
			PartialResultGame result = resultsMap.get(id);

			if (result == null) {
				result = (PartialResultGame) sortOption.getNewPartialResult(id);
				resultsMap.put(id, result);
			}

			result.setTitle(cc.getString(1));
			result.setSortTitle(cc.getString(2));
			result.setPlatform(cc.getString(3));
			result.setReleaseYear(cc.getInt(4));
			result.setIndex(cc.getInt(5));
			result.setCollectionStatus(CollectionStatus.getEnum(cc.getString(6)));
			result.setCompleted(cc.getBoolean(7));
			result.setGameItemType(GameItemType.getGameItemTypeForName(cc.getString(8)));
			result.setCompleteness(GameCompleteness.Companion.getCompletenessForName(cc.getString(9)));
			result.setValueCents(cc.getInt(10));
			result.setFullCoverPath(cc.getString(11));
			result.setFrontCoverWidth(cc.getInt(12));
			result.setFrontCoverHeight(cc.getInt(13));
			result.setQuantity(cc.getInt(14));
			result.setClzId(cc.getString(15));
			result.setHasBox(cc.getBoolean(17));
			result.setHasManual(cc.getBoolean(18));
			result.setBackdropPath(cc.getString(19));
			// A null ttlType_id reads as 0 and is passed to TtlType.getById as such.
			result.setTtlType(TtlType.Companion.getById(cc.getInt(20)));
			result.setTtlSubType(cc.getString(21));
			result.setSeries(cc.getString(22));
			result.setBackCoverPath(cc.getString(23));

			sortOption.updatePartialResult(result, cc, extraColumnsOffset, mPrefs);
		});

		// Results come out in HashMap order, not in cursor order.
		results.addAll(resultsMap.values());

		return results;
	}

	@Override
	protected String getSummaryForDBResults(List<PartialResult> partialResults) {
		if (partialResults == null) {
			partialResults = new ArrayList<>();
		}

		int gameCount = 0;
		int hwCount = 0;
		int ttlCount = 0;

		for (PartialResult pr : partialResults) {
			PartialResultGame prg = (PartialResultGame)pr;

			if (prg.getGameItemType() == GameItemType.GAME) {
				gameCount++;
			} else if (prg.getGameItemType() == GameItemType.HARDWARE) {
				hwCount++;
			} else if (prg.getGameItemType() == GameItemType.TOYS_TO_LIFE) {
				ttlCount++;
			}
		}

		// Singular only for exactly one game; zero never shows because empty parts are left out
		// below.
		String gamesString = gameCount == 1 ? "1 game" : gameCount + " games";
		String hardwareString = hwCount + " hardware";
		String ttlString = "";
		if (ttlCount == 1) {
			ttlString = "1 toy ";
		} else if (ttlCount > 1) {
			ttlString = ttlCount + " toys";
		}

		List<String> all = new ArrayList<>();
		if (gameCount > 0) {
			all.add(gamesString);
		}
		if (hwCount > 0) {
			all.add(hardwareString);
		}
		if (ttlCount > 0) {
			all.add(ttlString);
		}

		return CLZStringUtils.concat(all, " / ");
	}

	// ================
	// = Misc helpers =
	// ================

    @Override
	Class<? extends DeletedBase> getDeletedClass() {
		// Deletion records for games use the Deleted class.
		return Deleted.class;
	}

	@Override
	SubCollectionBase insertDefaultSubCollection() {
		SubCollection subCollection = null;

		try {
			Dao<SubCollection, Integer> subCollectionDao = getDaoForClass(SubCollection.class);

			subCollection = new SubCollection();
			subCollection.setDisplayName(DEFAULT_COLLECTION_NAME);
			subCollection.setValuesForDefaultCollection();
			subCollectionDao.create(subCollection);

		} catch (SQLException e) {
			e.printStackTrace();
		}

		return subCollection;
	}

	/**
	 * Per-platform game count and value sums in cents, filled field by field in getGameStatistics.
	 */
	public static class PlatformStatistics {
		private String mTitle;
		private int mNumGames;
		private int mValueLooseCents;
		private int mValueCibCents;
		private int mValueNewCents;

		public String getTitle() {
			return mTitle;
		}

		public int getNumGames() {
			return mNumGames;
		}

		/**
		 * Sum of the three value kinds: 1000 loose, 2000 CIB and 500 new cents give 3500.
		 */
		public int getTotalValueCents() {
			return mValueLooseCents + mValueCibCents + mValueNewCents;
		}
	}

	/**
	 * Collection-wide count and value sums in cents, plus one entry per platform.
	 */
	public static class GameStatistics {
		private int mNumGamesInCollection;
		private int mValueLooseCents;
		private int mValueCibCents;
		private int mValueNewCents;
		private List<PlatformStatistics> mPlatformStatistics;

		public int getNumGamesInCollection() {
			return mNumGamesInCollection;
		}

		public int getValueLooseCents() {
			return mValueLooseCents;
		}

		public int getValueCibCents() {
			return mValueCibCents;
		}

		public int getValueNewCents() {
			return mValueNewCents;
		}

		public List<PlatformStatistics> getPlatformStatistics() {
			return mPlatformStatistics;
		}

		public int getTotalValueCents() {
			return mValueLooseCents + mValueCibCents + mValueNewCents;
		}
	}

	/**
	 * Mutable holder so a lambda can add to a running number, since locals used in lambdas must be
	 * effectively final.
	 */
	private class FinalInt {
		int number;
	}

	private static class Inter {
		int num = 0;
	}

	/**
	 * The number and the values of the games with the status In Collection, in total and per
	 * platform; platforms by name, games without a platform under an empty name.
	 */
	GameStatistics getGameStatistics() {
		final GameStatistics statistics = new GameStatistics();
		// Keys compare ignoring case, so "Alpha" and "alpha" share one entry, which keeps the
		// first spelling seen as its title; the list comes out in that case-insensitive order.
		final Map<String, PlatformStatistics> platformStatistics = new java.util.TreeMap<>(String.CASE_INSENSITIVE_ORDER);

		try {
			CollectibleQueryBuilder cqb = getFilteredCollectibleQueryBuilder(new DatabaseFilter(Collections.singletonList(CollectionStatus.IN_COLLECTION), null, null, null));
			QueryBuilder queryBuilder = cqb.queryBuilder;
			queryBuilder.leftJoin(getDaoForClass(Platform.class).queryBuilder());
			queryBuilder.selectRaw(compileColumns("game", "valueloose"), compileColumns("game", "valuecib"), compileColumns("game", "valuenew"), compileColumns("platform", "displayname"));
			// The where is finished only after the join and column selection have been set up.
			cqb.finishWhere();

			loopCursorForQuery(getDaoForClass(Game.class), queryBuilder, (index, cc) -> {
				String title = cc.getString(3) != null ? cc.getString(3) : "";
				PlatformStatistics platform = platformStatistics.get(title);
				if (platform == null) {
					platform = new PlatformStatistics();
					platform.mTitle = title;
					platformStatistics.put(title, platform);
				}
				// Each row adds to both its platform's totals and the collection totals, so the
				// platform sums add up to the collection sums.
				platform.mNumGames++;
				platform.mValueLooseCents += cc.getInt(0);
				platform.mValueCibCents += cc.getInt(1);
				platform.mValueNewCents += cc.getInt(2);

				statistics.mNumGamesInCollection++;
				statistics.mValueLooseCents += cc.getInt(0);
				statistics.mValueCibCents += cc.getInt(1);
				statistics.mValueNewCents += cc.getInt(2);
			});
		} catch (SQLException e) {
			e.printStackTrace();
		}

		statistics.mPlatformStatistics = new ArrayList<>(platformStatistics.values());
		return statistics;
	}

	@Override
	public List<QuickSearchResultGames> getQuickSearchResults(DatabaseFilter filter, String searchString, int numResults) {
		// Delegates to the Kotlin helper, passing this helper along with the filter.
		return GameDatabaseKtKt.quickSearchResultsForString(this, filter, searchString, numResults);
	}

	/**
	 * Returns the clzID and clzMediaID of one game; when no row matches, both stay empty strings
	 * before ensureValidValues is applied.
	 */
	GameDatabase.GameClzIds getGameClzIdsForGameId(int gameId) {
		final GameDatabase.GameClzIds result = new GameDatabase.GameClzIds("", "");

		try {
			Dao<Game, Integer> dao = getDaoForClass(Game.class);

			QueryBuilder<Game, Integer> queryBuilder = dao.queryBuilder();
			queryBuilder.where().eq("id", gameId);
			queryBuilder.selectRaw("clzID", "clzMediaID");

			loopCursorForQuery(dao, queryBuilder, (index, cc) -> {
				result.setClzId(cc.getString(0));
				result.setClzMediaId(cc.getString(1));
			});
		} catch (SQLException e) {
			e.printStackTrace();
		}

		result.ensureValidValues();

		return result;
	}

	/**
	 * Writes the three value columns of one game; an id with no row changes nothing.
	 */
	void setValuesForGameId(int gameId, final int valueLooseCents, final int valueCibCents, final int valueNewCents) {
		try {
			Dao<Game, Integer> dao = getDaoForClass(Game.class);
			UpdateBuilder<Game, Integer> updateBuilder = dao.updateBuilder();
			updateBuilder.where().eq("id", gameId);
			updateBuilder.updateColumnValue("valueloose", valueLooseCents);
			updateBuilder.updateColumnValue("valuecib", valueCibCents);
			updateBuilder.updateColumnValue("valuenew", valueNewCents);
			updateBuilder.update();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Collects distinct platform names across every game regardless of status; the left join
	 * yields null for games without a platform, and those are dropped.
	 */
	List<String> getOwnedPlatforms() {
		final Set<String> ownedPlatforms = new HashSet<>();

		try {

			Dao<Game, Integer> dao = getDaoForClass(Game.class);
			QueryBuilder<Game, Integer> queryBuilder = dao.queryBuilder();
			queryBuilder.leftJoin(getDaoForClass(Platform.class).queryBuilder());
			queryBuilder.selectRaw(compileColumns("platform", "displayname"));

			loopCursorForQuery(dao, queryBuilder, (index, cursor) -> {
				String platformName = cursor.getString(0);
				if (!TextUtils.isEmpty(platformName)) {
					ownedPlatforms.add(platformName);
				}
			});
		} catch (SQLException e) {
			e.printStackTrace();
		}

		List<String> platforms = new ArrayList<>();
		platforms.addAll(ownedPlatforms);
		// Names are ordered with AlphaNumComparator rather than plain string order.
		Collections.sort(platforms, new AlphaNumComparator());

		return platforms;
	}

	/**
	 * Returns the id data of the given games, one entry per matching row; ids with no row add
	 * nothing, and entries follow the query order within each chunk, not the input order.
	 */
	List<ClzIdGame> getGameIdForCollectibleIds(TIntList ids) {
		List<ClzIdGame> gameIds = new ArrayList<>();
		// query in chunks of 100 ids

		List<TIntList> subLists = TIntListUtils.splitList(ids, 100);

		try {
			for (TIntList subList : subLists) {
				Dao<Game, Integer> dao = getDaoForClass(Game.class);
				QueryBuilder<Game, Integer> queryBuilder = dao.queryBuilder();
				queryBuilder.where().raw(compileColumns(getCollectibleTableName(), "id") + " in (" + TIntListUtils.commaSeparatedString(subList) + ")");
				queryBuilder.selectRaw(compileColumns("game", "clzID"),
										compileColumns("game", "clzMediaID"),
										compileColumns("game", "coreRegion"),
										compileColumns("game", "priceChartingIdPersonal"));

				loopCursorForQuery(dao, queryBuilder, new CursorLooper() {
					@Override
					public void iterate(int rowIndex, WrappedCursor cc) {
						gameIds.add(new ClzIdGame(cc.getString(0), cc.getString(1), CoreRegion.Companion.getRegionForId(cc.getString(2)), cc.getString(3)));
					}
				});
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return gameIds;
	}

	/**
	 * A real media id (neither null nor "0") matches on clzID and clzMediaID and ignores the
	 * region; otherwise two queries find games with that clzID and region whose media id is null
	 * or "0", and their results are joined.
	 */
	List<Game> getGamesForId(String clzId, String mediaId, CoreRegion coreRegion) {
		List<Game> games = new ArrayList<>();
		try {
			Dao<Game, Integer> dao = getDaoForClass(Game.class);
			if (mediaId != null && !"0".equals(mediaId)) {
				QueryBuilder<Game, Integer> queryBuilder = dao.queryBuilder();
				queryBuilder.where().eq("clzID", clzId).and().eq("clzMediaID", mediaId);
				games.addAll(queryBuilder.query());
			} else {
				QueryBuilder<Game, Integer> queryBuilder = dao.queryBuilder();
				queryBuilder.where().eq("clzID", clzId).and().isNull("clzMediaID").and().eq("coreRegion", coreRegion);
				games.addAll(queryBuilder.query());

				QueryBuilder<Game, Integer> queryBuilder2 = dao.queryBuilder();
				queryBuilder2.where().eq("clzID", clzId).and().eq("clzMediaID", "0").and().eq("coreRegion", coreRegion);
				games.addAll(queryBuilder2.query());
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return games;
	}

	/**
	 * One entry per matching game, with a sort field taken from sortTitle or, when that is empty,
	 * from title, normalized by CLZStringUtils.
	 */
	public List<PriceChartingInputData> getPriceChartingInputData(TIntList gameIds) {
		final List<PriceChartingInputData> inputData = new ArrayList<>();

		// query in chunks of 100 ids
		List<TIntList> tIntLists = TIntListUtils.splitList(gameIds, 100);
		for (TIntList tIntList : tIntLists) {
			// Each chunk has its own try, so a failing chunk is printed and the remaining chunks
			// still run.
			try {
				Dao<Game, Integer> dao = getDaoForClass(Game.class);
				QueryBuilder<Game, Integer> queryBuilder = dao.queryBuilder();
				queryBuilder.where().raw(compileColumns(getCollectibleTableName(), "id") + " in (" + TIntListUtils.commaSeparatedString(tIntList) + ")");

				queryBuilder.selectRaw(compileColumns("game", "clzID"),
										compileColumns("game", "clzMediaID"),
										compileColumns("game", "coreRegion"),
										compileColumns("game", "priceChartingIdPersonal"),
										compileColumns("game", "title"),
										compileColumns("game", "sortTitle"));

				loopCursorForQuery(dao, queryBuilder, new CursorLooper() {
					@Override
					public void iterate(int rowIndex, WrappedCursor cc) {
						String title = cc.getString(4);
						String sortTitle = cc.getString(5);

						String s = !TextUtils.isEmpty(sortTitle) ? sortTitle : title;
						String normalizedForSorting = CLZStringUtils.normalizeForSortingNotNull(s);
						inputData.add(new PriceChartingInputData(cc.getString(0), cc.getString(1), CoreRegion.Companion.getRegionForId(cc.getString(2)), cc.getInt(3), normalizedForSorting));
					}
				});
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		// The whole list is sorted once after all chunks, comparing sort fields with
		// AlphaNumComparator.
		Collections.sort(inputData, new Comparator<PriceChartingInputData>() {
			private final AlphaNumComparator alphaNumComparator = new AlphaNumComparator();

			@Override
			public int compare(PriceChartingInputData lhs, PriceChartingInputData rhs) {
				return alphaNumComparator.compare(lhs.getSortField(), rhs.getSortField());
			}
		});

		return inputData;
	}

	public List<Game> getGamesForPriceChartingId(int priceChartingId) {
		List<Game> games = new ArrayList<>();
		try {
			QueryBuilder<Game, Integer> queryBuilder = getDaoForClass(Game.class).queryBuilder();
			// Matches games on priceChartingIdPersonal only.
			queryBuilder.where().eq("priceChartingIdPersonal", priceChartingId);
			games.addAll(queryBuilder.query());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return games;
	}

	/**
	 * Totals current value times quantity over the filtered games: 1250 cents with quantity 2 plus
	 * 800 with quantity 1 give 3300 cents, turned into a decimal by PriceStringUtils; a null
	 * result becomes zero.
	 */
	public BigDecimal getTotalValueInCollectionForFilter(DatabaseFilter filter) {
		// Holder so the cursor lambda can add to the running cents total.
		FinalInt value = new FinalInt();

		try {
			CollectibleQueryBuilder cqb = getFilteredCollectibleQueryBuilder(filter);
			QueryBuilder queryBuilder = cqb.queryBuilder;
			queryBuilder.selectRaw(compileColumns("game", "currentValueCents"), compileColumns("game", "quantity"));
			cqb.finishWhere();

			Dao<Game, Integer> dao = getDaoForClass(Game.class);
			loopCursorForQuery(dao, queryBuilder, (index, cc) -> {
				value.number += (cc.getInt(0) * cc.getInt(1));
			});
		} catch (SQLException e) {
			e.printStackTrace();
		}

		BigDecimal bd = PriceStringUtils.getDecimalForCents(value.number);
		return bd != null ? bd : BigDecimal.ZERO;
	}

	@Override
	Map<Integer, ClzId> getCollectibleIdClzIdMap() {
		Map<Integer, ClzId> map = new HashMap<>();
		try {
			final Dao<Game, Integer> dao = getDaoForClass(Game.class);
			QueryBuilder<Game, Integer> queryBuilder = dao.queryBuilder();
			queryBuilder.selectColumns("id", "clzID", "clzMediaID");
			// The cursor indices read below, 0 to 4, follow the order of this raw column list.
			queryBuilder.selectRaw(compileColumns("game", "id"),
									compileColumns("game", "clzID"),
									compileColumns("game", "clzMediaID"),
									compileColumns("game", "coreRegion"),
									compileColumns("game", "priceChartingIdPersonal"));
			loopCursorForQuery(dao, queryBuilder, new CursorLooper() {
				@Override
				public void iterate(int rowIndex, WrappedCursor cursor) {
					map.put(cursor.getInt(0), new ClzIdGame(cursor.getString(1), cursor.getString(2), CoreRegion.Companion.getRegionForId(cursor.getString(3)), cursor.getString(4)));
				}
			});
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return map;
	}

	/**
	 * Picks one random non-empty backdrop path from the filtered games, falls back to a random
	 * non-empty front cover path, and returns null when neither is found.
	 */
	String getRandomBackdopCover(DatabaseFilter filter) {
		FinalStringer fs = new FinalStringer();
		try {
			Dao<? extends Collectible, Integer> dao = getDaoForClass(getMainCollectibleClass());
			CollectibleQueryBuilder cqb = getFilteredCollectibleQueryBuilder(filter);
			QueryBuilder queryBuilder = cqb.queryBuilder;

			// Two clauses are added, not null and not empty, so the count handed to finishWhere
			// grows by 2.
			int wc = cqb.numClauses;
			cqb.where.isNotNull("backdropPath");
			cqb.where.not().eq("backdropPath", "");
			wc += 2;
			cqb.finishWhere(wc);

			queryBuilder.selectRaw(compileColumns("game", "backdropPath"));
			// SQLite's RANDOM() with LIMIT 1 returns a single row chosen at random.
			queryBuilder.orderByRaw("RANDOM()");
			queryBuilder.limit(1L);

			loopCursorForQuery(dao, queryBuilder, (index, cc) -> {
				fs.string = cc.getString(0);
			});

		} catch (SQLException e) {
			e.printStackTrace();
		}

		// fall back to a random front cover
		if (TextUtils.isEmpty(fs.string)) {
			try {
				Dao<? extends Collectible, Integer> dao = getDaoForClass(getMainCollectibleClass());
				CollectibleQueryBuilder cqb = getFilteredCollectibleQueryBuilder(filter);
				QueryBuilder queryBuilder = cqb.queryBuilder;

				int wc = cqb.numClauses;
				cqb.where.isNotNull("frontCoverLargePath");
				cqb.where.not().eq("frontCoverLargePath", "");
				wc += 2;
				cqb.finishWhere(wc);

				queryBuilder.selectRaw(compileColumns("game", "frontCoverLargePath"));
				queryBuilder.orderByRaw("RANDOM()");
				queryBuilder.limit(1L);

				loopCursorForQuery(dao, queryBuilder, (index, cc) -> {
					fs.string = cc.getString(0);
				});
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		return fs.string;
	}

	/**
	 * Splits the ids of every game in the given sub-collection, whatever its status, into game,
	 * hardware and toys-to-life lists by gameItemType.
	 */
	public CollectionInfo getCollectionInfoForSubCollection(SubCollectionBase subCollectionBase) {
		CollectionInfo collectionInfo = new CollectionInfo();
		try {
			Dao<Game, Integer> dao = getDaoForClass(Game.class);
			CollectibleQueryBuilder cqb = getFilteredCollectibleQueryBuilder(new DatabaseFilter(CollectionStatus.allStatuses(), "", subCollectionBase.getHash(), null));
			int wc = cqb.numClauses;
			cqb.finishWhere(wc);

			QueryBuilder queryBuilder = cqb.queryBuilder;
			queryBuilder.selectRaw(compileColumns("game", "gameItemType"),
									compileColumns("game", "id"));

			loopCursorForQuery(dao, queryBuilder, (index, cc) -> {
				GameItemType gameItemType = GameItemType.getGameItemTypeForName(cc.getString(0));
				int id = cc.getInt(1);

				if (gameItemType == GameItemType.GAME) {
					collectionInfo.gameIds.add(id);
				} else if (gameItemType == GameItemType.HARDWARE) {
					collectionInfo.hardwareIds.add(id);
				} else if (gameItemType == GameItemType.TOYS_TO_LIFE) {
					collectionInfo.ttlIds.add(id);
				}
			});
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return collectionInfo;
	}

	/**
	 * Inner class whose three lists are filled by getCollectionInfoForSubCollection and read by
	 * the version 16 migration.
	 */
	public class CollectionInfo {
		TIntArrayList gameIds = new TIntArrayList();
		TIntArrayList hardwareIds = new TIntArrayList();
		TIntArrayList ttlIds = new TIntArrayList();

		/**
		 * True only when all three lists are empty, so a sub-collection whose items all have an
		 * unknown type also counts as empty.
		 */
		public boolean isEmpty() {
			return gameIds.isEmpty() && hardwareIds.isEmpty() && ttlIds.isEmpty();
		}

		public boolean containsGames() {
			return !gameIds.isEmpty();
		}

		public boolean containsHardware() {
			return !hardwareIds.isEmpty();
		}

		public boolean containsTtl() {
			return !ttlIds.isEmpty();
		}
	}
}
