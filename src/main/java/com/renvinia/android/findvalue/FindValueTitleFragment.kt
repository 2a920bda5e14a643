/*
 * Runs a find-value search flow inside a tab. A title search feeds a results list, picking a
 * result opens a list of its editions, and picking an edition loads and shows its details. The
 * LayoutManager chosen in onCreate from twoPanelMode decides where those child fragments live. In
 * single panel, editions and details are pushed over the title host on the back stack. In dual
 * panel, title search and details sit side by side in a DraggableSplitView whose split is saved in
 * prefs per orientation. Children are found by tag before being created, so restored ones are
 * reused. Network calls run in lifecycleScope and report back through the listener objects.
 */
package com.renvinia.android.findvalue

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.renvinia.android.AppConstantsGames
import com.renvinia.android.CLZApplicationGames
import com.renvinia.android.CoreSearch
import com.renvinia.android.CoreSearchResultGames
import com.renvinia.android.GamePrefs
import com.renvinia.android.showSafely
import com.renvinia.android.add.GameEditionsFragment
import com.renvinia.android.add.NewCoreSearchResultsFragmentGames
import com.renvinia.android.add.ParsedDetailXmlGame
import com.renvinia.android.fragment.ThreeButtonDialogFragment
import com.renvinia.android.iap.IapHelperGames
import com.renvinia.android.search.CoreSearchParametersBase
import com.renvinia.android.search.CoreSearchParametersGameResult
import com.renvinia.android.search.CoreSearchParametersTitleSearch
import com.renvinia.android.search.InstantSearchResultGames
import com.renvinia.android.util.QueryExecutor
import com.renvinia.android.view.DraggableSplitView
import com.renvinia.android.view.DraggableSplitViewEndDraggingListener
import com.renvinia.android.view.DraggableSplitViewOrientation
import com.renvinia.javamobile.android.games.R
import kotlinx.coroutines.launch

/*
FindValue Screen Structure
>> Single Panel

FRAGMENT_TAG_SEARCH         TitleSearchFragment
FRAGMENT_TAG_SEARCH_RESULTS SearchResultsFragment
FRAGMENT_TAG_EDITIONS       EditionsFragment
FRAGMENT_TAG_DETAILS        DetailsFragment

titleFragmentHost      [FRAGMENT_TAG_SEARCH]
searchFragmentHost     [FRAGMENT_TAG_SEARCH_RESULTS]
titleFragmentHost      [FRAGMENT_TAG_EDITIONS / FRAGMENT_TAG_DETAILS] pushed on the back stack


>> Dual Panel
FRAGMENT_TAG_SEARCH         TitleSearchFragment
FRAGMENT_TAG_SEARCH_RESULTS SearchResultsFragment
FRAGMENT_TAG_EDITIONS       EditionsFragment
FRAGMENT_TAG_DETAILS        DetailsFragment

titleFragmentHost [draggableView]
                      [first:  FRAGMENT_TAG_SEARCH ]
                      [second: FRAGMENT_TAG_DETAILS]
searchFragmentHost    [FRAGMENT_TAG_SEARCH_RESULTS]
searchFragmentRoot    [FRAGMENT_TAG_EDITIONS] pushed on the back stack
 */

/**
 * Hosting FindValueTitleSearchFragment
 */
@Suppress("detekt:LongMethod")
class FindValueTitleFragment : FindValueTabFragment() {

    /**
     * Read from the application instance in onCreate; supplies the platform filter, the currency
     * code and the two stored splitter percentages.
     */
    lateinit var prefs: GamePrefs

    /**
     * Read only once, in onCreate, to pick the layout manager, so it must be set before onCreate
     * runs; changing it later does not change the layout.
     */
    var twoPanelMode: Boolean = false

    /**
     * Every placement of the search, editions and details fragments goes through this object, so
     * it must be assigned before onViewCreated or any listener uses it.
     */
    private lateinit var layoutManager: LayoutManager

    lateinit var appConstants: AppConstantsGames
    lateinit var iapHelper: IapHelperGames

