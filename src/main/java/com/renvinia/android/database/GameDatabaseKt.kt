/*
 * Extension functions that read game collectibles for folder grouping, value totals, quick search,
 * ownership lookups and item-type counts, and that split mixed subcollections into separate game
 * and hardware collections. Each GameDatabase wrapper checks the instance, casts its helper to
 * DatabaseHelperGames and delegates to the matching helper function, which runs its queries on
 * Dispatchers.IO. Several queries break the id list into batches of 100 and build a raw "id in
 * (...)" clause per batch. They read rows through DatabaseHelper.loopCursorForQuery. A caught
 * SQLException is printed rather than rethrown, so callers get whatever was collected before the
 * failure.
 */
package com.renvinia.android.database

import android.text.TextUtils
import android.util.Log
import com.renvinia.CLZStringUtils
import com.renvinia.android.CoreRegion
import com.renvinia.android.NetworkResult
import com.renvinia.android.add.TtlType
import com.renvinia.android.database.DatabaseHelper.WrappedCursor
import com.renvinia.android.entity.Game
import com.renvinia.android.entity.Platform
import com.renvinia.android.entity.SubCollection
import com.renvinia.android.enums.CollectionStatus
import com.renvinia.android.enums.CollectionType
import com.renvinia.android.enums.GameCompleteness
import com.renvinia.android.enums.GameItemType
import com.renvinia.android.folder.Folder
import com.renvinia.android.folder.FolderItem
import com.renvinia.android.folder.FolderItemSorter
import com.renvinia.android.folder.NoneFolderItem
import com.renvinia.android.util.TIntListUtils
import gnu.trove.list.TIntList
import java.sql.SQLException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Used only by the Log.d calls in splitCollections.
 */
private val TAG = "GameDatabaseKt"

/**
 * ensureValidInstance runs before the helper is touched, and the `as` cast throws
 * ClassCastException if the helper is not a DatabaseHelperGames.
 */
suspend fun GameDatabase.folderCollectiblesCompleteness(gameIds: TIntList) : Folder.FolderDataSet {
    ensureValidInstance()

    val gameDatabaseHelper = helper as DatabaseHelperGames

    return gameDatabaseHelper.folderCollectiblesCompleteness(gameIds)
}


/**
 * Groups the given ids by their stored completeness into at most five folders, one per
 * GameCompleteness value handled below.
 */
suspend fun DatabaseHelperGames.folderCollectiblesCompleteness(gameIds: TIntList) : Folder.FolderDataSet = withContext(Dispatchers.IO) {

    // Each batch becomes one query, which keeps every raw IN list to at most 100 ids.
    val collectibleIdsBatches = TIntListUtils.splitList(gameIds, 100)

    var looseFolderItem = FolderItem(GameCompleteness.LOOSE.displayName, "a")
    var cibFolderItem = FolderItem(GameCompleteness.CIB.displayName, "b")
    var newFolderItem = FolderItem(GameCompleteness.NEW.displayName, "c")
    var gradedFolderItem = FolderItem(GameCompleteness.GRADED.displayName, "d")
    var naFolderItem = FolderItem(GameCompleteness.NA.displayName, "e")

    try {
        for (idList in collectibleIdsBatches) {
            val dao = getDaoForClass(mainCollectibleClass)
            val queryBuilder = dao.queryBuilder()
            // The ids are ints, so the comma-separated string holds only numbers and commas.
            queryBuilder.where().raw(DatabaseHelper.compileColumns(collectibleTableName, "id") + " in (" + TIntListUtils.commaSeparatedString(idList) + ")")
            // The selectRaw order fixes the cursor indexes used below: 0 is id and 1 is
            // completeness.
            queryBuilder.selectRaw("id", "completeness")
            DatabaseHelper.loopCursorForQuery(dao, queryBuilder) { _: Int, cursor: WrappedCursor ->
                val gameId = cursor.getInt(0)

                // Any other stored value, including null, hits the else branch; the labelled
                // return leaves only this row's lambda, so that game lands in no folder.
                val itemEnum = when(cursor.getString(1)) {
                    "LOOSE" -> {
                        looseFolderItem
                    }

                    "CIB" -> {
                        cibFolderItem
                    }

                    "NEW" -> {
                        newFolderItem
                    }

                    "GRADED" -> {
                        gradedFolderItem
                    }

                    "NA" -> {
                        naFolderItem
                    }

                    else -> return@loopCursorForQuery
                }

                itemEnum.addCollectible(gameId)
            }
        }
    } catch (e: SQLException) {
        // The try wraps the whole batch loop, so a failure skips the remaining batches, but ids
        // already added to folders are kept.
        e.printStackTrace()
    }

    // Only non-empty folders are listed, always in the order loose, CIB, new, graded, NA. If only
    // CIB and NA rows exist, the list holds exactly those two items.
    val itemList = ArrayList<FolderItem>()

    if (looseFolderItem.numberOfCollectibles() > 0) {
        itemList.add(looseFolderItem)
    }

    if (cibFolderItem.numberOfCollectibles() > 0) {
        itemList.add(cibFolderItem)
    }

    if (newFolderItem.numberOfCollectibles() > 0) {
        itemList.add(newFolderItem)
    }

    if (gradedFolderItem.numberOfCollectibles() > 0) {
        itemList.add(gradedFolderItem)
    }

    if (naFolderItem.numberOfCollectibles() > 0) {
        itemList.add(naFolderItem)
    }

    // The first argument is null because no "none" folder exists here; rows with unknown
    // completeness are simply not shown.
    return@withContext Folder.FolderDataSet(null, Folder.FolderItemSectionSet(null, itemList), gameIds)
}


