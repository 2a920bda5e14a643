/*
 * Runs the barcode tab for adding games: each scanned barcode becomes a queued game search, and
 * the queue, detail bottom sheets, edition picker and missing-barcode screen all act on those
 * searches. onCreate picks a phone or tablet layout manager before calling the superclass, because
 * getLayoutResourceId and the view callbacks read it. It then registers the missing-barcode
 * activity launcher. Choosing a queued search opens a bottom sheet for its selected result, and a
 * search that ends with several results opens the edition picker, which pauses decoding while it
 * is open. Nullable fields remember which search a pending dialog or activity result belongs to.
 */
package com.renvinia.android.add

import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.renvinia.R
import com.renvinia.android.CoreSearch
import com.renvinia.android.CoreSearchGames
import com.renvinia.android.CoreSearchResult
import com.renvinia.android.CoreSearchResultGames
import com.renvinia.android.GamePrefs
import com.renvinia.android.add.missingbarcode.MissingBarcodeActivityGames
import com.renvinia.android.enums.CollectionStatus
import com.renvinia.android.fragment.AddAutoDetailFragment
import com.renvinia.android.fragment.ThreeButtonDialogFragment
import com.renvinia.android.iap.IapHelper
import com.renvinia.android.search.CoreSearchParametersBarcodeSearch
import com.renvinia.android.search.CoreSearchParametersBase
import com.renvinia.android.util.CLZResponse
import com.renvinia.android.util.Prefs
import com.google.inject.Inject
import com.google.inject.Injector
import org.apache.commons.collections4.ListUtils

class AddAutoBarcodeSearchFragmentGames() : AddAutoTabSearchQueueFragment<CoreSearchGames>() {

    @Inject private lateinit var injector: Injector
    @Inject private lateinit var iaphelper: IapHelper
    @Inject private lateinit var prefs: GamePrefs

    /**
     * Set in onCreate from determineLayout. Layout, details and view-lifecycle calls all delegate
     * to it, so any read before onCreate throws UninitializedPropertyAccessException.
     */
    private lateinit var layoutManager: AddAutoTabFragment.LayoutManager

    /**
     * Set only by getNewCoreSearchFragment and null until then. Every use goes through ?., so
     * refreshes are silently skipped before the queue exists.
     */
    private var searchQueueFragment: SearchQueueFragment? = null

    /**
     * Search waiting on the remove confirmation. It is cleared only after the user confirms, so a
     * dismissed dialog leaves it set until the next remove request overwrites it.
     */
    private var searchToRemove: CoreSearchGames? = null
    /**
     * Search whose barcode was sent to the missing-barcode screen. The launcher callback applies
     * the activity's output to it and does nothing if it is null.
     */
    private var searchForMissingBarcode: CoreSearchGames? = null

    private lateinit var missingBarcodeGameActivityResultLauncher:
            ActivityResultLauncher<MissingBarcodeActivityGames.MissingBarcodeActivityGamesInput>

    /**
     * Returns null when the fragment has no context or the barcode is empty. For example, "" gives
     * null, while "0123" gives a game search carrying that barcode and the currency code from
     * prefs.
     */
    override fun createSearch(barcode: String): CoreSearchGames? {
        val ctx = context ?: return null

        if (TextUtils.isEmpty(barcode).not()) {
            val params = CoreSearchParametersBarcodeSearch(
                CoreSearchParametersBase(ctx, iaphelper, prefs),
                barcode,
                prefs.currentClzCurrency.currencyCode
            )

            // Obtained from the injector rather than constructed, so its injected members are
            // filled before the parameters, barcode and query type are set on it.
            val search = injector.getInstance(CoreSearchGames::class.java)
            search.setCoreSearchParameters(params)
            search.barcode = barcode
            search.queryType = CoreSearchGames.QueryType.GAME_SEARCH
            return search
        }

        return null
    }

    /**
     * Narrows the base-type callback to the games overload. A search that is not a CoreSearchGames
     * throws ClassCastException here.
     */
    override fun showSubmitBarcodeScreen(search: CoreSearch) {
        showSubmitBarcodeScreen(search as CoreSearchGames)
    }

    /**
     * Stops scanning before leaving for the activity. The launcher callback in onCreate restarts
     * it on return, whether the user added manually, picked a result or did neither.
     */
    protected fun showSubmitBarcodeScreen(coreSearch: CoreSearchGames) {
        searchForMissingBarcode = coreSearch
        barcodeScanFragment.stopScanning()

        val barcode = coreSearch.barcode
        // Throws if the search has no barcode. Searches built by createSearch always have one.
        val input = MissingBarcodeActivityGames.MissingBarcodeActivityGamesInput(barcode!!)
        missingBarcodeGameActivityResultLauncher.launch(input)
    }

