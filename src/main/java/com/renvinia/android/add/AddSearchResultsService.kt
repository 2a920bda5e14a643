/*
 * Though it is a Service, it is not started by the system here. The companion creates an instance
 * by reflection, gives it the application context by hand, and drives it in the activity's
 * lifecycle coroutine scope, running onDestroy when the work ends or is cancelled. For each result
 * it may first load details, then looks up existing copies on the IO dispatcher and may suspend on
 * a question dialog whose buttons complete a shared deferred. It then either moves an existing
 * wish-list or on-order copy into the new status or inserts a new collectible from the details
 * XML. Finally it hands the added lists to the activity. Subclasses supply the update settings,
 * the image settings and optional post-processing.
 */
package com.renvinia.android.add

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import androidx.lifecycle.lifecycleScope
import com.renvinia.android.CLZApplication
import com.renvinia.android.CoreSearchResult
import com.renvinia.android.activity.AddAutoActivity
import com.renvinia.android.entity.Collectible
import com.renvinia.android.enums.CollectionStatus
import com.renvinia.android.search.CoreUpdateSettings
import com.renvinia.android.showSafely
import com.renvinia.android.util.QueryExecutor
import com.renvinia.android.util.VTDHelp
import com.ximpleware.BookMark
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Adds Core search results as collectibles: fetches the Core details of each result that lacks
 * them, asks what to do with results already in the collection or on the wish list, fills a new
 * collectible from the details, the result and the pre-fill values, and saves it. When done it
 * tells the add screen what it added.
 */
abstract class AddSearchResultsService : Service() {
    /**
     * When true, doPostProcessing runs once after the loop, even when adding stopped early.
     */
    abstract val hasAddingPostProcessing: Boolean

    abstract fun getCoreUpdateSettings(updateFromCoreType: Collectible.UpdateFromCoreType, updateImages: Boolean): CoreUpdateSettings

    abstract fun getUpdateImageSettings(): Collectible.UpdateImageSettings

    abstract fun doPostProcessing()

    /**
     * The values a new collectible starts with, before the Core details; [bookMark] is at the
     * collectible's element of the details.
     */
    open fun setDefaultValues(collectible: Collectible, searchResult: CoreSearchResult, bookMark: BookMark) {
        collectible.setDefaultValues()
    }

    /**
     * Replaced by ask for each question, so a dialog callback completes only the latest question's
     * deferred.
     */
    private var pendingAnswer: CompletableDeferred<Answer?>? = null
    /**
     * Holds a YES_TO_ALL or NO_TO_ALL answer to the add-anyway question; once it is set, later
     * duplicates skip that dialog for this instance.
     */
    private var addAnywayToAll: Answer? = null
    /**
     * Holds a YES_TO_ALL or NO_TO_ALL answer to the move question; once it is set, later matches
     * reuse it without a dialog.
     */
    private var moveToCollectionToAll: Answer? = null

    /**
     * Returning null refuses any bind.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    /**
     * Resumes the suspended ask with the button's answer; when no question is pending, nothing
     * happens.
     */
    fun onAddAnywayDialogClicked(fragment: QueryFragment, answer: Answer) {
        pendingAnswer?.complete(answer)
    }

    fun onMoveToCollectionDialogClicked(fragment: QueryFragment, answer: Answer) {
        pendingAnswer?.complete(answer)
    }

    /**
     * Completing with null makes the caller's elvis reach break, which ends the whole add run.
     */
    fun onCancelClicked(fragment: QueryFragment) {
        pendingAnswer?.complete(null)
    }

    /**
     * The deferred is stored before the dialog shows, so a click always finds it. The dialog
     * reaches back through searchResultsService, and apply-to-all is offered only when results
     * remain after this one.
     */
    private suspend fun ask(activity: AddAutoActivity, queryFragment: QueryFragment, searchResult: CoreSearchResult, moreToCome: Boolean): Answer? {
        val answer = CompletableDeferred<Answer?>()
        pendingAnswer = answer
        queryFragment.searchResultsService = this
        queryFragment.searchResult = searchResult
        queryFragment.showApplyToAll = moreToCome
        queryFragment.showSafely(activity.supportFragmentManager, FRAGMENT_TAG_QUERY)
        // Suspends the coroutine, not the main thread, until a callback completes the deferred.
        return answer.await()
    }