/**
 * Same validate-cast-delegate wrapper as folderCollectiblesCompleteness.
 */
suspend fun GameDatabase.getGameValueInfo(gameIds: TIntList): List<GameValueInfo> {
    ensureValidInstance()

    val gameDatabaseHelper = helper as DatabaseHelperGames

    return gameDatabaseHelper.getGameValueInfo(gameIds)
}


/**
 * Returns one GameValueInfo per matching row, in query order rather than gameIds order; ids with
 * no row produce no entry.
 */
suspend fun DatabaseHelperGames.getGameValueInfo(gameIds: TIntList): List<GameValueInfo> = withContext(Dispatchers.IO) {
    val result = ArrayList<GameValueInfo>()

    val collectibleIdsBatches = TIntListUtils.splitList(gameIds, 100)

    try {
        for (idList in collectibleIdsBatches) {
            val dao = getDaoForClass(Game::class.java)
            val queryBuilder = dao.queryBuilder()
            queryBuilder.where().raw(DatabaseHelper.compileColumns(collectibleTableName, "id") + " in (" + TIntListUtils.commaSeparatedString(idList) + ")")
            queryBuilder.selectRaw(DatabaseHelper.compileColumns("game", "id"),
                DatabaseHelper.compileColumns("game", "currentValueCents"),
                DatabaseHelper.compileColumns("game", "gameItemType"),
                DatabaseHelper.compileColumns("game", "quantity"),
                DatabaseHelper.compileColumns("game", "completeness"),
                DatabaseHelper.compileColumns("game", "purchasePriceCents"),
                DatabaseHelper.compileColumns("game", "hasbox"),
                DatabaseHelper.compileColumns("game", "hasmanual"))
            // Cursor indexes 0 to 7 follow the selectRaw list above. Item type and completeness
            // are turned from stored names into enums before building each record.
            DatabaseHelper.loopCursorForQuery(dao, queryBuilder) { _: Int, cursor: WrappedCursor ->
                val valueCurrency = GameValueInfo(cursor.getInt(0), cursor.getInt(1), GameItemType.getGameItemTypeForName(cursor.getString(2)), cursor.getInt(3), GameCompleteness.getCompletenessForName(cursor.getString(4)), cursor.getInt(5), cursor.getBoolean(6), cursor.getBoolean(7))
                result.add(valueCurrency)
            }
        }
    } catch (e: SQLException) {
        // Records from batches that finished before the exception stay in the returned list.
        e.printStackTrace()
    }

    return@withContext result
}


