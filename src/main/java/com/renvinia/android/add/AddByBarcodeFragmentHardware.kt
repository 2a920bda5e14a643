/*
 * Provides the barcode tab for adding items, where each scanned or typed barcode becomes a
 * CoreSearchGames that the base fragment queues and persists. The scan and manual sub-tabs get
 * their titles, onboarding and instruction texts here. Search results reach addTabListener in one
 * of two ways: in bulk from the core fragment, or one at a time from a GameDetailBottomSheet
 * through bottomSheetListener. Queued searches are matched to barcodes by exact string equality on
 * CoreSearchGames.barcode. createSearch depends on iapHelper and prefs, so it only works after
 * onCreate has run.
 */
package com.renvinia.android.add

import android.content.DialogInterface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.RelativeSizeSpan
import com.renvinia.android.CLZApplicationGames
import com.renvinia.android.CoreSearch
import com.renvinia.android.CoreSearchGames
import com.renvinia.android.CoreSearchResult
import com.renvinia.android.CoreSearchResultGames
import com.renvinia.android.GamePrefs
import com.renvinia.android.enums.CollectionStatus
import com.renvinia.android.iap.IapHelperGames
import com.renvinia.android.search.CoreSearchParametersBase
import com.renvinia.android.search.CoreSearchParametersSearchHardware
import com.renvinia.android.util.CLZResponse
import com.renvinia.android.util.FilePathHelperGames
import com.renvinia.android.util.ListUtil
import org.apache.commons.collections4.ListUtils

class AddByBarcodeFragmentHardware : AddByBarcodeFragment<CoreSearch>() {
    private lateinit var iapHelper: IapHelperGames
    private lateinit var prefs: GamePrefs

    /**
     * Read from the application singleton when the fragment is constructed, so that instance must
     * already exist; it supplies the queue file path for searchQueuePersistFileString.
     */
    private val filePathHelper: FilePathHelperGames = CLZApplicationGames.instance.filePathHelper

    override val shouldShowKeyboardOnManualInputSwitch = true
    override val barcodeScanClass: Class<BarcodeScanFragmentGame> = BarcodeScanFragmentGame::class.java

    /**
     * Attached to every sheet opened by showDetailSheetForSearchResult, so that a single result
     * picked in the sheet reaches addTabListener the same way as results from the core fragment.
     */
    private val bottomSheetListener = object : BaseDetailBottomSheet.Listener {
        override fun shouldAddSearchResult(
            bottomSheet: BaseDetailBottomSheet,
            searchResult: CoreSearchResultGames,
            collectionStatus: CollectionStatus,
        ) {
            // The one result is wrapped in a list because shouldAddSearchResults takes a list; if
            // addTabListener is null, the call is skipped.
            val searchResults: List<CoreSearchResult>? = ListUtil.asList(searchResult)
            addTabListener?.shouldAddSearchResults(searchResults!!, collectionStatus, AddSearchResultsServiceOptions())
        }

        override fun onDismiss(dialog: DialogInterface) {

        }
    }

