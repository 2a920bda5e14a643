/*
 * Runs the barcode tab of Check Value: a split view holds the scanner on one side and, on the
 * other, either a list of search results or the details of one result. A scan sends the barcode to
 * Core search while decoding is paused and the activity's overlay is shown, and the number of hits
 * decides whether the list or the details appear. The three child fragments are found by tag or
 * created and added together, and this fragment becomes their listener on each view creation.
 * setTwoPanelMode must be called before the view is created, since the split orientation and the
 * stored split depend on it.
 */
package com.renvinia.android.findvalue

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.lifecycleScope
import com.renvinia.android.AppConstantsGames
import com.renvinia.android.CLZApplicationGames
import com.renvinia.android.CoreSearch
import com.renvinia.android.CoreSearchResultGames
import com.renvinia.android.GamePrefs
import com.renvinia.android.add.BarcodeScanFragment
import com.renvinia.android.add.BarcodeScanFragmentGame
import com.renvinia.android.add.ParsedDetailXmlGame
import com.renvinia.android.add.ScanResult
import com.renvinia.android.fragment.ThreeButtonDialogFragment
import com.renvinia.android.iap.IapHelperGames
import com.renvinia.android.search.CoreSearchParametersBarcodeSearch
import com.renvinia.android.search.CoreSearchParametersBase
import com.renvinia.android.showSafely
import com.renvinia.android.util.QueryExecutor
import com.renvinia.android.view.DraggableSplitView
import com.renvinia.android.view.DraggableSplitViewEndDraggingListener
import com.renvinia.android.view.DraggableSplitViewOrientation
import com.renvinia.android.view.ResizableController
import com.renvinia.android.view.Size
import com.renvinia.javamobile.android.games.R
import kotlinx.coroutines.launch

/**
 * The Barcode tab of Check Value: the camera above (side by side in two-panel mode) the results of
 * the scanned barcode in Core. One edition shows its values at once; several are listed first.
 */