suspend fun GameDatabase.getQuickSearchResultsForString(filter: DatabaseFilter, searchString: String?, numResults: Int): List<QuickSearchResultGames> {
    ensureValidInstance()

    val gameDatabaseHelper = helper as DatabaseHelperGames

    return gameDatabaseHelper.getQuickSearchResultsForString(filter, searchString, numResults)
}


/**
 * Moves the blocking quickSearchResultsForString onto the IO dispatcher.
 */
suspend fun DatabaseHelperGames.getQuickSearchResultsForString(filter: DatabaseFilter, searchString: String?, numResults: Int): List<QuickSearchResultGames> = withContext(Dispatchers.IO) { quickSearchResultsForString(filter, searchString, numResults) }

/**
 * The quick search on the calling thread.
 */
fun DatabaseHelperGames.quickSearchResultsForString(filter: DatabaseFilter, searchString: String?, numResults: Int): List<QuickSearchResultGames> = run {
    // A null or empty search string returns this empty list without opening a query.
    val quickSearchResults = ArrayList<QuickSearchResultGames>()

    if (TextUtils.isEmpty(searchString)) {
        return@run quickSearchResults
    }

    // The !! throws if normalization returns null, which also means the SQLException handler below
    // does not cover it.
    val normalizedSearchString = CLZStringUtils.normalizeForSearching(searchString)!!

    try {
        val platformDao = getDaoForClass(Platform::class.java)

        // Starts from the builder for DatabaseFilter.justCollectionHash(filter), not for the full
        // filter passed in.
        val qb = getFilteredCollectibleQueryBuilder(DatabaseFilter.justCollectionHash(filter))

        val gameQueryBuilder = qb.queryBuilder

        // Left join, so games without a matching platform row still appear, with a null platform
        // display name.
        gameQueryBuilder.leftJoin(platformDao.queryBuilder())

        gameQueryBuilder.selectRaw(DatabaseHelper.compileColumns("game", "id"),
            DatabaseHelper.compileColumns("game", "title"),
            DatabaseHelper.compileColumns("platform", "displayname"),
            DatabaseHelper.compileColumns("game", "frontCoverLargePath"),
            DatabaseHelper.compileColumns("game", "releaseyear"))

        // Results are ordered by the "index" column, descending.
        gameQueryBuilder.orderBy("index", false)

        val where = qb.where!!
        // The clause count is saved before the two LIKE clauses are added. or(2) merges them into
        // one clause, which is why finishWhere gets index + 1; a filter that added 3 clauses
        // finishes with 4.
        val index = qb.numClauses
        where.like("quickSearchTitle", normalizedSearchString.replace("'".toRegex(), "''") + "%")
        where.like("quickSearchTitle", "% " + normalizedSearchString.replace("'".toRegex(), "''") + "%")

        where.or(2)
        // The first pattern matches titles starting with the text; the second matches a word after
        // a space. With "zel", both "zelda" and "legend of zel..." match. Single quotes are
        // doubled before being put into the patterns.
        qb.finishWhere(index + 1)

        gameQueryBuilder.limit(numResults.toLong())

        // Each row becomes a QuickSearchResultGames from cursor indexes 0 to 4, in selectRaw
        // order.
        DatabaseHelper.loopCursorForQuery(getDaoForClass(Game::class.java), gameQueryBuilder) { _: Int, cursor: WrappedCursor ->
            quickSearchResults.add(QuickSearchResultGames(cursor.getInt(0),
                cursor.getString(1),
                cursor.getString(2),
                cursor.getString(3),
                cursor.getString(4)))
        }
    } catch (e: SQLException) {
        e.printStackTrace()
    }

    return@run quickSearchResults
}


/**
 * For every subcollection holding both games and hardware, the original becomes the games
 * collection and a new hardware collection receives its hardware rows. All subcollections are
 * re-ranked. Failed steps set requestError but the loop continues; the transaction is committed
 * only if nothing failed.
 */
