/*
 * A game title search screen with a search-as-you-type overlay and a platform filter button.
 * Typing runs through InstantSearchHelper, which reads the stored platform ID from the settings
 * provider. Submitting text, or picking "show all", sends a full search through
 * Listener.shouldSearchWithSearchString, and tapping an overlay row sends that result through
 * didSelectSearchAsYouTypeResult. GamePlatformSyncService is started and bound when the view is
 * created and unbound in onDestroy; it supplies the platform list for the picker and the object
 * shown on the platform button. Picking a platform saves its ID in GamePrefs and clears the
 * helper's cache.
 */
package com.renvinia.android.findvalue

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renvinia.android.CLZApplicationGames
import com.renvinia.android.GamePrefs
import com.renvinia.android.add.AddAutoPlatformPickerDialogFragment
import com.renvinia.android.add.InstantSearchAdapter
import com.renvinia.android.add.InstantSearchHelper
import com.renvinia.android.add.InstantSearchResultViewHolderGames
import com.renvinia.android.add.PlatformButton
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
import org.apache.commons.lang3.StringUtils

class FindValueTitleSearchFragment : RoboORMSherlockFragment(), ResizableController {
    interface Listener {
        fun shouldSearchWithSearchString(searchString: String)
        fun didSelectSearchAsYouTypeResult(result: InstantSearchResultGames)
    }

    /**
     * Gets the full-search and instant-result events; when it is null, both kinds of event are
     * dropped.
     */
    var listener: Listener? = null

    /**
     * Set in onViewCreated, so it must not be read before the view exists.
     */
    private lateinit var searchBar: TextInputEditText
    private lateinit var platformButton: PlatformButton

    private lateinit var instantSearchRecyclerViewContainer: ViewGroup
    private lateinit var instantSearchRecyclerView: RecyclerView
    private lateinit var instantSearchDimmingView: View

    /**
     * Set only in onServiceConnected and cleared on disconnect or destroy; a null value means no
     * platform data is available yet.
     */
    private var gamePlatformSyncService: GamePlatformSyncService? = null
    /**
     * Holds the return value of bindService, so onDestroy unbinds only a connection that was
     * actually bound.
     */
    private var isGamePlatformSyncServiceBound = false

    private lateinit var prefs: GamePrefs
    private lateinit var inputMethodManager: InputMethodManager
    private lateinit var instantSearchHelper: InstantSearchHelper

