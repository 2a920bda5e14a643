/*
 * A tab in the add-games screen that lets the user pick a platform, downloads every game for that
 * platform from the remote search service, and lists them in a child results fragment. The list
 * can be narrowed by typed text and by whether each game is already owned. The fragment binds to
 * GamePlatformSyncService for the grouped platform list and for looking up the remembered
 * platform. The first automatic search waits for both the service connection and tab activation,
 * whichever comes second. Filtering runs locally over the last downloaded list, using CLZ id sets
 * read from the database. Both add paths (multi-selection and the detail sheet) ask for a region
 * before results go to the tab listener.
 */
package com.renvinia.android.add

import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.ListAdapter
import androidx.appcompat.widget.ListPopupWindow
import androidx.lifecycle.lifecycleScope
import com.renvinia.CLZStringUtils
import com.renvinia.CLZUtils
import com.renvinia.android.AppConstantsGames
import com.renvinia.android.CLZApplicationGames
import com.renvinia.android.CoreRegion
import com.renvinia.android.CoreSearch
import com.renvinia.android.CoreSearchResult
import com.renvinia.android.CoreSearchResultGames
import com.renvinia.android.GamePrefs
import com.renvinia.android.activity.AddAutoActivity
import com.renvinia.android.database.GameDatabase
import com.renvinia.android.enums.CollectionStatus
import com.renvinia.android.iap.IapHelper
import com.renvinia.android.search.CoreSearchParametersBase
import com.renvinia.android.search.CoreSearchParametersDetails
import com.renvinia.android.search.CoreSearchParametersGameByPlatform
import com.renvinia.android.search.GameDetailValues
import com.renvinia.android.service.BackgroundRoboService
import com.renvinia.android.service.GamePlatformSyncService
import com.renvinia.android.util.CLZResponse
import com.renvinia.android.util.QueryExecutor
import com.renvinia.android.util.TextInputLayoutUtil
import com.renvinia.android.util.VTDHelp
import com.renvinia.javamobile.android.games.R
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import kotlinx.coroutines.launch

class AddAutoAddByPlatform : AddTabFragment() {

    companion object {
        /**
         * Passed as the last argument to every GamePlatformSyncService.GamePlatform.setButton call
         * on platformPicker.
         */
        const val ALL_PLATFORMS_STRING: String = "Select Platform"
        /**
         * Lets onViewCreated find a results fragment the child fragment manager already holds, so
         * it reuses that fragment instead of adding a second one.
         */
        const val FRAGMENT_TAG_SEARCHRESULTS = "FRAGMENT_TAG_SEARCHRESULTS"
        const val FRAGMENT_TAG_PLATFORM_DIALOG: String = "FRAGMENT_TAG_PLATFORM_DIALOG"
    }

    private var tabListener: AddAutoActivity.AddTabListener? = null
    private lateinit var coreSearchResultsByPlatformFragment: CoreSearchResultsByPlatformFragment
    private lateinit var iapHelper: IapHelper
    /**
     * Set by willBecomeActive and willBecomeInactive; tryFirstPlatformLoad does nothing while this
     * is false.
     */
    private var isActive: Boolean = false

    private var gamePlatformSyncService: GamePlatformSyncService? = null
    /**
     * True from the moment bindService is called until onDestroy unbinds, even if the connection
     * has not arrived yet.
     */
    private var isServiceBound: Boolean = false

    private var searchBar: TextInputEditText? = null
    private lateinit var platformPicker: TextInputEditText
    private lateinit var collectionStatusPicker: TextInputEditText
    private lateinit var collectionStatusAdapter: ArrayAdapter<String>
    /**
     * Applied in updateFilteredSearchResults on top of the text filter; the two filters combine,
     * so a result must pass both.
     */
    private var currentCollectionStatusFilter: PlatformCollectionStatus = PlatformCollectionStatus.ALL

