/*
 * Runs the barcode add tab as two sub-tabs, camera scanning and typed entry, over one queue of
 * searches. The queue lives in coreSearchList, is persisted to a serialized file and is shown by a
 * child queue fragment. onCreate restores the sub-tab, loads the file and finds or adds the scan,
 * manual and queue children into frames that onCreateView builds in code. Each barcode goes
 * through searchBarcode to doSearch, a coroutine that queries Core, stores results, saves the
 * file, may beep, then opens the submit screen or the detail sheet. Adding or removing results
 * prunes the list, the queue view and the file together.
 */
package com.renvinia.android.add

import android.content.Context
import android.media.SoundPool
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.google.android.material.tabs.TabLayout
import com.renvinia.CLZUtils
import com.renvinia.R
import com.renvinia.android.CLZApplication
import com.renvinia.android.CoreSearch
import com.renvinia.android.CoreSearchResult
import com.renvinia.android.activity.AddAutoActivity
import com.renvinia.android.util.CLZResponse
import com.renvinia.android.util.CLZSnackBar
import com.renvinia.android.util.QueryExecutor
import com.renvinia.android.util.getLastAddByBarcodeTab
import com.renvinia.android.util.setLastAddByBarcodeTab
import kotlinx.coroutines.launch
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

/**
 * Add tab that searches Core by barcode, scanned or typed. Each barcode becomes a search in the
 * queue; the queue is kept in a file so it survives leaving the screen.
 */
