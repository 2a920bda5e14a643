package com.renvinia.android.database;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.renvinia.CLZStringUtils;
import com.renvinia.CLZUtils;
import com.renvinia.android.AppConstants;
import com.renvinia.android.ClzId;
import com.renvinia.android.CoreSearchResult;
import com.renvinia.android.entity.Collectible;
import com.renvinia.android.entity.DeletedBase;
import com.renvinia.android.entity.LookUpItem;
import com.renvinia.android.entity.SearchFields;
import com.renvinia.android.entity.SubCollectionBase;
import com.renvinia.android.entity.manytomany.ManyToMany;
import com.renvinia.android.enums.CollectionStatus;
import com.renvinia.android.iap.License;
import com.renvinia.android.sorting.SortOption;
import com.renvinia.android.sorting.SortSettings;
import com.renvinia.android.util.FilePathHelper;
import com.renvinia.android.util.Prefs;
import com.renvinia.android.util.TIntListUtils;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;

import gnu.trove.list.TIntList;
import gnu.trove.list.array.TIntArrayList;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The app's access to its collection database. Opens the ORMLite helper of the given class (one
 * constructor taking a Context), reopens it when it was closed, and offers the queries the screens
 * need. Collectibles loaded or inserted through it know this Database.
 */
public class Database
{
  /**
   * Database work that reports back runs here, one task at a time, off the main thread.
   */
  private static final Executor BACKGROUND_EXECUTOR = Executors.newSingleThreadExecutor();

  public interface OnCollectibleIdSortListener
  {
    /**
     * Called on the calling thread before the sorting starts.
     */
    void willSortCollectibles();

    /**
     * Called on the main thread with the sorted rows.
     */
    void didSortCollectibles(List<PartialResult> sortedCollectibles);
  }

  /**
   * Receives the values of a pick list loaded by getLookupItems, on the main thread.
   */
  public interface LookUpItemsListener
  {
    void didLoadLookUpItems(List<LookUpItem> lookUpItems);
  }

  /**
   * Ids and collection statuses of the stored copies of one Core item.
   */
  public static class ExistIds
  {
    private final TIntList mIds = new TIntArrayList();
    private final List<CollectionStatus> mCollectionStatuses = new ArrayList<>();

    public ExistIds()
    {
    }

    public void addId(int id, CollectionStatus collectionStatus)
    {
      mIds.add(id);
      mCollectionStatuses.add(collectionStatus);
    }

    public TIntList getIds()
    {
      return mIds;
    }

    /**
     * One status per id, in the same order.
     */
    public List<CollectionStatus> getCollectionStatuses()
    {
      return mCollectionStatuses;
    }

    public boolean isEmpty()
    {
      return mIds.isEmpty();
    }
  }

  public static class SortResult
  {
    private final List<PartialResult> mPartialResults;
    private final String mSummary;

    SortResult(List<PartialResult> partialResults, String summary)
    {
      mPartialResults = partialResults;
      mSummary = summary;
    }

    public List<PartialResult> getPartialResults()
    {
      return mPartialResults;
    }

    /**
     * Count text of the rows, such as "1 game / 3 hardware".
     */
    public String getSummary()
    {
      return mSummary;
    }
  }

  //------------

  private final Application mApplication;
  private final Class mDatabaseHelperClass;
  private final AppConstants mAppConstants;
  private final FilePathHelper mFilePathHelper;
  private final Prefs mPrefs;
  private final Handler mMainHandler = new Handler(Looper.getMainLooper());

  protected DatabaseHelper mDatabaseHelper;

  public Database(Application application, Class databaseHelperClass, AppConstants appConstants, FilePathHelper filePathHelper, Prefs prefs)
  {
    mApplication = application;
    mDatabaseHelperClass = databaseHelperClass;
    mAppConstants = appConstants;
    mFilePathHelper = filePathHelper;
    mPrefs = prefs;

    createHelper();
  }

