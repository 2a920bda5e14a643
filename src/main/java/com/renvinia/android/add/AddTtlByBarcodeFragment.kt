/*
 * Turns a scanned or typed barcode into a toys-to-life lookup: doSearch queues and displays the
 * search, then runs it at once or parks it until the toysToLifeDataset property is assigned.
 * reallySearch maps the barcode to toys in that local dataset; one toy goes straight to a remote
 * detail query, several open a picker dialog, and none ends the search with no results.
 * searchToyForSearch runs the detail query in lifecycleScope, marks the first result selected,
 * saves the queue and either opens the submit screen or resumes decoding and plays a beep. Camera
 * decoding is paused when a search starts and resumed along the no-toys path and after a query
 * that cannot be submitted.
 */
package com.renvinia.android.add

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.RelativeSizeSpan
import androidx.lifecycle.lifecycleScope
import com.renvinia.CLZUtils
import com.renvinia.android.AppConstantsGames
import com.renvinia.android.CLZApplicationGames
import com.renvinia.android.CoreRegion
import com.renvinia.android.CoreSearch
import com.renvinia.android.CoreSearchGames
import com.renvinia.android.CoreSearchResult
import com.renvinia.android.CoreSearchResultGames
import com.renvinia.android.GamePrefs
import com.renvinia.android.add.missingbarcode.TtlDetailBottomSheet
import com.renvinia.android.database.ExistSet
import com.renvinia.android.edit.removeFromParent
import com.renvinia.android.enums.CollectionStatus
import com.renvinia.android.iap.IapHelperGames
import com.renvinia.android.search.CoreSearchParametersBase
import com.renvinia.android.search.CoreSearchParametersDetails
import com.renvinia.android.search.GameDetailValues
import com.renvinia.android.showSafely
import com.renvinia.android.util.CLZResponse
import com.renvinia.android.util.FilePathHelperGames
import com.renvinia.android.util.ListUtil
import com.renvinia.android.util.QueryExecutor
import kotlinx.coroutines.launch
import org.apache.commons.collections4.ListUtils

class AddTtlByBarcodeFragment : AddByBarcodeFragment<CoreSearch>() {
    lateinit var iapHelper: IapHelperGames

    lateinit var prefs: GamePrefs

    var existSet: ExistSet? = null
    /**
     * Assigning the dataset, even to null, replays the queued search if there is one; reallySearch
     * then reads the value just stored, so a null assignment finds no toys and ends that search
     * without results.
     */
    var toysToLifeDataset: ToysToLifeDataset? = null
        set(value) {
            field = value

            // Run the search that was waiting for the dataset to load
            queuedAmiiboIdSearch?.let {
                // Cleared before reallySearch runs so a later assignment does not replay the same
                // search again.
                queuedAmiiboIdSearch = null

                reallySearch(it)
            }
        }

    /**
     * Holds at most one search; doSearch sets it only while the dataset is still null.
     */
    private var queuedAmiiboIdSearch: CoreSearchGames? = null

    private val appConstants: AppConstantsGames = CLZApplicationGames.getInstance().appConstants

    private val filePathHelper: FilePathHelperGames = CLZApplicationGames.getInstance().filePathHelper

    override fun getAddActionForAnalytics() = "ttl_add_by_barcode"

    override val shouldShowKeyboardOnManualInputSwitch: Boolean
        get() = true