suspend fun DatabaseHelperGames.splitCollections(): NetworkResult<Boolean> = withContext(Dispatchers.IO) {
    var requestError = false

    // The list is read once. The hardware collections created below are not in it, so name checks
    // only compare against the original objects, which carry any renames made in place.
    val subCollections = subCollections

    writableDatabase.beginTransaction()
    try {

    // Ranks are renumbered from 0 in list order, and a split collection takes two consecutive
    // ranks. With [A mixed, B], A games gets 0, A hardware gets 1 and B gets 2.
    var sortRank = 0

    for (subCollection in subCollections) {
        val info = getCollectionInfoForSubCollection(subCollection)

        if (info.containsGames() && info.containsHardware()) {
            val title = subCollection.displayName

            // The " - Games" suffix is added only when more than one subcollection exists; a lone
            // collection keeps its name.
            var gamesCollectionName = if (subCollections.size > 1) subCollection.displayName + " - Games" else subCollection.displayName

            // Append " (1)" until no other existing collection has this name
            var b = true
            // Repeats until a full pass finds no clash. If "X - Games" and "X - Games (1)" both
            // exist, the name ends as "X - Games (1) (1)". The !== check keeps the collection from
            // clashing with itself.
            while (b) {
                b = false
                subCollections.forEach() { otherSubCollection ->
                    if (otherSubCollection !== subCollection && otherSubCollection.displayName == gamesCollectionName) {
                        gamesCollectionName += " (1)"
                        b = true
                    }
                }
            }

            subCollection.displayName = gamesCollectionName
            subCollection.collectionType = CollectionType.GAME
            subCollection.sortRank = sortRank
            sortRank += 1
            try {
                // Persists the new name, GAME type and rank. A failure marks the whole run as
                // failed so the transaction is not committed.
                getDaoForClass(SubCollection::class.java).update(subCollection)
            } catch (e: SQLException) {
                e.printStackTrace()
                requestError = true
            }

            // The object from insertDBObject is filled in and then written with update, and its id
            // is what the move query below targets.
            val hardwareCollection = insertDBObject(SubCollection::class.java)
            // Built from the display name captured before the rename, so the suffix is not added
            // twice.
            var hardwareCollectionName = "$title - Hardware"
            b = true
            while (b) {
                b = false
                subCollections.forEach() { otherSubCollection ->
                    if (otherSubCollection.displayName == hardwareCollectionName) {
                        hardwareCollectionName += " (1)"
                        b = true
                    }
                }
            }
            hardwareCollection.displayName = hardwareCollectionName
            hardwareCollection.hash = CLZStringUtils.getNewConnectHash()
            hardwareCollection.sortRank = sortRank
            hardwareCollection.collectionType = CollectionType.HARDWARE
            sortRank += 1

            try {
                getDaoForClass(SubCollection::class.java).update(hardwareCollection)
            } catch (e: SQLException) {
                e.printStackTrace()
                requestError = true
            }

            try {
                val dao = getDaoForClass(Game::class.java)
                // Hardware rows are marked dirty before they are moved. Both statements match on
                // the old subcollection_id, so after the move the dirty update would find no rows.
                val dv = dao.updateRaw("UPDATE game SET dirty = ? WHERE gameItemType = ? AND subcollection_id = ?", "1", "HARDWARE", subCollection.id.toString())
                Log.d(TAG, "$dv hardware items marked dirty")
                val dv2 = dao.updateRaw("UPDATE game SET subcollection_id = ? WHERE gameItemType = ? AND subcollection_id = ?", hardwareCollection.id.toString(), "HARDWARE", subCollection.id.toString())
                Log.d(TAG, "$dv2 games moved to hardware collection")
            } catch (e: SQLException) {
                e.printStackTrace()
                requestError = true
            }
        } else {
            subCollection.sortRank = sortRank
            sortRank += 1
            try {
                getDaoForClass(SubCollection::class.java).update(subCollection)
            } catch (e: SQLException) {
                e.printStackTrace()
                requestError = true
            }
        }
    }

    // Without setTransactionSuccessful, endTransaction in the finally block rolls everything back.
    // Objects changed in memory above keep their new values either way.
    if (!requestError) {
        writableDatabase.setTransactionSuccessful()
    }

    } finally {
        writableDatabase.endTransaction()
    }

    // This expression is the result of withContext.
    if (requestError) {
        NetworkResult.Error("Error while splitting collections")
    } else {
        NetworkResult.Success(true)
    }
}


