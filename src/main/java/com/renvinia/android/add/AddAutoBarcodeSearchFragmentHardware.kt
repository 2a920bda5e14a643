/*
 * Turns each scanned barcode into a queued hardware game search and shows a picked result in a
 * bottom sheet rather than a details pane. onCreate picks a phone or tablet layout manager, and
 * the layout, details and view lifecycle hooks delegate to it. Both managers cast the loaded
 * result and open GameDetailBottomSheet under the tag "ModalBottomSheet". The sheet's listener
 * adds the result with the chosen collection status and closes the sheet, and dismissDetailSheet
 * finds the sheet again by that same tag.
 */
package com.renvinia.android.add

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.renvinia.R
import com.renvinia.android.CoreSearch
import com.renvinia.android.CoreSearchGames
import com.renvinia.android.CoreSearchResult
import com.renvinia.android.CoreSearchResultGames
import com.renvinia.android.GamePrefs
import com.renvinia.android.enums.CollectionStatus
import com.renvinia.android.fragment.AddAutoDetailFragment
import com.renvinia.android.search.CoreSearchParametersBase
import com.renvinia.android.search.CoreSearchParametersSearchHardware
import com.renvinia.android.util.FilePathHelper
import com.renvinia.android.util.Prefs
import com.google.inject.Inject
import com.google.inject.Injector
import org.apache.commons.collections4.ListUtils

class AddAutoBarcodeSearchFragmentHardware : AddAutoTabSearchQueueFragment<CoreSearchGames>() {
    @Inject
    private lateinit var injector: Injector

    @Inject
    private lateinit var prefs: GamePrefs

    @Inject
    private lateinit var filePathHelper: FilePathHelper

    /**
     * Set once in onCreate; as a lateinit it throws if any delegating hook runs before that
     * assignment.
     */
    private lateinit var layoutManager: LayoutManager

    /**
     * One listener shared by every sheet this fragment opens; a single result goes through the
     * same list-based add path as a batch, as a one-element list.
     */
    private val detailsSheetListener =
        object : BaseDetailBottomSheet.Listener {
            override fun shouldAddSearchResult(bottomSheet: BaseDetailBottomSheet, searchResult: CoreSearchResultGames, collectionStatus: CollectionStatus) {
                val searchResults = mutableListOf<CoreSearchResult>(searchResult)

                prepareSearchResultsForAdding(searchResults)

                shouldAddSearchResults(
                    searchResults, collectionStatus, getAddSearchResultsOptions(searchResults)
                )

                // Dismissed only after the add call returns, so the sheet stays open until the add
                // has been requested.
                bottomSheet.dismiss()
            }

            override fun onDismiss(dialog: DialogInterface) {}
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        val layout = determineLayout()

        // Any layout other than PHONE gets the tablet manager.
        layoutManager = if (layout == Layout.PHONE) {
            PhoneLayoutManagerBarcodeHardware()
        } else {
            TabletLayoutManagerBarcodeHardware()
        }

        // The manager is assigned before super.onCreate so it already exists if the base class
        // reads it during creation.
        super.onCreate(savedInstanceState)
    }

    /**
     * Returns null, so nothing is queued, when no barcode is given or the fragment has no context
     * (not attached).
     */
    override fun createSearch(barcode: String?): CoreSearchGames? {
        val lBarcode = barcode ?: return null

        val context = context ?: return null

        val search = injector.getInstance(CoreSearchGames::class.java)

        val coreSearchParametersBase =
            CoreSearchParametersBase(context, iapHelper, prefs)

        val coreSearchParameters = CoreSearchParametersSearchHardware(
            coreSearchParametersBase,
            null,
            lBarcode,
            null,
            true,
            true,
            true
        )

        search.setCoreSearchParameters(coreSearchParameters)
        // The barcode is also stored on the search itself, because doesBarcodeSearchExist compares
        // against this field.
        search.barcode = lBarcode
        search.queryType = CoreSearchGames.QueryType.GAME_SEARCH

        return search
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val searchFragment = coreSearchFragment

        if (coreSearchFragment != null) {
            searchFragment as CoreSearchFragmentGames
        }

        // Runs after super so the manager works on a view the base class has already set up.
        layoutManager.onViewCreated(view)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        layoutManager.onViewDestroy()
    }

    override fun getAddActionForAnalytics(): String {
        return "add_hardware_by_barcode"
    }

    protected override fun getLayoutResourceId(): Int {
        return layoutManager.getLayoutResourceId()
    }

    protected override fun getNewBarcodeHelpFragment(): BarcodeHelpFragment {
        return BarcodeHelpFragment()
    }

    /**
     * A null queue counts as empty; null entries never match, since barcode is non-null. For
     * example, a queue with barcodes "A" and "B" checked against "B" returns true, so the
     * duplicate is detected.
     */
    protected override fun doesBarcodeSearchExist(
        coreSearches: MutableList<CoreSearchGames>,
        barcode: String,
    ): Boolean {
        val searches: List<CoreSearchGames?> = ListUtils.emptyIfNull<CoreSearchGames?>(coreSearches)

        return searches.any { it -> barcode == it?.barcode }
    }

    protected override fun showSubmitBarcodeScreen(sr: CoreSearch?) {
        // Do nothing.
    }

    /**
     * Always false, so scanned barcodes are never offered for submission, matching the empty
     * showSubmitBarcodeScreen.
     */
    protected override fun canSubmit(s: CoreSearch?): Boolean {
        return false
    }

