/*
 * Refreshes stored games' market prices and current values from a pricing query, in batches, and
 * reports progress and the list of changed values to a listener. The constructor queues the
 * batches; start takes the first one and calls updateGames, which sends the query for that batch,
 * checks the reply, then parses and saves the prices on a separate thread. When that thread
 * finishes, it posts to a Handler, which launches updateGames for the next queued batch as a
 * coroutine. Batches therefore run one after another until the queue is empty or cancel is seen.
 * The updates list and the progress counters are shared across batches and are reset only by
 * start, while the companion function reads the prices for one PriceCharting id without touching
 * the database.
 */
package com.renvinia.android.util

import android.content.Context
import android.os.Handler
import com.renvinia.android.AppConstants
import com.renvinia.android.AppConstantsGames
import com.renvinia.android.CoreRegion
import com.renvinia.android.CoreSearch
import com.renvinia.android.GamePrefs
import com.renvinia.android.Result
import com.renvinia.android.database.GameDatabase
import com.renvinia.android.database.PartialResult
import com.renvinia.android.database.PartialResultGame
import com.renvinia.android.enums.CollectionStatus
import com.renvinia.android.enums.GameCompleteness
import com.renvinia.android.enums.GameItemType
import com.renvinia.android.iap.IapHelperGames
import com.renvinia.android.search.CoreSearchParametersBase
import com.renvinia.android.search.CoreSearchParametersPriceChartingValue
import com.renvinia.android.search.PriceChartingInputData
import com.ximpleware.BookMark
import com.ximpleware.VTDNav
import java.math.BigDecimal
import java.util.LinkedList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.android.asCoroutineDispatcher
import kotlinx.coroutines.launch

/**
 * Drives one batched value update; set listener before start, since every result and progress
 * report goes only through it.
 */