    override val barcodeScanClass: Class<BarcodeScanFragmentGame>
        get() = BarcodeScanFragmentGame::class.java

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Assigned here rather than at construction, so the lateinit iapHelper and prefs must not
        // be read before onCreate; searchToyForSearch relies on both.
        iapHelper = CLZApplicationGames.getInstance().iapHelper
        prefs = CLZApplicationGames.getInstance().prefs
    }

    override val newManualInputFragment: BarcodeManualInputFragment
        get() = BarcodeManualInputFragment()

    override fun getNewCoreSearchFragment(): AddAutoBarcodeQueueInterface = CoreSearchFragmentGames()

    /**
     * Only the character count and first character are checked: "0123456789012" becomes
     * "123456789012", while a 12-character code or a 13-character one starting with another digit
     * is kept unchanged.
     */
    override fun createSearch(barcode: String): CoreSearchGames {
        var adjustedBarcode = barcode
        val search = CoreSearchGames()
        // A 13-digit code with a leading zero is searched without that zero
        if (adjustedBarcode.length == 13 && adjustedBarcode[0] == '0') {
            adjustedBarcode = adjustedBarcode.substring(1)
        }
        search.barcode = adjustedBarcode
        return search
    }

    /**
     * Narrows to the games subtype; a CoreSearch of any other type makes this cast throw
     * ClassCastException.
     */
    override fun doSearch(context: Context, coreSearch: CoreSearch) {
        doSearch(context, coreSearch as CoreSearchGames)
    }

    override fun showSubmitBarcodeScreen(coreSearch: CoreSearch) {
        showSubmitBarcodeScreen(coreSearch as CoreSearchGames)
    }

    /**
     * Decoding is paused before anything else so no new scan arrives mid-search, and the search is
     * added to coreSearchList and the list view before branching, so every search gets a visible
     * cell whichever branch follows.
     */
    fun doSearch(context: Context, coreSearch: CoreSearchGames) {
        currentOnboardingView?.removeFromParent()
        currentOnboardingView = null

        addTabListener?.shouldShowLoading()

        barcodeScanFragment.pauseDecoding()

        coreSearch.isSearching = true
        coreSearchList.add(coreSearch)

        coreSearchFragment.addCoreItemsAndScrollDownLol(CLZUtils.wrapInList(coreSearch))

        val toysToLifeDataset = this.toysToLifeDataset

        // A null barcode is reported to the tab listener as an error with code -1, and no lookup
        // runs.
        if (coreSearch.barcode == null) {
            addTabListener?.handleResponseError(CLZResponse(true, -1, "Barcode empty", null))
        } else if (toysToLifeDataset != null) {
            reallySearch(coreSearch)
        } else {
            // The dataset is not loaded yet; the search waits here until the toysToLifeDataset
            // setter replays it.
            queuedAmiiboIdSearch = coreSearch
            addTabListener?.shouldShowLoading()
        }
    }

    /**
     * Only hides the loading indicator; any queued search stays parked until the dataset property
     * is assigned.
     */
    fun didEncounterErrorWhileLoadingDataset() {
        addTabListener?.shouldHideLoading()
    }

    private fun reallySearch(coreSearch: CoreSearchGames) {
        addTabListener?.shouldHideLoading()

        // When the fragment is detached there is no context, so it returns after hiding the
        // loading indicator without touching the search.
        val context = context ?: return

        // A null barcode is looked up as the empty string.
        val barcode = coreSearch.barcode ?: ""

        val toys = toysToLifeDataset?.findToysForBarcode(barcode) ?: emptyList()

        // One toy queries directly, two or more open a picker, and an empty list falls through to
        // end the search below.
        if (toys.isNotEmpty()) {
            if (toys.size == 1) {
                searchToyForSearch(toys[0], coreSearch)
                return
            } else {
                // Dismisses any picker already showing so only one multiple-results dialog exists
                // at a time.
                dismissMultipleResultsSheet()

                addTabListener?.shouldHideLoading()

                val dialogFragment = MultipleResultsDialogFragment()

                dialogFragment.toys = toys
                dialogFragment.titleText = "Multiple results found for $barcode"
                // Picking a toy closes the dialog and queries that toy for the same search;
                // closing without a complete selection removes the search from the queue.
                dialogFragment.piemListener = object : MultipleResultsDialogFragment.DialogListener {
                    override fun onToySelected(pickSearchResultFragment: MultipleResultsDialogFragment, toy: TtlToy) {
                        pickSearchResultFragment.dismiss()

                        searchToyForSearch(toy, coreSearch)
                    }

                    override fun didDismiss(completeSelection: Boolean) {
                        if (!completeSelection) {
                            shouldRemoveSearches(listOf(coreSearch))
                        }
                    }
                }

                dialogFragment.showSafely(childFragmentManager, "MultipleResultsDialogFragment")
                return
            }
        }

        // No matching toy: the search ends with no results, decoding resumes and its cell is
        // redrawn.
        coreSearch.isSearching = false

        addTabListener?.shouldHideLoading()

        barcodeScanFragment.resumeDecoding()
        coreSearchFragment.reloadCellForSearch(coreSearch)
    }

    /**
     * Sends the toy id as a string, the current currency code and the US region as detail
     * parameters; the coroutine is tied to the fragment's lifecycleScope, so the work is cancelled
     * when that lifecycle is destroyed.
     */
    private fun searchToyForSearch(toy: TtlToy, coreSearch: CoreSearchGames) {
        val context = context ?: return

        lifecycleScope.launch {
            val coreSearchBase = CoreSearchParametersBase(context, iapHelper, prefs)
            val coreSearchDetail = CoreSearchParametersDetails(
                coreSearchBase,
                GameDetailValues(
                    toy.id.toString(),
                    null,
                    prefs.currentClzCurrency.currencyCode,
                    CoreRegion.US
                )
            )

            val clzResponse = QueryExecutor.mangledQuery(
                context,
                appConstants.getConnectUtilAppName(),
                prefs,
                coreSearchDetail.searchUrlString,
                coreSearchDetail.xmlQueryString,
                CoreSearch.CoreSearchResponseParser()
            )

            coreSearch.isSearching = false

            addTabListener?.shouldHideLoading()

            // handleErrorResponse in this class returns false, so every error response is
            // forwarded to the tab listener.
            if (clzResponse.isError) {
                val handled = handleErrorResponse(coreSearch, clzResponse)
                if (!handled) {
                    addTabListener?.handleResponseError(clzResponse)
                }
            } else {
                // A null response body is parsed as the empty string.
                val coreSearchResults = coreSearchDetail.parseSearchResultsFromXml(clzResponse.result ?: "")

                // The first result is pre-selected, gets the medium 2x cover as its thumbnail and
                // carries the scanned barcode as overrideBarcode, which
                // showDetailSheetForSearchResult later hands to the detail sheet.
                if (coreSearchResults.isNotEmpty()) {
                    (coreSearchResults[0] as CoreSearchResultGames).let { search ->
                        search.isSelected = true
                        search.thumbURLString = search.coverMedium2x
                        search.overrideBarcode = coreSearch.barcode
                    }
                }

                coreSearch.coreSearchResults = coreSearchResults
                coreSearch.resultXml = clzResponse.result

                // Saved after results and XML are stored on the search, so the persisted queue
                // includes them.
                saveQueue()

                addTabListener?.didChangeSelection(this@AddTtlByBarcodeFragment)

                // When canSubmit holds, the search is remembered as mCurrentMissingBarcodeSearch
                // and the submit screen is shown instead of resuming decoding.
                if (canSubmit(coreSearch)) {
                    mCurrentMissingBarcodeSearch = coreSearch

                    showSubmitBarcodeScreen(coreSearch)
                } else {
                    barcodeScanFragment.resumeDecoding()

                    coreSearchDidEnd(coreSearch, clzResponse)
                }

                // The beep follows the result count, for example two results play the
                // multiple-results sound; each play uses full volume on both channels, priority 1,
                // no loop and normal rate.
                if (prefs.getScanSoundEnabled()) {
                    val foundSearchResults = ListUtils.emptyIfNull(coreSearch.coreSearchResults)
                    val foundSize = foundSearchResults.size

                    if (foundSize == 0) {
                        soundPool.play(mNoResultsBeepId, 1f, 1f, 1, 0, 1f)
                    } else if (foundSize == 1) {
                        soundPool.play(mSingleResultBeepId, 1f, 1f, 1, 0, 1f)
                    } else {
                        soundPool.play(mMultipleResultsBeepId, 1f, 1f, 1, 0, 1f)
                    }
                }
            }

            // Runs after both the error and success branches so the cell always leaves its
            // searching state.
            coreSearch.isSearching = false
            coreSearchFragment.reloadCellForSearch(coreSearch)
        }
    }

    override fun showDetailSheetForSearchResult(searchResult: CoreSearchResult) {
        TtlDetailBottomSheet().apply {
            this.searchResult = searchResult as CoreSearchResultGames
            this.listener = bottomSheetListener
            this.overrideBarcode = searchResult.overrideBarcode
        }.show(childFragmentManager, "ModalBottomSheet")
    }

    /**
     * Adding from the detail sheet wraps the single result in a list and passes the chosen
     * collection status with default options; dismissing the sheet does nothing.
     */
    private val bottomSheetListener = object : BaseDetailBottomSheet.Listener {
        override fun shouldAddSearchResult(
            bottomSheet: BaseDetailBottomSheet,
            searchResult: CoreSearchResultGames,
            collectionStatus: CollectionStatus,
        ) {
            val searchResults = ListUtil.asList<CoreSearchResult>(searchResult)
            addTabListener?.shouldAddSearchResults(searchResults!!, collectionStatus, AddSearchResultsServiceOptions())
        }

        override fun onDismiss(dialog: DialogInterface) {
        }
    }

    override fun dismissDetailSheet() {
        (childFragmentManager.findFragmentByTag("ModalBottomSheet") as? BaseDetailBottomSheet)?.dismissAllowingStateLoss()
    }

    private fun dismissMultipleResultsSheet() {
        (childFragmentManager.findFragmentByTag("MultipleResultsDialogFragment") as MultipleResultsDialogFragment?)?.dismissAllowingStateLoss()
    }

    override fun onboardingTextForTab(tab: SubTab): CharSequence {
        when (tab) {
            SubTab.SCAN -> {
                return "Point your camera at the\n barcode"
            }

            SubTab.MANUAL -> {
                // The span starts where the first line ends, so "Type a barcode" keeps full size
                // and only the bracketed hint is drawn at 75 percent.
                val spannableStringBuilder = SpannableStringBuilder()
                spannableStringBuilder.append("Type a barcode\n")
                val start: Int = spannableStringBuilder.length
                spannableStringBuilder.append("(or connect an external barcode scanner )")
                val relativeSizeSpan = RelativeSizeSpan(.75f)
                spannableStringBuilder.setSpan(relativeSizeSpan, start, spannableStringBuilder.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                return spannableStringBuilder
            }
        }
    }

    override fun getInstructionTextForTab(tab: SubTab): String {
        return when (tab) {
            SubTab.SCAN -> "Point the camera at the barcode"
            SubTab.MANUAL -> "Type a barcode or connect an external barcode scanner"
        }
    }

    override fun getTabTitleForTab(tab: SubTab): String {
        return when (tab) {
            SubTab.SCAN -> "Scan Barcode"
            SubTab.MANUAL -> "Type Barcode"
        }
    }

    override fun getAddTabTitle() = "Barcode"

    /**
     * Results picked in the core list are passed straight to the tab listener with default service
     * options.
     */
    override fun shouldAddSearchResultsFromCoreFragment(coreFragment: CoreFragment<*>, searchResults: List<CoreSearchResult>, addMode: CollectionStatus) {
        addTabListener?.shouldAddSearchResults(searchResults, addMode, AddSearchResultsServiceOptions())
    }

    /**
     * Returns the first queued search whose barcode equals the given one, or null; a search with a
     * null barcode never matches.
     */
    override fun getSearchForBarcode(coreSearches: List<CoreSearch>, barcode: String): CoreSearch? {
        for (coreSearch in ListUtils.emptyIfNull(coreSearches) as List<CoreSearchGames>) {
            if (barcode == coreSearch.barcode) {
                return coreSearch
            }
        }

        return null
    }

    /**
     * Same comparison as getSearchForBarcode, reporting only whether any queued search matches.
     */
    override fun doesBarcodeSearchExist(coreSearches: List<CoreSearch>, barcode: String): Boolean {
        for (coreSearch in ListUtils.emptyIfNull(coreSearches) as List<CoreSearchGames>) {
            if (barcode == coreSearch.barcode) {
                return true
            }
        }

        return false
    }

    /**
     * The search queue is persisted to a file path specific to toys-to-life searches.
     */
    override val searchQueuePersistFileString: String
        get() = filePathHelper.getTtlSearchQueueFileString()

    override fun handleErrorResponse(coreSearch: CoreSearch, clzResponse: CLZResponse): Boolean {
        return false
    }

    /**
     * Every barcode, including an empty one, is accepted here.
     */
    override fun isValidBarcodeForSearch(barcode: String): Boolean {
        return true
    }

    override fun showErrorMessageForInvalidBarcode(barcode: String) {

    }

    protected fun showSubmitBarcodeScreen(coreSearchGames: CoreSearchGames) {

    }
}