    override fun onCreate(savedInstanceState: Bundle?) {
        prefs = CLZApplicationGames.instance.prefs
        inputMethodManager = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

        instantSearchHelper = InstantSearchHelper(InstantSearchManagerGames())

        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_find_value_searchfragment, container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        searchBar = view.findViewById(R.id.searchBar)
        TextInputLayoutUtil.addClearEndButton(view.findViewById(R.id.textInputLayout))
        // Handles both the keyboard's search action and a hardware Enter key-down.
        searchBar.setOnEditorActionListener { v, actionId, keyEvent ->
            var handled = false

            if (actionId == EditorInfo.IME_ACTION_SEARCH || (keyEvent != null && keyEvent.action == KeyEvent.ACTION_DOWN && keyEvent.keyCode == KeyEvent.KEYCODE_ENTER)) {
                if (searchBar.text != null && StringUtils.isNotEmpty(searchBar.text.toString())) {
                    val searchString = searchBar.text.toString()
                    hideKeyboard()
                    // Clearing focus fires the focus listener below, which detaches the overlay
                    // before the full search begins.
                    searchBar.clearFocus()
                    listener?.shouldSearchWithSearchString(searchString)
                    instantSearchHelper.forceHide()
                }
                handled = true
            }

            handled
        }

        // the instant search overlay is attached to the fragment's root layout
        searchBar.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                // Re-attaches the overlay each time the bar gets focus, because losing focus
                // detaches it.
                instantSearchHelper.attach(view as FrameLayout, searchBar, instantSearchRecyclerViewContainer, instantSearchAdapter as InstantSearchAdapter<InstantSearchResult, *>, instantSearchDimmingView)
            } else {
                instantSearchHelper.detach()
            }
        }

        platformButton = view.findViewById(R.id.platformButton)
        platformButton.setOnClickListener { v ->
            val currentGamePlatformSyncService = gamePlatformSyncService
            // Clicks do nothing until the service is bound and has its grouped platforms.
            if (currentGamePlatformSyncService?.groupedPlatforms != null) {
                val fragment = AddAutoPlatformPickerDialogFragment()

                val groupedPlatforms = currentGamePlatformSyncService.groupedPlatforms
                fragment.platformSections = groupedPlatforms
                // Offers the "all platforms" choice, which
                // platformPickerListener.didPickAllPlatforms handles.
                fragment.includeAllPlatforms = true
                fragment.listener = platformPickerListener
                fragment.show(childFragmentManager, "AddAutoPlatformPickerDialogFragment")
            }
        }

        instantSearchRecyclerViewContainer = view.findViewById(com.renvinia.R.id.instantSearchRecyclerViewContainer)
        instantSearchRecyclerView = view.findViewById(R.id.instantSearchRecyclerView)
        instantSearchDimmingView = view.findViewById(R.id.instantSearchDimmingView)

        instantSearchRecyclerView.adapter = instantSearchAdapter
        instantSearchRecyclerView.layoutManager = LinearLayoutManager(context)
        instantSearchRecyclerView.addItemDecoration(DividerItemDecoration(view.getContext(), 1, 2))

        // Attaches the overlay right away, before the search bar ever gets focus.
        instantSearchHelper.attach(view as FrameLayout, searchBar, instantSearchRecyclerViewContainer, instantSearchAdapter as InstantSearchAdapter<InstantSearchResult, *>, instantSearchDimmingView)
        instantSearchHelper.setInstantSearchSettingsProvider(instantSearchSettingsProvider)

        // we need to start the GamePlatformSyncService if not already started
        val intent = Intent(activity, GamePlatformSyncService::class.java)
        // When the service is already held, as when the view is recreated while the fragment lives
        // on, it refreshes the button directly instead of binding again.
        if (gamePlatformSyncService == null) {
            // Starting the service as well as binding it keeps it running apart from this binding.
            // BIND_AUTO_CREATE also creates it if needed.
            requireActivity().startService(intent)
            isGamePlatformSyncServiceBound = requireActivity().bindService(intent, gamePlatformSyncServiceConnection, Context.BIND_AUTO_CREATE)
        } else {
            platformButton.gamePlatform = gamePlatformSyncService?.getPlatformForID(prefs.chosenAddAutoPlatformID)
        }
    }

    override fun onDestroy() {
        // Removes the listener first, so a late platform fetch cannot update this fragment's
        // button.
        gamePlatformSyncService?.setListener(null)
        gamePlatformSyncService = null
        if (isGamePlatformSyncServiceBound) {
            activity?.unbindService(gamePlatformSyncServiceConnection)
            isGamePlatformSyncServiceBound = false
        }
        super.onDestroy()
    }

    fun hideKeyboard() {
        val activity = activity ?: return
        searchBar.clearFocus()
        val inputMethodManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(activity.findViewById<View>(android.R.id.content).windowToken, 0)
    }

    /**
     * Returns the bar only while the fragment has a view, so callers never get a field left over
     * from an earlier view.
     */
    fun getSearchBar(): TextInputEditText? {
        if (view != null) {
            return searchBar
        }
        return null
    }

    /**
     * Reads the stored platform ID each time settings are requested, so a new pick takes effect
     * without registering again.
     */
    private val instantSearchSettingsProvider: InstantSearchHelper.InstantSearchSettingsProvider = object : InstantSearchHelper.InstantSearchSettingsProvider {
        override fun getInstantSearchSettings(): InstantSearchHelper.InstantSearchSettings {
            val platformID = prefs.chosenAddAutoPlatformID
            return InstantSearchManagerGames.InstantSearchSettingsGames(platformID, false)
        }
    }

    private val platformPickerListener: AddAutoPlatformPickerDialogFragment.Listener = object : AddAutoPlatformPickerDialogFragment.Listener {
        override fun didPickPlatform(dialogFragment: AddAutoPlatformPickerDialogFragment, gamePlatform: GamePlatformSyncService.GamePlatform) {
            // Stores the picked platform's ID. The next instant search reads it through
            // instantSearchSettingsProvider.
            prefs.setChosenAddAutoPlatform(gamePlatform.clzPlatformID)
            platformButton.gamePlatform = gamePlatform

            // Cached results were fetched with the earlier platform ID, so the cache is cleared
            // before the next query.
            instantSearchHelper.setShouldClearCache()
            dialogFragment.dismiss()
        }

        override fun didPickAllPlatforms(dialogFragment: AddAutoPlatformPickerDialogFragment) {
            // Stores 0 for "all platforms" and shows no platform on the button.
            prefs.setChosenAddAutoPlatform(0)
            platformButton.gamePlatform = null

            instantSearchHelper.setShouldClearCache()
            dialogFragment.dismiss()
        }
    }

    private val gamePlatformSyncServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            // Takes the service from the shared background binder. If it is not a
            // GamePlatformSyncService, the field stays null and the button shows no platform.
            val binder = service as BackgroundRoboService.BackgroundServiceBinder
            val currentService = binder.service

            gamePlatformSyncService = if (currentService is GamePlatformSyncService) currentService else null
            if (gamePlatformSyncService != null) {
                gamePlatformSyncService?.setListener(platformSyncServiceListener)
            }
            val platform = gamePlatformSyncService?.getPlatformForID(prefs.chosenAddAutoPlatformID)
            platformButton.gamePlatform = platform
        }

        override fun onServiceDisconnected(name: ComponentName) {
            gamePlatformSyncService?.setListener(null)
            gamePlatformSyncService = null
        }
    }

    /**
     * After platforms are fetched, it looks up the stored ID again so the button shows the
     * matching platform.
     */
    private val platformSyncServiceListener = object : GamePlatformSyncService.PlatformSyncServiceListener {
        override fun didFetchPlatforms() {
            val platform = gamePlatformSyncService?.getPlatformForID(prefs.chosenAddAutoPlatformID)
            platformButton.gamePlatform = platform
        }
    }

    /**
     * Declared with star projections, so it is cast to InstantSearchAdapter<InstantSearchResult,
     * *> wherever it is passed to the helper.
     */
    private val instantSearchAdapter: InstantSearchAdapter<*, *> = object : InstantSearchAdapter<InstantSearchResultGames, InstantSearchResultViewHolderGames>() {
        override fun getNewResultViewHolder(parent: ViewGroup): InstantSearchResultViewHolderGames {
            return InstantSearchResultViewHolderGames.getNewViewHolder(parent)
        }

        override fun bindResult(holder: InstantSearchResultViewHolderGames, result: InstantSearchResultGames, query: String) {
            holder.bindResult(result, query)
        }

        // Closes the keyboard and overlay first. It forwards the result only while the fragment is
        // still attached to a context.
        override fun didSelectResult(result: InstantSearchResultGames) {
            hideKeyboard()
            instantSearchHelper.forceHide()
            if (context != null) {
                listener?.didSelectSearchAsYouTypeResult(result)
            }
        }

        override fun didSelectShowAll(typedString: String?) {
            // A null typedString uses the bar's current text. Otherwise the string is written into
            // the bar first. For example, "zelda" sets the bar to "zelda" and then searches
            // "zelda".
            val typedTitle = if (typedString == null) {
                searchBar.text.toString()
            } else {
                searchBar.setText(typedString)
                typedString
            }

            // Empty text leaves the overlay open and starts no search.
            if (typedTitle.isNotEmpty()) {
                instantSearchHelper.forceHide()
                listener?.shouldSearchWithSearchString(searchBar.text.toString())
                searchBar.clearFocus()
                // Hides the keyboard using the search bar's window token, while hideKeyboard uses
                // the activity's content view.
                inputMethodManager.hideSoftInputFromWindow(searchBar.windowToken, 0)
            }
        }

        override fun getTypedQuery(): String {
            return searchBar.text.toString()
        }
    }

    /**
     * Returns the fragment's root view to the resize controller. It is null before onCreateView
     * and after the view is destroyed.
     */
    override fun getResizableView(): View? {
        return view
    }

    /**
     * Sets the smallest size the resize controller may use, 100 by 100.
     */
    override fun getMinimumSizeDp(): Size {
        return Size(100, 100)
    }
}
