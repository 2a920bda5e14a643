/*
 * Runs the title-search screen for adding games: a search bar with an instant-suggestion dropdown,
 * a platform filter button, a child fragment that shows full results, and an "add game manually"
 * link. Typed text goes to InstantSearchHelper, which fills the dropdown through
 * instantSearchAdapter. Pressing search or enter, or choosing "show all", calls
 * listener.shouldSearch, and picking a suggestion calls didSelectSaytResult. The chosen platform
 * is kept in prefs.chosenAddAutoPlatformID, which both the suggestion settings and the platform
 * button read. onCreate must set up prefs, the input manager, the results fragment and the helper
 * before onViewCreated wires them to the views, and onDestroyView unbinds the service and detaches
 * the helper.
 */
package com.renvinia.android.add

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.UnderlineSpan
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renvinia.CLZUtils
import com.renvinia.android.CLZApplicationGames
import com.renvinia.android.GamePrefs
import com.renvinia.android.fragment.RoboORMSherlockFragment
import com.renvinia.android.search.InstantSearchManagerGames
import com.renvinia.android.search.InstantSearchResult
import com.renvinia.android.search.InstantSearchResultGames
import com.renvinia.android.service.BackgroundRoboService
import com.renvinia.android.service.GamePlatformSyncService
import com.renvinia.android.util.TextInputLayoutUtil
import com.renvinia.android.view.DividerItemDecoration
import com.renvinia.android.view.ResizableController
import com.renvinia.android.view.Size
import com.renvinia.javamobile.android.games.R
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

class TitleSearchFragment : RoboORMSherlockFragment(), ResizableController, OnboardingViewAddable {
    private lateinit var prefs: GamePrefs
    private lateinit var inputMethodManager: InputMethodManager

    /**
     * Host callbacks for searches, manual add and suggestion picks; while this is null those
     * events are simply dropped.
     */
    var listener: Listener? = null

    /**
     * Non-null only between onServiceConnected and disconnect or onDestroyView; while it is null
     * the platform button does nothing and shows no platform.
     */
    private var gamePlatformSyncService: GamePlatformSyncService? = null

    /**
     * Assigned in onCreate, reusing the child found by tag after recreation so that a second
     * results fragment is not added.
     */
    lateinit var searchResultsFragment: NewCoreSearchResultsFragmentGames

    interface Listener {
        fun shouldSearch(query: String)
        fun didSelectAddManually()
        fun didSelectSaytResult(result: InstantSearchResultGames)
    }

    /**
     * Registered with the sync service so that fetching platforms later relabels the button for
     * the stored platform ID.
     */
    private val platformSyncServiceListener = object : GamePlatformSyncService.PlatformSyncServiceListener {
        override fun didFetchPlatforms() {
            updatePlatformButton()
        }
    }

    private val mGamePlatformSyncServiceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            // The binder cast throws if the service returns another binder type, while the `as?`
            // on its service leaves the field null if it is not a GamePlatformSyncService.
            gamePlatformSyncService = (service as BackgroundRoboService.BackgroundServiceBinder).service as? GamePlatformSyncService
            gamePlatformSyncService?.setListener(platformSyncServiceListener)