    // Components
    private lateinit var inputMethodManager: InputMethodManager
    /**
     * In single panel it receives the title search, editions and details fragments; in dual panel
     * it receives the split view instead.
     */
    private lateinit var titleFragmentHost: FrameLayout
    /**
     * Assigned in onViewCreated from the restored tagged instance or a new one; tryKeyboardPopUp
     * and the result listener read it afterwards.
     */
    private lateinit var findValueTitleSearchFragment: FindValueTitleSearchFragment
    /**
     * Stays null in single panel until an edition is picked, which is why every call on it is
     * null-safe.
     */
    private var detailsFragment: FindValueDetailsFragment? = null
    /**
     * Created on demand by showEditionFragment; the search listener clears its contents through
     * safe calls because it may not exist yet.
     */
    private var editionsFragment: GameEditionsFragment? = null
    /**
     * tryKeyboardPopUp checks isInitialized before touching it because willBecomeActivez may run
     * before onViewCreated.
     */
    lateinit var coreSearchFragmentGames: NewCoreSearchResultsFragmentGames

    /**
     * Shared services are taken first and the layout manager chosen last; onViewCreated delegates
     * to that manager, so it must exist by then.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        prefs = CLZApplicationGames.instance.prefs
        iapHelper = CLZApplicationGames.instance.iapHelper
        appConstants = CLZApplicationGames.instance.appConstants

        inputMethodManager = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

        super.onCreate(savedInstanceState)

        layoutManager = if (twoPanelMode) {
            DualPanelLayoutManager()
        } else {
            SinglePanelLayoutManager()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated without attaching; the code below looks up titleFragmentHost,
        // searchFragmentHost and, in dual panel, searchFragmentRoot in this layout.
        return inflater.inflate(R.layout.fragment_find_value_title, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        titleFragmentHost = view.findViewById(R.id.titleFragmentHost)

        // Looking up by tag first reuses a fragment the manager restored after recreation rather
        // than adding a duplicate. Listeners are assigned here on every call because they are set
        // on the instance by code, not restored with it.
        findValueTitleSearchFragment = (childFragmentManager.findFragmentByTag(FRAGMENT_TAG_SEARCH) as? FindValueTitleSearchFragment)
                ?: FindValueTitleSearchFragment()
        findValueTitleSearchFragment.listener = titleSearchListener

        coreSearchFragmentGames =
            (childFragmentManager.findFragmentByTag(FRAGMENT_TAG_SEARCH_RESULTS) as? NewCoreSearchResultsFragmentGames)
                ?: NewCoreSearchResultsFragmentGames()
        // These flags are set on restored and new instances alike, before the layout manager adds
        // a new one.
        coreSearchFragmentGames.showNotFoundCell = false
        coreSearchFragmentGames.ignoreExistsColors = false
        coreSearchFragmentGames.listener = coreSearchFragmentListener

        // Only picked up if one was restored; otherwise it is created later by
        // showEditionFragment.
        editionsFragment = childFragmentManager.findFragmentByTag(FRAGMENT_TAG_EDITIONS) as? GameEditionsFragment
        editionsFragment?.listener = gameEditionsFragmentListener

        // Runs last because the manager adds the very instances assigned above.
        layoutManager.onViewCreated(view)
    }

    /**
     * Each time the tab is about to become active, the keyboard may be popped up on the search
     * bar.
     */
    override fun willBecomeActivez() {
        super.willBecomeActivez()

        tryKeyboardPopUp()
    }

    // region Fragment Management

    private abstract inner class LayoutManager {
        /**
         * Adds whichever of the search, results and details fragments are not already present, in
         * the places this layout uses.
         */
        abstract fun onViewCreated(view: View)
        /**
         * When true, the first edition fetched for a selected result is loaded into the details
         * panel without a further tap.
         */
        abstract val shouldLoadFirstEditionResult: Boolean

        /**
         * Adds the editions list unless a fragment with its tag already exists.
         */
        abstract fun showEditionFragment()
        /**
         * Makes the details fragment visible, adding it if this layout needs that.
         */
        abstract fun showDetailsFragment()
    }

