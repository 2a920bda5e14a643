/*
 * Lets the user find a game by title after a scanned barcode was not recognized, then either
 * submit that barcode against a chosen game or fall back to adding the game manually. The user
 * searches with a platform filter, either through live instant-search suggestions or through a
 * full search whose results fill a list. Tapping a result opens a cover-picker fragment, then a
 * confirmation sheet, and then a two-step network submit. The final game is handed back to the
 * caller through the shared MissingBarcodeResultGames holder, which Contract reads and clears. A
 * manual add returns its new id through the result Intent instead.
 */
package com.renvinia.android.add.missingbarcode

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.res.Configuration
import android.os.Bundle
import android.os.IBinder
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.renvinia.CLZUtils
import com.renvinia.XMLStringBuilder
import com.renvinia.android.AnalyticsHelper
import com.renvinia.android.AppConstantsGames
import com.renvinia.android.CLZApplicationGames
import com.renvinia.android.CoreSearch
import com.renvinia.android.CoreSearchResultGames
import com.renvinia.android.GamePrefs
import com.renvinia.android.activity.DialogWhenLargeActivity
import com.renvinia.android.add.AddAutoPlatformPickerDialogFragment
import com.renvinia.android.add.InstantSearchAdapter
import com.renvinia.android.add.InstantSearchHelper
import com.renvinia.android.add.InstantSearchResultViewHolderGames
import com.renvinia.android.add.PlatformButton
import com.renvinia.android.database.GameDatabase
import com.renvinia.android.edit.EditActivity
import com.renvinia.android.edit.EditActivityGames
import com.renvinia.android.edit.EditPrefillValuesGames
import com.renvinia.android.enums.PlatformIcon
import com.renvinia.android.iap.IapHelperGames
import com.renvinia.android.search.CoreSearchParametersBase
import com.renvinia.android.search.CoreSearchParametersDetails
import com.renvinia.android.search.CoreSearchParametersTitleSearch
import com.renvinia.android.search.GameDetailValues
import com.renvinia.android.search.InstantSearchManagerGames
import com.renvinia.android.search.InstantSearchResult
import com.renvinia.android.search.InstantSearchResultGames
import com.renvinia.android.service.BackgroundRoboService
import com.renvinia.android.service.GamePlatformSyncService
import com.renvinia.android.util.CLZResponse
import com.renvinia.android.util.ContextUtils
import com.renvinia.android.util.QueryExecutor
import com.renvinia.android.util.TextInputLayoutUtil
import com.renvinia.android.util.VTDHelp
import com.renvinia.android.util.doOnApplyWindowInsetsPadding
import com.renvinia.android.util.XMLQueryBuilder
import com.renvinia.android.view.DividerItemDecoration
import com.renvinia.android.view.RFastScroller
import com.renvinia.javamobile.android.games.R
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.squareup.picasso.Picasso
import com.ximpleware.BookMark
import com.ximpleware.VTDNav

import org.apache.commons.lang3.StringUtils

import kotlinx.coroutines.launch

/**
 * Dialog-style activity that turns an unknown barcode into either a chosen game result or a
 * manually added collectible, reported back through Contract.
 */