    protected override fun showDetailsFragment() {
        layoutManager.showDetailsFragment()
    }

    override fun clearSearchAndFocusKeyboard() {
        return
    }

    override fun getAddAutoDetailFragmentClass(): Class<AddAutoDetailFragment<*>> {
        // Unchecked cast from the raw class to the star-projected generic type the base class
        // expects.
        return AddAutoDetailFragment::class.java as Class<AddAutoDetailFragment<*>>
    }

    override fun loadSearchResultInDetailsFragment(searchResult: CoreSearchResult?) {
        layoutManager.loadSearchResultInDetailsFragment(searchResult)
    }

    protected override fun getSearchQueuePersistFileString(): String {
        // This tab's queue is persisted to the secondary search queue file.
        return filePathHelper.secondarySearchQueueFileString
    }

    private fun showBottomSheetForSearchResult(searchResult: CoreSearchResultGames) {
        val sheet = injector.getInstance(GameDetailBottomSheet::class.java)

        sheet.searchResult = searchResult
        sheet.listener = detailsSheetListener

        // The tag must match the lookup in dismissDetailSheet, or that method cannot find the
        // sheet.
        sheet.show(childFragmentManager, "ModalBottomSheet")
    }

    override fun getAddSearchResultsOptions(list: List<CoreSearchResult>?): AddSearchResultsServiceOptions {
        // Default options are returned whatever the list contains.
        return AddSearchResultsServiceOptions()
    }

    override fun shouldShowOnboardingView(): Boolean {
        val prefs: GamePrefs? = this.prefs

        // Onboarding appears only while the pref is still set and the queue is empty; with the
        // pref true but two searches queued, this returns false.
        return prefs!!.shouldShowAddAutoOnboardingHardwareBarcodeTab &&
                this.numberOfSearchesInQueue == 0
    }

    override fun userDidDismissOnboardingView() {
        val prefs: GamePrefs? = this.prefs

        // Clearing the pref stops the onboarding view from showing on later visits to this tab.
        prefs!!.shouldShowAddAutoOnboardingHardwareBarcodeTab = false
    }

    override fun getOnboardingLeftMarginDp(): Int {
        return 32
    }

    protected override fun getOnboardingLayoutId(): Int {
        return R.layout.addauto_onboarding_layout_no_arrow
    }

    override fun getOnboardingTopMarginDp(): Int {
        return 4
    }

    override fun getOnboardingText(): String {
        return "Point your camera at the\nbarcode on your hardware."
    }

    override fun dismissDetailSheet() {
        val sheet: Fragment? = childFragmentManager.findFragmentByTag("ModalBottomSheet")

        // The type check also covers the case where no fragment has this tag, because null is not
        // an instance.
        if (sheet is GameDetailBottomSheet) {
            sheet.dismiss()
        }
    }

    override fun shouldScanExtensionBarcodes(): Boolean {
        return false
    }

    /**
     * Phone variant: the layout and splitter settings id are fixed, and results open in the bottom
     * sheet instead of a details pane.
     */
    private inner class PhoneLayoutManagerBarcodeHardware : PhoneLayoutManagerBarcode() {
        override fun getAddAutoSplitterSettingsId(): String? =
            ("SPLITTER_ID_BARCODE_PHONE_HARDWARE")

        override fun getLayoutResourceId(): Int {
            return R.layout.add_barcode_search
        }

        override fun showDetailsFragment() {
            // not needed, results are shown in a bottom sheet
        }

        override fun loadSearchResultInDetailsFragment(searchResult: CoreSearchResult?) {
            // Results that are not CoreSearchResultGames are ignored, so no sheet opens for them.
            val gamesResult = searchResult as? CoreSearchResultGames ?: return

            showBottomSheetForSearchResult(gamesResult)
        }
    }

    /**
     * Tablet variant keeps the dual-panel base but also routes results to the bottom sheet, and it
     * turns off full-screen images.
     */
    private inner class TabletLayoutManagerBarcodeHardware : TabletLayoutManagerBarcodeDualPanel() {
        override fun getAddAutoSplitterSettingsId(): String? =
            ("SPLITTER_ID_BARCODE_TABLET_HARDWARE")

        override fun showDetailsFragment() {
            // not needed, results are shown in a bottom sheet
        }

        override fun loadSearchResultInDetailsFragment(searchResult: CoreSearchResult?) {
            val gamesResult = searchResult as? CoreSearchResultGames ?: return

            showBottomSheetForSearchResult(gamesResult)

        }

        override fun getLayoutResourceId(): Int {
            return R.layout.add_barcode_search
        }

        override fun showImageFullScreen(path: String?) {
            // not needed
        }

        // Restores the position of the first splitter for the current orientation
        override fun restoreSplitterPositions(settings: Prefs.AddAutoSplitterSettings?) {
            super.restoreSplitterPositions(settings)

            // A stored value of -1f means no position was saved, so the split stays where super
            // left it; otherwise, for example, 420.7f is truncated to 420 and requestLayout
            // applies it.
            if (isInPortraitMode) {
                if ((settings != null) && (settings.spl1Portrait != -1f)) {
                    mSplitView1.setSplitPosition(settings.spl1Portrait.toInt())
                    mSplitView1.requestLayout()
                }
            } else if ((settings != null) && (settings.spl1Landscape != -1f)) {
                mSplitView1.setSplitPosition(settings.spl1Landscape.toInt())
                mSplitView1.requestLayout()
            }
        }
    }
}