    /**
     * Keeps title search and details together in a vertical split in titleFragmentHost, results in
     * searchFragmentHost, and pushes editions onto searchFragmentRoot.
     */
    private inner class DualPanelLayoutManager : LayoutManager() {

        /**
         * Rebuilt on each onViewCreated; restoreSplitterPositions and the drag listener use the
         * current instance.
         */
        lateinit var splitView: DraggableSplitView

        /**
         * The details panel is always on screen here, so it can be filled as soon as editions
         * arrive.
         */
        override val shouldLoadFirstEditionResult = true

        override fun onViewCreated(view: View) {
            // find Title Search Fragment
            val titleSearchFragment = childFragmentManager.findFragmentByTag(FRAGMENT_TAG_SEARCH)
            // Added without a container id, so it only joins the fragment manager and is handed to
            // the split view below; executePendingTransactions makes the add take effect before
            // that.
            if (titleSearchFragment == null) {
                childFragmentManager.beginTransaction().add(
                        findValueTitleSearchFragment,
                        FRAGMENT_TAG_SEARCH
                ).commit()
                childFragmentManager.executePendingTransactions()
            }

            // A restored details fragment is reused; otherwise a new one is added the same
            // container-less way and executed at once.
            detailsFragment =
                childFragmentManager.findFragmentByTag(FRAGMENT_TAG_DETAILS) as FindValueDetailsFragment?
            if (detailsFragment == null) {
                detailsFragment = FindValueDetailsFragment()
                childFragmentManager.beginTransaction().add(
                        detailsFragment!!,
                        FRAGMENT_TAG_DETAILS
                ).commit()
                childFragmentManager.executePendingTransactions()
            }

            // The back button is hidden because these details sit beside the search rather than on
            // the back stack.
            detailsFragment?.listener = detailsFragmentListener
            detailsFragment?.hideBackButton = true

            // splitView with the title search fragment and the details fragment

            splitView = DraggableSplitView(view.context)
            // A fresh split view is added to the host each time the view is created.
            titleFragmentHost.addView(splitView)

            splitView.setOrientation(DraggableSplitViewOrientation.VERTICAL)
            // The view may not be measured yet; with width and height both 0 the comparison picks
            // portrait, and the layout listener below reapplies the right value once the real size
            // is known.
            restoreSplitterPositions()

            splitView.setFirstController(findValueTitleSearchFragment)

            splitView.setSecondController(detailsFragment!!)

            splitView.setHorizontalDragView(
                    LayoutInflater.from(splitView.context).inflate(
                            R.layout.custom_title_splitter_view_horizontal,
                            splitView,
                            false
                    )
            )

            splitView.setVerticalDragView(
                    LayoutInflater.from(splitView.context).inflate(
                            R.layout.custom_title_splitter_view_vertical,
                            splitView,
                            false
                    )
            )

            // When a drag ends, the percentage is saved for the current orientation: a 1280x800
            // view stores it as landscape, an 800x1280 view as portrait.
            splitView.setListener(object : DraggableSplitViewEndDraggingListener() {
                override fun onDraggableSplitViewDidEndDragging(draggableSplitView: DraggableSplitView) {
                    val splitPercentage = draggableSplitView.splitPercentage
                    val width = view.width
                    val height = view.height
                    if (width > height) {
                        Log.d("Split", "Setting landscape: $splitPercentage")
                        prefs.findValueSplitterPercentageTabletIssueVerticalLandscape =
                                draggableSplitView.splitPercentage
                    } else {
                        Log.d("Split", "Setting portrait: $splitPercentage")
                        prefs.findValueSplitterPercentageTabletIssueVerticalPortrait =
                                draggableSplitView.splitPercentage
                    }
                }
            })

            // find the Results Fragment or add new fragment, deferred with view.post
            if (childFragmentManager.findFragmentByTag(FRAGMENT_TAG_SEARCH_RESULTS) == null) {
                // The results fragment is added on a later main-thread pass through view.post
                // rather than executed immediately.
                view.post {
                    childFragmentManager.beginTransaction().add(
                            R.id.searchFragmentHost,
                            coreSearchFragmentGames,
                            FRAGMENT_TAG_SEARCH_RESULTS
                    ).commit()
                }
            }

            // Any change of bounds, such as rotating from 800x1280 to 1280x800, reloads the
            // percentage for the new orientation; layout passes with unchanged bounds do nothing.
            view.addOnLayoutChangeListener { _: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int ->
                if (left != oldLeft || right != oldRight || top != oldTop || bottom != oldBottom) {
                    restoreSplitterPositions()
                }
            }
        }

        /**
         * Returns early when the fragment has no view; a square view counts as portrait because
         * only width > height selects landscape.
         */
        private fun restoreSplitterPositions() {
            val view = this@FindValueTitleFragment.view ?: return

            val width = view.width
            val height = view.height
            val splitPercentage: Float
            if (width > height) {
                splitPercentage = prefs.findValueSplitterPercentageTabletIssueVerticalLandscape
                Log.d("Split", "Restoring landscape: $splitPercentage")
            } else {
                splitPercentage = prefs.findValueSplitterPercentageTabletIssueVerticalPortrait
                Log.d("Split", "Restoring portrait: $splitPercentage")
            }
            splitView.setSplitPercentage(splitPercentage)
        }

        /**
         * The tag guard keeps repeated selections from stacking more editions lists. The list goes
         * on the back stack in searchFragmentRoot, so Back removes it and shows the results again.
         * Highlighted cells are on, since the chosen edition's details are visible beside it.
         */
        override fun showEditionFragment() {
            if (childFragmentManager.findFragmentByTag(FRAGMENT_TAG_EDITIONS) == null) {
                val gameEditionsFragment = GameEditionsFragment()
                gameEditionsFragment.listener = gameEditionsFragmentListener

                childFragmentManager.beginTransaction().apply {
                    addToBackStack(null)
                    setCustomAnimations(
                            R.anim.slide_in_right,
                            R.anim.slide_out_left,
                            R.anim.slide_in_left,
                            R.anim.slide_out_right
                    )
                    add(R.id.searchFragmentRoot, gameEditionsFragment, FRAGMENT_TAG_EDITIONS)
                    commit()
                }
                editionsFragment = gameEditionsFragment
                editionsFragment?.showHighlightedCells = true
                editionsFragment?.ignoreExistColor = false
            }
        }

        /**
         * Details already live in the split view, so there is nothing to add.
         */
        override fun showDetailsFragment() {}
    }

