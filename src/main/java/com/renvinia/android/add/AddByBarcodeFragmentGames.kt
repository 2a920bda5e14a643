/*
 * Runs the games version of the add-by-barcode tab: each scanned or typed barcode becomes a
 * CoreSearchGames, and searches are matched to barcodes by exact string. Finished searches with
 * more than one result open an edition picker, and scanning is paused while it is open.
 * Unrecognized barcodes go to the missing-barcode screen, whose result either ends the search as
 * added manually or attaches the result the user chose. Two fields carry a search from the moment
 * a screen or dialog opens to its callback: mCurrentMissingBarcodeSearch and searchToRemove.
 * Changes to selections or results are stored through saveQueue.
 */
package com.renvinia.android.add

import android.content.DialogInterface
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.RelativeSizeSpan
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.renvinia.android.CLZApplicationGames
import com.renvinia.android.CoreSearch
import com.renvinia.android.CoreSearchGames
import com.renvinia.android.CoreSearchResult
import com.renvinia.android.CoreSearchResultGames
import com.renvinia.android.GamePrefs
import com.renvinia.android.activity.AddAutoActivity
import com.renvinia.android.add.missingbarcode.MissingBarcodeActivityGames
import com.renvinia.android.enums.CollectionStatus
import com.renvinia.android.fragment.ThreeButtonDialogFragment
import com.renvinia.android.iap.IapHelperGames
import com.renvinia.android.search.CoreSearchParametersBarcodeSearch
import com.renvinia.android.search.CoreSearchParametersBase
import com.renvinia.android.util.CLZResponse
import com.renvinia.android.util.ListUtil
import org.apache.commons.collections4.ListUtils

class AddByBarcodeFragmentGames : AddByBarcodeFragment<CoreSearchGames>() {
    /**
     * Taken from the application in onCreate, together with prefs, and used when building each
     * search's parameters in createSearch.
     */
    private lateinit var iapHelper: IapHelperGames
    private lateinit var prefs: GamePrefs
    /**
     * Registered in onCreate, because result launchers have to be registered before the fragment
     * is started.
     */
    private lateinit var missingBarcodeActivityLauncher: ActivityResultLauncher<MissingBarcodeActivityGames.MissingBarcodeActivityGamesInput>

    override val shouldShowKeyboardOnManualInputSwitch: Boolean
        get() = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        iapHelper = CLZApplicationGames.getInstance().iapHelper
        prefs = CLZApplicationGames.getInstance().prefs