/**
 * Returns up to max items of the given item type that pass the filter, newest dateAdded first with
 * the "index" column as tie-break. An SQLException leaves the empty list.
 */
suspend fun DatabaseHelperGames.getRecentPurchases(gameItemType: GameItemType, filter: DatabaseFilter, max: Int): List<Game> = withContext(Dispatchers.IO) {
    var result : List<Game> = emptyList()

    try {
        val qb = getFilteredCollectibleQueryBuilder(filter)
        val queryBuilder = qb.queryBuilder

        val index = qb.numClauses
        qb.where.eq("gameItemType", gameItemType)
        // One equality clause was added, so the clause count grows by exactly one.
        qb.finishWhere(index + 1)

        queryBuilder.orderBy("dateAdded", false)
        queryBuilder.orderBy("index", false)
        queryBuilder.limit(max.toLong())

        result = queryBuilder.query() as List<Game>
    } catch (e: SQLException) {
        e.printStackTrace()
    }

    return@withContext result
}


/**
 * Lists every game in the collection across all statuses. A row is skipped when its clzID is null,
 * empty or "0". An unrecognised status falls back to IN_COLLECTION.
 */
suspend fun DatabaseHelperGames.getExistSet(collectionHash: String): ExistSet = withContext(Dispatchers.IO) {
    val list = ArrayList<ExistEntry>()
    try {
        val qb = getFilteredCollectibleQueryBuilder(DatabaseFilter(CollectionStatus.allStatuses(), null, collectionHash, null))
        val gameQueryBuilder = qb.queryBuilder

        gameQueryBuilder.selectRaw(DatabaseHelper.compileColumns("game", "id"),
            DatabaseHelper.compileColumns("game", "collectionStatus"),
            DatabaseHelper.compileColumns("game", "clzID"),
            DatabaseHelper.compileColumns("game", "clzMediaID"),
            DatabaseHelper.compileColumns("game", "region_id"))

        DatabaseHelper.loopCursorForQuery(getDaoForClass(Game::class.java), gameQueryBuilder, object : DatabaseHelper.CursorLooper {
            override fun iterate(index: Int, cursor: DatabaseHelper.WrappedCursor) {
                val clzCollectibleID = cursor.getString(2)
                if( clzCollectibleID != null && clzCollectibleID.isNotEmpty() && clzCollectibleID != "0") {
                    val coreRegion = CoreRegion.getRegionForId(cursor.getString(4))

                    val existEntry = ExistEntry(cursor.getInt(0), CollectionStatus.getEnum(cursor.getString(1)) ?: CollectionStatus.IN_COLLECTION, clzCollectibleID, cursor.getString(3), coreRegion)
                    list.add(existEntry)
                }
            }
        })
    } catch (e: SQLException) {
        e.printStackTrace()
    }

    return@withContext ExistSet(list)
}


/**
 * Groups ids by TtlType. Rows whose ttlType_id has no TtlType go to the shared none item.
 * Otherwise the first row of each type creates its FolderItem, using the type's sortOrder as a
 * string, and later rows reuse it. The typed items are returned sorted by FolderItemSorter.
 */