    /**
     * Puts the title search in titleFragmentHost and results in searchFragmentHost, then pushes
     * editions and details over the title host one at a time.
     */
    private inner class SinglePanelLayoutManager : LayoutManager() {

        /**
         * Details appear only after the user picks an edition.
         */
        override val shouldLoadFirstEditionResult = false

        override fun onViewCreated(view: View) {
            var fragment = childFragmentManager.findFragmentByTag(FRAGMENT_TAG_SEARCH)
            if (fragment == null) {
                childFragmentManager.beginTransaction()
                    .add(R.id.titleFragmentHost, findValueTitleSearchFragment, FRAGMENT_TAG_SEARCH)
                    .commit()
                // Executed at once so the results lookup below sees the search fragment as
                // committed.
                childFragmentManager.executePendingTransactions()
            }

            // find the Results Fragment or add new fragment
            fragment = childFragmentManager.findFragmentByTag(FRAGMENT_TAG_SEARCH_RESULTS)
            if (fragment == null) {
                childFragmentManager.beginTransaction().add(
                        R.id.searchFragmentHost,
                        coreSearchFragmentGames,
                        FRAGMENT_TAG_SEARCH_RESULTS
                ).commit()
            }

            // Flushes the results add so the details lookup that follows works on committed state.
            childFragmentManager.executePendingTransactions()

            // A details fragment restored from the back stack is reused and given its listener.
            detailsFragment = childFragmentManager.findFragmentByTag(FRAGMENT_TAG_DETAILS) as? FindValueDetailsFragment
            detailsFragment?.listener = detailsFragmentListener
        }

        /**
         * Tag-guarded like the dual version, but pushed over titleFragmentHost with slide
         * animations that reverse on Back. Highlighted cells are off because the list fills the
         * panel.
         */
        override fun showEditionFragment() {
            if (childFragmentManager.findFragmentByTag(FRAGMENT_TAG_EDITIONS) == null) {
                val fragment = GameEditionsFragment()
                fragment.listener = gameEditionsFragmentListener

                childFragmentManager.beginTransaction().apply {

                    addToBackStack(null)

                    setCustomAnimations(
                            R.anim.slide_in_right,
                            R.anim.slide_out_left,
                            R.anim.slide_in_left,
                            R.anim.slide_out_right
                    )

                    add(R.id.titleFragmentHost, fragment, FRAGMENT_TAG_EDITIONS)

                    commit()
                }

                editionsFragment = fragment
                editionsFragment?.showHighlightedCells = false
                editionsFragment?.ignoreExistColor = false
            }
        }

        /**
         * Pushed above the editions list, so Back returns to it. When a details fragment already
         * exists, nothing is added and the current one stays in detailsFragment.
         */
        override fun showDetailsFragment() {
            if (childFragmentManager.findFragmentByTag(FRAGMENT_TAG_DETAILS) == null) {
                val frag = FindValueDetailsFragment()
                frag.listener = detailsFragmentListener

                childFragmentManager.beginTransaction().apply {
                    addToBackStack(null)

                    setCustomAnimations(
                            R.anim.slide_in_right,
                            R.anim.slide_out_left,
                            R.anim.slide_in_left,
                            R.anim.slide_out_right
                    )

                    add(R.id.titleFragmentHost, frag, FRAGMENT_TAG_DETAILS)
                    commit()
                }

                detailsFragment = frag
            }
        }
    }
    // endregion