class FindValueBarcodeFragment : FindValueTabFragment(), BarcodeScanFragment.Listener,
    MultipleBarcodeResultsFragment.Listener, FindValueDetailsFragment.Listener {

    private lateinit var prefs: GamePrefs
    private lateinit var iapHelper: IapHelperGames
    private lateinit var appConstants: AppConstantsGames
    private var twoPanelMode = false
    private lateinit var multipleResultsFragment: MultipleBarcodeResultsFragment
    private lateinit var detailsFragment: FindValueDetailsFragment
    private lateinit var resultsContainer: View
    private lateinit var detailsContainer: View
    /**
     * Barcode of the latest scan, compared against new scans so the same code is not searched
     * twice in a row.
     */
    private var lastBarcode: String? = null
    /**
     * Set by each completed search; decides whether the details screen offers a way back to the
     * list.
     */
    private var hasMultipleResults = false

    private val barcodeScanFragment: BarcodeScanFragment?
        get() = if (isAdded) childFragmentManager.findFragmentByTag(FRAGMENT_TAG_SCAN) as BarcodeScanFragment? else null

    /** The stored split for this layout and orientation. */
    private var splitPercentage: Float
        get() = when {
            // Without two-panel mode one phone value is used whatever the orientation; two-panel
            // mode keeps separate landscape and portrait values.
            !twoPanelMode -> prefs.findValueSplitterPercentagePhoneBarcodeHorizontal
            resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE -> prefs.findValueSplitterPercentageTabletBarcodeVerticalLandscape
            else -> prefs.findValueSplitterPercentageTabletBarcodeVerticalPortrait
        }
        set(value) = when {
            !twoPanelMode -> prefs.findValueSplitterPercentagePhoneBarcodeHorizontal = value
            resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE -> prefs.findValueSplitterPercentageTabletBarcodeVerticalLandscape = value
            else -> prefs.findValueSplitterPercentageTabletBarcodeVerticalPortrait = value
        }

    fun setTwoPanelMode(twoPanelMode: Boolean) {
        this.twoPanelMode = twoPanelMode
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        prefs = CLZApplicationGames.instance.prefs
        iapHelper = CLZApplicationGames.instance.iapHelper
        appConstants = CLZApplicationGames.instance.appConstants
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_find_value_barcode, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val context = view.context

        val scanContainer = FrameLayout(context).apply { id = SCAN_CONTAINER_ID }
        resultsContainer = FrameLayout(context).apply { id = RESULTS_CONTAINER_ID }
        detailsContainer = FrameLayout(context).apply { id = DETAILS_CONTAINER_ID }
        // Results and details share one pane stacked in a FrameLayout; showDetails keeps exactly
        // one of them visible.
        val resultsPane = FrameLayout(context).apply {
            addView(resultsContainer)
            addView(detailsContainer)
        }

        val splitView = DraggableSplitView(context)
        (view as ViewGroup).addView(splitView)
        // Two-panel mode puts scanner and results side by side; otherwise they are stacked.
        splitView.setOrientation(if (twoPanelMode) DraggableSplitViewOrientation.VERTICAL else DraggableSplitViewOrientation.HORIZONTAL)
        splitView.setFirstController(paneController(scanContainer))
        splitView.setSecondController(paneController(resultsPane))
        splitView.setHorizontalDragView(LayoutInflater.from(context).inflate(R.layout.custom_title_splitter_view_horizontal, splitView, false))
        splitView.setVerticalDragView(LayoutInflater.from(context).inflate(R.layout.custom_title_splitter_view_vertical, splitView, false))
        // The split is saved only when a drag ends, into the preference for the current layout and
        // orientation.
        splitView.setListener(object : DraggableSplitViewEndDraggingListener() {
            override fun onDraggableSplitViewDidEndDragging(draggableSplitView: DraggableSplitView) {
                splitPercentage = draggableSplitView.splitPercentage
            }
        })
        splitView.setSplitPercentage(splitPercentage)

        // After recreation the child fragment manager already holds these fragments under their
        // tags, so they are reused rather than created again.
        val scanFragment = barcodeScanFragment ?: BarcodeScanFragmentGame()
        multipleResultsFragment = childFragmentManager.findFragmentByTag(FRAGMENT_TAG_RESULTS) as MultipleBarcodeResultsFragment?
            ?: MultipleBarcodeResultsFragment()
        detailsFragment = childFragmentManager.findFragmentByTag(FRAGMENT_TAG_DETAILS) as FindValueDetailsFragment?
            ?: FindValueDetailsFragment()
        // The three fragments are added in one transaction; commitNow attaches them before the
        // lines below use them.
        if (!scanFragment.isAdded) {
            childFragmentManager.beginTransaction()
                .add(SCAN_CONTAINER_ID, scanFragment, FRAGMENT_TAG_SCAN)
                .add(RESULTS_CONTAINER_ID, multipleResultsFragment, FRAGMENT_TAG_RESULTS)
                .add(DETAILS_CONTAINER_ID, detailsFragment, FRAGMENT_TAG_DETAILS)
                .commitNow()
        }
        // Set on each view creation, so new and restored instances alike report to this fragment.
        multipleResultsFragment.listener = this
        detailsFragment.listener = this
        // The activity may mark this tab active before its view exists, so the flag is checked
        // here as well as in willBecomeActivez.
        if (!isActiveTab) scanFragment.stopScanning()
        // Until a search finds several results, the details container is the visible one.
        showDetails(!hasMultipleResults)
    }

    private fun paneController(pane: View) = object : ResizableController {
        override fun getResizableView() = pane
        override fun getMinimumSizeDp() = Size(150, 150)
    }

    override fun willBecomeActivez() {
        super.willBecomeActivez()
        // Null until the scanner fragment is added, so a call before that does nothing and
        // onViewCreated sets the start state.
        barcodeScanFragment?.startScanning()
    }

    override fun willBecomeInactive() {
        barcodeScanFragment?.stopScanning()
    }

    override fun barcodeScanFragmentDidScan(fragment: BarcodeScanFragment, results: List<ScanResult>) {
        val barcode = results.first().barcode
        // A repeat of the last barcode is ignored, so one code is searched once unless an error
        // clears lastBarcode.
        if (barcode == lastBarcode) return
        lastBarcode = barcode
        val context = context ?: return

        val parameters = CoreSearchParametersBarcodeSearch(CoreSearchParametersBase(context, iapHelper, prefs), barcode, prefs.currentClzCurrency.currencyCode)
        // Decoding pauses for the duration of the request and resumes once the response is in,
        // whether or not it failed.
        fragment.pauseDecoding()
        lifecycleScope.launch {
            (activity as? FindValueActivity)?.showLoading()
            val response = QueryExecutor.mangledQuery(context, appConstants.connectUtilAppName, prefs, parameters.searchUrlString, parameters.xmlQueryString, CoreSearch.CoreSearchResponseParser())
            (activity as? FindValueActivity)?.hideLoading()
            fragment.resumeDecoding()
            if (response.isError) {
                // Clearing the barcode lets a rescan of the same code retry the search.
                lastBarcode = null
                QueryExecutor.getNewGenericErrorDialogForResponse(response)?.showSafely(childFragmentManager)
                return@launch
            }

            @Suppress("UNCHECKED_CAST")
            val searchResults = parameters.parseSearchResultsFromXml(response.result ?: "") as List<CoreSearchResultGames>
            // Set before the branch, since onSearchResultSelected reads it to decide on the back
            // button.
            hasMultipleResults = searchResults.size > 1
            multipleResultsFragment.searchResults = searchResults
            // Zero hits show the details with only the barcode and no back button, one hit opens
            // its details directly, and two or more show the list.
            when (searchResults.size) {
                0 -> {
                    detailsFragment.setSearchResultAndParsedGame(null, null, barcode)
                    detailsFragment.hideBackButton = true
                    showDetails(true)
                }
                1 -> onSearchResultSelected(searchResults.first())
                else -> showDetails(false)
            }
        }
    }

    override fun onSearchResultSelected(searchResult: CoreSearchResultGames) {
        // The back button is shown only when a list of several results is behind the details.
        detailsFragment.hideBackButton = !hasMultipleResults
        val parsedGame = ParsedDetailXmlGame.getParsedGameForDetailXml(searchResult.resultXML)
        detailsFragment.setSearchResultAndParsedGame(searchResult, parsedGame, null)
        showDetails(true)
        // A result whose XML already parses into a game is shown as is; otherwise the details show
        // without a game while the detail search runs.
        if (parsedGame != null) return

        val context = context ?: return
        (activity as? FindValueActivity)?.showLoading()
        lifecycleScope.launch {
            val response = searchResult.searchDetails(context, iapHelper, prefs, appConstants)
            (activity as? FindValueActivity)?.hideLoading()
            if (response.isError) {
                ThreeButtonDialogFragment.newInstance("Error", response.responseMessage).show(childFragmentManager)
            } else {
                // The result's XML is parsed again now that the detail search has completed.
                detailsFragment.setSearchResultAndParsedGame(searchResult, ParsedDetailXmlGame.getParsedGameForDetailXml(searchResult.resultXML), null)
            }
        }
    }

    override fun didPushBackButton() {
        showDetails(false)
    }

    /**
     * Exactly one of details and results is visible at any time.
     */
    private fun showDetails(show: Boolean) {
        detailsContainer.visibility = if (show) View.VISIBLE else View.GONE
        resultsContainer.visibility = if (show) View.GONE else View.VISIBLE
    }

    companion object {
        /**
         * Tags let onViewCreated find the child fragments again after recreation.
         */
        private const val FRAGMENT_TAG_SCAN = "FRAGMENT_TAG_SCAN"
        private const val FRAGMENT_TAG_RESULTS = "FRAGMENT_TAG_RESULTS"
        private const val FRAGMENT_TAG_DETAILS = "FRAGMENT_TAG_DETAILS"
        private val SCAN_CONTAINER_ID = com.renvinia.R.id.scanContainer
        private val RESULTS_CONTAINER_ID = com.renvinia.R.id.resultsContainer
        private val DETAILS_CONTAINER_ID = com.renvinia.R.id.detailsContainer
    }
}