  /**
   * Makes the helper; the database file is opened on first use.
   */
  private void createHelper()
  {
    try {
      mDatabaseHelper = (DatabaseHelper) mDatabaseHelperClass.getConstructor(Context.class).newInstance(mApplication);
    } catch (Exception e) {
      throw new RuntimeException("Could not create " + mDatabaseHelperClass, e);
    }
    mDatabaseHelper.mPrefs = mPrefs;
    mDatabaseHelper.mFilePathHelper = mFilePathHelper;
    mDatabaseHelper.mDatabase = this;
  }

  /**
   * Reopens the helper when it was closed, for instance after the database file was replaced.
   */
  public void ensureValidInstance()
  {
    if (!mDatabaseHelper.isOpen()) {
      createHelper();
    }
  }

  public DatabaseHelper getHelper()
  {
    ensureValidInstance();
    return mDatabaseHelper;
  }

  public <T> Dao<T, Integer> getDaoForClass(Class<T> clazz) throws SQLException
  {
    return getHelper().getDaoForClass(clazz);
  }

  public <T> T insertDBObject(Class<T> clazz)
  {
    return getHelper().insertDBObject(clazz);
  }

  /**
   * True while the database file on disk still has an older schema version.
   */
  public boolean needsUpgrade()
  {
    File databaseFile = mApplication.getDatabasePath(mDatabaseHelper.getDatabaseName());
    if (!databaseFile.exists()) {
      return false;
    }

    SQLiteDatabase database = SQLiteDatabase.openDatabase(databaseFile.getPath(), null, SQLiteDatabase.OPEN_READONLY);
    try {
      return database.getVersion() < mDatabaseHelper.getDatabaseVersion();
    } finally {
      database.close();
    }
  }

  // ================
  // = Collectibles =
  // ================

  /**
   * Inserts an empty collectible in the current collection: in collection, with a new sync hash,
   * today as date added and modified, and marked for sync.
   */
  @SuppressWarnings({"rawtypes", "unchecked"})
  public Collectible insertNewCollectible()
  {
    DatabaseHelper helper = getHelper();
    // Opening a new database creates the default collection and makes it the current one.
    helper.getWritableDatabase();
    try {
      Collectible collectible = helper.getMainCollectibleClass().newInstance();
      collectible.setDatabase(this);
      collectible.setConnectHash(CLZStringUtils.getNewConnectHash());
      collectible.setCollectionStatus(CollectionStatus.IN_COLLECTION);
      collectible.setSearchFields(new SearchFields());
      Date now = new Date();
      collectible.setDateAdded(now, CLZUtils.todayYear(), CLZUtils.todayMonth(), CLZUtils.todayDayOfMonth());
      collectible.setDateModified(now, CLZUtils.todayYear(), CLZUtils.todayMonth(), CLZUtils.todayDayOfMonth());
      collectible.setSubCollection(getSubCollectionForHash(mPrefs.getCurrentCollectionHash()));
      collectible.setDirty(true);

      ((Dao) collectibleDao()).create(collectible);
      return collectible;
    } catch (InstantiationException | IllegalAccessException e) {
      throw new RuntimeException(e);
    } catch (SQLException e) {
      throw new RuntimeException("Could not insert a collectible", e);
    }
  }