    // Shows the keyboard on the search bar while no search results are shown
    private fun tryKeyboardPopUp() {
        // This can run before onViewCreated has assigned the results fragment.
        if (!this::coreSearchFragmentGames.isInitialized) {
            // fragment is not ready yet
            return
        }

        // The keyboard is left closed when a non-empty result list is already showing.
        val results = coreSearchFragmentGames.searchResults
        if (results != null && !results.isEmpty()) {
            // showing results
            return
        }

        // Returns quietly when the search bar is not available; focus and showSoftInput are posted
        // so they run after the work already queued on the bar.
        val searchBar = findValueTitleSearchFragment.getSearchBar() ?: return
        searchBar.post {
            searchBar.requestFocus()
            inputMethodManager.showSoftInput(searchBar, 0)
        }
    }

    /**
     * Shows details at once when the result's XML already parses into a game. Otherwise it shows
     * the activity's loading state, fetches details in lifecycleScope and re-reads
     * searchResult.resultXML afterwards. The fetched detail therefore has to end up on the result
     * itself. Returns without effect when the fragment has no context.
     */
    internal fun loadAndShowSearchResult(searchResult: CoreSearchResultGames) {
        val context = context ?: return

        val resultXML = searchResult.resultXML
        val parsedGame = ParsedDetailXmlGame.getParsedGameForDetailXml(resultXML)

        if (parsedGame != null) {
            // we already have detail
            detailsFragment?.setSearchResultAndParsedGame(searchResult, parsedGame, null)
            editionsFragment?.highlightedSearchResult = searchResult
        } else {
            // need to load detail
            (activity as? FindValueActivityGames)?.showLoading()

            lifecycleScope.launch {
                val response = searchResult.searchDetails(context, iapHelper, prefs, appConstants)

                (activity as? FindValueActivityGames)?.hideLoading()

                // On failure, loading is already hidden, so only the error dialog remains and the
                // details panel keeps its earlier contents.
                if (response.isError) {
                    ThreeButtonDialogFragment.newInstance("Error", response.responseMessage)
                        .show(childFragmentManager)
                } else {
                    val newParsedGame =
                        ParsedDetailXmlGame.getParsedGameForDetailXml(searchResult.resultXML)
                    // newParsedGame may still be null here and is passed as it is.
                    detailsFragment?.setSearchResultAndParsedGame(searchResult, newParsedGame, null)
                    editionsFragment?.highlightedSearchResult = searchResult
                }
            }
        }
    }