            // Refreshes at once because the stored platform ID may predate this connection.
            updatePlatformButton()
        }

        override fun onServiceDisconnected(name: ComponentName) {
            gamePlatformSyncService?.setListener(null)
            gamePlatformSyncService = null
        }
    }

    private val instantSearchAdapter: InstantSearchAdapter<*, *> = object : InstantSearchAdapter<InstantSearchResultGames, InstantSearchResultViewHolderGames>() {
        // A null queryString means "use what was typed"; otherwise the given query is first
        // written into the bar so the bar and the search agree. If the text is empty nothing
        // happens and the dropdown stays open.
        override fun didSelectShowAll(queryString: String?) {
            var q: String?
            if (queryString == null) {
                q = searchBar.text.toString()
            } else {
                searchBar.setText(queryString)
                q = queryString
            }
            // q is never null here, since both branches assign it.
            if (q!!.isNotEmpty()) {
                instantSearchHelper.forceHide()
                listener?.shouldSearch(q)
                searchBar.clearFocus()
                inputMethodManager.hideSoftInputFromWindow(searchBar.windowToken, 0)
            }
        }

        override fun didSelectResult(instantSearchResult: InstantSearchResultGames) {
            hideKeyboard()
            instantSearchHelper.forceHide()
            // A null context means the fragment is detached, and then the pick is not reported.
            val context = context
            if (context != null) {
                listener?.didSelectSaytResult(instantSearchResult)
            }
        }

        override fun getNewResultViewHolder(viewGroup: ViewGroup): InstantSearchResultViewHolderGames {
            return InstantSearchResultViewHolderGames.getNewViewHolder(viewGroup)
        }

        override fun bindResult(viewHolder: InstantSearchResultViewHolderGames, instantSearchResult: InstantSearchResultGames, queryString: String) {
            viewHolder.bindResult(instantSearchResult, queryString)
        }

        override fun getTypedQuery(): String
            = searchBar.text.toString()
    }

    private lateinit var searchBar: TextInputEditText
    private lateinit var searchBarInputLayout: TextInputLayout
    private lateinit var rootFrameLayout: FrameLayout
    private lateinit var addManuallyTextView: TextView

    private val instantSearchSettingsProvider = object : InstantSearchHelper.InstantSearchSettingsProvider {
        override fun getInstantSearchSettings(): InstantSearchHelper.InstantSearchSettings {
            // Settings are built fresh on each call, so a platform change applies to the next
            // suggestion query.
            return InstantSearchManagerGames.InstantSearchSettingsGames(prefs.chosenAddAutoPlatformID, false)
        }
    }

    private lateinit var platformButton: PlatformButton
    private val platformPickerListener = object : AddAutoPlatformPickerDialogFragment.Listener {
        override fun didPickAllPlatforms(dialog: AddAutoPlatformPickerDialogFragment) {
            // The old ID is captured before resetting to 0, which stands for all platforms here.
            // For example, if the old ID was 5 and the bar holds "zelda", the results are
            // re-searched; if it was already 0, no new search happens.
            val platformID = prefs.chosenAddAutoPlatformID
            prefs.setChosenAddAutoPlatform(0)
            updatePlatformButton()

            // Drops cached suggestions, which were fetched for the previous platform.
            instantSearchHelper.setShouldClearCache()

            dialog.dismiss()

            val searchText = searchText
            if (platformID != 0 && searchText.isNotEmpty()) {
                listener?.shouldSearch(searchText)
            }
        }

        override fun didPickPlatform(dialog: AddAutoPlatformPickerDialogFragment, gamePlatform: GamePlatformSyncService.GamePlatform) {
            // Picking the platform that is already chosen updates the button but does not re-run
            // the search.
            val oldID = prefs.chosenAddAutoPlatformID
            val platformID = gamePlatform.clzPlatformID
            prefs.setChosenAddAutoPlatform(platformID)
            updatePlatformButton()

            instantSearchHelper.setShouldClearCache()

            dialog.dismiss()

            val searchText = searchText
            if (platformID != oldID && searchText.isNotEmpty()) {
                listener?.shouldSearch(searchText)
            }
        }
    }

    private lateinit var instantSearchHelper: InstantSearchHelper

    private lateinit var instantSearchDimmingView: View
    private lateinit var instantSearchRecyclerViewContainer: ViewGroup
    private lateinit var instantSearchRecyclerView: RecyclerView

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // After recreation the FragmentManager restores the tagged child, so it is added only when
        // absent.
        if (childFragmentManager.findFragmentByTag(FRAGMENT_TAG_SEARCHRESULTS) == null) {
            childFragmentManager.beginTransaction()
                .add(R.id.searchResultsLayout, searchResultsFragment, FRAGMENT_TAG_SEARCHRESULTS)
                .commit()
        }

        searchBarInputLayout = view.findViewById(R.id.textInputLayout)
        searchBar = view.findViewById(R.id.searchBar)

        instantSearchDimmingView = view.findViewById(R.id.instantSearchDimmingView)
        // This container ID comes from com.renvinia.R, not the games module's R.
        instantSearchRecyclerViewContainer = view.findViewById(com.renvinia.R.id.instantSearchRecyclerViewContainer)
        instantSearchRecyclerView = view.findViewById(R.id.instantSearchRecyclerView)

        attachEnterActionToTextView(searchBar)

        instantSearchRecyclerView.adapter = instantSearchAdapter
        instantSearchRecyclerView.layoutManager = LinearLayoutManager(context)
        instantSearchRecyclerView.addItemDecoration(DividerItemDecoration(view.context, 1, 2))

        // The helper expects an adapter over the base result type; this adapter is typed for games
        // results, hence the unchecked cast.
        @Suppress("UNCHECKED_CAST")
        instantSearchHelper.attach(view as FrameLayout, searchBar, instantSearchRecyclerViewContainer, instantSearchAdapter as InstantSearchAdapter<InstantSearchResult, *>, instantSearchDimmingView)
        instantSearchHelper.setInstantSearchSettingsProvider(instantSearchSettingsProvider)

        TextInputLayoutUtil.addClearEndButton(searchBarInputLayout)

        platformButton = view.findViewById(R.id.platformButton)
        rootFrameLayout = view.findViewById(R.id.rootFrameLayout)

        // The picker opens only once the service is connected and its grouped platforms are
        // fetched; before that a click does nothing.
        platformButton.setOnClickListener {
            gamePlatformSyncService?.let { syncService ->
                if (syncService.groupedPlatforms != null) {
                    val fragment = AddAutoPlatformPickerDialogFragment()
                    fragment.platformSections = syncService.groupedPlatforms
                    // Enables the all-platforms row, which leads to didPickAllPlatforms.
                    fragment.includeAllPlatforms = true
                    fragment.listener = platformPickerListener
                    fragment.show(childFragmentManager, "AddAutoPlatformPickerDialogFragment")
                }
            }
        }

        val intent = Intent(activity, GamePlatformSyncService::class.java)
        // Started as well as bound, so the service keeps running after onDestroyView unbinds;
        // binding is skipped when a connection already exists.
        if (gamePlatformSyncService == null) {
            requireActivity().startService(intent)
            requireActivity().bindService(intent, mGamePlatformSyncServiceConnection, Context.BIND_AUTO_CREATE)
        }
        // Before the connection this returns without change; the real update comes from
        // onServiceConnected.
        updatePlatformButton()

        addManuallyTextView = view.findViewById(R.id.addManuallyTextView)
        addManuallyTextView.text = SpannableStringBuilder().apply {
            append("add game manually", UnderlineSpan(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        }

        addManuallyTextView.setOnClickListener {
            listener?.didSelectAddManually()
        }
    }

    //region Lifecycle

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        prefs = CLZApplicationGames.getInstance().prefs
        inputMethodManager = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

        // Looks up the tag here too, because after a configuration change the restored child
        // already exists and must be reused.
        searchResultsFragment = childFragmentManager.findFragmentByTag(FRAGMENT_TAG_SEARCHRESULTS) as? NewCoreSearchResultsFragmentGames ?: NewCoreSearchResultsFragmentGames()

        // One helper lives for the whole fragment instance: it is attached to each new view in
        // onViewCreated and detached in onDestroyView.
        instantSearchHelper = InstantSearchHelper(InstantSearchManagerGames())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) = inflater.inflate(R.layout.addauto_title_searchfragment, container, false)

    /**
     * Needs the view to have been created, since addManuallyTextView is lateinit and is only set
     * in onViewCreated.
     */
    fun hideAddManuallyButton() {
        addManuallyTextView.visibility = View.GONE
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Clearing the reference lets the next onViewCreated bind again; the listener is removed
        // so the service stops calling back into this fragment.
        gamePlatformSyncService?.setListener(null)
        gamePlatformSyncService = null
        requireActivity().unbindService(mGamePlatformSyncServiceConnection)

        instantSearchHelper.detach()
    }

    //region Getters

    val searchText
        get() = searchBar.text.toString()

    //endregion

    //region Actions

    fun clearFocusOnSearchBar() {
        searchBar.clearFocus()
    }

    fun clearSearchAndFocusKeyboard() {
        searchBar.setText("")
        tryShowSoftInputOnMainSearch()
    }

    fun tryShowSoftInputOnMainSearch() {
        // Does nothing before onViewCreated has set searchBar.
        if (this::searchBar.isInitialized) {
            searchBar.requestFocus()

            // If showSoftInput returns false, it is tried once more after 300 ms, and the second
            // result is ignored.
            if (!inputMethodManager.showSoftInput(searchBar, 0)) {
                Handler().postDelayed({
                    inputMethodManager.showSoftInput(searchBar, 0)
                }, 300)
            }
        }
    }

    fun hideKeyboard() {
        // Uses the window token of the activity's content view, so the keyboard is hidden
        // whichever view in the window holds focus.
        inputMethodManager.hideSoftInputFromWindow(requireActivity().findViewById<View>(android.R.id.content).windowToken, 0)
        searchBar.clearFocus()
    }

    private fun detachEnterActionToTextView(textView: EditText) {
        textView.setOnEditorActionListener(null)
    }

    //endregion

    //region Helpers

    private fun updatePlatformButton() {
        // Service callbacks can arrive while no view exists, and then there is no current
        // platformButton to update.
        if (view == null) return

        gamePlatformSyncService?.let { syncService ->
            platformButton.gamePlatform = (syncService.getPlatformForID(prefs.chosenAddAutoPlatformID))
        }
    }

    private fun attachEnterActionToTextView(textView: EditText) {
        textView.setOnEditorActionListener { v, actionId, event ->
            var ok = false

            // Matches the IME search action, or a hardware enter key-down; && binds tighter than
            // ||.
            if (actionId == EditorInfo.IME_ACTION_SEARCH || event != null && event.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_ENTER) {
                // Returns true for these events even when the text is empty, so the key is
                // consumed; any other action returns false and gets default handling.
                ok = true

                val queryString = textView.text.toString()
                if (queryString.isNotEmpty()) {
                    instantSearchHelper.forceHide()
                    listener?.shouldSearch(queryString)
                    hideKeyboard()
                }
            }

            ok
        }
    }

    //endregion

    //region ResizableController

    override fun getResizableView(): View? = view
    /**
     * The resizable view should not be made smaller than 200×200 dp.
     */
    override fun getMinimumSizeDp(): Size = Size(200, 200)

    //endregion

    //region OnboardingViewAddable

    override fun addOnboardingView(onboardingView: ViewGroup, height: Int, gravityY: Int) {
        // The onboarding view is centered horizontally, 132 dp below the top of the root frame, on
        // top of the search content.
        val lp = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        lp.gravity = Gravity.CENTER_HORIZONTAL
        lp.topMargin = CLZUtils.convertDpToPixel(132)
        onboardingView.layoutParams = lp

        rootFrameLayout.addView(onboardingView)
    }

    //endregion

    companion object {
        private const val ALL_PLATFORMS_STRING = "All Platforms"
        /**
         * Shared by the lookup in onCreate and the add in onViewCreated, so both refer to the same
         * child.
         */
        private const val FRAGMENT_TAG_SEARCHRESULTS = "FRAGMENT_TAG_SEARCHRESULTS"
    }
}