    override fun getOnboardingLeftMarginDp(): Int {
        return 32
    }

    override fun getOnboardingTopMarginDp(): Int {
        return 4
    }

    override fun getNewBarcodeHelpFragment(): BarcodeHelpFragment {
        return BarcodeHelpFragment()
    }

    override fun getAddActionForAnalytics(): String {
        return "add_by_barcode"
    }

    override fun getLayoutResourceId(): Int {
        return layoutManager.getLayoutResourceId()
    }

    override fun getAddSearchResultsOptions(results: List<CoreSearchResult>): AddSearchResultsServiceOptions {
        return AddSearchResultsServiceOptions()
    }

    override fun getOnboardingLayoutId(): Int {
        return R.layout.addauto_onboarding_layout_no_arrow
    }

    override fun shouldShowOnboardingView(): Boolean {
        // Onboarding shows only while the preference flag is set and the queue is empty. Once
        // userDidDismissOnboardingView clears the flag, it stays hidden even with an empty queue.
        return prefs.shouldShowAddAutoOnboardingGameBarcodeTab && numberOfSearchesInQueue == 0
    }

    override fun userDidDismissOnboardingView() {
        prefs.shouldShowAddAutoOnboardingGameBarcodeTab = false
    }

    @Suppress("UNCHECKED_CAST")
    override fun doesBarcodeSearchExist(coreSearches: List<CoreSearchGames>, barcode: String): Boolean {
        // Linear scan with string equality that returns at the first match. For example, a queue
        // holding "123" and barcode "123" gives true. A null list, possible from Java callers,
        // counts as empty and gives false.
        for (search in ListUtils.emptyIfNull(coreSearches) as List<CoreSearchGames>) {
            if (barcode == search.barcode) {
                return true
            }
        }
        return false
    }

    override fun getOnboardingText(): String {
        return "Point your camera at the\nbarcode on your game."
    }