    /**
     * Builds a title search from prefs and the typed string, runs it, and fills the results list
     * or reports nothing found.
     */
    private val titleSearchListener: FindValueTitleSearchFragment.Listener =
        object : FindValueTitleSearchFragment.Listener {
            override fun shouldSearchWithSearchString(searchString: String) {
                val context = context ?: return

                val prefs = prefs
                // A positive platform id restricts the search, for example 12 becomes "12"; 0 or a
                // negative id sends null and so no platform filter.
                val platformID = prefs.chosenAddAutoPlatformID
                val includePlatformID = if (platformID > 0) "$platformID" else null

                val coreSearchParametersBase =
                    CoreSearchParametersBase(context, iapHelper, prefs)

                val clzCurrency = prefs.currentClzCurrency
                val currencyString = clzCurrency.currencyCode

                val parameters = CoreSearchParametersTitleSearch(
                    coreSearchParametersBase,
                    searchString,
                    currencyString,
                    includePlatformID
                )

                // Loading is shown only when the host activity is FindValueActivityGames, and
                // hidden under the same check.
                if (activity is FindValueActivityGames) {
                    (activity as FindValueActivityGames).showLoading()
                }

                lifecycleScope.launch {
                    val connectUtilAppName = appConstants.connectUtilAppName

                    val response = QueryExecutor.mangledQuery(
                        context,
                        connectUtilAppName,
                        prefs,
                        parameters.searchUrlString,
                        parameters.xmlQueryString,
                        CoreSearch.CoreSearchResponseParser()
                    )
                    // A missing result is parsed as empty text so parsing never sees null; the
                    // parsed list is used only when the response is not an error.
                    val searchResults = parameters.parseSearchResultsFromXml(response.result ?: "")

                    if (activity is FindValueActivityGames) {
                        (activity as FindValueActivityGames).hideLoading()
                    }

                    if (response.isError) {
                        QueryExecutor.getNewGenericErrorDialogForResponse(response)
                            ?.showSafely(childFragmentManager)
                    } else {
                        // New results clear the editions list and its highlight so editions from
                        // an earlier search do not linger, and the results list is scrolled to its
                        // first row.
                        if (searchResults.isNotEmpty()) {
                            editionsFragment?.highlightedSearchResult = null
                            editionsFragment?.setSearchResults(null, emptyList())
                            coreSearchFragmentGames.searchResults = searchResults as List<CoreSearchResultGames>
                            coreSearchFragmentGames.scrollToTop()
                        } else {
                            // An empty search leaves the previous results on screen and only shows
                            // a centered toast.
                            val toast = Toast.makeText(
                                requireActivity(),
                                "No results found for '$searchString'",
                                Toast.LENGTH_LONG
                            )
                            toast.setGravity(Gravity.CENTER, 0, 0)
                            toast.show()
                        }
                    }
                }
            }

            // A search-as-you-type pick becomes a one-item result list and is then handled as if
            // that row had been tapped, which opens its editions.
            override fun didSelectSearchAsYouTypeResult(result: InstantSearchResultGames) {
                val coreSearchResult = CoreSearchResultGames.createSearchResultFromInstantSearchResult(
                    result
                )
                coreSearchFragmentGames.searchResults = listOf(coreSearchResult)
                coreSearchFragmentListener.didSelectSearchResult(coreSearchResult)
            }
        }