class GameValuesUpdater(
        gameIds: List<PartialResultGame>,
        private val database: GameDatabase,
        private val context: Context,
        private val iapHelper: IapHelperGames,
        private val prefs: GamePrefs,
        private val appConstants: AppConstantsGames
) {

    val gameIds: List<PartialResultGame>
    /**
     * Pending batches from ListUtil.splitList(gameIds, 100); it is filled only in init and
     * consumed by start and the import step, so a second start on the same instance finds it empty
     * and reports "No games to update".
     */
    private val queue: LinkedList<List<PartialResultGame>>
    /**
     * Collects one record per game whose current value changed, across all batches, and is handed
     * to the listener when the last batch ends.
     */
    private var updates: MutableList<GameValueUpdateResult>
    /**
     * Volatile because the import thread reads it inside its loop while cancel may be called from
     * another thread.
     */
    @Volatile private var isCanceled: Boolean = false
    private var maxProgress: Int = 0
    private var currentProgress: Int = 0
    private var numPriceChartingValuesUpdated: Int = 0
    private var numCurrentValueUpdated: Int = 0

    var listener: GameValuesUpdaterListener? = null

    init {
        updates = mutableListOf()
        queue = LinkedList<List<PartialResultGame>>()
        this.gameIds = gameIds
        queue.addAll(ListUtil.splitList(gameIds, 100))
    }

    /**
     * Takes effect at the next game in the running import loop, or at the start of the next batch,
     * whichever comes first.
     */
    fun cancel() {
        isCanceled = true
    }

    /**
     * Returns once the first batch's query has been answered and its import thread started; the
     * end of the whole run is signalled only through gameValuesUpdaterDidEnd.
     */
    suspend fun start() {
        // Progress is counted per game element in the replies, so it reaches this total only if
        // the server returns one element per requested game.
        maxProgress = gameIds.size
        currentProgress = 0
        isCanceled = false
        listener?.gameValuesUpdaterDidStart(this)
        updates = mutableListOf()

        if (queue.size > 0) {
            val list = queue.removeFirst()
            updateGames(list)
        } else {
            listener?.gameValuesUpdaterDidEnd(this, Result(true, -1, "No games to update"), emptyList())
        }
    }

    /**
     * Runs one batch: query, error check, then an import thread that chains to the next batch, so
     * a caller must not start batches itself.
     */
    suspend fun updateGames(games: List<PartialResultGame>) {
        // A cancel during the previous batch's import ends up here, because that import still
        // hands the next batch on before this check.
        if (isCanceled) {
            listener?.gameValuesUpdaterDidEnd(this, Result(false, -1, "Value update canceled"), emptyList())
            return
        }

        val ids = PartialResult.getIdListFromPartialResults(games)
        // The ids of this batch are turned into the input rows for the pricing request.
        val priceChartingInputData = database.getPriceChartingInputData(ids)

        val coreSearchParametersBase = CoreSearchParametersBase(context, iapHelper, prefs)
        // Prices are requested in the currency currently chosen in prefs.
        val coreSearch = CoreSearchParametersPriceChartingValue(coreSearchParametersBase, priceChartingInputData, prefs.currentClzCurrency.currencyCode)
        val response = QueryExecutor.mangledQuery(
                context,
                appConstants.connectUtilAppName,
                prefs,
                coreSearch.searchUrlString,
                coreSearch.xmlQueryString,
                CLZResponse.DefaultParser()
        ) as CLZResponse

        // An unreadable reply ends the whole run, and batches still queued are not processed.
        val nav = VTDHelp.navigatorInRootForXMLString(response.result)
        if (nav == null) {
            listener?.gameValuesUpdaterDidEnd(this, Result(true, -1, "Could not read result XML"), emptyList())
            return
        }

        // check for errors in the result
        val bm0 = BookMark(nav)
        // A response child under the root is treated as an error reply and ends the run with the
        // server's code and message; otherwise the bookmark puts the cursor back on the root.
        if (VTDHelp.toFC(nav, "response")) {
            listener?.gameValuesUpdaterDidEnd(this, Result(true, response.responseCode, response.responseMessage
                    ?: ""), emptyList())
            return
        }
        bm0.setCursorPosition()

        // All looks ok, now lets import the result
        val handler = Handler()

        // Handler() binds to the looper of the thread running updateGames, so the progress and end
        // callbacks posted below arrive on that thread rather than on the import thread.
        val importRunner = Runnable {
            if (VTDHelp.toFC(nav, "gamelist") && VTDHelp.toFC(nav, "game")) {
                do {
                    if (isCanceled) break

                    // Returns the cursor to this game element after its children are read, so
                    // toNextSibling steps to the next game.
                    val gameBookMark = BookMark(nav)

                    val gameId = VTDHelp.textForTag(nav, "gameid")
                    val mediaId = VTDHelp.textForTag(nav, "mediaid")
                    val region = CoreRegion.getRegionForId(VTDHelp.textForTag(nav, "coreregion"))

                    val pricechartingid = VTDHelp.intForTag(nav, "pricechartingid")
                    // The orig attribute of pricechartingid defaults to 0 when it is absent; only
                    // stored games whose personal id equals it are updated below.
                    val originalPriceChartingId = VTDHelp.attributeForNameAtChild(nav, "pricechartingid", "orig")?.toInt()
                            ?: 0

                    // Stays empty when no stored game matches this element; otherwise it holds the
                    // progress text of the last matched game.
                    var progessString = ""
                    if (VTDHelp.toFC(nav, "prices")) {
                        val pricesBookMark = BookMark(nav)

                        val priceloose = VTDHelp.decimalValueForTag(nav, "priceloose") ?: BigDecimal.ZERO
                        val pricecib = VTDHelp.decimalValueForTag(nav, "pricecib") ?: BigDecimal.ZERO
                        val pricenew = VTDHelp.decimalValueForTag(nav, "pricenew") ?: BigDecimal.ZERO
                        val priceboxonly = VTDHelp.decimalValueForTag(nav, "priceboxonly") ?: BigDecimal.ZERO
                        val pricemanualonly = VTDHelp.decimalValueForTag(nav, "pricemanualonly") ?: BigDecimal.ZERO
                        val pricegraded = VTDHelp.decimalValueForTag(nav, "pricegraded") ?: BigDecimal.ZERO

                        // Puts the cursor back on the prices element after the child reads.
                        pricesBookMark.setCursorPosition()

                        // Box-only and manual-only prices alone don't count. This uses compareTo,
                        // which ignores scale, like the checks below.
                        val atLeastOneValueFound = priceloose.compareTo(BigDecimal.ZERO) != 0 || pricecib.compareTo(BigDecimal.ZERO) != 0 || pricenew.compareTo(BigDecimal.ZERO) != 0 || pricegraded.compareTo(BigDecimal.ZERO) != 0
                        if (atLeastOneValueFound) {
                            // With a nonzero orig and a positive id, matching is by PriceCharting
                            // id; otherwise it falls back to game id, media id and region.
                            val foundGames = if (originalPriceChartingId != 0 && pricechartingid > 0)
                                database.getGamesForPriceChartingId(pricechartingid)
                            else
                                database.getGamesForId(gameId, mediaId, region)

                            val gamesMatchingOriginalId = foundGames.filter { it.priceChartingIdPersonal == originalPriceChartingId }

                            for (game in gamesMatchingOriginalId) {
                                // The lookup may return games outside this batch, and those are
                                // skipped so that each batch only changes its own games.
                                val isGameOnUpdateList = games.any { it.id == game.id }
                                if (!isGameOnUpdateList) {
                                    continue
                                }

                                progessString = game.progressString

                                game.priceChartingValueLoose = priceloose
                                game.priceChartingValueCib = pricecib
                                game.priceChartingValueNew = pricenew
                                game.priceChartingValueBox = priceboxonly
                                game.priceChartingValueManual = pricemanualonly
                                game.priceChartingValueGraded = pricegraded

                                // For this item type, the complete-in-box price is taken from the
                                // new price.
                                if (game.gameItemType === GameItemType.TOYS_TO_LIFE) {
                                    game.priceChartingValueCib = pricenew
                                }

                                numPriceChartingValuesUpdated++

                                val existingCurrentValueDecimal = game.currentValueCents

                                var isValueUpdated = false
                                // A locked value keeps its current value, but its PriceCharting
                                // prices are still stored.
                                if (!game.isValueLocked) {
                                    val gameCompleteness = game.gameCompleteness
                                    when (gameCompleteness) {
                                        // Example: loose 10.00 with manual 3.50 and box 5.00,
                                        // where the game has both, gives 18.50; a zero loose price
                                        // leaves the value unchanged.
                                        GameCompleteness.LOOSE -> {
                                            if (BigDecimal.ZERO.compareTo(priceloose) == 0) {
                                            } else {
                                                var tmpCurrentValue = priceloose

                                                if (game.hasManual) tmpCurrentValue = tmpCurrentValue + pricemanualonly
                                                if (game.hasBox) tmpCurrentValue = tmpCurrentValue + priceboxonly

                                                game.currentValueDecimal = tmpCurrentValue

                                                isValueUpdated = true
                                            }
                                        }
                                        // In every completeness branch, a zero price for that
                                        // condition leaves the existing current value in place;
                                        // other completeness values never change it.
                                        GameCompleteness.CIB -> {
                                            if (BigDecimal.ZERO.compareTo(pricecib) == 0) {
                                            } else {
                                                game.currentValueDecimal = pricecib

                                                isValueUpdated = true
                                            }
                                        }
                                        GameCompleteness.NEW -> if (BigDecimal.ZERO.compareTo(pricenew) == 0) {
                                        } else {
                                            game.currentValueDecimal = pricenew

                                            isValueUpdated = true
                                        }
                                        GameCompleteness.GRADED -> if (BigDecimal.ZERO.compareTo(pricegraded) == 0) {
                                        } else {
                                            game.currentValueDecimal = pricegraded

                                            isValueUpdated = true
                                        }
                                        else -> {
                                        }
                                    }
                                }

                                // Compares the cents value read before the price step with the one
                                // read after, so only a real change is marked dirty and added to
                                // updates, with the old value converted back to a decimal.
                                if (existingCurrentValueDecimal != game.currentValueCents) {
                                    numCurrentValueUpdated++
                                    game.setDirty(true)

                                    updates.add(GameValueUpdateResult(game.id, game.title ?: "No Title", game.platformString ?: "",
                                            game.gameCompleteness?.displayName ?: "", game.collectionStatus
                                            ?: CollectionStatus.IN_COLLECTION,
                                            PriceStringUtils.getDecimalForCents(existingCurrentValueDecimal)
                                                    ?: BigDecimal.ZERO,
                                            game.currentValueDecimal ?: BigDecimal.ZERO, game.quantity))
                                }

                                // A positive id from the reply is saved as the core id even when
                                // the value did not change.
                                if (pricechartingid > 0) {
                                    game.priceChartingIdCore = pricechartingid
                                }

                                // Each matched game is saved, and the flag tells the database
                                // whether the current value was set from a price.
                                database.saveCollectibleChanges(game, true, isValueUpdated)
                            }
                        }
                    }

                    gameBookMark.setCursorPosition()

                    // Counts every game element, matched or not; the posted lambda reads the
                    // counter when it runs, not when it is posted.
                    currentProgress++
                    handler.post { listener?.gameValuesUpdaterProgress(this@GameValuesUpdater, currentProgress, progessString) }

                } while (VTDHelp.toNextSibling(nav))
            }

            // Also runs after a cancel break, so a pending batch still starts and then reports the
            // cancel itself.
            handler.post {
                // The next batch starts only after this batch's import is done. It runs as a
                // coroutine on the handler thread, whose looper is free while the query waits.
                if (queue.size > 0) {
                    val list = queue.removeFirst()
                    CoroutineScope(handler.asCoroutineDispatcher()).launch {
                        this@GameValuesUpdater.updateGames(list)
                    }
                } else {
                    // Normal end of the last batch passes all collected updates.
                    listener?.gameValuesUpdaterDidEnd(this@GameValuesUpdater, Result(false, -1, ""), updates)
                }
            }
        }

        // Parsing and saving run off the calling thread, so updateGames returns before this batch
        // is imported.
        val importThread = Thread(importRunner)
        importThread.start()
    }

    companion object {

        /**
         * Sends a single input row that carries only the PriceCharting id, and returns the reply
         * together with the six prices of the first game element.
         */
        suspend fun getPriceForPriceChartingId(priceChartingId: Int, context: Context, iapHelper: IapHelperGames, prefs: Prefs, appConstants: AppConstants): PriceChartingPriceResult {
            val pricingInputDataList = mutableListOf(PriceChartingInputData(null, null, null, priceChartingId, ""))

            val coreSearchParametersBase = CoreSearchParametersBase(context, iapHelper, prefs)
            val coreSearch = CoreSearchParametersPriceChartingValue(coreSearchParametersBase, pricingInputDataList, prefs.currentClzCurrency.currencyCode)
            val response = QueryExecutor.mangledQuery(
                    context,
                    appConstants.connectUtilAppName,
                    prefs,
                    coreSearch.searchUrlString,
                    coreSearch.xmlQueryString,
                    CoreSearch.CoreSearchResponseParser()
            ) as CLZResponse

            // An unreadable reply still returns the response, so the caller can inspect it, with
            // all six prices at zero.
            val nav = VTDHelp.navigatorInRootForXMLString(response.result)
            if (nav == null) {
                return PriceChartingPriceResult(response, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO)
            }

            var priceloose = BigDecimal.ZERO
            var pricecib = BigDecimal.ZERO
            var pricenew = BigDecimal.ZERO
            var priceboxonly = BigDecimal.ZERO
            var pricemanualonly = BigDecimal.ZERO
            var pricegraded = BigDecimal.ZERO

            // Any price missing from the reply, including a missing gamelist, game or prices
            // element, stays zero; error replies are not checked here.
            if (VTDHelp.toFC(nav, "gamelist") && VTDHelp.toFC(nav, "game")) {
                val gameBookMark = BookMark(nav)

                if (VTDHelp.toFC(nav, "prices")) {
                    priceloose = VTDHelp.decimalValueForTag(nav, "priceloose") ?: BigDecimal.ZERO
                    pricecib = VTDHelp.decimalValueForTag(nav, "pricecib") ?: BigDecimal.ZERO
                    pricenew = VTDHelp.decimalValueForTag(nav, "pricenew") ?: BigDecimal.ZERO
                    priceboxonly = VTDHelp.decimalValueForTag(nav, "priceboxonly") ?: BigDecimal.ZERO
                    pricemanualonly = VTDHelp.decimalValueForTag(nav, "pricemanualonly") ?: BigDecimal.ZERO
                    pricegraded = VTDHelp.decimalValueForTag(nav, "pricegraded") ?: BigDecimal.ZERO
                }
            }

            return PriceChartingPriceResult(response, priceloose, pricecib, pricenew, priceboxonly, pricemanualonly, pricegraded)
        }
    }
}