suspend fun DatabaseHelperGames.folderTtlType(gameIds: TIntList): Folder.FolderDataSet = withContext(Dispatchers.IO) {
    val collectibleIdsBatches = TIntListUtils.splitList(gameIds, 100)

    val noneFolderItem = NoneFolderItem()
    val items = HashMap<TtlType, FolderItem>()

    try {
        for (idList in collectibleIdsBatches) {
            val dao = getDaoForClass(mainCollectibleClass)
            val queryBuilder = dao.queryBuilder()
            queryBuilder.where().raw(DatabaseHelper.compileColumns(collectibleTableName, "id") + " in (" + TIntListUtils.commaSeparatedString(idList) + ")")
            queryBuilder.selectRaw("id", "ttlType_id")
            DatabaseHelper.loopCursorForQuery(dao, queryBuilder) { _: Int, cursor: WrappedCursor ->
                val gameId = cursor.getInt(0)

                val ttlType = TtlType.getById(cursor.getInt(1))

                val item  = if (ttlType == null) {
                    noneFolderItem
                } else {
                    items[ttlType] ?: run {
                        val folderItem = FolderItem(ttlType.displayName, ttlType.sortOrder.toString())
                        items[ttlType] = folderItem
                        folderItem
                    }
                }

                item.addCollectible(gameId)

            }
        }
    } catch (e: SQLException) {
        e.printStackTrace()
    }

    return@withContext Folder.FolderDataSet(noneFolderItem, Folder.FolderItemSectionSet(null, FolderItemSorter.sortAlphabetically(items.values, false, false)), gameIds)
}


/**
 * Same lazy one-item-per-type grouping as folderTtlType but keyed by GameItemType, with no
 * separate "none" folder.
 */
suspend fun DatabaseHelperGames.folderGameItemType(gameIds: TIntList): Folder.FolderDataSet = withContext(Dispatchers.IO) {
    val collectibleIdsBatches = TIntListUtils.splitList(gameIds, 100)

    val items = HashMap<GameItemType, FolderItem>()

    try {
        for (idList in collectibleIdsBatches) {
            val dao = getDaoForClass(mainCollectibleClass)
            val queryBuilder = dao.queryBuilder()
            queryBuilder.where().raw(DatabaseHelper.compileColumns(collectibleTableName, "id") + " in (" + TIntListUtils.commaSeparatedString(idList) + ")")
            queryBuilder.selectRaw("id", "gameItemType")
            DatabaseHelper.loopCursorForQuery(dao, queryBuilder) { _: Int, cursor: WrappedCursor ->
                val gameId = cursor.getInt(0)

                val value = GameItemType.getGameItemTypeForName(cursor.getString(1))

                val item = items[value] ?: run {
                    val folderItem = FolderItem(value.displayName, value.sortOrder.toString())
                    items[value] = folderItem
                    folderItem
                }

                item.addCollectible(gameId)
            }
        }
    } catch (e: SQLException) {
        e.printStackTrace()
    }

    return@withContext Folder.FolderDataSet(null, Folder.FolderItemSectionSet(null, FolderItemSorter.sortAlphabetically(items.values, false, false)), gameIds)
}


/**
 * Counts game, hardware and toys-to-life rows. Any other item type is not counted. The try sits
 * inside the loop, so a failing batch skips only that batch, unlike the other batch queries here.
 */
suspend fun DatabaseHelperGames.getGameHardwareNumResult(gameIds: TIntList): GameHardwareNumResult = withContext(Dispatchers.IO) {
    val collectibleIdsBatches = TIntListUtils.splitList(gameIds, 100)

    var gameCount = 0
    var hardwareCount = 0
    var toysToLifeCount = 0

    for (idList in collectibleIdsBatches) {
        try {
            val dao = getDaoForClass(Game::class.java)
            val queryBuilder = dao.queryBuilder()
            queryBuilder.where().raw(DatabaseHelper.compileColumns(collectibleTableName, "id") + " in (" + TIntListUtils.commaSeparatedString(idList) + ")")
            queryBuilder.selectRaw(DatabaseHelper.compileColumns("game", "gameItemType"))

            DatabaseHelper.loopCursorForQuery(dao, queryBuilder) { _: Int, cursor: WrappedCursor ->
                val value = GameItemType.getGameItemTypeForName(cursor.getString(0))

                when(value) {
                    GameItemType.GAME -> {
                        gameCount++
                    }
                    GameItemType.HARDWARE -> {
                        hardwareCount++
                    }
                    GameItemType.TOYS_TO_LIFE -> {
                        toysToLifeCount++
                    }
                }
            }
        } catch (e: SQLException) {
            e.printStackTrace()
        }
    }

    // Counts are summed across all batches that completed.
    return@withContext GameHardwareNumResult(gameCount, hardwareCount, toysToLifeCount)
}