    /**
     * A cancelled question, or details Core can't give, ends the adding; what was added so far is
     * reported.
     */
    private suspend fun addSearchResults(activity: AddAutoActivity, searchResults: List<CoreSearchResult>, collectionStatus: CollectionStatus, prefillData: PrefillData) {
        val application = CLZApplication.instance
        val database = application.database
        val appConstants = application.appConstants
        val collectionHash = application.prefs.currentCollectionHash
        val addedResults = ArrayList<CoreSearchResult>()
        val addedCollectibles = ArrayList<Collectible>()
        for ((index, searchResult) in searchResults.withIndex()) {
            // False only for the last result. Example: with 3 results, indexes 0 and 1 give true
            // and 2 gives false.
            val moreToCome = index < searchResults.size - 1
            // A result without details XML is loaded first. On error, a generic dialog shows if
            // one is made for the response, and the loop stops while keeping earlier additions.
            if (searchResult.resultXML == null) {
                val response = searchResult.searchDetails(this, application.iapHelper, application.prefs, appConstants)
                if (response.isError) {
                    QueryExecutor.getNewGenericErrorDialogForResponse(response)?.showSafely(activity.supportFragmentManager)
                    break
                }
            }

            // The database lookup runs off the main thread; media ids count only when the app
            // constants say so.
            val existIds = withContext(Dispatchers.IO) {
                database.getExistingCollectibleIds(searchResult, appConstants.shouldTakeMediaIdIntoAccountWhenAdding(), collectionHash)
            }
            // 0 means there is no copy to move; a positive id selects the status-change path
            // below.
            var wishListCollectibleId = 0
            if (!existIds.isEmpty) {
                // Index of the first existing copy that is on the wish list or on order, or -1.
                val wishListIndex = existIds.collectionStatuses.indexOfFirst { it == CollectionStatus.ON_WISH_LIST || it == CollectionStatus.ON_ORDER }
                // A move is offered only when adding to the collection and such a copy exists;
                // every other match asks whether to add a duplicate.
                if (collectionStatus == CollectionStatus.IN_COLLECTION && wishListIndex >= 0) {
                    // A stored to-all answer wins; otherwise the dialog asks, and a null answer
                    // (cancel) breaks the loop.
                    val answer = moveToCollectionToAll ?: ask(activity, MoveToCollectionDialogFragment(), searchResult, moreToCome) ?: break
                    if (answer == Answer.YES_TO_ALL || answer == Answer.NO_TO_ALL) {
                        moveToCollectionToAll = answer
                    }
                    // NO or NO_TO_ALL leaves the id at 0, so a new collectible is inserted beside
                    // the wish-list copy.
                    if (answer == Answer.YES || answer == Answer.YES_TO_ALL) {
                        wishListCollectibleId = existIds.ids[wishListIndex]
                    }
                } else {
                    val answer = addAnywayToAll ?: ask(activity, AddAnywayDialogFragment(), searchResult, moreToCome) ?: break
                    if (answer == Answer.YES_TO_ALL || answer == Answer.NO_TO_ALL) {
                        addAnywayToAll = answer
                    }
                    // Skips this result without adding anything.
                    if (answer == Answer.NO || answer == Answer.NO_TO_ALL) {
                        continue
                    }
                }
            }

            // Both writes run on the IO dispatcher; a null collectible leaves this result out of
            // the report.
            val collectible = withContext(Dispatchers.IO) {
                if (wishListCollectibleId > 0) {
                    changeCollectionStatus(wishListCollectibleId, collectionStatus, prefillData)
                } else {
                    insertCollectible(searchResult, collectionStatus, prefillData)
                }
            }
            if (collectible != null) {
                addedResults.add(searchResult)
                addedCollectibles.add(collectible)
            }
        }
        // Reached after a full run and after a break alike.
        if (hasAddingPostProcessing) {
            doPostProcessing()
        }
        // The lists are parallel: index i of each holds one result and the collectible made from
        // it.
        activity.addSearchResultsDidEnd(addedResults, addedCollectibles)
    }