    /**
     * Full unfiltered result list of the last successful platform search. Filtering builds new
     * lists from it and never changes it, so changing the filter can bring back results that an
     * earlier filter hid.
     */
    var currentPlatformSearchResults: List<CoreSearchResultGames> = emptyList()
    /**
     * Results the user has checked. Cleared when a new platform search succeeds and after the
     * activity reports an add.
     */
    var selectedSearchResults: MutableSet<CoreSearchResultGames> = mutableSetOf()
    /**
     * Makes the automatic search of the remembered platform happen at most once per fragment
     * instance.
     */
    private var didInitialLoad: Boolean = false

    private lateinit var database: GameDatabase
    lateinit var prefs: GamePrefs
    lateinit var appConstants: AppConstantsGames
    private lateinit var inputMethodManager: InputMethodManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Shared dependencies come from the application singleton, not from arguments.
        prefs = CLZApplicationGames.getInstance().prefs
        database = CLZApplicationGames.getInstance().database
        iapHelper = CLZApplicationGames.getInstance().iapHelper
        appConstants = CLZApplicationGames.getInstance().appConstants
        inputMethodManager = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

        // The order of these entries must match the position mapping in the popup's item click
        // listener: 0 is ALL, 1 is IN_COLLECTION, 2 is NOT_IN_COLLECTION.
        var entries = arrayOf(PlatformCollectionStatus.ALL.displayString, PlatformCollectionStatus.IN_COLLECTION.displayString,
            PlatformCollectionStatus.NOT_IN_COLLECTION.displayString)
        collectionStatusAdapter = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_dropdown_item, entries)
        collectionStatusAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.add_search_by_platform, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // After recreation the child fragment manager restores the results fragment under its tag,
        // so a new one is made only when none exists.
        var coreSearchResultsFragment = childFragmentManager.findFragmentByTag(FRAGMENT_TAG_SEARCHRESULTS) as? CoreSearchResultsByPlatformFragment
        if (coreSearchResultsFragment == null) {
            coreSearchResultsFragment = CoreSearchResultsByPlatformFragment()
            childFragmentManager.beginTransaction().add(R.id.addAutoContent, coreSearchResultsFragment, FRAGMENT_TAG_SEARCHRESULTS).commit()
            // Runs the add transaction right away instead of scheduling it for later.
            childFragmentManager.executePendingTransactions()
        }

        coreSearchResultsByPlatformFragment = coreSearchResultsFragment

        // The listeners are set on both a new and a reused fragment, because each view creation of
        // this fragment makes new listener objects.
        coreSearchResultsByPlatformFragment.selectionListener = selectionListener
        coreSearchResultsByPlatformFragment.setListener(coreSearchResultsFragmentListener)
        coreSearchResultsByPlatformFragment.setCoreFragmentListener(coreFragmentListener)

        searchBar = view.findViewById(R.id.searchBarMaterial)

        platformPicker = view.findViewById(R.id.platformPicker)
        platformPicker.setOnClickListener {
            // Does nothing until the service has connected and has a grouped platform list, so
            // early taps are ignored.
            val service = gamePlatformSyncService ?: return@setOnClickListener
            service.groupedPlatforms ?: return@setOnClickListener
            val fragment = AddAutoPlatformPickerDialogFragment()
            fragment.platformSections = service.groupedPlatforms
            // The dialog is shown without an all-platforms choice, and didPickAllPlatforms only
            // dismisses it.
            fragment.includeAllPlatforms = false
            fragment.listener = platformPickerListener
            fragment.show(childFragmentManager, "AddAutoPlatformPickerDialogFragment")
        }

        // gamePlatformSyncService is normally still null here, so the lookup gives null.
        // onServiceConnected sets the button again once platforms can be resolved.
        GamePlatformSyncService.GamePlatform.setButton(platformPicker, gamePlatformSyncService?.getPlatformForID(prefs.addByPlatformLastPlatformId), ALL_PLATFORMS_STRING)

        // Every edit refilters the downloaded list locally; typing never triggers a network query.
        searchBar!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                updateFilteredSearchResults()
            }
        })

        collectionStatusPicker = view.findViewById(R.id.collectionStatusPicker)
        // The popup opens on gaining focus, and focus is cleared at once so the field never holds
        // it and the next tap opens the popup again.
        collectionStatusPicker.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                v.clearFocus()

                val listPopupWindow = ListPopupWindow(view.context)
                listPopupWindow.setAdapter(collectionStatusAdapter)
                listPopupWindow.anchorView = collectionStatusPicker
                listPopupWindow.isModal = true
                // Sizes the popup to its widest label instead of to the width of the anchor field.
                val width = measureContentWidth(collectionStatusAdapter)
                listPopupWindow.setWidth(width)
                listPopupWindow.setOnItemClickListener { parent, view, position, id ->
                    when (position) {
                        0 -> currentCollectionStatusFilter = PlatformCollectionStatus.ALL
                        1 -> currentCollectionStatusFilter = PlatformCollectionStatus.IN_COLLECTION
                        2 -> currentCollectionStatusFilter = PlatformCollectionStatus.NOT_IN_COLLECTION
                    }
                    updateCollectionStatusButton()
                    updateFilteredSearchResults()
                    listPopupWindow.dismiss()
                }
                listPopupWindow.show()
            }
        }

        // Adds a 24dp dropdown arrow at the end of the collection status field.
        val drawablePx = CLZUtils.convertDpToPixel(24)

        val context: Context = collectionStatusPicker.context
        val myDrawableICS = context.resources.getDrawable(R.drawable.clz_text_field_dropdown_arrow)
        myDrawableICS.setBounds(0, 0, drawablePx, drawablePx)
        collectionStatusPicker.setCompoundDrawables(null, null, myDrawableICS, null)

        updateCollectionStatusButton()


        // Same dialog as the click listener. This path covers the tap that first gives the field
        // focus, and clearing focus lets a later tap trigger it again.
        platformPicker.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                v.clearFocus()

                val service = gamePlatformSyncService ?: return@setOnFocusChangeListener
                service.groupedPlatforms ?: return@setOnFocusChangeListener

                val fragment = AddAutoPlatformPickerDialogFragment()
                fragment.platformSections = service.groupedPlatforms
                fragment.includeAllPlatforms = false
                fragment.listener = platformPickerListener
                fragment.show(childFragmentManager, "AddAutoPlatformPickerDialogFragment")
            }
        }

        val textInputLayout = view.findViewById<TextInputLayout>(R.id.textInputLayout)
        TextInputLayoutUtil.addClearEndButton(textInputLayout)

        // The service is started as well as bound, so under Android's rules it keeps running after
        // this fragment unbinds until it is stopped.
        val intent = Intent(activity, GamePlatformSyncService::class.java)
        if (gamePlatformSyncService == null) {
            requireActivity().startService(intent)
            requireActivity().bindService(intent, mGamePlatformSyncServiceConnection, Context.BIND_AUTO_CREATE)
            // Set right after bindService, before onServiceConnected, so onDestroy unbinds even if
            // the connection never arrives.
            isServiceBound = true
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // isServiceBound is set once bindService has been called, so this unbinds whether or not
        // the connection has arrived yet.
        if (isServiceBound) {
            isServiceBound = false
            requireActivity().unbindService(mGamePlatformSyncServiceConnection)
            gamePlatformSyncService = null
        }
    }

    override fun getFragment(): AddAutoAddByPlatform {
        return this
    }

    override fun getAddActionForAnalytics(): String {
        return "add_by_platform"
    }

    override fun getAddTabTitle(): String {
        return "Platform"
    }

    /**
     * Loading for searches is reported through tabListener.shouldShowLoading and
     * shouldHideLoading, not through this method.
     */
    override fun isLoading(): Boolean {
        return false
    }

    override fun shouldLockPortrait(): Boolean {
        return false
    }

    override fun navigateToSearchable() {
    }

    override fun clearSearchAndFocusKeyboard() {
    }

    override fun setAddTabListener(addTabListener: AddAutoActivity.AddTabListener?) {
        tabListener = addTabListener
    }

    /**
     * Also retries the first load in case the service has already connected. The existence sets
     * are reloaded only while the in-collection set is empty. With no owned or for-sale games it
     * stays empty, so the database is read again on every activation.
     */
    override fun willBecomeActive() {
        isActive = true
        tryFirstPlatformLoad()

        if (existInCollectionSet.isEmpty()) {
            updateExistLists()
        }
    }

    override fun willBecomeInactive() {
        isActive = false
    }

    override fun popBackStack(): Boolean {
        return false
    }

    override fun isInActionMode(): Boolean {
        return false
    }

    override fun setInstaSearchParameters(instaSearchType: String?, instaSearchQuery: String?) {
    }

    override fun setBlockScanning(blockScanning: Boolean) {
    }

    override fun getNumberOfUnsavedBarcodeResults(): Int {
        return 0
    }

    /**
     * Clears the selection and rereads the existence sets, so the new status of just-added games
     * shows and the collection filter uses it. An open detail sheet is then closed.
     */
    override fun activityAddedSearchResults(addedResults: List<CoreSearchResult?>?) {
        selectedSearchResults.clear()
        updateExistLists()

        dismissDetailSheet()
    }

    private fun dismissDetailSheet() {
        // Same tag that showBottomSheet uses. State loss is allowed so the dismiss does not fail
        // if state has already been saved.
        val sheet = childFragmentManager.findFragmentByTag("ModalBottomSheet") as? GameDetailBottomSheet
        sheet?.dismissAllowingStateLoss()
    }

    private fun updateCollectionStatusButton() {
        // These button labels are written here separately from the displayString values shown in
        // the dropdown list.
        val text = when (currentCollectionStatusFilter) {
            PlatformCollectionStatus.ALL -> "All"
            PlatformCollectionStatus.IN_COLLECTION -> "In Collection"
            PlatformCollectionStatus.NOT_IN_COLLECTION -> "Not in Collection"
        }
        collectionStatusPicker.setText(text)

        view?.invalidate()
    }

    // Width of the widest adapter item, so the popup fits its content.
    private fun measureContentWidth(adapter: ListAdapter): Int {
        // UNSPECIFIED lets each item report its natural width without limits.
        val widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        val heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        var result = 0
        var view: View? = null
        var fakeParent: FrameLayout? = null
        val count = adapter.count
        var type = 0
        for (i in 0 until count) {
            val positionType = adapter.getItemViewType(i)
            // Adapter views are reused only between items of the same view type. When the type
            // changes, the recycled view is dropped so getView inflates a fresh one.
            if (positionType != type) {
                type = positionType
                view = null
            }
            // One throwaway FrameLayout serves as parent for every item, so getView can build
            // layout parameters.
            if (fakeParent == null) {
                fakeParent = FrameLayout(requireContext())
            }
            view = adapter.getView(i, view, fakeParent)
            view!!.measure(widthMeasureSpec, heightMeasureSpec)
            val itemWidth = view!!.measuredWidth
            // Keeps the maximum. With the three status labels, the result is the measured width of
            // the longest label.
            if (itemWidth > result) {
                result = itemWidth
            }
        }
        return result
    }

    /**
     * Returns without doing anything until the search bar exists. Example: results with ids a, b
     * and c, in-collection set {b}, empty text and filter IN_COLLECTION give only b;
     * NOT_IN_COLLECTION gives a and c.
     */
    internal fun updateFilteredSearchResults() {
        val viewSearchBar = this.searchBar ?: return

        // The typed text is normalized by CLZStringUtils before a substring match against each
        // result's titleForFiltering.
        val filterText = CLZStringUtils.normalizeForSearchingNotNull(viewSearchBar.text.toString())

        var filteredResults = currentPlatformSearchResults
        if (filterText.isNotEmpty()) {
            filteredResults = filteredResults.filter { result -> result.titleForFiltering.contains(filterText) }
        }

        if (currentCollectionStatusFilter == PlatformCollectionStatus.IN_COLLECTION)
            filteredResults = filteredResults.filter { result -> existInCollectionSet.contains(result.id) }
        else if (currentCollectionStatusFilter == PlatformCollectionStatus.NOT_IN_COLLECTION)
            filteredResults = filteredResults.filter { result -> !existInCollectionSet.contains(result.id) }

        // Always replaces the whole list shown by the child fragment.
        coreSearchResultsByPlatformFragment.setCoreItems(filteredResults)
    }

    private val platformPickerListener: AddAutoPlatformPickerDialogFragment.Listener = object : AddAutoPlatformPickerDialogFragment.Listener {
        // The chosen id is saved as the remembered platform whatever its value. A query runs only
        // for ids above zero, but the button and preference are still updated for other ids.
        override fun didPickPlatform(addAutoPlatformPickerDialogFragment: AddAutoPlatformPickerDialogFragment, platform: GamePlatformSyncService.GamePlatform) {
            GamePlatformSyncService.GamePlatform.setButton(platformPicker, platform, ALL_PLATFORMS_STRING)
            prefs.addByPlatformLastPlatformId = platform.clzPlatformID
            if (platform.clzPlatformID > 0) {
                search(platform.clzPlatformID)
            }
            addAutoPlatformPickerDialogFragment.dismiss()
        }

        override fun didPickAllPlatforms(addAutoPlatformPickerDialogFragment: AddAutoPlatformPickerDialogFragment) {
            addAutoPlatformPickerDialogFragment.dismiss()
        }
    }

    private val mGamePlatformSyncServiceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            // The binder is cast to BackgroundRoboService.BackgroundServiceBinder, and its service
            // to GamePlatformSyncService.
            gamePlatformSyncService = (service as BackgroundRoboService.BackgroundServiceBinder).service as GamePlatformSyncService
            gamePlatformSyncService?.setListener(syncServiceListener)

            gamePlatformSyncService?.let {
                // Redraws the platform button now that the remembered id can be resolved to a
                // platform.
                GamePlatformSyncService.GamePlatform.setButton(platformPicker, it.getPlatformForID(prefs.addByPlatformLastPlatformId), ALL_PLATFORMS_STRING)
            }

            // Covers the case where the tab became active before the connection arrived.
            tryFirstPlatformLoad()
        }

        // Only the listener and the reference are cleared. isServiceBound stays true, so onDestroy
        // still calls unbindService.
        override fun onServiceDisconnected(name: ComponentName) {
            gamePlatformSyncService?.setListener(null)
            gamePlatformSyncService = null
        }
    }

    /**
     * A listener with an empty body, registered with the service in onServiceConnected.
     */
    private val syncServiceListener: GamePlatformSyncService.PlatformSyncServiceListener = GamePlatformSyncService.PlatformSyncServiceListener {
    }

    /**
     * CLZ ids of games whose status is IN_COLLECTION or FOR_SALE in the current collection, filled
     * by updateExistLists.
     */
    private val existInCollectionSet = HashSet<String>()
    /**
     * CLZ ids of games whose status is ON_WISH_LIST or ON_ORDER, filled by updateExistLists.
     */
    private val existOnWishListSet = HashSet<String>()

    private val selectionListener: CoreSearchResultsByPlatformFragmentListener = object : CoreSearchResultsByPlatformFragmentListener {
        override fun onSelectionChanged(searchResult: CoreSearchResultGames, selected: Boolean) {
            if (selected) {
                selectedSearchResults.add(searchResult)
            } else {
                selectedSearchResults.remove(searchResult)
            }
        }

        override fun isResultSelected(searchResult: CoreSearchResultGames): Boolean {
            return selectedSearchResults.contains(searchResult)
        }

        override fun numberOfSelectedItems(): Int {
            return selectedSearchResults.size
        }

        // An id found in both sets is reported as IN_COLLECTION, because that set is checked
        // first.
        override fun getExistStatusForClzId(clzId: String): CollectionStatus? {
            if (existInCollectionSet.contains(clzId)) return CollectionStatus.IN_COLLECTION
            if (existOnWishListSet.contains(clzId)) return CollectionStatus.ON_WISH_LIST
            return null
        }

        // Returns the set itself, not a copy, so later selection changes show through in the
        // returned collection.
        override fun getSelectedCoreSearchResults(): Collection<CoreSearchResult> {
            return selectedSearchResults
        }
    }

    private val coreFragmentListener = object : CoreFragment.CoreFragmentListener {
        // Adding is deferred: the region picker is shown with the number of games, and
        // resumeAdding runs only from its didSelectRegion callback.
        override fun shouldAddSearchResultsFromCoreFragment(fragment: CoreFragment<*>, searchResults: List<CoreSearchResult>, addMode: CollectionStatus) {
            val numberOfResults = searchResults.size
            val regionPicker = AddByPlatformRegionPicker()
            regionPicker.numGamesToAdd = numberOfResults
            regionPicker.listener = (object : AddByPlatformRegionPicker.Listener {
                override fun didSelectRegion(coreRegion: CoreRegion) {
                    resumeAdding(searchResults, addMode, coreRegion)
                }
            })
            val fragmentManager = childFragmentManager
            regionPicker.show(fragmentManager, AddByPlatformRegionPicker.FRAGMENT_TAG)
        }

        override fun coreFragmentDidStartScrolling(fragment: CoreFragment<*>) {
        }

        override fun shouldShowAddAutoCollectionStatusDialogFragment(source: View) {
            tabListener?.shouldShowAddAutoCollectionStatusDialogFragment(source)
        }
    }

    /**
     * Both sets are cleared and rebuilt from the database for prefs.currentCollectionHash, then
     * the list is refiltered so the collection status filter uses the fresh data.
     */
    private fun updateExistLists() {
        existInCollectionSet.clear()
        // FOR_SALE counts as owned for filtering and status display, and ON_ORDER below counts as
        // wish list.
        val inCollectionStatuses: Set<CollectionStatus?> = HashSet(listOf(CollectionStatus.IN_COLLECTION, CollectionStatus.FOR_SALE))
        existInCollectionSet.addAll(database.getClzIdsForCollectionStatus(inCollectionStatuses, prefs.currentCollectionHash))

        existOnWishListSet.clear()
        val onWishListStatuses: Set<CollectionStatus?> = HashSet(listOf(CollectionStatus.ON_WISH_LIST, CollectionStatus.ON_ORDER))
        existOnWishListSet.addAll(database.getClzIdsForCollectionStatus(onWishListStatuses, prefs.currentCollectionHash))

        updateFilteredSearchResults()
    }

    /**
     * Called from willBecomeActive and onServiceConnected, so the search starts on whichever of
     * the two comes second. Example: the tab activates before binding finishes, the service is
     * null and the call returns; later onServiceConnected calls again with isActive true and the
     * search runs. didInitialLoad is set before the lookup, so if no remembered platform resolves,
     * it is not tried again.
     */
    private fun tryFirstPlatformLoad() {
        if (!didInitialLoad && isActive) {
            val service = gamePlatformSyncService ?: return
            didInitialLoad = true

            gamePlatformSyncService?.let {
                val platform = it.getPlatformForID(prefs.addByPlatformLastPlatformId)
                if (platform != null) {
                    search(platform.clzPlatformID)
                }
            }
        }
    }

    /**
     * Shows the loading state, then runs the query in lifecycleScope, so the coroutine is
     * cancelled when the fragment's lifecycle is destroyed. On an error the previous results stay
     * shown. On success the selection is cleared and the new list replaces the old one.
     */
    private fun search(platformID: Int) {
        val appContext = context ?: return
        val searchBase = CoreSearchParametersBase(appContext, iapHelper, prefs)
        val searchParams = CoreSearchParametersGameByPlatform(searchBase, platformID.toString())

        tabListener?.shouldShowLoading()

        lifecycleScope.launch {
            val response = QueryExecutor.mangledQuery(appContext, appConstants.connectUtilAppName,
                prefs, searchParams.searchUrlString, searchParams.xmlQueryString, CoreSearch.CoreSearchResponseParser()
            )
            // Loading is hidden before the error check, so it is hidden on both success and
            // failure.
            tabListener?.shouldHideLoading()
            if (response.isError) {
                tabListener?.handleResponseError(response)
            } else {
                selectedSearchResults.clear()
                val platformSearchResults = CoreSearchResultGames.parseSearchByPlatformXml(response.result)
                currentPlatformSearchResults = platformSearchResults
                updateFilteredSearchResults()
            }
        }

        // Runs right after the coroutine is launched, before any response has arrived.
        hideOnboardingView()
    }

    private val detailSheetListener: BaseDetailBottomSheet.Listener = object : BaseDetailBottomSheet.Listener {
        override fun onDismiss(dialog: DialogInterface) {
        }

        // A single game from the detail sheet takes the same region picker path as a
        // multi-selection, with a count of 1.
        override fun shouldAddSearchResult(bottomSheet: BaseDetailBottomSheet, searchResultGames: CoreSearchResultGames, collectionStatus: CollectionStatus) {
            val regionPicker = AddByPlatformRegionPicker()
            regionPicker.numGamesToAdd = 1
            regionPicker.listener = (object : AddByPlatformRegionPicker.Listener {
                override fun didSelectRegion(coreRegion: CoreRegion) {
                    val listToAdd = arrayListOf<CoreSearchResult>(searchResultGames)
                    resumeAdding(listToAdd, collectionStatus, coreRegion)
                }
            })
            val fragmentManager = childFragmentManager
            regionPicker.show(fragmentManager, AddByPlatformRegionPicker.FRAGMENT_TAG)
        }
    }

    private val coreSearchResultsFragmentListener = object : CoreSearchResultsFragment.CoreSearchResultsFragmentListener {
        override fun shouldShowLoadingScreen(fragment: CoreSearchResultsFragment<*>) {
        }

        override fun shouldHideLoadingScreen(fragment: CoreSearchResultsFragment<*>) {
        }

        override fun shouldShowFullCover(coreSearchResultsFragment: CoreSearchResultsFragment<*>, url: String, fromView: View) {
        }

        override fun didChangeSelection(fragment: CoreSearchResultsFragment<*>) {
        }

        override fun didSelectCantFind(fragment: CoreSearchResultsFragment<*>) {
        }

        // There are three routes. If a large cover URL is already known, the sheet opens at once.
        // If not but an id exists, the details are fetched, cover fields are filled in, and then
        // the sheet opens. Otherwise the sheet opens with whatever the result already holds.
        override fun didSelectSearchResult(coreSearchResultsFragment: CoreSearchResultsFragment<*>, searchResult: CoreSearchResult) {
            val sctx = context ?: return

            val searchResultGames = searchResult as CoreSearchResultGames

            val id = searchResultGames.id
            val coverLargeUrl = searchResultGames.coverLargeUrl
            if (!coverLargeUrl.isNullOrEmpty()) {
                showBottomSheet(searchResultGames)
                return
            }

            if (!id.isNullOrEmpty()) {
                // The detail query always uses the US region and the user's currency, whatever
                // region is picked later when adding.
                val detailValues = GameDetailValues(id,  null, prefs.currentClzCurrency.getCurrencyCode(), CoreRegion.US)
                val params = CoreSearchParametersDetails(CoreSearchParametersBase(sctx, iapHelper, prefs), detailValues)

                tabListener?.shouldShowLoading()

                lifecycleScope.launch {
                    val response: CLZResponse = QueryExecutor.mangledQuery(sctx, appConstants.connectUtilAppName,
                        prefs, params.searchUrlString, params.xmlQueryString, CoreSearch.CoreSearchResponseParser()
                    )
                    tabListener?.shouldHideLoading()
                    if (response.isError) {
                        tabListener?.handleResponseError(response)
                    } else {
                        // The raw detail XML is kept on the result; resumeAdding clears it again
                        // before handing results over.
                        searchResultGames.resultXML = response.result

                        val nav = VTDHelp.navigatorInRootForXMLString(response.result)

                        // Cover URLs are copied only if the whole path gamelist, game, match
                        // exists. If it does not, the sheet still opens, just without the new
                        // cover values.
                        if (nav != null &&
                            VTDHelp.toFC(nav, "gamelist") &&
                            VTDHelp.toFC(nav, "game") &&
                            VTDHelp.toFC(nav, "match")) {
                            searchResultGames.coverLargeUrl = VTDHelp.textForTag(nav, "coverlarge")
                            searchResultGames.coverMedium2x = VTDHelp.textForTag(nav, "covermedium2x")
                            searchResultGames.thumbURLString = VTDHelp.textForTag(nav, "thumb")
                        }

                        showBottomSheet(searchResultGames)
                    }
                }
                return
            }

            showBottomSheet(searchResultGames)
        }
    }

    /**
     * Shown under the tag that dismissDetailSheet looks up, with detailSheetListener handling add
     * requests from the sheet.
     */
    private fun showBottomSheet(searchResult: CoreSearchResultGames) {
        val sheet = GameDetailBottomSheet()
        sheet.searchResult = searchResult
        sheet.listener = detailSheetListener
        sheet.show(childFragmentManager, "ModalBottomSheet")
    }

    /**
     * Every item must be a CoreSearchResultGames, because the cast throws otherwise. Each item
     * gets the chosen region id and has its stored XML cleared, then the whole list goes to the
     * tab listener with default AddSearchResultsServiceOptions.
     */
    internal fun resumeAdding(searchResults: List<CoreSearchResult>, addMode: CollectionStatus, coreRegion: CoreRegion) {
        searchResults.forEach {
            val searchResultGames = it as CoreSearchResultGames
            searchResultGames.coreRegion = coreRegion.id
            searchResultGames.resultXML = null
        }

        val options = AddSearchResultsServiceOptions()
        tabListener?.shouldAddSearchResults(searchResults, addMode, options)
    }

    /**
     * Driven by a preference that userDidDismissOnboardingView sets to false, so once dismissed
     * the onboarding is not shown again on this tab.
     */
    override fun shouldShowOnboardingView(): Boolean {
        return prefs.shouldShowAddAutoOnboardingGamePlatformTab
    }

    override fun getGetOnboardingLayoutId(): Int {
        return R.layout.onboarding_edgepointer_bottomright
    }

    /**
     * Requires the view to have been created, because the results fragment is assigned in
     * onViewCreated.
     */
    override fun getFragmentForOnboarding(): OnboardingViewAddable {
        return coreSearchResultsByPlatformFragment
    }

    override fun getOnboardingText(): String {
        return "Select your platform,\nthen checkbox the\ngames you own."
    }

    override fun getOnboardingLeftMarginDp(): Int {
        return 32
    }

    override fun getOnboardingTopMarginDp(): Int {
        return 4
    }

    override fun userDidDismissOnboardingView() {
        prefs.shouldShowAddAutoOnboardingGamePlatformTab = false
    }
}