  /**
   * Null when no collectible has this id.
   */
  public Collectible getCollectible(int id)
  {
    try {
      return collectibleDao().queryForId(id);
    } catch (SQLException e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Writes the collectible. updateSearchFields recomputes the searchable text first;
   * updateDateModified sets the modification date to now.
   */
  @SuppressWarnings({"rawtypes", "unchecked"})
  public void saveCollectibleChanges(Collectible collectible, boolean updateSearchFields, boolean updateDateModified)
  {
    if (updateSearchFields) {
      collectible.syncDuplicateFields();
      collectible.updateSearchFields(true);
    }
    if (updateDateModified) {
      collectible.setDateModified(new Date(), CLZUtils.todayYear(), CLZUtils.todayMonth(), CLZUtils.todayDayOfMonth());
    }

    try {
      ((Dao) getDaoForClass(collectible.getClass())).update(collectible);
    } catch (SQLException e) {
      throw new RuntimeException("Could not save the collectible", e);
    }
  }

  /**
   * Deletes the collectibles with their dependent rows and images; the sync hash of each is kept
   * in the deleted table until the deletion is synced.
   */
  @SuppressWarnings({"rawtypes", "unchecked"})
  public void deleteCollectibles(TIntList collectibleIds)
  {
    try {
      DatabaseHelper helper = getHelper();
      Dao dao = collectibleDao();
      Dao deletedDao = getDaoForClass(helper.getDeletedClass());
      for (int id : collectibleIds.toArray()) {
        Collectible collectible = (Collectible) dao.queryForId(id);
        if (collectible == null) {
          continue;
        }

        collectible.prepareForDelete();
        if (!TextUtils.isEmpty(collectible.getConnectHash())) {
          DeletedBase deleted = helper.getDeletedClass().newInstance();
          deleted.setHash(collectible.getConnectHash());
          deletedDao.create(deleted);
        }
        dao.delete(collectible);
      }
    } catch (InstantiationException | IllegalAccessException e) {
      throw new RuntimeException(e);
    } catch (SQLException e) {
      throw new RuntimeException("Could not delete the collectibles", e);
    }
  }

  public int getHighestIndexNumberInDatabase()
  {
    try {
      DatabaseHelper helper = getHelper();
      String table = helper.getCollectibleTableName();
      return (int) collectibleDao().queryRawValue("SELECT MAX(" + DatabaseHelper.compileColumns(table, Collectible.COLUMN_NAME_INDEX) + ") FROM \"" + table + "\"");
    } catch (SQLException e) {
      e.printStackTrace();
    }
    return 0;
  }

  public long getTotalNumberOfCollectibles()
  {
    try {
      return collectibleDao().countOf();
    } catch (SQLException e) {
      e.printStackTrace();
    }
    return 0;
  }

  public int countCollectibles(DatabaseFilter filter)
  {
    try {
      DatabaseHelper.CollectibleQueryBuilder cqb = getHelper().getFilteredCollectibleQueryBuilder(filter);
      cqb.finishWhere();
      return (int) cqb.queryBuilder.countOf();
    } catch (SQLException e) {
      e.printStackTrace();
    }
    return 0;
  }

  /**
   * Ids of the collectibles the filter lets through, in no particular order.
   */
  public TIntList getCollectibleIdsForFilter(DatabaseFilter filter)
  {
    final TIntList ids = new TIntArrayList();
    try {
      DatabaseHelper helper = getHelper();
      DatabaseHelper.CollectibleQueryBuilder cqb = helper.getFilteredCollectibleQueryBuilder(filter);
      cqb.finishWhere();
      cqb.queryBuilder.selectRaw(DatabaseHelper.compileColumns(helper.getCollectibleTableName(), Collectible.COLUMN_NAME_ID));
      DatabaseHelper.loopCursorForQuery(collectibleDao(), cqb.queryBuilder, (index, cursor) -> ids.add(cursor.getInt(0)));
    } catch (SQLException e) {
      e.printStackTrace();
    }
    return ids;
  }

  /**
   * CLZ ids (non-empty) of the collectibles with one of the statuses in the given collection.
   */
  public Set<String> getClzIdsForCollectionStatus(Set<CollectionStatus> collectionStatuses, String collectionHash)
  {
    final Set<String> clzIds = new HashSet<>();
    try {
      DatabaseHelper helper = getHelper();
      DatabaseHelper.CollectibleQueryBuilder cqb = helper.getFilteredCollectibleQueryBuilder(new DatabaseFilter(collectionStatuses, null, collectionHash, null));
      cqb.finishWhere();
      cqb.queryBuilder.selectRaw(DatabaseHelper.compileColumns(helper.getCollectibleTableName(), Collectible.COLUMN_NAME_CLZID));
      DatabaseHelper.loopCursorForQuery(collectibleDao(), cqb.queryBuilder, (index, cursor) -> {
        String clzId = cursor.getString(0);
        if (!TextUtils.isEmpty(clzId)) {
          clzIds.add(clzId);
        }
      });
    } catch (SQLException e) {
      e.printStackTrace();
    }
    return clzIds;
  }

  /**
   * Whether a copy of the result is in the current collection already.
   */
  public boolean existsInDatabase(CoreSearchResult searchResult, boolean matchMediaId) throws SQLException
  {
    return !getExistingCollectibleIds(searchResult, matchMediaId, mPrefs.getCurrentCollectionHash()).isEmpty();
  }

  public ExistIds getExistingCollectibleIds(CoreSearchResult searchResult, boolean matchMediaId, String subCollectionHash)
  {
    return getHelper().getExistingCollectibleIds(searchResult, matchMediaId, subCollectionHash);
  }

  public ExistIds getExistingCollectibleIds(ClzId clzId, boolean checkMediaIdAsWell, String subCollectionHash)
  {
    return getHelper().getExistingCollectibleIds(clzId, checkMediaIdAsWell, subCollectionHash);
  }

  /**
   * The quick search in the current collection, run on the calling thread: at most numResults
   * collectibles whose title, or a word in it, starts with the search string.
   */
  public List<QuickSearchResult> getQuickSearchResultsForString(String searchString, int numResults)
  {
    DatabaseFilter filter = new DatabaseFilter(null, null, mPrefs.getCurrentCollectionHash(), null);
    return new ArrayList<QuickSearchResult>(getHelper().getQuickSearchResults(filter, searchString, numResults));
  }

  // ===========
  // = Sorting =
  // ===========

  /**
   * List rows of the given collectibles, with the columns the sort option needs, unsorted.
   */
  @SuppressWarnings({"rawtypes", "unchecked"})
  public List<PartialResult> getPartialResultsForCollectibleIds(TIntList collectibleIds, SortOption sortOption, License license)
  {
    final List<PartialResult> partialResults = new ArrayList<>();
    final DatabaseHelper helper = getHelper();

    for (TIntList ids : TIntListUtils.splitList(collectibleIds, 500)) {
      try {
        Dao dao = collectibleDao();
        QueryBuilder queryBuilder = dao.queryBuilder();
        helper.configureQueryBuilderForPartialResults(queryBuilder, sortOption, ids);

        DatabaseHelper.queryCursor(dao, queryBuilder, cursor -> partialResults.addAll(helper.getPartialResultsForCursor(cursor, sortOption, license)));
      } catch (SQLException e) {
        e.printStackTrace();
      }
    }

    return partialResults;
  }

  /**
   * Sorts a copy of the rows with the sort option.
   */
  public SortResult sortCollectiblesSync(List<? extends PartialResult> partialResults, SortOption sortOption, boolean ascending, SortSettings sortSettings)
  {
    List<PartialResult> sorted = new ArrayList<>(partialResults);
    sortOption.sortPartialResults(sorted, ascending, sortSettings);
    return new SortResult(sorted, getHelper().getSummaryForDBResults(sorted));
  }

  /**
   * Loads and sorts the rows in the background and hands them to the listener on the main thread.
   */
  public void sortCollectibleIds(final TIntList collectibleIds, final SortOption sortOption, final boolean ascending, final SortSettings sortSettings, final License license, final OnCollectibleIdSortListener listener)
  {
    listener.willSortCollectibles();

    BACKGROUND_EXECUTOR.execute(() -> {
      List<PartialResult> partialResults = getPartialResultsForCollectibleIds(collectibleIds, sortOption, license);
      final List<PartialResult> sorted = sortCollectiblesSync(partialResults, sortOption, ascending, sortSettings).getPartialResults();
      mMainHandler.post(() -> listener.didSortCollectibles(sorted));
    });
  }

  // ===============
  // = Pick lists =
  // ===============

  /**
   * The stored value with this display name (compared without case), inserted when there is
   * none. Null for a null or empty name.
   */
  public <T extends LookUpItem> T getOrInsertLookUpItem(Class<T> lookUpItemClass, String displayName)
  {
    if (TextUtils.isEmpty(displayName)) {
      return null;
    }

    try {
      T lookUpItem = findLookUpItem(lookUpItemClass, displayName);
      if (lookUpItem == null) {
        lookUpItem = lookUpItemClass.newInstance();
        lookUpItem.setDisplayName(displayName);
        getDaoForClass(lookUpItemClass).create(lookUpItem);
      }
      return lookUpItem;
    } catch (InstantiationException | IllegalAccessException e) {
      throw new RuntimeException(e);
    } catch (SQLException e) {
      e.printStackTrace();
    }
    return null;
  }

  private <T extends LookUpItem> T findLookUpItem(Class<T> lookUpItemClass, String displayName) throws SQLException
  {
    QueryBuilder<T, Integer> queryBuilder = getDaoForClass(lookUpItemClass).queryBuilder();
    queryBuilder.where()
        .eq(LookUpItem.COLUMN_NAME_DISPLAYNAME, new SelectArg(displayName))
        .or()
        .eq(LookUpItem.COLUMN_NAME_SEARCHNAME, new SelectArg(LookUpItem.searchNameFor(displayName)));
    return queryBuilder.queryForFirst();
  }

  /**
   * The stored values among the given display names, in the order of the names.
   */
  @SuppressWarnings("unchecked")
  public List<LookUpItem> getLookupItems(List<String> displayNames, Class<? extends LookUpItem> lookUpItemClass)
  {
    List<LookUpItem> lookUpItems = new ArrayList<>();
    try {
      for (String displayName : displayNames) {
        LookUpItem lookUpItem = findLookUpItem((Class<LookUpItem>) lookUpItemClass, displayName);
        if (lookUpItem != null) {
          lookUpItems.add(lookUpItem);
        }
      }
    } catch (SQLException e) {
      e.printStackTrace();
    }
    return lookUpItems;
  }

  /**
   * Loads all values of the pick list in the background, ordered by sort name (display name when
   * there is none), and hands them to the listener on the main thread.
   */
  public void getLookupItems(final Class<? extends LookUpItem> lookUpItemClass, final LookUpItemsListener listener)
  {
    BACKGROUND_EXECUTOR.execute(() -> {
      final List<LookUpItem> lookUpItems = new ArrayList<>();
      try {
        lookUpItems.addAll(getDaoForClass(lookUpItemClass).queryForAll());
      } catch (SQLException e) {
        e.printStackTrace();
      }
      Collections.sort(lookUpItems, (item1, item2) -> PartialResult.ALPHA_NUM_COMPARATOR.compare(sortKey(item1), sortKey(item2)));
      mMainHandler.post(() -> listener.didLoadLookUpItems(lookUpItems));
    });
  }

  private static String sortKey(LookUpItem lookUpItem)
  {
    String key = !TextUtils.isEmpty(lookUpItem.getRawSortName()) ? lookUpItem.getRawSortName() : lookUpItem.getDisplayName();
    return key != null ? key.toLowerCase(Locale.ROOT) : null;
  }

  /**
   * Links the values to the collectible in list order.
   */
  @SuppressWarnings({"rawtypes", "unchecked"})
  public <L extends LookUpItem, M extends ManyToMany> void insertLookUpItemList(Collectible collectible, List<L> lookUpItems, Class<L> lookUpItemClass, Class<M> manyToManyClass)
  {
    try {
      Dao<M, Integer> dao = getDaoForClass(manyToManyClass);
      int sortOrder = 0;
      for (L lookUpItem : lookUpItems) {
        ManyToMany manyToMany = manyToManyClass.newInstance();
        manyToMany.setCollectible(collectible);
        manyToMany.setLookupItem(lookUpItem);
        manyToMany.setSortOrder(sortOrder);
        dao.create((M) manyToMany);
        sortOrder++;
      }
    } catch (InstantiationException | IllegalAccessException e) {
      throw new RuntimeException(e);
    } catch (SQLException e) {
      e.printStackTrace();
    }
  }

  /**
   * Number of collectibles (or join rows) that use the value; 0 for pick lists that are not
   * linked to the collectible.
   */
  public int countUsage(LookUpItem lookUpItem)
  {
    DatabaseHelper helper = getHelper();
    DatabaseHelper.LookUpItemInfo info = helper.getLookUpItemInfoForClass(lookUpItem.getClass());
    if (info == null) {
      return 0;
    }

    try {
      if (info.manyToManyClass != null) {
        return (int) getDaoForClass(info.manyToManyClass).queryBuilder()
            .where().eq(ManyToMany.COLUMN_NAME_LOOKUPITEM, lookUpItem.getId())
            .countOf();
      }
      return (int) collectibleDao().queryBuilder()
          .where().eq(info.collectibleColumn, lookUpItem.getId())
          .countOf();
    } catch (SQLException e) {
      e.printStackTrace();
    }
    return 0;
  }

  // ===================
  // = Sub collections =
  // ===================

  @SuppressWarnings("unchecked")
  public List<SubCollectionBase> getSubCollections()
  {
    return new ArrayList<SubCollectionBase>(getHelper().getSubCollections());
  }

  /**
   * Null when no collection has this hash.
   */
  public SubCollectionBase getSubCollectionForHash(String hash)
  {
    try {
      QueryBuilder<? extends SubCollectionBase, Integer> queryBuilder = getDaoForClass(getHelper().getSubCollectionClass()).queryBuilder();
      queryBuilder.where().eq(SubCollectionBase.COLUMN_NAME_HASH, new SelectArg(hash));
      return queryBuilder.queryForFirst();
    } catch (SQLException e) {
      e.printStackTrace();
    }
    return null;
  }

  public SubCollectionBase getSubCollection(String hash)
  {
    return getSubCollectionForHash(hash);
  }

  // ========
  // = Sync =
  // ========

  /**
   * Sync hashes of the collectibles changed since the last sync.
   */
  public List<String> getDirtyGUIDs()
  {
    final List<String> hashes = new ArrayList<>();
    try {
      QueryBuilder<? extends Collectible, Integer> queryBuilder = collectibleDao().queryBuilder();
      queryBuilder.selectRaw(DatabaseHelper.compileColumns(getHelper().getCollectibleTableName(), Collectible.COLUMN_NAME_HASH));
      queryBuilder.where().eq(Collectible.COLUMN_NAME_DIRTY, true);
      DatabaseHelper.loopCursorForQuery(collectibleDao(), queryBuilder, (index, cursor) -> hashes.add(cursor.getString(0)));
    } catch (SQLException e) {
      e.printStackTrace();
    }
    return hashes;
  }

  /**
   * Sync hashes of the collectibles deleted since the last sync.
   */
  public List<String> getDeletedGUIDs()
  {
    List<String> hashes = new ArrayList<>();
    try {
      for (DeletedBase deleted : getDaoForClass(getHelper().getDeletedClass()).queryForAll()) {
        hashes.add(deleted.getHash());
      }
    } catch (SQLException e) {
      e.printStackTrace();
    }
    return hashes;
  }

  /**
   * Forgets all pending changes: no collectible stays dirty and the deletions are dropped.
   */
  public void makeAllNonDirty()
  {
    try {
      UpdateBuilder<? extends Collectible, Integer> updateBuilder = collectibleDao().updateBuilder();
      updateBuilder.updateColumnValue(Collectible.COLUMN_NAME_DIRTY, false);
      updateBuilder.update();

      getDaoForClass(getHelper().getDeletedClass()).deleteBuilder().delete();
    } catch (SQLException e) {
      e.printStackTrace();
    }
  }

  private Dao<? extends Collectible, Integer> collectibleDao() throws SQLException
  {
    return getDaoForClass(getHelper().getMainCollectibleClass());
  }
}