    // region Lifecycle
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both lateinit fields are set here, and createSearch reads them.
        iapHelper = CLZApplicationGames.instance.iapHelper
        prefs = CLZApplicationGames.instance.prefs
    }
    // endregion

    override fun onboardingTextForTab(tab: SubTab): CharSequence {
        return when (tab) {
            SubTab.SCAN -> "Point your camera at the\n barcode"
            SubTab.MANUAL -> SpannableStringBuilder().apply {
                append("Type a barcode\n")

                // The length is taken before the append, so the span covers only the parenthetical
                // text, which is drawn at three quarters of the normal size.
                val start = length
                append("(or connect an external barcode scanner )")
                val isSmallerSize = RelativeSizeSpan(0.75f)
                setSpan(isSmallerSize, start, length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            }
        }
    }

    override fun getAddTabTitle() = "Barcode"

    override fun getInstructionTextForTab(tab: SubTab): String {
        return when (tab) {
            SubTab.SCAN -> "Point the camera at the barcode"
            SubTab.MANUAL -> "Type a barcode or connect an external barcode scanner"
        }
    }

    // region Abstract Methods
    override fun getTabTitleForTab(tab: SubTab): String {
        return when (tab) {
            SubTab.SCAN -> "Scan Barcode"
            SubTab.MANUAL -> "Type Barcode"
        }
    }

    override val newManualInputFragment: BarcodeManualInputFragment get() {
        return BarcodeManualInputFragment()
    }

    override fun getNewCoreSearchFragment(): AddAutoBarcodeQueueInterface {
        return CoreSearchFragmentGames()
    }

    override fun handleErrorResponse(coreSearch: CoreSearch, response: CLZResponse): Boolean {
        return false
    }

    /**
     * Every string passes this check, the empty string included.
     */
    override fun isValidBarcodeForSearch(barcode: String): Boolean {
        return true
    }

    override fun showSubmitBarcodeScreen(coreSearch: CoreSearch) {
        // Throws ClassCastException if the search is not a CoreSearchGames; the searches built by
        // createSearch always are.
        showSubmitBarcodeScreen(coreSearch as CoreSearchGames)
    }

    protected fun showSubmitBarcodeScreen(coreSearch: CoreSearchGames) {
    }

    override fun showErrorMessageForInvalidBarcode(barcode: String) {
    }

    override fun createSearch(barcode: String): CoreSearchGames {
        // requireContext throws if the fragment is not attached.
        val context = requireContext()
        val parameters = CoreSearchParametersBase(context, iapHelper, prefs)

        return CoreSearchGames().apply {
            // The barcode is stored both in the parameters and on the search itself;
            // getSearchForBarcode and doesBarcodeSearchExist match against the search's own copy.
            coreSearchParameters = CoreSearchParametersSearchHardware(parameters, null, barcode, null, true, true, true)
            this.barcode = barcode
            queryType = CoreSearchGames.QueryType.GAME_SEARCH
        }
    }

    override fun showDetailSheetForSearchResult(result: CoreSearchResult) {
        val bottomSheet = GameDetailBottomSheet()
        // Throws if the result is not a CoreSearchResultGames.
        bottomSheet.searchResult = result as CoreSearchResultGames
        bottomSheet.listener = bottomSheetListener

        // dismissDetailSheet looks the sheet up by this same tag, so the two strings must stay
        // identical.
        bottomSheet.show(childFragmentManager, "ModalBottomSheet")
    }

    override fun shouldAddSearchResultsFromCoreFragment(
        coreFragment: CoreFragment<*>,
        searchResults: List<CoreSearchResult>,
        addMode: CollectionStatus
    ) {
        addTabListener?.shouldAddSearchResults(searchResults, addMode, AddSearchResultsServiceOptions())
    }

    override fun dismissDetailSheet() {
        // If no fragment has the tag, or it is not a BaseDetailBottomSheet, the as? cast yields
        // null and nothing happens; dismissAllowingStateLoss also works after the state has been
        // saved.
        val bottomSheet = childFragmentManager.findFragmentByTag("ModalBottomSheet")
        (bottomSheet as? BaseDetailBottomSheet)?.dismissAllowingStateLoss()
    }

    override fun getSearchForBarcode(coreSearches: List<CoreSearch>, barcode: String): CoreSearch? {
        // A null list is treated as empty. The scan returns the first exact match: with queued
        // barcodes "123" and "123", the first one is returned, and "0123" never matches "123".
        for (coreSearch in ListUtils.emptyIfNull(coreSearches) as List<CoreSearchGames>) {
            if (barcode == coreSearch.barcode) {
                return coreSearch
            }
        }
        return null
    }

    override fun doesBarcodeSearchExist(coreSearches: List<CoreSearch>, barcode: String): Boolean {
        // Uses the same matching as getSearchForBarcode, so this returns true exactly when that
        // method would return non-null.
        for (coreSearch in ListUtils.emptyIfNull(coreSearches) as List<CoreSearchGames>) {
            if (barcode == coreSearch.barcode) {
                return true
            }
        }
        return false
    }

    override val searchQueuePersistFileString: String
        get() = filePathHelper.secondarySearchQueueFileString
    // endregion
}
