/*
 * Runs the add-by-title tab for games. The user types a title or picks an instant-search
 * suggestion, a query runs on the fragment's lifecycle scope, and the parsed results fill the list
 * held by a child TitleSearchFragment. Selecting a result either lists its editions in a child
 * GameEditionsFragment, fetching them first when the result has none cached, or opens a detail
 * bottom sheet whose add request goes to the activity through the AddTabListener. A LayoutManager
 * chosen once in onCreate by screen width decides how the two child fragments are placed: stacked
 * on a back stack on phones, side by side in a draggable split view on tablets. Loading
 * indicators, errors and manual-add requests are passed to the AddTabListener, and those calls are
 * skipped while it is null.
 */
package com.renvinia.android.add

import android.content.Context
import android.content.DialogInterface
import android.content.res.Configuration
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.lifecycleScope
import com.renvinia.android.AppConstants
import com.renvinia.android.CLZApplicationGames
import com.renvinia.android.CoreSearch
import com.renvinia.android.CoreSearchResult
import com.renvinia.android.CoreSearchResultGames
import com.renvinia.android.GamePrefs
import com.renvinia.android.activity.AddAutoActivity
import com.renvinia.android.edit.EditPrefillValuesGames
import com.renvinia.android.enums.CollectionStatus
import com.renvinia.android.fragment.ThreeButtonDialogFragment
import com.renvinia.android.iap.IapHelperGames
import com.renvinia.android.search.CoreSearchParametersBase
import com.renvinia.android.search.CoreSearchParametersGameResult
import com.renvinia.android.search.CoreSearchParametersTitleSearch
import com.renvinia.android.search.InstantSearchResultGames
import com.renvinia.android.util.CLZResponse
import com.renvinia.android.util.CLZSnackBar
import com.renvinia.android.util.Prefs
import com.renvinia.android.util.QueryExecutor
import com.renvinia.android.view.DraggableSplitView
import com.renvinia.android.view.DraggableSplitViewListener
import com.renvinia.android.view.DraggableSplitViewOrientation
import com.renvinia.javamobile.android.games.R
import kotlinx.coroutines.launch

class AddAutoTitleSearchFragmentGames : AddTabFragment() {
    private lateinit var prefs: GamePrefs
    private lateinit var iapHelper: IapHelperGames
    private lateinit var appConstants: AppConstants

    private lateinit var titleSearchFragment: TitleSearchFragment
    private lateinit var layoutManager: LayoutManager
    private lateinit var editionsFragment: GameEditionsFragment

    private var addTabListener: AddAutoActivity.AddTabListener? = null
    /**
     * Set by a title search or a suggestion pick and never reset, so the keyboard prompt in
     * willBecomeActive stops for the rest of the fragment's life.
     */
    private var didSearch = false