    /**
     * Returns null before inserting anything when the XML can't be parsed or lacks the list or
     * collectible element.
     */
    private fun insertCollectible(searchResult: CoreSearchResult, collectionStatus: CollectionStatus, prefillData: PrefillData): Collectible? {
        val application = CLZApplication.instance
        val prefs = application.prefs
        val filePathHelper = application.filePathHelper
        val nav = VTDHelp.navigatorInRootForXMLString(searchResult.resultXML) ?: return null
        // Both element moves must succeed, and the second runs only when the first did.
        if (!VTDHelp.toFC(nav, searchResult.getXMLListTagName()) || !VTDHelp.toFC(nav, searchResult.getXMLCollectibleTagName())) {
            return null
        }
        // Records the collectible element's position so that each reader below can start from it.
        val bookMark = BookMark(nav)

        val collectible = application.database.insertNewCollectible()
        collectible.collectionStatus = collectionStatus
        setDefaultValues(collectible, searchResult, bookMark)
        // The cursor is restored before each reader, because the previous one may have moved the
        // navigator.
        bookMark.setCursorPosition()
        val searchParameters = searchResult.generateCoreSearchParametersForDetails(this, application.iapHelper, prefs)
        collectible.updateWithCoreXml(this, bookMark, getCoreUpdateSettings(Collectible.UpdateFromCoreType.ADD_FROM_CORE, true), searchParameters, prefs, filePathHelper)
        bookMark.setCursorPosition()
        collectible.updateCoversWithCoreXml(bookMark, getUpdateImageSettings(), prefs, filePathHelper)
        searchResult.postProcessCollectible(collectible, filePathHelper)
        // Pre-fill values are applied after the Core data, the covers and post-processing, and
        // before the add is finalized and saved.
        collectible.applyQuickFillDataForInitialAdd(prefillData)
        collectible.finalizeAddFromCore()
        application.database.saveCollectibleChanges(collectible, true, true)
        return collectible
    }

    /**
     * Returns null when the id no longer loads. Otherwise the existing row gets the new status and
     * the pre-fill values for a status change, not those for an initial add.
     */
    private fun changeCollectionStatus(collectibleId: Int, collectionStatus: CollectionStatus, prefillData: PrefillData): Collectible? {
        val database = CLZApplication.instance.database
        val collectible = database.getCollectible(collectibleId) ?: return null
        collectible.collectionStatus = collectionStatus
        collectible.applyQuickFillDataForCollectionStatusChange(prefillData)
        collectible.isDirty = true
        database.saveCollectibleChanges(collectible, true, true)
        return collectible
    }

    /**
     * Gives a reflectively made instance a base context and runs onCreate; this must happen before
     * the instance uses any Context.
     */
    private fun start(context: Context) {
        attachBaseContext(context)
        onCreate()
    }

    companion object {
        private const val FRAGMENT_TAG_QUERY = "FRAGMENT_TAG_QUERY"

        /**
         * Runs a service of [serviceClass] in the add screen's lifecycle and reports to
         * [AddAutoActivity.addSearchResultsDidEnd].
         */
        fun addSearchResults(activity: AddAutoActivity, serviceClass: Class<out AddSearchResultsService>, searchResults: List<CoreSearchResult>,
                             collectionStatus: CollectionStatus, options: AddSearchResultsServiceOptions, prefillData: PrefillData) {
            // Needs a no-argument constructor; reflection exceptions reach the caller.
            val service = serviceClass.getDeclaredConstructor().newInstance()
            service.start(activity.applicationContext)
            // If the activity is destroyed, the coroutine is cancelled at its next suspension
            // point. The finally block still runs onDestroy, but addSearchResultsDidEnd is then
            // not reached.
            activity.lifecycleScope.launch {
                try {
                    service.addSearchResults(activity, searchResults, collectionStatus, prefillData)
                } finally {
                    service.onDestroy()
                }
            }
        }
    }
}