    private val coreSearchFragmentListener: NewCoreSearchResultsFragmentGames.Listener =
        object : NewCoreSearchResultsFragmentGames.Listener {
            // Hides the keyboard, highlights the row and makes sure the editions list exists
            // before filling it. showEditionFragment assigns editionsFragment synchronously, so
            // the calls below reach the list just created.
            override fun didSelectSearchResult(coreSearchResult: CoreSearchResultGames) {
                findValueTitleSearchFragment.hideKeyboard()

                coreSearchFragmentGames.highlightedSearchResult = coreSearchResult
                layoutManager.showEditionFragment()
                editionsFragment?.updateTopBarsContent(coreSearchResult)

                // Sub results already stored on the result are shown without a network call.
                val subResults = coreSearchResult.subResults
                if (!subResults.isNullOrEmpty()) {
                    editionsFragment?.setSearchResults(coreSearchResult, subResults as List<CoreSearchResultGames>)
                } else {
                    // Stops when the fragment has lost its context.
                    val context = context ?: return
                    val parameters = CoreSearchParametersGameResult(
                        CoreSearchParametersBase(context, iapHelper, prefs),
                        coreSearchResult.id ?: "",
                        true,
                        prefs.currentClzCurrency.currencyCode
                    )

                    // The fetched editions are stored on the result so that selecting it again
                    // skips this query.
                    lifecycleScope.launch {
                        val response = QueryExecutor.mangledQuery(
                            context,
                            appConstants.connectUtilAppName,
                            prefs,
                            parameters.searchUrlString,
                            parameters.xmlQueryString,
                            CoreSearch.CoreSearchResponseParser()
                        )

                        val mediaResults = parameters.parseSearchResultsFromXml(response.result ?: "")
                        if (response.isError) {
                            QueryExecutor.getNewGenericErrorDialogForResponse(
                                response
                            )?.showSafely(childFragmentManager)
                        } else {
                            if (mediaResults.isNotEmpty()) {
                                val newSubResults = ArrayList<CoreSearchResultGames>()
                                @Suppress("UNCHECKED_CAST")
                                newSubResults.addAll(mediaResults as List<CoreSearchResultGames>)
                                coreSearchResult.setSubResults(newSubResults)

                                // A result whose numMedia is 0 takes the fetched count, for
                                // example 0 becomes 3, and the results list is reloaded to redraw
                                // that row.
                                if (coreSearchResult.numMedia == 0) {
                                    coreSearchResult.numMedia = mediaResults.size
                                    coreSearchFragmentGames.reload()
                                }

                                if (newSubResults.isNotEmpty()) {
                                    editionsFragment?.setSearchResults(coreSearchResult, newSubResults)
                                    // Only the dual panel loads the first edition straight into
                                    // its always-visible details panel; single panel waits for a
                                    // tap.
                                    if (layoutManager.shouldLoadFirstEditionResult) {
                                        layoutManager.showDetailsFragment()
                                        loadAndShowSearchResult(newSubResults.first())
                                    }
                                }
                            }
                        }
                    }
                }
            }

            override fun didSelectAddManually() {
                // No implementation
            }

            override fun shouldShowFullCover(coverUrl: String) {
                // No implementation
            }
        }

    private val gameEditionsFragmentListener: GameEditionsFragment.Listener =
        object : GameEditionsFragment.Listener {
            // Pops the top back stack entry, such as the editions list; the count check avoids
            // popping an empty stack.
            override fun onBackButtonClicked() {
                val fm = childFragmentManager
                if (fm.backStackEntryCount > 0) {
                    fm.popBackStack()
                }
            }

            // Makes details visible, then sets the result with no parsed game so the panel
            // reflects the new pick while the full data loads.
            override fun didSelectSearchResult(coreSearchResultGames: CoreSearchResultGames) {
                layoutManager.showDetailsFragment()
                detailsFragment?.setSearchResultAndParsedGame(coreSearchResultGames, null, null)
                loadAndShowSearchResult(coreSearchResultGames)
            }
        }

    private val detailsFragmentListener: FindValueDetailsFragment.Listener =
        object : FindValueDetailsFragment.Listener {
            // Pops the pushed details fragment in single panel; in dual panel the back button is
            // hidden.
            override fun didPushBackButton() {
                val fm = childFragmentManager
                if (fm.backStackEntryCount > 0) {
                    fm.popBackStack()
                }
            }
        }

    /**
     * Restored children are matched by these strings in onViewCreated and the layout managers, so
     * they must stay the same across recreations.
     */
    companion object {
        private const val FRAGMENT_TAG_DETAILS = "FRAGMENT_TAG_DETAILS"
        private const val FRAGMENT_TAG_EDITIONS = "FRAGMENT_TAG_EDITIONS"
        private const val FRAGMENT_TAG_SEARCH = "FRAGMENT_TAG_SEARCH"
        private const val FRAGMENT_TAG_SEARCH_RESULTS = "FRAGMENT_TAG_SEARCH_RESULTS"
    }
}