abstract class AddByBarcodeFragment<T : CoreSearch> : AddTabFragment(), BarcodeScanFragment.Listener,
    BarcodeManualInputFragment.Listener, CoreFragment.CoreFragmentListener, CoreSearchFragment.CoreSearchFragmentListener {

    /** The tab's two ways of entering a barcode; [id] is what the prefs store. */
    enum class SubTab(val id: Int) {
        /**
         * The ids are what the prefs and the saved state hold; a stored 1 restores MANUAL.
         */
        SCAN(0), MANUAL(1);

        companion object {
            val DEFAULT = SCAN

            /**
             * An unknown id, such as 7, falls back to SCAN.
             */
            fun getTabModeForId(id: Int): SubTab = values().firstOrNull { it.id == id } ?: DEFAULT
        }
    }

    abstract val shouldShowKeyboardOnManualInputSwitch: Boolean
    abstract val barcodeScanClass: Class<out BarcodeScanFragment>
    abstract val newManualInputFragment: BarcodeManualInputFragment

    abstract fun onboardingTextForTab(tab: SubTab): CharSequence
    abstract fun getInstructionTextForTab(tab: SubTab): String
    abstract fun getTabTitleForTab(tab: SubTab): String
    abstract fun getNewCoreSearchFragment(): AddAutoBarcodeQueueInterface
    /**
     * The scan path uses this to skip a barcode that is already queued, without telling the user.
     */
    abstract fun getSearchForBarcode(coreSearches: List<CoreSearch>, barcode: String): CoreSearch?
    abstract fun doesBarcodeSearchExist(coreSearches: List<CoreSearch>, barcode: String): Boolean
    abstract fun isValidBarcodeForSearch(barcode: String): Boolean
    abstract fun showErrorMessageForInvalidBarcode(barcode: String)
    abstract fun createSearch(barcode: String): T
    /**
     * Returns true when it has handled the error; false passes the error on to the tab listener.
     */
    abstract fun handleErrorResponse(coreSearch: CoreSearch, response: CLZResponse): Boolean
    abstract fun showDetailSheetForSearchResult(result: CoreSearchResult)
    abstract fun dismissDetailSheet()
    /**
     * Called right after mCurrentMissingBarcodeSearch is set to the same search.
     */
    abstract fun showSubmitBarcodeScreen(coreSearch: T)

    open val searchQueuePersistFileString: String
        get() = CLZApplication.instance.filePathHelper.searchQueueFileString

    private var mAddTabListener: AddAutoActivity.AddTabListener? = null
    val addTabListener: AddAutoActivity.AddTabListener?
        get() = mAddTabListener

    /**
     * Holds the last search that opened the submit screen; it is set in doSearch and not cleared
     * in this class.
     */
    var mCurrentMissingBarcodeSearch: CoreSearch? = null
    /**
     * The lateinit children are assigned in onCreate; reading them earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var barcodeScanFragment: BarcodeScanFragment
    lateinit var coreSearchFragment: AddAutoBarcodeQueueInterface
    private lateinit var manualInputFragment: BarcodeManualInputFragment
    /**
     * This list object itself is handed to the queue fragment in onViewCreated and
     * shouldRemoveSearches, not a copy of it.
     */
    val coreSearchList: MutableList<CoreSearch> = ArrayList()

    lateinit var soundPool: SoundPool
    /**
     * doSearch picks one of these ids by result count and plays it through soundPool.
     */
    var mNoResultsBeepId = 0
    var mSingleResultBeepId = 0
    var mMultipleResultsBeepId = 0

    private var currentSubTab = SubTab.DEFAULT
    private var isActive = false
    private lateinit var instructionTextView: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With one stream, at most one beep plays at a time.
        soundPool = SoundPool.Builder().setMaxStreams(1).build()
        // Saved state wins over prefs, so a recreated tab keeps the sub-tab it showed; on a fresh
        // start the last one chosen is used.
        currentSubTab = SubTab.getTabModeForId(savedInstanceState?.getInt(STATE_SUB_TAB) ?: CLZApplication.instance.prefs.getLastAddByBarcodeTab().id)
        loadQueue()

        val fm = childFragmentManager
        // A new scan pane is built by reflection, so barcodeScanClass needs an accessible
        // constructor with no arguments.
        barcodeScanFragment = fm.findFragmentByTag(TAG_SCAN) as? BarcodeScanFragment ?: barcodeScanClass.getDeclaredConstructor().newInstance()
        manualInputFragment = fm.findFragmentByTag(TAG_MANUAL) as? BarcodeManualInputFragment ?: newManualInputFragment
        coreSearchFragment = fm.findFragmentByTag(TAG_QUEUE) as? AddAutoBarcodeQueueInterface ?: getNewCoreSearchFragment()
        // The scan pane's isAdded decides for all three children, so they are added together or
        // not at all.
        if (!barcodeScanFragment.isAdded) {
            // This commit is asynchronous; onViewCreated forces it to run once the frames with
            // these ids exist in the view.
            fm.beginTransaction()
                .add(R.id.addAutoRoot, barcodeScanFragment, TAG_SCAN)
                .add(R.id.addAutoRoot, manualInputFragment, TAG_MANUAL)
                .add(R.id.addAutoContent, coreSearchFragment.fragment, TAG_QUEUE)
                .commit()
        }
        // The camera starts stopped until willBecomeActive on the scan sub-tab starts it.
        barcodeScanFragment.stopScanning()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL

        val tabLayout = TabLayout(context)
        for (subTab in SubTab.values()) {
            // Only the current sub-tab's tab is created selected.
            tabLayout.addTab(tabLayout.newTab().setText(getTabTitleForTab(subTab)), subTab == currentSubTab)
        }
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // Tabs were added in values() order, so position 0 maps to SCAN and position 1 to
                // MANUAL.
                switchToSubTab(SubTab.values()[tab.position])
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}

            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        root.addView(tabLayout, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))

        instructionTextView = TextView(context)
        // An 8 dp padding, converted to pixels, on every side.
        val padding = CLZUtils.convertDpToPixel(8)
        instructionTextView.setPadding(padding, padding, padding, padding)
        root.addView(instructionTextView)

        val inputFrame = FrameLayout(context)
        inputFrame.id = R.id.addAutoRoot
        // With zero height and weights 2 and 3, the input and the queue share the height left over
        // 2 to 3: 500 px gives 200 and 300.
        root.addView(inputFrame, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 2f))
        val queueFrame = FrameLayout(context)
        queueFrame.id = R.id.addAutoContent
        root.addView(queueFrame, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 3f))
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs the child adds from onCreate now that the container frames exist, before the queue
        // is configured.
        childFragmentManager.executePendingTransactions()
        coreSearchFragment.setListener(this)
        coreSearchFragment.setCoreFragmentListener(this)
        coreSearchFragment.setCoreItemsLol(coreSearchList)
        // Needs instructionTextView from onCreateView and the children just attached.
        updateSubTabViews()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Read back in onCreate ahead of the prefs.
        outState.putInt(STATE_SUB_TAB, currentSubTab.id)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Frees the sound resources; playing a beep after this has no effect.
        soundPool.release()
    }

    private fun switchToSubTab(subTab: SubTab) {
        currentSubTab = subTab
        // Persisted so the next fresh visit opens on this sub-tab.
        CLZApplication.instance.prefs.setLastAddByBarcodeTab(subTab)
        updateSubTabViews()
        // Hidden, then shown again if needed, so that the hint takes the new sub-tab's text from
        // getOnboardingText.
        hideOnboardingView()
        showOnboardingViewIfNeeded()
        // The keyboard comes up only on a switch to typed entry, and only if the subclass asks for
        // it.
        if (subTab == SubTab.MANUAL && shouldShowKeyboardOnManualInputSwitch) {
            manualInputFragment.focusAndShowKeyboard()
        }
    }

    private fun updateSubTabViews() {
        instructionTextView.text = getInstructionTextForTab(currentSubTab)
        val transaction = childFragmentManager.beginTransaction()
        if (currentSubTab == SubTab.SCAN) {
            transaction.show(barcodeScanFragment).hide(manualInputFragment)
        } else {
            transaction.hide(barcodeScanFragment).show(manualInputFragment)
        }
        // commitNow applies the visibility at once, before updateScanning decides on the camera.
        transaction.commitNow()
        updateScanning()
    }

    private fun updateScanning() {
        // The camera runs only while the tab is active and the scan sub-tab is showing.
        if (isActive && currentSubTab == SubTab.SCAN) {
            barcodeScanFragment.startScanning()
        } else {
            barcodeScanFragment.stopScanning()
        }
    }

    // ==========
    // = Search =
    // ==========

    override fun barcodeScanFragmentDidScan(fragment: BarcodeScanFragment, results: List<ScanResult>) {
        for (result in results) {
            // Repeat reads of a queued barcode are dropped without notice.
            if (getSearchForBarcode(coreSearchList, result.barcode) == null) {
                searchBarcode(result.barcode)
            }
        }
    }

    override fun barcodeEntered(barcode: String) {
        if (doesBarcodeSearchExist(coreSearchList, barcode)) {
            CLZSnackBar.showSnackBar(activity, "This barcode is already in the queue", 0)
        } else {
            searchBarcode(barcode)
        }
    }

    private fun searchBarcode(barcode: String) {
        // An invalid barcode gets an error message and never enters the queue.
        if (!isValidBarcodeForSearch(barcode)) {
            showErrorMessageForInvalidBarcode(barcode)
            return
        }
        doSearch(requireContext(), createSearch(barcode))
    }

    /**
     * Queues the search and runs it; a barcode Core doesn't know goes to the submit screen.
     */
    @Suppress("UNCHECKED_CAST")
    open fun doSearch(context: Context, coreSearch: CoreSearch) {
        hideOnboardingView()
        // Marked and queued before the query, so isLoading reports true and the row appears at
        // once.
        coreSearch.isSearching = true
        coreSearchList.add(coreSearch)
        coreSearchFragment.addCoreItemsAndScrollDownLol(mutableListOf(coreSearch))

        val application = CLZApplication.instance
        val prefs = application.prefs
        val parameters = coreSearch.coreSearchParameters
        // lifecycleScope cancels the coroutine when the fragment is destroyed, so the steps after
        // the query do not run on a destroyed tab.
        lifecycleScope.launch {
            val response = QueryExecutor.mangledQuery(context, application.appConstants.connectUtilAppName, prefs,
                parameters.searchUrlString, parameters.xmlQueryString, CoreSearch.CoreSearchResponseParser())
            coreSearch.isSearching = false
            if (response.isError) {
                if (!handleErrorResponse(coreSearch, response)) {
                    addTabListener?.handleResponseError(response)
                }
            } else {
                // A null body is parsed as an empty string, which gives the zero-result case.
                val results = parameters.parseSearchResultsFromXml(response.result ?: "")
                for (result in results) {
                    result.setOverrideBarcodeWithSearch(coreSearch)
                }
                // Only a single result is preselected.
                if (results.size == 1) {
                    results[0].isSelected = true
                }
                coreSearch.coreSearchResults = results
                coreSearch.resultXml = response.result
                // Saved before the beep and the screens, so the results are already in the file.
                saveQueue()
                addTabListener?.didChangeSelection(this@AddByBarcodeFragment)

                if (prefs.getScanSoundEnabled()) {
                    // No results plays the no-results beep, one result the single beep, two or
                    // more the multiple beep.
                    val beepId = when (results.size) {
                        0 -> mNoResultsBeepId
                        1 -> mSingleResultBeepId
                        else -> mMultipleResultsBeepId
                    }
                    soundPool.play(beepId, 1f, 1f, 1, 0, 1f)
                }

                // A search that can be submitted opens the submit screen; any other goes to
                // coreSearchDidEnd.
                if (canSubmit(coreSearch)) {
                    mCurrentMissingBarcodeSearch = coreSearch
                    showSubmitBarcodeScreen(coreSearch as T)
                } else {
                    coreSearchDidEnd(coreSearch as T, response)
                }
            }
            // The row is redrawn after an error as well as after success.
            coreSearchFragment.reloadCellForSearch(coreSearch)
        }
    }

    /**
     * A single result is shown in the detail sheet straight away.
     */
    open fun coreSearchDidEnd(coreSearch: T, response: CLZResponse) {
        val searchResult = coreSearch.searchResult
        // Both checks are needed: exactly one result, and searchResult returning it.
        if (coreSearch.coreSearchResults.size == 1 && searchResult != null) {
            dismissDetailSheet()
            showDetailSheetForSearchResult(searchResult)
        }
    }

    fun canSubmit(coreSearch: CoreSearch): Boolean {
        return coreSearch.canSubmit()
    }

    // =========
    // = Queue =
    // =========

    fun saveQueue() {
        try {
            // use closes the stream even when writing fails; an IOException is only printed and
            // the queue in memory is kept as it is.
            ObjectOutputStream(FileOutputStream(searchQueuePersistFileString)).use { it.writeObject(ArrayList(coreSearchList)) }
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun loadQueue() {
        val file = File(searchQueuePersistFileString)
        // No file means an empty queue.
        if (!file.exists()) {
            return
        }
        try {
            FileInputStream(file).use { input ->
                ObjectInputStream(input).use { coreSearchList.addAll(it.readObject() as List<CoreSearch>) }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun shouldRemoveSearches(coreSearches: List<CoreSearch?>) {
        // Matching by equality against a set, so each element of the queue is checked in constant
        // time.
        coreSearchList.removeAll(coreSearches.toSet())
        coreSearchFragment.setCoreItemsLol(coreSearchList)
        saveQueue()
        addTabListener?.didChangeSelection(this)
        showOnboardingViewIfNeeded()
    }

    override fun shouldShowFullCover(fragment: CoreSearchFragment<*>, url: String, from: View) {
        addTabListener?.shouldShowFullCover(this, url, from)
    }

    /**
     * Empty: scrolling the queue leaves the onboarding hint as it is.
     */
    override fun coreFragmentDidStartScrolling(fragment: CoreFragment<*>) {
    }

    override fun shouldShowAddAutoCollectionStatusDialogFragment(source: View) {
        addTabListener?.shouldShowAddAutoCollectionStatusDialogFragment(source)
    }

    // ==========
    // = AddTab =
    // ==========

    override fun getFragment(): AddByBarcodeFragment<T> = this

    override fun getAddActionForAnalytics(): String = "add_by_barcode"

    /**
     * Counts searches that have results, not the results themselves.
     */
    override fun getNumberOfUnsavedBarcodeResults(): Int = coreSearchList.count { it.coreSearchResults.isNotEmpty() }

    override fun isInActionMode(): Boolean = coreSearchFragment.isInActionMode()

    override fun setAddTabListener(listener: AddAutoActivity.AddTabListener?) {
        mAddTabListener = listener
    }

    override fun willBecomeActive() {
        isActive = true
        updateScanning()
    }

    override fun willBecomeInactive() {
        isActive = false
        updateScanning()
    }

    /**
     * Barcodes handed over from outside are ignored by this tab.
     */
    override fun setInstaSearchParameters(barcode: String?, searchParam: String?) {
    }

    override fun clearSearchAndFocusKeyboard() {
    }

    /**
     * Always false, so back is always left to the caller.
     */
    override fun popBackStack(): Boolean = false

    /**
     * True while any query is still pending.
     */
    override fun isLoading(): Boolean = coreSearchList.any { it.isSearching }

    override fun setBlockScanning(blockScanning: Boolean) {
        if (blockScanning) barcodeScanFragment.pauseDecoding() else barcodeScanFragment.resumeDecoding()
    }

    /**
     * The searches whose results were added leave the queue.
     */
    override fun activityAddedSearchResults(coreSearchResults: List<CoreSearchResult>?) {
        val added = coreSearchResults ?: return
        // A search leaves the queue if any one of its results is among those added.
        shouldRemoveSearches(coreSearchList.filter { search -> search.coreSearchResults.any { it in added } })
        dismissDetailSheet()
    }

    /**
     * The hint shows only while the queue is empty.
     */
    override fun shouldShowOnboardingView(): Boolean = coreSearchList.isEmpty()

    override fun getGetOnboardingLayoutId(): Int = R.layout.addauto_onboarding_layout_no_arrow

    /**
     * The hint's text follows the current sub-tab.
     */
    override fun getOnboardingText(): String = onboardingTextForTab(currentSubTab).toString()

    override fun getOnboardingLeftMarginDp(): Int = 16

    override fun getOnboardingTopMarginDp(): Int = 16

    override fun getFragmentForOnboarding(): OnboardingViewAddable = coreSearchFragment.onboardingViewAddable

    override fun userDidDismissOnboardingView() {
    }

    companion object {
        /**
         * Key of the sub-tab id in the saved state; the TAG keys let onCreate find restored
         * children.
         */
        private const val STATE_SUB_TAB = "STATE_SUB_TAB"
        private const val TAG_SCAN = "TAG_SCAN"
        private const val TAG_MANUAL = "TAG_MANUAL"
        private const val TAG_QUEUE = "TAG_QUEUE"
    }
}