    override fun onCreate(savedInstanceState: Bundle?) {
        // Chosen before super.onCreate and kept for the fragment's lifetime. A smallest width of
        // 720dp or more selects the split-view tablet layout; 600dp, for example, gives the phone
        // layout.
        layoutManager = if (resources.configuration.smallestScreenWidthDp >= 720) {
            LayoutManagerTablet()
        } else {
            LayoutManagerPhone()
        }

        super.onCreate(savedInstanceState)

        val context = CLZApplicationGames.instance

        prefs = context.prefs
        iapHelper = context.iapHelper
        appConstants = context.appConstants

        // After recreation the child fragment manager already holds the restored instance under
        // this tag, so it is reused rather than duplicated, and a new one is created only on first
        // launch. The listener is assigned in both cases so a restored instance also reports to
        // this fragment.
        titleSearchFragment = childFragmentManager.findFragmentByTag(
            FRAGMENT_TAG_SEARCH) as? TitleSearchFragment ?: TitleSearchFragment()
        titleSearchFragment.listener = titleSearchListener

        editionsFragment = childFragmentManager.findFragmentByTag(
            FRAGMENT_TAG_EDITIONS) as? GameEditionsFragment ?: GameEditionsFragment()
        editionsFragment.listener = editionsFragmentListener
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The layout resource comes from the layout manager, so phone and tablet inflate different
        // roots, and both must contain addAutoRoot.
        return inflater.inflate(layoutManager.layoutId, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Attaches the child fragments to the inflated view. Pending transactions execute inside
        // this call, so the search fragment is attached before its results list gets a listener
        // below.
        layoutManager.onViewCreated(view)

        titleSearchFragment.searchResultsFragment.listener = searchResultsListener
    }

    override fun onResume() {
        super.onResume()
        // A detail sheet left open before the pause is closed on every resume.
        dismissDetailsSheet()
    }

    override fun shouldShowOnboardingView(): Boolean {
        return prefs.shouldShowAddAutoOnboardingGameTitleTab
    }

    override fun getGetOnboardingLayoutId(): Int
        = com.renvinia.R.layout.addauto_onboarding_layout

    override fun getOnboardingText(): String
        = "Find your game by\nentering the title.\n\nUse the tabs at the top\n" +
            "for other ways to add games!"

    override fun userDidDismissOnboardingView() {
        prefs.shouldShowAddAutoOnboardingGameTitleTab = false
    }

    override fun getFragmentForOnboarding(): TitleSearchFragment {
        return titleSearchFragment
    }

    override fun getOnboardingLeftMarginDp(): Int
        = 32

    override fun getOnboardingTopMarginDp(): Int
        = 100

    /**
     * Returns true only when a child entry was actually popped, which on phones closes the
     * editions screen. Once state is saved nothing is popped, so no transaction runs after
     * onSaveInstanceState, and the caller handles back itself.
     */
    override fun popBackStack(): Boolean {
        val fm = childFragmentManager
        if (isAdded && !fm.isStateSaved && fm.backStackEntryCount > 0) {
            fm.popBackStack()
            return true
        }
        return false
    }

    override fun setAddTabListener(addTabListener: AddAutoActivity.AddTabListener?) {
        this.addTabListener = addTabListener
    }

    /**
     * The isInitialized check covers calls that arrive before onCreate has created the search
     * fragment.
     */
    override fun willBecomeActive() {
        if (!didSearch) {
            if (this::titleSearchFragment.isInitialized) {
                titleSearchFragment.tryShowSoftInputOnMainSearch()
            }
        }
    }

    override fun getFragment(): AddAutoTitleSearchFragmentGames {
        return this
    }

    override fun willBecomeInactive() {
    }

    override fun getNumberOfUnsavedBarcodeResults(): Int
        = 0

    override fun setBlockScanning(blockScanning: Boolean) {
    }

    /**
     * After the activity adds results, both lists reload and any open detail sheet is closed.
     */
    override fun activityAddedSearchResults(results: List<CoreSearchResult>) {
        titleSearchFragment.searchResultsFragment.reload()
        editionsFragment.reload()
        dismissDetailsSheet()
    }

    override fun getAddActionForAnalytics(): String {
        return "add_by_title"
    }

    /**
     * Pops every child back stack entry one at a time, executing each pop at once so
     * backStackEntryCount drops before the next check. A queued pop alone would leave the count
     * unchanged and the loop would not end. Nothing runs once state is saved.
     */
    override fun navigateToSearchable() {
        val fm = childFragmentManager

        if (!fm.isStateSaved) {
            while (fm.backStackEntryCount > 0) {
                fm.popBackStack()
                fm.executePendingTransactions()
            }
        }
    }

    override fun isInActionMode(): Boolean
        = false

    override fun isLoading(): Boolean
        = false

    override fun clearSearchAndFocusKeyboard() {
        titleSearchFragment.clearSearchAndFocusKeyboard()
    }

    override fun setInstaSearchParameters(instaSearchKey: String, instaSearchValue: String) {
    }

    override fun getAddTabTitle(): String {
        return "Title"
    }

    override fun shouldLockPortrait(): Boolean {
        return false
    }

    /**
     * Handles taps in the title results list. Games with media go to the editions view. Other
     * games go to the editions view on tablets and straight to a detail sheet on phones.
     */
    private val searchResultsListener = object : NewCoreSearchResultsFragmentGames.Listener {
        override fun didSelectSearchResult(searchResult: CoreSearchResultGames) {
            // dismiss keyboard when clicking a result
            titleSearchFragment.hideKeyboard()
            titleSearchFragment.searchResultsFragment.highlightedSearchResult = searchResult

            // A numMedia above zero takes the editions path. The tapped result is highlighted
            // before the branch, so the list marks it in every path.
            if (searchResult.numMedia > 0) {
                layoutManager.showEditionsFragment()
                editionsFragment.updateTopBarsContent(searchResult)

                val subResults = searchResult.subResults
                // Sub-results stored on the result by an earlier fetch are shown without a new
                // query.
                if (subResults != null && !subResults.isEmpty()) {
                    editionsFragment.setSearchResults(searchResult, subResults as List<CoreSearchResultGames>)
                } else {
                    // Without an attached context no query can be built, so the tap ends here,
                    // after the editions view has already been shown.
                    val context = context ?: return
                    addTabListener?.shouldShowLoading()

                    titleSearchFragment.hideAddManuallyButton()

                    // A null id is sent as an empty string rather than stopping the fetch.
                    val parameters = CoreSearchParametersGameResult(
                            CoreSearchParametersBase(context, iapHelper, prefs),
                            searchResult.id ?: "",
                            true,
                            prefs.currentClzCurrency.currencyCode)

                    lifecycleScope.launch {
                        val response = QueryExecutor.mangledQuery(
                            context,
                            appConstants.connectUtilAppName,
                            prefs,
                            parameters.searchUrlString,
                            parameters.xmlQueryString,
                            CoreSearch.CoreSearchResponseParser())

                        // A null body is passed as an empty string so that parsing always receives
                        // text.
                        val results = parameters.parseSearchResultsFromXml(response.result ?: "")

                        // Loading is hidden before the error check, so the indicator clears on
                        // success and on failure.
                        addTabListener?.shouldHideLoading()

                        if (response.isError) {
                            ThreeButtonDialogFragment
                                    .newInstance("Error", response.responseMessage)
                                    .show(childFragmentManager)
                        } else {
                            // Fetched editions are stored on the result with setSubResults, so
                            // selecting the same game again takes the cached branch above without
                            // a query. When the fetch returns no editions, the pane is left
                            // unchanged.
                            if (results.size > 0) {
                                val resultsAsList = ArrayList<CoreSearchResultGames>()
                                resultsAsList.addAll(results as List<CoreSearchResultGames>)

                                searchResult.setSubResults(resultsAsList)

                                if (resultsAsList.isNotEmpty()) {
                                    editionsFragment.setSearchResults(searchResult, resultsAsList)
                                }
                            }
                        }
                    }
                }
            } else if (layoutManager.shouldShowEditionFragmentForSingleGames()) {
                layoutManager.showEditionsFragment()
                editionsFragment.setSearchResults(searchResult, emptyList())
            } else {
                showBottomDetailSheetFor(searchResult)
            }
        }

        override fun didSelectAddManually() {
            // The current search text prefills the manual-add form.
            val valueBundle = EditPrefillValuesGames(titleSearchFragment.searchText, null)
            addTabListener?.showAddManually(valueBundle)
        }

        override fun shouldShowFullCover(coverUrl: String) {
            addTabListener?.shouldShowFullCover(this@AddAutoTitleSearchFragmentGames, coverUrl, null)
        }
    }

    private val coreSearchListener = object : CoreSearch.CoreSearchListener {
        override fun coreSearchDidStart(coreSearch: CoreSearch) {
            addTabListener?.shouldShowLoading()
        }

        override fun coreSearchDidEnd(coreSearch: CoreSearch, response: CLZResponse) {
            addTabListener?.shouldHideLoading()

            editionsFragment.highlightedSearchResult = null
            editionsFragment.setSearchResults(null, emptyList())

            val coreSearchResults = coreSearch.coreSearchResults ?: emptyList()
            titleSearchFragment.searchResultsFragment.searchResults = coreSearchResults as List<CoreSearchResultGames>
            titleSearchFragment.searchResultsFragment.scrollToTop()

            if (response.isError) {
                addTabListener?.handleResponseError(response)
            }
            else {
                if (!response.isError && coreSearch.coreSearchResults.size == 0) {
                    CLZSnackBar.showSnackBar(activity, "No results found", 0)
                }
            }
        }
    }

    /**
     * Receives search requests, instant-search picks and manual-add taps from the title search
     * fragment.
     */
    private val titleSearchListener = object : TitleSearchFragment.Listener {
        override fun shouldSearch(searchString: String) {
            search(searchString)
        }

        // An instant-search pick builds its own query parameters. The response is treated as the
        // editions of one game: a parent result built from them replaces the whole title list, and
        // the editions fill the editions pane.
        override fun didSelectSaytResult(instantSearchResultGame: InstantSearchResultGames) {
            val context: Context = context ?: return
            val parameters = instantSearchResultGame.generateSearchParameters(
                CoreSearchParametersBase(context, iapHelper, prefs), prefs)

            addTabListener?.shouldShowLoading()

            lifecycleScope.launch {
                val response = QueryExecutor.mangledQuery(
                    context,
                    appConstants.connectUtilAppName,
                    prefs,
                    parameters.searchUrlString,
                    parameters.xmlQueryString,
                    CoreSearch.CoreSearchResponseParser())

                val searchResults = parameters.parseSearchResultsFromXml(response.result ?: "")

                addTabListener?.shouldHideLoading()

                // Counts as a search, so willBecomeActive stops raising the keyboard.
                didSearch = true

                hideOnboardingView()

                titleSearchFragment.hideAddManuallyButton()

                val searchResultGames
                    = searchResults.toList() as List<CoreSearchResultGames>
                val parentResult
                    = CoreSearchResultGames.createParentResultForEditionsResults(
                    searchResultGames)

                // Errors are reported but do not stop processing. If a parent can still be built
                // from whatever was parsed, it is shown.
                if (response.isError) {
                    addTabListener?.handleResponseError(response)
                }

                // When no parent is created, the title list and editions pane keep what they
                // showed before.
                if (parentResult != null) {
                    val searchResultsFragment = titleSearchFragment.searchResultsFragment
                    // The not-found cell is turned off because the list now holds one known game,
                    // which is also highlighted.
                    searchResultsFragment.showNotFoundCell = false
                    searchResultsFragment.searchResults = listOf(parentResult)
                    searchResultsFragment.highlightedSearchResult = parentResult

                    layoutManager.showEditionsFragment()
                    editionsFragment.setSearchResults(
                        parentResult,
                        searchResultGames)
                    editionsFragment.reload()
                }
            }
        }

        override fun didSelectAddManually() {
            // No text is carried over from a suggestion, so both prefill values are empty strings.
            val valueBundle = EditPrefillValuesGames("", "")
            addTabListener?.showAddManually(valueBundle)
        }
    }

    /**
     * Back from the editions pane pops the child back stack, and tapping an edition opens its
     * detail sheet.
     */
    private val editionsFragmentListener = object : GameEditionsFragment.Listener {
        override fun onBackButtonClicked() {
            this@AddAutoTitleSearchFragmentGames.popBackStack()
        }

        override fun didSelectSearchResult(coreSearchResultGames: CoreSearchResultGames) {
            showBottomDetailSheetFor(coreSearchResultGames)
        }
    }

    /**
     * Forwards an add request from any detail sheet to the activity as a one-element list with
     * default service options. Dismissal needs no handling.
     */
    private val detailsSheetListener = object : BaseDetailBottomSheet.Listener {
        override fun onDismiss(dialog: DialogInterface) {
        }

        override fun shouldAddSearchResult(bottomSheet: BaseDetailBottomSheet,
                                           searchResult: CoreSearchResultGames,
                                           collectionStatus: CollectionStatus) {
            val resultsToAdd: MutableList<CoreSearchResult> = ArrayList()
            resultsToAdd.add(searchResult)
            addTabListener?.shouldAddSearchResults(resultsToAdd, collectionStatus,
                    AddSearchResultsServiceOptions())
        }
    }

    /**
     * Finds the sheet by the same tag that showBottomDetailSheetFor uses and returns quietly when
     * none is showing. Dismissing with allowed state loss lets this run from onResume and after
     * adds even when state is already saved.
     */
    private fun dismissDetailsSheet() {
        val modalSheet: BaseDetailBottomSheet = childFragmentManager.findFragmentByTag(
                "ModalBottomSheet") as? BaseDetailBottomSheet ?: return
        modalSheet.dismissAllowingStateLoss()
    }

    /**
     * A new sheet is created for each selection, and each sheet gets detailsSheetListener, so one
     * listener handles every add request.
     */
    private fun showBottomDetailSheetFor(searchResult: CoreSearchResultGames) {
        val bottomSheet = GameDetailBottomSheet()
        bottomSheet.searchResult = searchResult
        bottomSheet.listener = detailsSheetListener
        bottomSheet.show(childFragmentManager, "ModalBottomSheet")
    }

    /**
     * Runs a title search. An empty string or a detached fragment does nothing, and no loading
     * indicator is shown in those cases.
     */
    private fun search(searchString: String) {
        val context: Context = context ?: return

        if (TextUtils.isEmpty(searchString)) return

        // Only a positive saved platform id is sent: 12 becomes "12", while 0 or a negative id is
        // sent as null.
        val platformId = prefs.chosenAddAutoPlatformID
        val platformId2 = if (platformId > 0) {
            "" + platformId
        } else {
            null
        }

        val searchParameters = CoreSearchParametersTitleSearch(
                CoreSearchParametersBase(context, iapHelper, prefs),
                searchString, prefs.currentClzCurrency.currencyCode, platformId2)

        addTabListener?.shouldShowLoading()

        // didSearch is set and onboarding is hidden before the query runs, so both happen even
        // when the response is an error.
        didSearch = true

        hideOnboardingView()

        lifecycleScope.launch {
            val response = QueryExecutor.mangledQuery(
                    context,
                    appConstants.connectUtilAppName,
                    prefs,
                    searchParameters.searchUrlString,
                    searchParameters.xmlQueryString,
                    CoreSearch.CoreSearchResponseParser())

            // Each search clears the editions pane and its highlight, so editions of an earlier
            // game are not left beside the new results.
            addTabListener?.shouldHideLoading()
            titleSearchFragment.hideAddManuallyButton()
            editionsFragment.highlightedSearchResult = null
            editionsFragment.setSearchResults(null, emptyList())

            val searchResults = searchParameters.parseSearchResultsFromXml(
                response.result ?: "")
            val searchResultsFragment = titleSearchFragment.searchResultsFragment
            // The list is replaced even on error, showing whatever was parsed, and is then
            // scrolled back to the top.
            searchResultsFragment.searchResults = searchResults as List<CoreSearchResultGames>
            titleSearchFragment.searchResultsFragment.scrollToTop()

            if (response.isError) {
                addTabListener?.handleResponseError(response)
            }
            else {
                if (!response.isError && searchResults.size == 0) {
                    CLZSnackBar.showSnackBar(activity, "No results found", 0)
                }
            }
        }
    }

    companion object {
        private const val FRAGMENT_TAG_SEARCH = "FRAGMENT_TAG_SEARCH"
        private const val FRAGMENT_TAG_EDITIONS = "FRAGMENT_TAG_EDITIONS"
    }

    /**
     * Keeps phone and tablet layouts apart: which layout is inflated, how the child fragments are
     * attached, and whether the editions view needs its own screen.
     */
    private interface LayoutManager {
        fun onViewCreated(view: View)
        val layoutId: Int

        fun showEditionsFragment()

        fun shouldShowEditionFragmentForSingleGames(): Boolean
    }

    /**
     * Phone layout: the title search fills addAutoRoot, and the editions slide over it as a back
     * stack entry.
     */
    private inner class LayoutManagerPhone : LayoutManager {
        override val layoutId = R.layout.addauto_title_phone

        override fun onViewCreated(view: View) {
            // The tag check stops a restored search fragment from being added again after
            // recreation. Pending transactions then execute, so the fragment is attached before
            // onViewCreated returns.
            if (childFragmentManager.findFragmentByTag(FRAGMENT_TAG_SEARCH) == null) {
                val ft = childFragmentManager.beginTransaction()
                ft.add(R.id.addAutoRoot,
                    titleSearchFragment, FRAGMENT_TAG_SEARCH).commit()
            }

            childFragmentManager.executePendingTransactions()
        }

        override fun showEditionsFragment() {
            val activity = activity

            // A transaction committed after state is saved would throw, so the call is ignored
            // while the activity is missing or finishing or state is saved.
            if (activity == null || activity.isFinishing || childFragmentManager.isStateSaved) {
                return
            }

            val editionsTag = editionsFragment

            // The editions fragment is added only when it is not already attached. Because it goes
            // on the back stack, back or popBackStack removes it, and the next selection adds it
            // again with the slide animations.
            if (childFragmentManager.findFragmentByTag(FRAGMENT_TAG_EDITIONS) == null) {
                val ft = childFragmentManager.beginTransaction()
                ft.addToBackStack(null)
                ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left,
                    R.anim.slide_in_left, R.anim.slide_out_right)
                ft.add(R.id.addAutoRoot, editionsTag, FRAGMENT_TAG_EDITIONS)
                ft.commit()

                childFragmentManager.executePendingTransactions()

                // Runs after the transaction executes, so the previous game's content is cleared
                // from the attached fragment before the caller fills it.
                editionsFragment.clearContent()
            }
        }

        override fun shouldShowEditionFragmentForSingleGames(): Boolean {
            return false
        }
    }