    override fun shouldScanExtensionBarcodes(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        val layout = determineLayout()
        layoutManager = if (layout == AddAutoTabFragment.Layout.PHONE) {
            PhoneLayoutManagerBarcodeGame()
        } else {
            TabletLayoutManagerBarcodeGame()
        }

        super.onCreate(savedInstanceState)

        // Registered during onCreate, as AndroidX requires launchers to be registered before the
        // fragment is started.
        missingBarcodeGameActivityResultLauncher = registerForActivityResult(
            MissingBarcodeActivityGames.Contract()
        ) { output ->
            val search = searchForMissingBarcode ?: return@registerForActivityResult

            val coreSearchResult = output.searchResult
            // Three outcomes. A positive addManuallyId removes the search and hands the id to the
            // tab listener. Otherwise a returned result is marked selected, tied to this search's
            // barcode and appended. When neither applies, for example id 0 and no result, only
            // scanning restarts.
            if (output.addManuallyId > 0) {
                shouldRemoveSearches(listOf(search))
                addTabListener?.didAddManually(this@AddAutoBarcodeSearchFragmentGames, output.addManuallyId)
            } else if (coreSearchResult != null) {
                coreSearchResult.setIsSelected(true)
                coreSearchResult.setOverrideBarcodeWithSearch(search)

                search.coreSearchResults.add(
                    coreSearchResult
                )

                // The list reloads before the single search is notified, and the queue is saved
                // after both, so the new result is reflected on screen and in the saved queue.
                searchQueueFragment?.reloadList()
                searchQueueFragment?.notifySearchChanged(search)
                saveQueue()
            }

            barcodeScanFragment.startScanning()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        layoutManager.onViewCreated(view)
    }

    override fun onResume() {
        super.onResume()
        // Closes any game detail sheet still open when the fragment resumes.
        dismissDetailSheet()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        layoutManager.onViewDestroy()
    }

    override fun getNewCoreSearchFragment(): AddAutoBarcodeQueueInterface {
        // Each call injects a fresh queue fragment and rebinds it, so searchQueueFragment always
        // refers to the most recent one.
        val queue = injector.getInstance(SearchQueueFragment::class.java)

        queue.listener = searchQueueFragmentListener
        searchQueueFragment = queue
        return queue
    }

    override fun coreSearchDidEnd(coreSearch: CoreSearch, response: CLZResponse) {
        super.coreSearchDidEnd(coreSearch, response)

        // The base handling runs first. Only searches with two or more results open the picker
        // here, while zero or one result opens nothing.
        if (coreSearch.coreSearchResults.size > 1) {
            openEditionPickerForSearch(coreSearch as CoreSearchGames)
        }
    }

    override fun getAddAutoDetailFragmentClass(): Class<out AddAutoDetailFragment<*>>? {
        return AddAutoDetailFragment::class.java as Class<out AddAutoDetailFragment<*>>
    }

    override fun showDetailsFragment() {
        layoutManager.showDetailsFragment()
    }

    override fun loadSearchResultInDetailsFragment(result: CoreSearchResult) {
        layoutManager.loadSearchResultInDetailsFragment(result)
    }

    override fun dismissDetailSheet() {
        // Uses the same tag that every bottom sheet in this class is shown with. Anything else
        // under that tag fails the safe cast and is left open.
        val dialogFragment = childFragmentManager.findFragmentByTag("ModalBottomSheet")

        (dialogFragment as? GameDetailBottomSheet)?.dismiss()
    }

    /**
     * Listener for sheets opened through the layout managers. It prepares the result, builds
     * options through getAddSearchResultsOptions, adds through this fragment and then dismisses
     * the sheet.
     */
    private val detailsSheetListener= object : BaseDetailBottomSheet.Listener {
        override fun shouldAddSearchResult(bottomSheet: BaseDetailBottomSheet, searchResult: CoreSearchResultGames, collectionStatus: CollectionStatus) {
            val searchResultToAdd: MutableList<CoreSearchResult> = mutableListOf(searchResult)

            prepareSearchResultsForAdding(searchResultToAdd)

            val options: AddSearchResultsServiceOptions = getAddSearchResultsOptions(searchResultToAdd)

            shouldAddSearchResults(searchResultToAdd, collectionStatus, options)

            bottomSheet.dismiss()
        }

        override fun onDismiss(dialog: DialogInterface) {}
    }

    /**
     * Listener for sheets opened from a queue row. It passes the single result straight to the tab
     * listener with default options and does not dismiss the sheet itself.
     */
    private val detailListener = object: BaseDetailBottomSheet.Listener {
        override fun shouldAddSearchResult(
            bottomSheet: BaseDetailBottomSheet,
            searchResult: CoreSearchResultGames,
            collectionStatus: CollectionStatus
        ) {
            val options = AddSearchResultsServiceOptions()

            addTabListener?.shouldAddSearchResults(listOf(searchResult), collectionStatus, options)
        }

        override fun onDismiss(dialog: DialogInterface) {}
    }

    private val confirmDeleteListener = object : ThreeButtonDialogFragment.OnPositiveButtonClickListener {
        override fun onPositiveButtonClicked(dialogFragment: ThreeButtonDialogFragment) {
            // Does nothing when no search is pending. The field is cleared after removal so a
            // repeated click cannot remove it twice.
            searchToRemove?.let {
                shouldRemoveSearches(listOf(it))
                searchToRemove = null
            }
        }
    }

    private val pickSearchResultFragmentListener = object : PickSearchResultFragment.Listener
        {
        override fun onSearchResultSelected(
            piFragment: PickSearchResultFragment,
            coreSearch: CoreSearchGames,
            coreSearchResult: CoreSearchResultGames
        ) {
            // Only the picked result stays selected. Other results on the search are deselected here.
            coreSearch.coreSearchResults.forEach { it.setIsSelected(false) }
            coreSearchResult.setIsSelected(true)

            searchQueueFragment?.notifySearchChanged(coreSearch)

            piFragment.dismiss()

            saveQueue()

            // Decoding is also resumed by the ON_DESTROY observer that openEditionPickerForSearch
            // adds once the dismissed picker is destroyed.
            barcodeScanFragment.resumeDecoding()
        }
    }

    private val searchQueueFragmentListener = object : SearchQueueFragment.Listener {

        override fun onUnrecognizedBarcodeSearchSelected(search: CoreSearchGames) {
            showSubmitBarcodeScreen(search)
        }

        override fun onSearchSelected(search: CoreSearchGames) {
            // Only the first selected result is used. If none is selected, or the first one is not
            // a games result, no sheet opens.
            val selectedResult = search.coreSearchResults
                .filter { result -> result.isSelected }
                .firstOrNull() as? CoreSearchResultGames

            selectedResult?.let {
                val detailsSheet = injector.getInstance(GameDetailBottomSheet::class.java)

                detailsSheet.searchResult = it
                detailsSheet.listener = detailListener
                detailsSheet.show(childFragmentManager, "ModalBottomSheet")
            }
        }

        override fun onPickEditionSelected(search: CoreSearchGames) {
            openEditionPickerForSearch(search)
        }

        override fun shouldShowFullCover(imageUrl: String, coverImageView: View) {
            addTabListener?.shouldShowFullCover(this@AddAutoBarcodeSearchFragmentGames, imageUrl, coverImageView)
        }

        override fun onShouldRemoveSearch(coreSearch: CoreSearchGames) {
            // Remembered so confirmDeleteListener knows what to remove. Removal happens only when
            // the dialog's positive button is pressed.
            searchToRemove = coreSearch

            val dialog = ThreeButtonDialogFragment.newInstance(
                "Confirm",
                "Do you want to remove this search from the queue?",
                "Yes",
                null,
                "Cancel",
                confirmDeleteListener,
                false
            )
            dialog.show(childFragmentManager, "hoi")
        }

        override fun shouldAddSearchResults(
            searchResults: List<CoreSearchResultGames>,
            collectionStatus: CollectionStatus
        ) {
            addTabListener?.shouldAddSearchResults(searchResults, collectionStatus, AddSearchResultsServiceOptions())
        }
    }

    /**
     * Phone variant. Details never go to a pane. A game result opens a bottom sheet instead, and
     * any other result type is ignored.
     */
    private inner class PhoneLayoutManagerBarcodeGame : PhoneLayoutManagerBarcode() {

        override fun showDetailsFragment() {
            // Do nothing because we show an Bottom Sheet instead
        }

        override fun loadSearchResultInDetailsFragment(result: CoreSearchResult?) {
            val game = result as? CoreSearchResultGames ?: return

            showBottomSheetForSearchResult(game)
        }

        override fun getLayoutResourceId(): Int {
            return R.layout.add_barcode_search
        }

        override fun getAddAutoSplitterSettingsId(): String {
            return "SPLITTER_ID_BARCODE_PHONE"
        }
    }

    /**
     * Sheets opened here use detailsSheetListener, which dismisses the sheet after adding. Sheets
     * opened from queue rows use detailListener instead.
     */
    private fun showBottomSheetForSearchResult(searchResult: CoreSearchResultGames) {
        val bottomSheet = injector.getInstance(GameDetailBottomSheet::class.java)
        bottomSheet.searchResult = searchResult
        bottomSheet.listener = detailsSheetListener
        bottomSheet.show(childFragmentManager, "ModalBottomSheet")
    }

    /**
     * Tablet variant of the dual-panel manager. It uses the same layout resource as the phone
     * variant and also shows details in a bottom sheet.
     */
    private inner class TabletLayoutManagerBarcodeGame : TabletLayoutManagerBarcodeDualPanel() {

        override fun getLayoutResourceId(): Int {
            return R.layout.add_barcode_search
        }

        override fun getAddAutoSplitterSettingsId(): String {
            return "SPLITTER_ID_BARCODE_TABLET"
        }

        override fun showDetailsFragment() {
            // Do nothing because we show a Bottom Sheet instead
        }

        override fun loadSearchResultInDetailsFragment(result: CoreSearchResult?) {
            val game = result as? CoreSearchResultGames ?: return

            showBottomSheetForSearchResult(game)
        }

        override fun showImageFullScreen(imageUrl: String?) {
        }

        override fun restoreSplitterPositions(splitterSettings: Prefs.AddAutoSplitterSettings?) {
            // The base restore runs first, and then the first splitter is overridden for the
            // current orientation. A value of -1 means nothing is stored and keeps the base
            // position. For example, spl1Portrait 420.0 in portrait sets the split position to
            // 420.
            super.restoreSplitterPositions(splitterSettings)

            // Restore the first splitter for the current orientation
            if (isInPortraitMode()) {
                if (splitterSettings != null && splitterSettings.spl1Portrait != -1F) {
                    mSplitView1.setSplitPosition(splitterSettings.spl1Portrait.toInt())
                    mSplitView1.requestLayout()
                }
            } else {
                if (splitterSettings != null && splitterSettings.spl1Landscape != -1F) {
                    mSplitView1.setSplitPosition(splitterSettings.spl1Landscape.toInt())
                    mSplitView1.requestLayout()
                }
            }
        }
    }


    private fun openEditionPickerForSearch(search: CoreSearchGames) {
        // The picker gets the search and the shared listener before it is shown, so a selection
        // updates that same search in the queue.
        val pickSheet = injector.getInstance(PickSearchResultFragment::class.java)
        pickSheet.search = search
        pickSheet.listener = pickSearchResultFragmentListener
        pickSheet.show(childFragmentManager, "lel")

        // Decoding stays paused while the picker is open, and resumes when it closes, whether or
        // not a result was picked.
        barcodeScanFragment.pauseDecoding()
        pickSheet.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) barcodeScanFragment.resumeDecoding()
        })
    }

    override fun clearSearchAndFocusKeyboard() {
    }
}