        // The search that is read back is the one stored by showSubmitBarcodeScreen just before
        // launch. If it is null, the result is ignored.
        missingBarcodeActivityLauncher = registerForActivityResult(MissingBarcodeActivityGames.Contract()) { gamesOutput ->
            this.willBecomeActive()

            val missingBarcodeSearch = mCurrentMissingBarcodeSearch as CoreSearchGames?
            if (missingBarcodeSearch != null) {
                val selectedResult = gamesOutput.searchResult

                // A positive addManuallyId takes priority over a returned result. If addManuallyId
                // is 0 and searchResult is null, the queue is left unchanged.
                if (gamesOutput.addManuallyId > 0) {
                    // The search is removed before the listener hears of the manual add, so the
                    // queue no longer shows that barcode.
                    this.shouldRemoveSearches(listOf<CoreSearchGames?>(missingBarcodeSearch))
                    if (addTabListener != null) {
                        addTabListener!!.didAddManually(this, gamesOutput.addManuallyId)
                    }
                } else if (selectedResult != null) {
                    // The returned result is marked selected and tied to the search's barcode. It
                    // is then appended to the search's results and the list is reloaded and saved,
                    // so it shows and persists as that barcode's match.
                    selectedResult.isSelected = true
                    selectedResult.setOverrideBarcodeWithSearch(missingBarcodeSearch)
                    missingBarcodeSearch.coreSearchResults.add(selectedResult)
                    coreSearchFragment.reloadList()
                    saveQueue()
                }
            }
        }
    }

    override val barcodeScanClass: Class<out BarcodeScanFragment>
        get() = BarcodeScanFragmentGame::class.java

    override fun onboardingTextForTab(tab: SubTab): CharSequence {
        return when (tab) {
            SubTab.SCAN -> "Point your camera at the\n barcode"
            SubTab.MANUAL -> {
                // The first line is shown at normal size. The appended hint is scaled to 75% from
                // its start index to the end.
                val sb = SpannableStringBuilder("Type a barcode\n")
                // Only the hint about external scanners is shown smaller
                val start = sb.length
                sb.append("(or connect an external barcode scanner )")
                sb.setSpan(RelativeSizeSpan(0.75f), start, sb.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                sb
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

    override val newManualInputFragment: BarcodeManualInputFragment
        get() = BarcodeManualInputFragment()

    override fun getSearchForBarcode(coreSearches: List<CoreSearch>, barcode: String): CoreSearch? {
        // A null list is treated as empty, so the method returns null when nothing matches.
        for (search in ListUtils.emptyIfNull<CoreSearch?>(coreSearches)) {
            val searchGames = search as CoreSearchGames?
            if (barcode == searchGames!!.barcode) return searchGames
        }
        return null
    }

    override fun doesBarcodeSearchExist(coreSearches: List<CoreSearch>, barcode: String): Boolean {
        // Uses the same exact string comparison as getSearchForBarcode, so the two always agree on
        // whether a barcode is already queued.
        for (search in ListUtils.emptyIfNull<CoreSearch?>(coreSearches)) {
            val searchGames = search as CoreSearchGames?
            if (barcode == searchGames!!.barcode) return true
        }
        return false
    }

    override fun isValidBarcodeForSearch(barcode: String): Boolean {
        // Every barcode string is accepted for searching.
        return true
    }

    override fun showErrorMessageForInvalidBarcode(barcode: String) {
    }

    /**
     * The search carries the user's current currency code and the barcode, and it is always of
     * query type GAME_SEARCH.
     */
    override fun createSearch(barcode: String): CoreSearchGames {
        val defaultCurrency = prefs.currentClzCurrency.getCurrencyCode()
        val coreSearchParametersBase: CoreSearchParametersBase = CoreSearchParametersBase(this.requireContext(), iapHelper, prefs)
        val coreSearchParameters = CoreSearchParametersBarcodeSearch(coreSearchParametersBase, barcode, defaultCurrency)
        val search = CoreSearchGames()
        search.setCoreSearchParameters(coreSearchParameters)
        search.barcode = barcode
        search.queryType = CoreSearchGames.QueryType.GAME_SEARCH
        return search
    }

    override fun handleErrorResponse(coreSearch: CoreSearch, response: CLZResponse): Boolean {
        return false
    }

    override fun showDetailSheetForSearchResult(result: CoreSearchResult) {
        val dialog = GameDetailBottomSheet()
        dialog.searchResult = (result as CoreSearchResultGames)
        dialog.listener = bottomSheetListener
        dialog.show(childFragmentManager, "ModalBottomSheet")
    }

    override fun dismissDetailSheet() {
        // as? gives null when no sheet with that tag exists or the tag belongs to another kind of
        // fragment, and in that case nothing happens. dismissAllowingStateLoss lets the dismiss go
        // through even after the state has been saved.
        val bottomSheetFragment: BaseDetailBottomSheet? = this.childFragmentManager.findFragmentByTag("ModalBottomSheet") as? BaseDetailBottomSheet
        if (bottomSheetFragment != null) {
            bottomSheetFragment.dismissAllowingStateLoss()
        }
    }

    /**
     * Shared by both places that open a GameDetailBottomSheet. Adding from either sheet therefore
     * reaches addTabListener with default options.
     */
    private final val bottomSheetListener = object : BaseDetailBottomSheet.Listener {
        override fun shouldAddSearchResult(bottomSheet: BaseDetailBottomSheet, searchResult: CoreSearchResultGames, collectionStatus: CollectionStatus) {
            val results: MutableList<CoreSearchResult?> = ListUtil.asList(searchResult)
            if (addTabListener != null) {
                addTabListener!!.shouldAddSearchResults(results, collectionStatus, AddSearchResultsServiceOptions())
            }
        }

        override fun onDismiss(dialog: DialogInterface) {
        }
    }

    override fun getNewCoreSearchFragment(): AddAutoBarcodeQueueInterface {
        val fragment = SearchQueueFragment()
        fragment.listener = searchQueueFragmentListener
        return fragment
    }

    override fun getAddTabTitle(): String
        = "Barcode"

    private var searchQueueFragmentListener = object : SearchQueueFragment.Listener {
        override fun onSearchSelected(search: CoreSearchGames) {
            // Only the first selected result is shown. If no result is selected, no sheet opens.
            val result = search.coreSearchResults
                    .firstOrNull { obj -> obj.isSelected } as? CoreSearchResultGames

            if (result != null) {
                val dialog = GameDetailBottomSheet()
                dialog.searchResult = result
                dialog.listener = bottomSheetListener
                dialog.show(childFragmentManager, "ModalBottomSheet")
            }
        }

        override fun onPickEditionSelected(search: CoreSearchGames) {
            openEditionPickerForSearch(search)
        }

        override fun onUnrecognizedBarcodeSearchSelected(search: CoreSearchGames) {
            showSubmitBarcodeScreen(search)
        }

        override fun onShouldRemoveSearch(search: CoreSearchGames) {
            // Remembered so that the confirm listener knows which search to remove. Choosing
            // Cancel leaves it in place until the next remove request replaces it.
            searchToRemove = search
            ThreeButtonDialogFragment.newInstance("Confirm", "Do you want to remove this search from the queue?", "Yes", null, "Cancel", confirmDeleteListener, false)
                    .show(childFragmentManager, "hoi")
        }

        override fun shouldAddSearchResults(searchResults: List<CoreSearchResultGames>, collectionStatus: CollectionStatus) {
            if (addTabListener != null) {
                addTabListener!!.shouldAddSearchResults(searchResults, collectionStatus, AddSearchResultsServiceOptions())
            }
        }

        override fun shouldShowFullCover(imageUrl: String, source: View) {
            if (addTabListener != null) {
                addTabListener!!.shouldShowFullCover(this@AddByBarcodeFragmentGames, imageUrl, source)
            }
        }
    }

    private val confirmDeleteListener = object : ThreeButtonDialogFragment.OnPositiveButtonClickListener {
        override fun onPositiveButtonClicked(dialogFragment: ThreeButtonDialogFragment) {
            // The field is cleared after the removal, so a second positive click with no new
            // request does nothing.
            val search = searchToRemove
            if (search != null) {
                shouldRemoveSearches(listOf(search))
                searchToRemove = null
            }
        }
    }

    override fun showSubmitBarcodeScreen(coreSearch: CoreSearchGames) {
        val barcode = coreSearch.barcode
        // With a null or empty barcode there is nothing to submit, so no screen is launched and
        // mCurrentMissingBarcodeSearch keeps its previous value.
        if (barcode.isNullOrEmpty()) return

        mCurrentMissingBarcodeSearch = coreSearch
        // Scanning stops before the missing-barcode screen opens. The launcher callback then calls
        // willBecomeActive when the screen returns.
        barcodeScanFragment.stopScanning()
        missingBarcodeActivityLauncher.launch(MissingBarcodeActivityGames.MissingBarcodeActivityGamesInput(barcode))
    }

    private fun openEditionPickerForSearch(search: CoreSearchGames) {
        val fragment = PickSearchResultFragment()
        fragment.search = search
        fragment.listener = pickSearchResultFragmentListener
        fragment.show(this.getChildFragmentManager(), "lel")
        // Decoding is paused while the picker is open, so new scans don't add to the queue behind
        // it. It resumes when the picker closes, whether or not an edition was picked.
        barcodeScanFragment.pauseDecoding()
        // Resuming on ON_DESTROY covers a picker that is closed without choosing anything. After a
        // pick, the selection listener also resumes decoding itself.
        fragment.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) barcodeScanFragment.resumeDecoding()
        })
    }

    private val pickSearchResultFragmentListener = object : PickSearchResultFragment.Listener {
        override fun onSearchResultSelected(pickSearchResultFragment: PickSearchResultFragment, search: CoreSearchGames, searchResultGames: CoreSearchResultGames) {
            // The search's other results are deselected first, so only the picked edition stays
            // selected.
            search.coreSearchResults.forEach { it.isSelected = false }
            searchResultGames.isSelected = true
            val coreFragment = coreSearchFragment
            // Only a SearchQueueFragment can be told that a single search changed. With any other
            // queue fragment, only saveQueue runs.
            if (coreFragment is SearchQueueFragment) {
                coreFragment.notifySearchChanged(search)
            }
            pickSearchResultFragment.dismiss()
            this@AddByBarcodeFragmentGames.saveQueue()
            barcodeScanFragment.resumeDecoding()
        }
    }

    /**
     * Forwards the results with default service options. Nothing happens if no addTabListener is
     * attached.
     */
    override fun shouldAddSearchResultsFromCoreFragment(coreFragment: CoreFragment<*>, searchResults: List<CoreSearchResult>, addMode: CollectionStatus) {
        if (addTabListener != null) {
            addTabListener!!.shouldAddSearchResults(searchResults, addMode, AddSearchResultsServiceOptions())
        }
    }

    private var searchToRemove: CoreSearchGames? = null

    override fun coreSearchDidEnd(coreSearch: CoreSearchGames, response: CLZResponse) {
        // The base handling runs first, so the results are in place before they are counted.
        super.coreSearchDidEnd(coreSearch, response)
        // Several editions matched the barcode, let the user pick one
        if (coreSearch.coreSearchResults.size > 1) {
            openEditionPickerForSearch(coreSearch)
        }
    }
}