class MissingBarcodeActivityGames :
    DialogWhenLargeActivity() {

    /**
     * Filled from the application singleton at the start of onCreate, before super.onCreate, so
     * the rest of onCreate can use it.
     */
    private lateinit var prefs: GamePrefs
    private lateinit var inputMethodManager: InputMethodManager
    private lateinit var iapHelper: IapHelperGames
    private lateinit var appConstants: AppConstantsGames
    /**
     * Nullable and only assigned here; nothing else in this class reads it.
     */
    private var database: GameDatabase? = null

    /**
     * Set on the first window-focus gain so the keyboard is popped up once per activity instance,
     * not on every refocus.
     */
    private var didPopUpKeyboard = false

    /**
     * Created in onCreate, attached in onCreate and detached in onDestroy; the !! uses elsewhere
     * rely on that lifetime.
     */
    private var instantSearchHelper: InstantSearchHelper? = null

    /**
     * Null means no platform filter ("all platforms"); the searches and instant-search settings
     * turn null into platform ID 0.
     */
    private var currentPlatformFilter: GamePlatformSyncService.GamePlatform? = null

    /**
     * Non-null only while the service connection is live; set in onServiceConnected and cleared in
     * onServiceDisconnected.
     */
    private var gamePlatformSyncService: GamePlatformSyncService? = null

    /**
     * Null until the first successful full search; while null the result list shows no rows at
     * all, not even the "can't find" row.
     */
    private var searchResults: MutableList<CoreSearchResultGames>? = null

    /**
     * True only when the masked screen-size bits reach the xlarge class; it decides whether the
     * window is resized to a fixed dialog size.
     */
    private var inTabletLayout = false

    private lateinit var barcodeNotRecognizedTextView: TextView
    private lateinit var instantSearchDimmingView: View
    private lateinit var rootFrameLayout: FrameLayout
    private lateinit var searchBarInputLayout: TextInputLayout
    private lateinit var searchBar: TextInputEditText
    private lateinit var platformButton: PlatformButton
    private lateinit var instantSearchRecyclerViewContainer: ViewGroup
    private lateinit var instantSearchRecyclerView: RecyclerView
    private lateinit var instructionsContainer: ViewGroup
    private lateinit var searchResultRecyclerView: RecyclerView
    private lateinit var toolbar: Toolbar

    /**
     * Shows the full-search results followed by one trailing "can't find it" row that starts a
     * manual add.
     */
    private val adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int,
        ): RecyclerView.ViewHolder {
            // The view type chosen in getItemViewType picks the cell layout, so the two methods
            // must agree on which positions are results.
            return if (viewType == VIEWTYPE_SEARCHRESULT) {
                SearchResultViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.missing_barcode_searchresult_cell, parent, false))
            } else {
                CantFindViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.missing_barcode_cantfind_cell, parent, false))
            }
        }

        override fun getItemCount(): Int {
            val searchResults = searchResults
            // One extra row for the "can't find" cell; with 3 results this returns 4, and with no
            // search yet (null list) it returns 0.
            return searchResults?.size?.plus(1) ?: 0
        }

        override fun getItemViewType(position: Int): Int {
            val searchResults = searchResults
            val count = searchResults?.size ?: 0
            // With 3 results, positions 0 to 2 are result cells and position 3 is the "can't find"
            // cell.
            return if (position < count) {
                VIEWTYPE_SEARCHRESULT
            } else {
                VIEWTYPE_CANTFIND
            }
        }

        override fun onBindViewHolder(
            holder: RecyclerView.ViewHolder,
            position: Int,
        ) {
            val searchResults = searchResults
            val count = searchResults?.size ?: 0
            if (position < count) {
                val viewHolder = holder as SearchResultViewHolder
                // Each bind sets every view of the cell, including the icon visibility, so
                // recycled cells do not keep values from a previous result.
                searchResults?.get(position)?.let { searchResult ->
                    Picasso.get().load(searchResult.thumbURLString).placeholder(R.drawable.no_cover_image_med).into(viewHolder.thumbnailImageView)
                    viewHolder.titleTextView.text = searchResult.title
                    viewHolder.platformTextView.text = searchResult.platform
                    val platformIcon = PlatformIcon.iconForFormatName(searchResult.platform)
                    if (platformIcon != null) {
                        viewHolder.platformImageView.setImageResource(platformIcon.resourceID)
                        viewHolder.platformImageView.visibility = View.VISIBLE
                    } else {
                        // Clearing the image as well as hiding it keeps a recycled cell from
                        // showing the icon of an earlier platform.
                        viewHolder.platformImageView.setImageResource(0)
                        viewHolder.platformImageView.visibility = View.GONE
                    }
                    viewHolder.itemView.setOnClickListener {
                        // A null result id falls back to "0" here, and that id later becomes the
                        // game id sent on submit.
                        val preview = MissingBarcodeEditionCoverPickerPreview(
                            searchResult.id ?: "0",
                            searchResult.getFrontCoverUrl(),
                            searchResult.title,
                            searchResult.platform,
                        )
                        showPickCoverFragment(preview)
                    }
                }
            } else {
                val viewHolder = holder as CantFindViewHolder
                // Opens the edit screen in manual-add mode, prefilled only with the missing
                // barcode; the outcome is handled by the launcher registered in onCreate.
                viewHolder.itemView.setOnClickListener {
                    addManuallyActivityResultListener.launch(
                        EditActivity.EditActivityInput(
                            EditActivityGames::class.java,
                            0,
                            emptyArray(),
                            EditActivity.EditMode.ADD_MANUALLY,
                            0,
                            EditPrefillValuesGames("", missingBarcode),
                        ),
                    )
                }
            }
        }
    }

    /**
     * Looks up the four cell views once at creation so binding does not repeat findViewById.
     */
    private inner class SearchResultViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val thumbnailImageView: ImageView = itemView.findViewById(R.id.thumbnailImageView)
        val titleTextView: TextView = itemView.findViewById(R.id.titleTextView)
        val platformImageView: ImageView = itemView.findViewById(R.id.platformImageView)
        val platformTextView: TextView = itemView.findViewById(R.id.platformTextView)
    }

    /**
     * Needs no view references because its only behavior is the click listener set in
     * onBindViewHolder.
     */
    private inner class CantFindViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Read from the launching Intent in onCreate, with an empty string if the extra is absent; it
     * is used in the header text, manual add, cover picking and submit.
     */
    private lateinit var missingBarcode: String

    /**
     * Asked by the instant-search helper for its settings, so each lookup uses the platform filter
     * in effect at that moment.
     */
    private val instantSearchSettingsProvider = object : InstantSearchHelper.InstantSearchSettingsProvider {
        override fun getInstantSearchSettings(): InstantSearchHelper.InstantSearchSettings {
            val currentPlatformFilter = currentPlatformFilter
            return InstantSearchManagerGames.InstantSearchSettingsGames(
                currentPlatformFilter?.clzPlatformID ?: 0,
                false,
            )
        }
    }

    /**
     * Wires the header text, search bar, platform picker, instant search and result list, then
     * binds the platform sync service so the platform button can show names.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        prefs = CLZApplicationGames.instance.prefs
        inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        iapHelper = CLZApplicationGames.instance.iapHelper
        appConstants = CLZApplicationGames.instance.appConstants
        database = CLZApplicationGames.instance.database

        super.onCreate(savedInstanceState)

        val instantSearchManager = InstantSearchManagerGames()
        instantSearchHelper = InstantSearchHelper(instantSearchManager)

        // Registered inside onCreate because AndroidX requires result launchers to be registered
        // before the activity reaches STARTED.
        addManuallyActivityResultListener =
            registerForActivityResult(EditActivity.Contract()) { result ->
                if (result.lastAddedCollectibleId > 0) {
                    val intent = Intent()
                    intent.putExtra(RESULT_ADD_MANUALLY_ID, result.lastAddedCollectibleId)
                    // This is the only place that sets RESULT_OK, and parseResult reads the id
                    // back from this extra.
                    setResult(RESULT_OK, intent)
                    finish()
                }
            }

        val configuration = resources.configuration
        // Kotlin's infix and binds tighter than >=, so the mask keeps only the size bits before
        // comparing; a large but not xlarge screen gives false.
        inTabletLayout = configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK >= Configuration.SCREENLAYOUT_SIZE_XLARGE

        setContentView(R.layout.activity_missing_barcode_game)

        instantSearchDimmingView = findViewById(R.id.instantSearchDimmingView)

        rootFrameLayout = findViewById(R.id.rootFrameLayout)

        instructionsContainer = findViewById(R.id.instructionsContainer)

        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.let {
            it.setTitle("Barcode not found")
        }
        supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
        }
        supportActionBar?.let {
            it.setHomeAsUpIndicator(R.drawable.close)
        }

        missingBarcode = intent.getStringExtra(INTENT_EXTRA_BARCODE) ?: ""

        barcodeNotRecognizedTextView = findViewById(R.id.barcodeNotRecognizedTextView)
        // Builds the message with two bold runs: the barcode itself and the closing hint, with
        // each span covering from its recorded start to the text length at that moment.
        val spannable = SpannableStringBuilder()
        spannable.append("The barcode edition ")
        // Recording the length before appending gives the span's start offset, so the bold covers
        // exactly the barcode text.
        val barcodeStart = spannable.length
        spannable.append(missingBarcode)
        spannable.setSpan(StyleSpan(android.graphics.Typeface.BOLD), barcodeStart, spannable.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannable.append(" was not found in Core,\nbut you can probably ")
        val hintStart = spannable.length
        spannable.append("find the game in Core by Title!")
        spannable.setSpan(StyleSpan(android.graphics.Typeface.BOLD), hintStart, spannable.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        barcodeNotRecognizedTextView.text = spannable

        searchBarInputLayout = findViewById(R.id.textInputLayout)
        searchBar = findViewById(R.id.searchBar)
        // Runs a full search on the IME search action or on an Enter key-down from a hardware
        // keyboard.
        searchBar.setOnEditorActionListener { _, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH || event != null && event.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_ENTER) {
                if (searchBar.text != null) {
                    // Empty text runs no search, but the action is still consumed below because
                    // the condition matched.
                    if (StringUtils.isNotEmpty(searchBar.text.toString())) {
                        search(searchBar.text.toString())
                        // Hides the suggestion overlay and the keyboard so the full result list is
                        // visible.
                        instantSearchHelper!!.forceHide()
                        inputMethodManager.hideSoftInputFromWindow(searchBar.windowToken, 0)
                    }
                }
                true
            } else {
                false
            }
        }
        TextInputLayoutUtil.addClearEndButton(searchBarInputLayout)

        platformButton = findViewById(R.id.platformButton)
        // Does nothing until the service is bound and has grouped platforms, so early taps are
        // ignored and not queued.
        platformButton.setOnClickListener {
            val gamePlatformSyncService = gamePlatformSyncService
            if (gamePlatformSyncService != null) {
                val platforms = gamePlatformSyncService.groupedPlatforms
                if (platforms != null) {
                    val frag = AddAutoPlatformPickerDialogFragment()
                    frag.platformSections = platforms
                    // Adds an "all platforms" choice, which reaches didPickAllPlatforms in
                    // platformPickerListener.
                    frag.includeAllPlatforms = true
                    frag.listener = platformPickerListener
                    frag.show(supportFragmentManager, "AddAutoPlatformPickerDialogFragment")
                }
            }
        }

        instantSearchRecyclerViewContainer = findViewById(com.renvinia.R.id.instantSearchRecyclerViewContainer)
        instantSearchRecyclerView = findViewById(R.id.instantSearchRecyclerView)
        instantSearchRecyclerView.layoutManager = LinearLayoutManager(this)
        instantSearchRecyclerView.adapter = instantSearchAdapter
        // The helper is given the root, search bar, suggestion container, adapter and dimming
        // view, so it can show and hide the suggestion overlay over the page.
        instantSearchHelper!!.attach(
            rootFrameLayout,
            searchBar,
            instantSearchRecyclerViewContainer,
            instantSearchAdapter as InstantSearchAdapter<InstantSearchResult, *>,
            instantSearchDimmingView,
        )
        instantSearchHelper!!.setInstantSearchSettingsProvider(instantSearchSettingsProvider)

        searchResultRecyclerView = findViewById(R.id.searchResultRecyclerView)
        searchResultRecyclerView.layoutManager = LinearLayoutManager(this)
        searchResultRecyclerView.adapter = adapter
        searchResultRecyclerView.addItemDecoration(DividerItemDecoration(this, 1, 2))
        val thumbColor = ContextCompat.getColor(this, R.color.teal)
        val trackColor = ContextCompat.getColor(this, R.color.divider_light)
        // Adds a fast-scroll thumb to the result list, using the teal thumb color and the light
        // divider color for the track.
        RFastScroller(searchResultRecyclerView, thumbColor, trackColor)

        val platformSyncServiceIntent = Intent(this, GamePlatformSyncService::class.java)

        // In onCreate the service field has not been assigned yet, so the service is started and
        // then bound; starting it keeps it running beyond this binding.
        if (gamePlatformSyncService == null) {
            startService(platformSyncServiceIntent)
            bindService(platformSyncServiceIntent, mGamePlatformSyncServiceConnection, Context.BIND_AUTO_CREATE)
        }

        // At this point the service is usually not bound yet, so this returns early;
        // onServiceConnected and didFetchPlatforms call it again.
        updatePlatformButton()

        val view = findViewById<View>(R.id.rootFrameLayout)
        // The root gets top padding for the system bars, added to the padding it started with, so
        // the toolbar is not drawn under the status bar.
        view.doOnApplyWindowInsetsPadding { insetsView, insets, initialPadding ->
            val systemInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            insetsView.setPadding(
                insetsView.paddingLeft,
                initialPadding.top + systemInsets.top,
                insetsView.paddingRight,
                insetsView.paddingBottom,
            )
        }
        // With clipToPadding off, list rows scroll into the bottom inset padding instead of being
        // cut off above it.
        searchResultRecyclerView.clipToPadding = false
        searchResultRecyclerView.doOnApplyWindowInsetsPadding { insetsView, insets, initialPadding ->
            val systemInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            insetsView.setPadding(
                insetsView.paddingLeft,
                insetsView.paddingTop,
                insetsView.paddingRight,
                initialPadding.bottom + systemInsets.bottom,
            )
        }
    }

    override fun onResume() {
        super.onResume()

        AnalyticsHelper.logScreenViewEvent("unrecognized_barcode", MissingBarcodeActivityGames::class.java)
    }

    /**
     * Unsets the service listener before unbinding so the service no longer calls back into this
     * destroyed activity, then detaches the instant-search helper.
     */
    override fun onDestroy() {
        super.onDestroy()

        gamePlatformSyncService?.setListener(null)
        unbindService(mGamePlatformSyncServiceConnection)
        instantSearchHelper!!.detach()
    }

    /**
     * The toolbar's home button, shown as a close icon, goes through the back dispatcher so it
     * follows the same path as the system back action.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressedDispatcher.onBackPressed()
                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Requesting focus before showSoftInput matters, because the input method shows only for a
        // view that has focus.
        if (hasFocus && !didPopUpKeyboard) {
            didPopUpKeyboard = true
            searchBar.requestFocus()
            val inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            inputManager?.showSoftInput(searchBar, 0)
        }
    }

    private val coreSearchListener: CoreSearch.CoreSearchListener = object : CoreSearch.CoreSearchListener {
        override fun coreSearchDidStart(coreSearch: CoreSearch) {
            showLoading()
        }

        override fun coreSearchDidEnd(coreSearch: CoreSearch, response: CLZResponse) {
            hideLoading()
            val results = coreSearch.coreSearchResults
            if (results != null) {
                instructionsContainer.visibility = View.GONE
                searchResults = results as MutableList<CoreSearchResultGames>
                adapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * Runs a title search through the shared query executor on the lifecycle scope, filtered by
     * the current platform, and replaces the result list if parsing succeeds.
     */
    private fun search(query: String) {
        val searchParametersBase = CoreSearchParametersBase(this, iapHelper, prefs)
        val currentPlatformFilter = currentPlatformFilter
        val platformID = currentPlatformFilter?.clzPlatformID ?: 0
        // A missing or non-positive platform ID sends no platform parameter, which makes this an
        // all-platforms search.
        val platformIDString = if (platformID > 0) platformID.toString() else null
        val currencyCode = prefs.currentClzCurrency.currencyCode
        val coreSearchParameters = CoreSearchParametersTitleSearch(searchParametersBase, query, currencyCode, platformIDString)
        showLoading()
        lifecycleScope.launch {
            val appName = appConstants.connectUtilAppName
            // The coroutine is tied to lifecycleScope, so it is cancelled if the activity is
            // destroyed before the response arrives.
            val response: CLZResponse = QueryExecutor.mangledQuery(this@MissingBarcodeActivityGames, appName, prefs, coreSearchParameters.searchUrlString, coreSearchParameters.xmlQueryString, CoreSearch.CoreSearchResponseParser())
            hideLoading()
            // A null response body is parsed as an empty string; if parsing gives null, the old
            // results and the instructions stay unchanged.
            val results = coreSearchParameters.parseSearchResultsFromXml(response.result ?: "")
            if (results != null) {
                // The instructions are hidden only after a parse that succeeded, so they stay
                // visible until the first search returns a result list.
                instructionsContainer.visibility = View.GONE
                searchResults = results as MutableList<CoreSearchResultGames>
                adapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * On tablets the window is sized before the superclass attach runs, so the dialog-style window
     * starts with its capped size.
     */
    override fun onAttachedToWindow() {
        if (inTabletLayout) {
            setWindowSize()
        }
        super.onAttachedToWindow()
    }

    /**
     * Shows the filtered platform on the button, or whatever the service returns for ID 0 when no
     * filter is set; it does nothing while the service is unbound.
     */
    private fun updatePlatformButton() {
        val gamePlatformSyncService = gamePlatformSyncService ?: return
        val currentPlatformFilter = currentPlatformFilter
        val currentPlatform = gamePlatformSyncService.getPlatformForID(currentPlatformFilter?.clzPlatformID ?: 0)
        platformButton.gamePlatform = currentPlatform
    }

    /**
     * Sizes the window to 95% of the screen, capped at 500 dp wide and 800 dp tall after
     * conversion to pixels.
     */
    private fun setWindowSize() {
        val metrics = resources.displayMetrics
        val screenWidth = metrics.widthPixels
        val screenHeight = metrics.heightPixels
        val maxWidth = CLZUtils.convertDpToPixel(500)
        // Example: on a 1600 px wide screen, 95% is 1520 px; if convertDpToPixel(500) gives 1000,
        // the width is capped at 1000.
        var width = (screenWidth.toDouble() * 0.95).toInt()
        width = if (width <= maxWidth) width else maxWidth
        val maxHeight = CLZUtils.convertDpToPixel(800)
        var height = (screenHeight.toDouble() * 0.95).toInt()
        height = if (height <= maxHeight) height else maxHeight
        window.setLayout(width, height)
    }

    /**
     * Recomputes the size on rotation or other changes this activity handles, because the screen's
     * width and height may have swapped.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (inTabletLayout) {
            setWindowSize()
        }
    }

    private fun showLoading() {
        showIndeterminateLoadingDialog()
    }

    private fun hideLoading() {
        hideIndeterminateLoadingDialog()
    }

    /**
     * Opens the cover picker for one chosen game as a fragment over the page, with a back-stack
     * entry so back closes it.
     */
    private fun showPickCoverFragment(preview: MissingBarcodeEditionCoverPickerPreview) {
        // Skips the transaction when finishing or after state is saved, since committing after
        // onSaveInstanceState throws IllegalStateException.
        if (!isFinishing && !supportFragmentManager.isStateSaved) {
            // The tag check stops a quick double tap from stacking two cover pickers.
            if (supportFragmentManager.findFragmentByTag("PickMediaCoverFragment") == null) {
                val newFragment = PickMediaCoverFragment()
                newFragment.preview = preview
                newFragment.barcode = missingBarcode
                newFragment.listener = pickCoverFragmentListener
                val transaction = supportFragmentManager.beginTransaction()
                transaction.addToBackStack(null)
                transaction.setCustomAnimations(R.anim.slide_in_up, R.anim.scale_slide_out_bottom, R.anim.scale_slide_in_bottom, R.anim.slide_out_down)
                transaction.add(R.id.fragmentManagerLayout, newFragment, "PickMediaCoverFragment")
                transaction.commit()
                // Runs the commit at once so the fragment is added before this call returns, and
                // the tag check above sees it on the next tap.
                supportFragmentManager.executePendingTransactions()
            }
        }
    }

    /**
     * Receives events from the cover picker: a chosen cover leads to the confirmation sheet, and
     * back or loading requests go to this activity.
     */
    private val pickCoverFragmentListener = object : PickMediaCoverFragment.Listener {
        override fun showConfirmSheet(
            preview: MissingBarcodeEditionCoverPickerPreview,
            result: FindCoverResult?,
        ) {
            val bottomSheet = ConfirmSubmitBottomSheet()
            bottomSheet.preview = preview
            // The cover result may be null; doSubmit then sends no cover URL and leaves the cover
            // overrides null.
            bottomSheet.findCoverResult = result
            bottomSheet.missingBarcode = missingBarcode
            bottomSheet.listener = confirmSheetListener
            bottomSheet.show(supportFragmentManager, "ConfirmSubmitBottomSheet")
        }

        override fun onBackButtonClicked() {
            onBackPressed()
        }

        override fun showLoading() {
            showIndeterminateLoadingDialog()
        }

        override fun hideLoading() {
            hideIndeterminateLoadingDialog()
        }
    }

    /**
     * Confirmation from the sheet is the only path that reaches doSubmit.
     */
    private val confirmSheetListener = object : ConfirmSubmitBottomSheet.Listener {
        override fun shouldSubmit(
            preview: MissingBarcodeEditionCoverPickerPreview,
            result: FindCoverResult?,
        ) {
            doSubmit(preview.gameId, preview.title, result)
        }
    }

    /**
     * Submits the barcode-to-game link, reads the resolved game and media IDs from the reply,
     * fetches full details for them and hands the first detail result to the caller.
     */
    private fun doSubmit(
        gameId: String,
        title: String?,
        findCoverResult: FindCoverResult?,
    ) {
        val xmlStringBuilder = XMLStringBuilder()
        // Title and cover URL are optional elements; barcode and game id are always sent, even
        // when the barcode is empty.
        if (title != null && title.isNotEmpty()) {
            xmlStringBuilder.appendWithTagName(title, "title")
        }
        xmlStringBuilder.appendWithTagName(missingBarcode, "barcode")
        xmlStringBuilder.appendWithTagName(gameId, "gameid")
        val coverUrl = findCoverResult?.url
        if (coverUrl != null && coverUrl.isNotEmpty()) {
            xmlStringBuilder.appendWithTagName(coverUrl, "coverurl")
        }
        val versionString = ContextUtils.threeNumberAppVersionString(this)
        val deviceSize = ContextUtils.getDeviceSizeForContext(this)
        val xmlBuilderVars = XMLQueryBuilder.XMLQueryBuilderVars("missingbarcode", "game", versionString, deviceSize.xmlString)
        val queryBuilder = XMLQueryBuilder(xmlBuilderVars)
        queryBuilder.appendToDataSection(xmlStringBuilder.toString())
        showLoading()
        lifecycleScope.launch {
            // Starts from the chosen game's id, so the details lookup still runs with that id if
            // the submit reply is an error or cannot be navigated.
            var resolvedGameId: String? = gameId
            var resolvedMediaId: String? = null

            val missingBarcodeQuery = queryBuilder.queryString()
            val missingBarcodeResponse = QueryExecutor.mangledQuery(
                this@MissingBarcodeActivityGames,
                appConstants.connectUtilAppName,
                prefs,
                SUBMIT_URL,
                missingBarcodeQuery,
                CLZResponse.DefaultParser(),
            )
            var bookMark: BookMark? = null
            if (!missingBarcodeResponse.isError) {
                bookMark = VTDHelp.rootBookmarkForXMLString(missingBarcodeResponse.result)
            }
            val missingBarcodeVTDNav: VTDNav? = if (bookMark != null) VTDHelp.getNavigatorAtBookMark(bookMark) else null
            if (missingBarcodeVTDNav != null) {
                // The IDs are read only when the reply has a data element whose first child is
                // game; otherwise the starting values stay.
                if (missingBarcodeVTDNav.toElement(VTDNav.FC, "data") && missingBarcodeVTDNav.toElement(VTDNav.FC, "game")) {
                    resolvedGameId = VTDHelp.textForTag(missingBarcodeVTDNav, "clzgameid")
                    // Once a game element is present, a missing clzgameid becomes an empty string
                    // and no longer falls back to the chosen id.
                    if (resolvedGameId == null) resolvedGameId = ""
                    resolvedMediaId = VTDHelp.textForTag(missingBarcodeVTDNav, "clzmediaid")
                }
            }
            val baseDetails = CoreSearchParametersBase(this@MissingBarcodeActivityGames, iapHelper, prefs)
            val currencyCode = prefs.currentClzCurrency.currencyCode
            val detailValues = GameDetailValues(resolvedGameId ?: "", resolvedMediaId, currencyCode, null)
            val coreSearchParametersDetails = CoreSearchParametersDetails(baseDetails, detailValues)

            val detailsCoreResponse = QueryExecutor.mangledQuery(this@MissingBarcodeActivityGames, appConstants.connectUtilAppName, prefs, coreSearchParametersDetails.searchUrlString, coreSearchParametersDetails.xmlQueryString, CoreSearch.CoreSearchResponseParser())

            // The first detail result is the one used; an empty list leaves the shared result
            // unset, so the caller sees a null searchResult.
            val results = coreSearchParametersDetails.parseSearchResultsFromXml(detailsCoreResponse.result ?: "")
            hideLoading()
            if (!results.isEmpty()) {
                val result = results[0] as CoreSearchResultGames
                // Overrides the cover and thumbnail with the cover the user picked, or sets them
                // to null when no cover result was given.
                result.overrideFrontCover = findCoverResult?.url
                result.overrideThumb = findCoverResult?.thumbUrl
                // Stored in the shared holder rather than in an Intent; Contract.parseResult reads
                // it back and clears it.
                MissingBarcodeResultGames.result = result
                AnalyticsHelper.logEvent("submit_unrecognized_barcode", null)
            }
            // Finishes whether or not a result was found, without setting a result code on this
            // path.
            finish()
        }
    }

    /**
     * Applies a platform choice: it updates the filter and button, asks instant search to clear
     * its cache, and reruns the full search only when the filter really changed.
     */
    private val platformPickerListener = object : AddAutoPlatformPickerDialogFragment.Listener {
        override fun didPickAllPlatforms(addPlatformPickerDialogFragment: AddAutoPlatformPickerDialogFragment) {
            val initialPlatformFilter = currentPlatformFilter
            currentPlatformFilter = null
            updatePlatformButton()
            instantSearchHelper!!.setShouldClearCache()
            addPlatformPickerDialogFragment.dismiss()
            val text = searchBar.text.toString()
            // Choosing "all" when no filter was set changes nothing, so no search runs; the same
            // happens for an empty search bar.
            if (initialPlatformFilter != null && text.isNotEmpty()) {
                search(text)
            }
        }

        override fun didPickPlatform(
            addPlatformPickerDialogFragment: AddAutoPlatformPickerDialogFragment,
            gamePlatform: GamePlatformSyncService.GamePlatform,
        ) {
            val initialPlatformFilter = currentPlatformFilter
            currentPlatformFilter = gamePlatform
            updatePlatformButton()
            instantSearchHelper!!.setShouldClearCache()
            addPlatformPickerDialogFragment.dismiss()
            val text = searchBar.text.toString()
            // Re-picking the platform already in use does not repeat the search.
            if (initialPlatformFilter != gamePlatform && text.isNotEmpty()) {
                search(text)
            }
        }
    }

    //  Platform service

    private val platformSyncServiceListener: GamePlatformSyncService.PlatformSyncServiceListener = object : GamePlatformSyncService.PlatformSyncServiceListener {
        // Platforms can arrive after binding, so the button is refreshed once they are fetched.
        override fun didFetchPlatforms() {
            updatePlatformButton()
        }
    }

    private val mGamePlatformSyncServiceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(
            name: ComponentName,
            service: IBinder,
        ) {
            // The binder is cast to the shared background-service binder, and as? gives null if
            // the bound service is not a GamePlatformSyncService.
            gamePlatformSyncService = (service as BackgroundRoboService.BackgroundServiceBinder).getService() as? GamePlatformSyncService
            gamePlatformSyncService?.setListener(platformSyncServiceListener)
            updatePlatformButton()
        }

        override fun onServiceDisconnected(name: ComponentName) {
            gamePlatformSyncService?.setListener(null)
            gamePlatformSyncService = null
        }
    }

    /**
     * Adapter for the live suggestions under the search bar; picking a suggestion goes straight to
     * the cover picker, and "show all" runs a full search.
     */
    private val instantSearchAdapter: InstantSearchAdapter<*, *> = object : InstantSearchAdapter<InstantSearchResultGames, InstantSearchResultViewHolderGames>() {
        override fun getNewResultViewHolder(parent: ViewGroup): InstantSearchResultViewHolderGames {
            return InstantSearchResultViewHolderGames.getNewViewHolder(parent)
        }

        override fun didSelectResult(result: InstantSearchResultGames) {
            inputMethodManager.hideSoftInputFromWindow(searchBar.windowToken, 0)
            instantSearchHelper!!.forceHide()
            val preview = MissingBarcodeEditionCoverPickerPreview(
                result.id ?: "",
                result.displayCoverURL,
                result.title,
                result.platform,
            )
            showPickCoverFragment(preview)
        }

        override fun didSelectShowAll(text: String?) {
            // A null text means "use what is typed"; otherwise the given text is written into the
            // bar first, so the search below reads the same text either way.
            val query = if (text == null) {
                searchBar.text.toString()
            } else {
                searchBar.setText(text)
                text
            }
            // An empty query does nothing, so the overlay and keyboard stay as they are.
            if (query.isNotEmpty()) {
                instantSearchHelper!!.forceHide()
                search(searchBar.text.toString())
                searchBar.clearFocus()
                inputMethodManager.hideSoftInputFromWindow(searchBar.windowToken, 0)
            }
        }

        override fun getTypedQuery(): String {
            return searchBar.text.toString()
        }

        override fun bindResult(
            holder: InstantSearchResultViewHolderGames,
            result: InstantSearchResultGames,
            query: String,
        ) {
            holder.bindResult(result, query)
        }
    }

    /**
     * Launch contract for this activity: the barcode goes in as an Intent extra, and the result
     * combines the shared search result with the manual-add id.
     */
    class Contract : ActivityResultContract<MissingBarcodeActivityGamesInput, MissingBarcodeActivityGamesOutput>() {
        override fun createIntent(
            context: Context,
            input: MissingBarcodeActivityGamesInput,
        ): Intent {
            val intent = Intent(context, MissingBarcodeActivityGames::class.java)
            intent.putExtra(INTENT_EXTRA_BARCODE, input.barcode)
            return intent
        }

        override fun parseResult(
            resultCode: Int,
            intent: Intent?,
        ): MissingBarcodeActivityGamesOutput {
            // The result code is not checked; without an Intent, or without the extra,
            // addManuallyId is 0.
            val addManuallyId = intent?.getIntExtra(RESULT_ADD_MANUALLY_ID, 0) ?: 0
            val searchResult = MissingBarcodeResultGames.result
            // Clearing the holder after reading it keeps a later launch from getting a stale game.
            MissingBarcodeResultGames.result = null
            return MissingBarcodeActivityGamesOutput(searchResult, addManuallyId)
        }
    }

    data class MissingBarcodeActivityGamesInput(
        val barcode: String,
    )
    data class MissingBarcodeActivityGamesOutput(
        val searchResult: CoreSearchResultGames?,
        val addManuallyId: Int,
    )

    /**
     * Tells the base class to treat this activity as a dialog.
     */
    override fun isDialogActivity(): Boolean {
        return true
    }

    /**
     * Assigned in onCreate before any cell can be clicked; the "can't find" row launches it.
     */
    private lateinit var addManuallyActivityResultListener: ActivityResultLauncher<EditActivity.EditActivityInput>

    companion object {
        const val INTENT_EXTRA_BARCODE: String = "INTENT_EXTRA_BARCODE"
        // View types returned by getItemViewType and matched in onCreateViewHolder.
        private const val VIEWTYPE_SEARCHRESULT = 0
        private const val VIEWTYPE_CANTFIND = 1
        const val SUBMIT_URL: String = "https://core.renvinia.net/xml/games/missing.php"
        // Extra key written when a manual add finishes and read back by Contract.parseResult.
        private const val RESULT_ADD_MANUALLY_ID = "RESULT_ADD_MANUALLY_ID"
    }
}