    /**
     * Tablet layout: both child fragments are added without a container and handed to a
     * DraggableSplitView, which shows search and editions side by side. The split position is
     * saved per orientation when a drag ends.
     */
    private inner class LayoutManagerTablet : LayoutManager, DraggableSplitViewListener {
        override fun onDraggableSplitViewDidDrag(draggableSplitView: DraggableSplitView) {
        }
        override fun onDraggableSplitViewDidStartDragging(
            draggableSplitView: DraggableSplitView) {
        }

        /**
         * Updates only the position for the current orientation, creating the settings on first
         * use, then stores them under splitterId.
         */
        override fun onDraggableSplitViewDidEndDragging(draggableSplitView: DraggableSplitView) {
            var settings = prefs.getAddAutoSplitterSettingsForID(splitterId)
            if (settings == null) {
                settings = Prefs.AddAutoSplitterSettings()
            }

            if (resources.configuration.orientation
                == Configuration.ORIENTATION_PORTRAIT) {
                settings.spl1Portrait = splitView.splitPosition.toFloat()
            } else {
                settings.spl1Landscape = splitView.splitPosition.toFloat()
            }

            prefs.setAddAutoSplitterSettingsForID(settings, splitterId)
        }

        /**
         * Key under which the split positions are saved and restored.
         */
        val splitterId = "SPLITTER_ID_TITLE_TABLET"

        override val layoutId = R.layout.addauto_title_tablet

        private lateinit var addAutoRoot: FrameLayout
        private lateinit var splitView: DraggableSplitView

        override fun onViewCreated(view: View) {
            addAutoRoot = view.findViewById(R.id.addAutoRoot)

            splitView = DraggableSplitView(view.context)
            splitView.setListener(this)
            splitView.setHorizontalDragView(
                LayoutInflater.from(splitView.context).inflate(
                    R.layout.custom_title_splitter_view_horizontal, splitView, false
                )
            )
            splitView.setVerticalDragView(
                LayoutInflater.from(splitView.context).inflate(
                    R.layout.custom_title_splitter_view_vertical, splitView, false
                )
            )
            // Both panes are always visible, so the editions back button is hidden.
            editionsFragment.hideBackButton = true

            // Added without a container id, because the split view places their views. The tag
            // checks avoid duplicates after recreation, and pending transactions execute before
            // the fragments are handed to the split view.
            if (childFragmentManager.findFragmentByTag(FRAGMENT_TAG_SEARCH) == null) {
                childFragmentManager.beginTransaction()
                    .add(titleSearchFragment, FRAGMENT_TAG_SEARCH).commit()
            }
            if (childFragmentManager.findFragmentByTag(FRAGMENT_TAG_EDITIONS) == null) {
                childFragmentManager.beginTransaction()
                    .add(editionsFragment, FRAGMENT_TAG_EDITIONS).commit()
            }

            childFragmentManager.executePendingTransactions()

            addAutoRoot.addView(splitView)

            splitView.setOrientation(DraggableSplitViewOrientation.VERTICAL)
            splitView.setFirstController(titleSearchFragment)
            splitView.setSecondController(editionsFragment)

            // The editions pane hides its UI while it is empty, and the search list marks the
            // highlighted result so the pane can be matched to its game.
            editionsFragment.shouldHideUiOnEmpty = true
            titleSearchFragment.searchResultsFragment.showHighlightedCells = true

            // Restores the saved split. With no settings, or a stored -1 for the current
            // orientation, the split view keeps its default position. Otherwise the float is
            // truncated, so a landscape value of 480.7 becomes position 480.
            var settings = prefs.getAddAutoSplitterSettingsForID(splitterId) ?: return
            if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                if (settings.spl1Portrait == -1f) return
                splitView.splitPosition = settings.spl1Portrait.toInt()
            }
            else {
                if (settings.spl1Landscape == -1f) return
                splitView.splitPosition = settings.spl1Landscape.toInt()
            }

            splitView.requestLayout()
        }

        /**
         * Nothing to do here: the editions pane is already part of the split view.
         */
        override fun showEditionsFragment() {
        }

        override fun shouldShowEditionFragmentForSingleGames(): Boolean {
            return true
        }
    }
}
