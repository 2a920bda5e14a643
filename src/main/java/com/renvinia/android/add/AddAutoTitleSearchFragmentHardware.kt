/*
 * Runs an add tab where the user searches for game hardware by title. The user narrows the search
 * by platform and by hardware kind, which are consoles, controllers and accessories. Suggestions
 * appear while typing through InstantSearchHelper. A full search runs QueryExecutor.mangledQuery
 * and loads the parsed results into the child CoreSearchResultsHardware fragment. Picking a result
 * opens a GameDetailBottomSheet, and add requests are passed on to addTabListener. The chosen
 * platform ID and the hardware-kind flags live in prefs and are read at request time. The platform
 * list comes from GamePlatformSyncService, which is bound in onViewCreated and unbound in
 * onDestroy.
 */
package com.renvinia.android.add

import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.UnderlineSpan
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.renvinia.CLZStringUtils
import com.renvinia.android.AppConstantsGames
import com.renvinia.android.CLZApplicationGames
import com.renvinia.android.CoreSearch
import com.renvinia.android.CoreSearchResult
import com.renvinia.android.CoreSearchResultGames
import com.renvinia.android.GamePrefs
import com.renvinia.android.activity.AddAutoActivity
import com.renvinia.android.edit.EditPrefillValuesGames
import com.renvinia.android.enums.CollectionStatus
import com.renvinia.android.iap.IapHelperGames
import com.renvinia.android.search.CoreSearchParametersBase
import com.renvinia.android.search.CoreSearchParametersSearchHardware
import com.renvinia.android.search.InstantSearchManagerGames
import com.renvinia.android.search.InstantSearchResult
import com.renvinia.android.search.InstantSearchResultGames
import com.renvinia.android.service.BackgroundRoboService
import com.renvinia.android.service.GamePlatformSyncService
import com.renvinia.android.util.CLZSnackBar
import com.renvinia.android.util.QueryExecutor
import com.renvinia.android.util.TextInputLayoutUtil
import com.renvinia.javamobile.android.games.R
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

import org.apache.commons.lang3.StringUtils

import kotlinx.coroutines.launch

/**
 * The lateinit fields are set in onCreate or onViewCreated, so the methods that use them must not
 * run before those callbacks.
 */
class AddAutoTitleSearchFragmentHardware : AddTabFragment() {

  /**
   * The child results fragment is found by FRAGMENT_TAG_RESULTS or created in onViewCreated, so a
   * recreated fragment reuses the existing child.
   */
  lateinit var coreSearchResultsHardware: CoreSearchResultsHardware

  lateinit var appConstants: AppConstantsGames
  lateinit var prefs: GamePrefs
  lateinit var addManuallyTextView: TextView

  /**
   * Every call through this listener uses a safe call, so events raised while it is unset are
   * silently dropped.
   */
  private var addTabListener: AddAutoActivity.AddTabListener? = null
  private lateinit var inputMethodManager: InputMethodManager

  private lateinit var searchBar: TextInputEditText
  private lateinit var platformPicker: TextInputEditText
  private lateinit var searchForPicker: TextInputEditText

  private lateinit var instantSearchDimmingView: View
  private lateinit var instantSearchRecyclerViewContainer: ViewGroup
  private lateinit var instantSearchRecyclerView: RecyclerView
  private lateinit var instantSearchHelper: InstantSearchHelper

  /**
   * The service is set only in onServiceConnected. The bound flag records that bindService was
   * called, so onDestroy unbinds exactly once.
   */
  private var gamePlatformSyncService: GamePlatformSyncService? = null
  private var isGamePlatformSyncServiceBound = false

  private lateinit var iapHelper: IapHelperGames

  override fun getFragment(): AddAutoTitleSearchFragmentHardware = this

  override fun getAddActionForAnalytics(): String = "add_hardware_by_title"

  override fun getAddTabTitle(): String = "Title"

  /**
   * This flag is cleared in userDidDismissOnboardingView, so the onboarding shows until the user
   * dismisses it once.
   */
  override fun shouldShowOnboardingView(): Boolean = prefs.shouldShowAddAutoOnboardingHardwareTitleTab

  override fun getGetOnboardingLayoutId(): Int = com.renvinia.R.layout.addauto_onboarding_layout

  override fun getOnboardingText(): String = "Choose your platform,\nthen find your hardware by\nentering the name.\n\nUse the Barcode tab at the top\nto scan a hardware barcode!"

  /**
   * The onboarding view is placed over the results fragment, not over this tab's own layout.
   */
  override fun getFragmentForOnboarding(): OnboardingViewAddable = coreSearchResultsHardware

  override fun getOnboardingLeftMarginDp(): Int = 32

  override fun getOnboardingTopMarginDp(): Int = 4

  /**
   * This tab has no barcode scanning, so it never holds unsaved barcode results.
   */
  override fun getNumberOfUnsavedBarcodeResults(): Int = 0

  override fun isInActionMode(): Boolean = false

  /**
   * The platform ID is read from prefs on every request, so a newly picked platform applies to the
   * next suggestions. The platform picker also calls setShouldClearCache so that cached
   * suggestions for the old platform are dropped.
   */
  private val instantSearchSettingsProvider = object : InstantSearchHelper.InstantSearchSettingsProvider {
    override fun getInstantSearchSettings(): InstantSearchHelper.InstantSearchSettings {
        val platformID = prefs.chosenAddAutoPlatformID
        return InstantSearchManagerGames.InstantSearchSettingsGames(platformID, true)
      }
  }

  /**
   * Passes add requests from the results fragment on to the activity listener, and hides the
   * keyboard as soon as the list starts scrolling.
   */
  private val coreFragmentListener = object : CoreFragment.CoreFragmentListener {
    override fun shouldAddSearchResultsFromCoreFragment(coreFragment: CoreFragment<*>, searchResults: List<CoreSearchResult>, addMode: CollectionStatus) {
      addTabListener?.shouldAddSearchResults(searchResults, addMode, AddSearchResultsServiceOptions())
    }

    override fun shouldShowAddAutoCollectionStatusDialogFragment(buttonView: View) {
      addTabListener?.shouldShowAddAutoCollectionStatusDialogFragment(buttonView)
    }

    override fun coreFragmentDidStartScrolling(coreFragment: CoreFragment<*>) {
      hideKeyboard()
    }
  }

  private val coreSearchResultsFragmentListener = object : CoreSearchResultsFragment.CoreSearchResultsFragmentListener {
    // Passes the current search text on as the prefill for manual adding.
    override fun didSelectCantFind(fragment: CoreSearchResultsFragment<*>) {
      val searchString = searchBar.text.toString()
      addTabListener?.showAddManually(EditPrefillValuesGames(searchString, null))
    }

    override fun shouldShowLoadingScreen(fragment: CoreSearchResultsFragment<*>) {}
    override fun shouldHideLoadingScreen(fragment: CoreSearchResultsFragment<*>) {}
    override fun didChangeSelection(fragment: CoreSearchResultsFragment<*>) {}

    override fun shouldShowFullCover(coreSearchResultsFragment: CoreSearchResultsFragment<*>, coverUrl: String, view: View) {
    }

    // Expects every result from the hardware results fragment to be a CoreSearchResultGames; any
    // other type makes the cast throw.
    override fun didSelectSearchResult(coreSearchResultsFragment: CoreSearchResultsFragment<*>, coreSearchResult: CoreSearchResult) {
      showBottomDetailSheetFor(coreSearchResult as CoreSearchResultGames)
    }
  }

  private val detailsSheetListener = object : BaseDetailBottomSheet.Listener {
    override fun onDismiss(dialog: DialogInterface) {}

    // Wraps the single result in a list because the activity listener takes a list of results.
    override fun shouldAddSearchResult(bottomSheet: BaseDetailBottomSheet, searchResult: CoreSearchResultGames, collectionStatus: CollectionStatus) {
      val list = ArrayList<CoreSearchResult>()
      list.add(searchResult)
      addTabListener?.shouldAddSearchResults(list, collectionStatus, AddSearchResultsServiceOptions())
    }
  }

  private val instantSearchAdapter = object : InstantSearchAdapter<InstantSearchResultGames, InstantSearchResultViewHolderGames>() {
    override fun getNewResultViewHolder(parent: ViewGroup): InstantSearchResultViewHolderGames {
      return InstantSearchResultViewHolderGames.getNewViewHolder(parent)
    }

    // Reads the live search bar text each time, so highlighting always follows what is currently
    // typed.
    override fun getTypedQuery(): String {
      return searchBar.text.toString()
    }

    override fun bindResult(holder: InstantSearchResultViewHolderGames, result: InstantSearchResultGames, query: String) {
      holder.bindResult(result, query)
    }

    // A null query means the current search bar text is used. A non-null query first replaces the
    // bar text, so for example "Switch" is written into the bar and then searched. An empty query
    // does nothing.
    override fun didSelectShowAll(query: String?) {
      var qry = query
      if (qry == null) {
        qry = searchBar.text.toString()
      }
      else {
        searchBar.setText(qry)
      }

      if (qry.isNotEmpty()) {
        instantSearchHelper.forceHide()
        search(qry)
        searchBar.clearFocus()
        inputMethodManager.hideSoftInputFromWindow(searchBar.windowToken, 0)
      }
    }

    // Turns a suggestion into full search parameters, runs the query, and opens the detail sheet
    // for the first parsed result. It returns early without showing loading when the fragment has
    // no context.
    override fun didSelectResult(instantSearchResultGame: InstantSearchResultGames) {
      hideKeyboard()
      instantSearchHelper.forceHide()

      val context = context ?: return

      val searchParamsBase = CoreSearchParametersBase(context, iapHelper, prefs)
      val searchParameters = instantSearchResultGame.generateSearchParameters(searchParamsBase, prefs)

      addTabListener?.shouldShowLoading()
      lifecycleScope.launch {
        val response = QueryExecutor.mangledQuery(context, appConstants.connectUtilAppName, prefs, searchParameters.searchUrlString, searchParameters.xmlQueryString, CoreSearch.CoreSearchResponseParser())

        // A null result is replaced by an empty string before parsing, so the parser is never
        // passed null.
        val searchResults = searchParameters.parseSearchResultsFromXml(response.getResult() ?: "")

        addManuallyTextView.visibility = View.GONE
        addTabListener?.shouldHideLoading()
        hideOnboardingView()

        // On an error the handler runs, but the result is still parsed and any result found is
        // still shown below.
        if (response.isError) {
          addTabListener?.handleResponseError(response)
        }

        // Only the first result is shown; any further matches are ignored.
        if (searchResults.size > 0) {
          showBottomDetailSheetFor(searchResults[0] as CoreSearchResultGames)
        }
      }
    }
  }

  /**
   * Connects the sync service: on connect it casts the binder, registers the platform listener and
   * refreshes the button. On disconnect it clears the listener and the reference.
   */
  private val gamePlatformSyncServiceConnection = object : ServiceConnection {
    override fun onServiceDisconnected(name: ComponentName) {
      gamePlatformSyncService?.setListener(null)
      gamePlatformSyncService = null
    }

    override fun onServiceConnected(name: ComponentName, iBinder: IBinder) {
      val binder = iBinder as BackgroundRoboService.BackgroundServiceBinder

      gamePlatformSyncService = binder.getService() as GamePlatformSyncService
      gamePlatformSyncService?.setListener(platformSyncServiceListener)

      this@AddAutoTitleSearchFragmentHardware.updatePlatformButton()
    }
  }

  /**
   * Refreshes the platform button once the service finishes fetching platforms, because the button
   * label depends on that list.
   */
  private val platformSyncServiceListener = object : GamePlatformSyncService.PlatformSyncServiceListener {
    override fun didFetchPlatforms() {
      this@AddAutoTitleSearchFragmentHardware.updatePlatformButton()
    }
  }

  /**
   * Saves the pick, refreshes the button, clears the suggestion cache and closes the dialog. It
   * searches again only when the ID changed and there is text, so re-picking platform 5 while on 5
   * sends no request.
   */
  private val platformPickerListener = object : AddAutoPlatformPickerDialogFragment.Listener {
    override fun didPickPlatform(fragment_AddAutoPlatformPickerDialog: AddAutoPlatformPickerDialogFragment, gamePlatform: GamePlatformSyncService.GamePlatform) {
      val oldPlatformID = prefs.chosenAddAutoPlatformID
      val newPlatformID = gamePlatform.clzPlatformID
      prefs.setChosenAddAutoPlatform(newPlatformID)

      updatePlatformButton()

      instantSearchHelper.setShouldClearCache()
      fragment_AddAutoPlatformPickerDialog.dismiss()

      val searchString = searchBar.text.toString()
      if (newPlatformID != oldPlatformID && searchString.isNotEmpty()) {
        search(searchString)
      }
    }

    // All platforms is stored as ID 0. It searches again only if the previous ID was not 0 and the
    // bar has text.
    override fun didPickAllPlatforms(fragment_AddAutoPlatformPickerDialog: AddAutoPlatformPickerDialogFragment) {
      val oldPlatformID = prefs.chosenAddAutoPlatformID
      prefs.setChosenAddAutoPlatform(0)

      updatePlatformButton()

      instantSearchHelper.setShouldClearCache()
      fragment_AddAutoPlatformPickerDialog.dismiss()

      val searchString = searchBar.text.toString()
      if (oldPlatformID != 0 && searchString.isNotEmpty()) {
        search(searchString)
      }
    }
  }

  /**
   * Updates only the label. Searching again is handled by the dialog's dismiss listener, which
   * compares the flags from before and after.
   */
  private val pickAddAutoHardwareSearchModeListener = object : PickAddAutoHardwareSearchModeDialogFragment.PickAddAutoHardwareSearchModeListener {
    override fun pickAddAutoHardwareSearchModeDidChange(fragment: PickAddAutoHardwareSearchModeDialogFragment) {
      updateSearchingForTextView()
    }
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    // Looks up an existing child by tag first, so that recreation does not add a second results
    // fragment.
    var fragment = childFragmentManager.findFragmentByTag(FRAGMENT_TAG_RESULTS)
    if (fragment == null || fragment !is CoreSearchResultsHardware) {
      fragment = CoreSearchResultsHardware()
      childFragmentManager.beginTransaction()
        .add(R.id.addAutoContent, fragment, FRAGMENT_TAG_RESULTS)
        .commit()
    }
    coreSearchResultsHardware = fragment
    coreSearchResultsHardware.setListener(coreSearchResultsFragmentListener)
    coreSearchResultsHardware.setCoreFragmentListener(coreFragmentListener)

    searchBar = view.findViewById(R.id.searchBarMaterial)

    platformPicker = view.findViewById(R.id.platformPicker)
    // The focus listener acts as a tap handler, and clearing focus lets the next tap fire it
    // again. A tap does nothing until the service is connected and its grouped platforms are
    // loaded.
    platformPicker.onFocusChangeListener = View.OnFocusChangeListener { view, hasFocus ->
      if (hasFocus) {
        view.clearFocus()
        val gamePlatformSyncService = this.gamePlatformSyncService
        if (gamePlatformSyncService != null && gamePlatformSyncService.groupedPlatforms != null) {
          val dialog = AddAutoPlatformPickerDialogFragment()
          dialog.platformSections = gamePlatformSyncService.groupedPlatforms
          dialog.includeAllPlatforms = true

          dialog.listener = platformPickerListener
          dialog.show(childFragmentManager, "AddAutoPlatformPickerDialogFragment")
        }
      }
    }

    searchForPicker = view.findViewById(R.id.searchingForPicker)
    searchForPicker.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
      if (hasFocus) {
        v.clearFocus()
        // Takes a snapshot of the flags before the dialog opens, so that the dismiss listener can
        // tell whether anything changed.
        val oldConsoles = prefs.addHardwareSearchConsoles
        val oldControllers = prefs.addHardwareSearchControllers
        val oldAccessoiries = prefs.addHardwareSearchAccessoiries

        val dialog = PickAddAutoHardwareSearchModeDialogFragment()
        dialog.setListener(pickAddAutoHardwareSearchModeListener)
        // Search again only when the hardware search mode was changed in the dialog
        dialog.setOnDismissListener {
          if (oldConsoles != prefs.addHardwareSearchConsoles
            || oldControllers != prefs.addHardwareSearchControllers
            || oldAccessoiries != prefs.addHardwareSearchAccessoiries) {
            search(searchBar.text.toString())
          }
        }
        dialog.show(childFragmentManager, "dingen")
      }
    }

    instantSearchDimmingView = view.findViewById(R.id.instantSearchDimmingView)

    // The container comes from the shared library's resource IDs, while the other views use the
    // games app's resource IDs.
    instantSearchRecyclerViewContainer = view.findViewById(com.renvinia.R.id.instantSearchRecyclerViewContainer) as ViewGroup
    instantSearchRecyclerView = view.findViewById(R.id.instantSearchRecyclerView)
    instantSearchRecyclerView.adapter = instantSearchAdapter
    instantSearchRecyclerView.layoutManager = LinearLayoutManager(view.context)

    // The root view must be a FrameLayout, or the cast throws. The adapter is cast to the generic
    // type that the helper accepts.
    instantSearchHelper.attach(view as FrameLayout, searchBar, instantSearchRecyclerViewContainer, instantSearchAdapter as InstantSearchAdapter<InstantSearchResult, *>, instantSearchDimmingView)
    instantSearchHelper.setInstantSearchSettingsProvider(instantSearchSettingsProvider)

    attachEnterActionToTextView(searchBar)

    // Binds only when no service is held yet. startService is called as well, so the service keeps
    // running even after this fragment unbinds.
    val activity = activity
    if (gamePlatformSyncService == null && activity != null) {
      val intent = Intent(activity, GamePlatformSyncService::class.java)
      activity.startService(intent)
      activity.bindService(intent, gamePlatformSyncServiceConnection, Context.BIND_AUTO_CREATE)
      isGamePlatformSyncServiceBound = true
    }

    updateSearchingForTextView()

    val textInputLayout = view.findViewById<TextInputLayout>(R.id.textInputLayout)
    TextInputLayoutUtil.addClearEndButton(textInputLayout)

    // This does nothing until the service connects; onServiceConnected calls it again.
    updatePlatformButton()

    addManuallyTextView = view.findViewById(R.id.addManuallyTextView)

    // Underlines the whole label: the span runs from start 0 to length 21, which covers "add
    // hardware manually".
    addManuallyTextView = view.findViewById<TextView>(R.id.addManuallyTextView)
    val builder = SpannableStringBuilder()
    val str1 = "add hardware manually"
    var start = builder.length
    builder.append(str1)
    builder.setSpan(UnderlineSpan(), start, builder.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
    addManuallyTextView.text = builder
    // Opens manual adding with empty prefill values, unlike the can't-find path, which passes the
    // search text.
    addManuallyTextView.setOnClickListener {
      addTabListener?.showAddManually(EditPrefillValuesGames("", ""))
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    // Takes the shared helpers from the application object. The input method cast assumes that a
    // context is present at onCreate.
    iapHelper = CLZApplicationGames.instance.iapHelper
    prefs = CLZApplicationGames.instance.prefs
    appConstants = CLZApplicationGames.instance.appConstants
    inputMethodManager = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

    // The helper is created once per fragment. It is attached in onViewCreated and detached in
    // onDestroyView, so it survives view recreation.
    instantSearchHelper = InstantSearchHelper(InstantSearchManagerGames())
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
    return inflater.inflate(R.layout.add_hardware_by_title, container, false)
  }

  override fun onDestroyView() {
    super.onDestroyView()

    instantSearchHelper.detach()
  }

  override fun onResume() {
    super.onResume()

    // Closes any detail sheet left open when the fragment comes back to the foreground.
    dismissDetailSheet()
  }

  override fun onDestroy() {
    super.onDestroy()

    // Unbinds whenever a bind was made. The reference is cleared so the service is not used again
    // from this fragment.
    val activity = activity
    // Unbinds whenever a bind was made. The reference is cleared so the service is
    // not used again from this fragment.
    if (isGamePlatformSyncServiceBound && activity != null) {
      activity.unbindService(gamePlatformSyncServiceConnection)
      isGamePlatformSyncServiceBound = false
      gamePlatformSyncService = null
    }
  }

  override fun willBecomeInactive() {}

  override fun willBecomeActive() {}

  override fun setAddTabListener(addTabListener: AddAutoActivity.AddTabListener?) {
    this.addTabListener = addTabListener
  }

  /**
   * Reloads the results list after the activity adds items, and closes the sheet that triggered
   * the add.
   */
  override fun activityAddedSearchResults(searchResults: List<CoreSearchResult>?) {
    coreSearchResultsHardware.reload()
    dismissDetailSheet()
  }

  override fun setBlockScanning(blockScanning: Boolean) {}

  override fun isLoading(): Boolean {
    return false
  }

  override fun popBackStack(): Boolean {
    return false
  }

  private fun dismissDetailSheet() {
    // Uses the same tag that showBottomDetailSheetFor uses when it shows the sheet.
    val detailSheet = childFragmentManager.findFragmentByTag("ModalBottomSheet") as? BaseDetailBottomSheet
    if (detailSheet != null) {
      detailSheet.dismissAllowingStateLoss()
    }
  }

  override fun clearSearchAndFocusKeyboard() {
    // Can be called before the view exists, so it checks that the search bar has been initialized
    // first.
    if (this::searchBar.isInitialized) {
      searchBar.setText("")
      tryShowSoftInputOnMainSearch()
    }
  }

  override fun shouldLockPortrait(): Boolean {
    return false
  }

  override fun setInstaSearchParameters(pictureServiceUrl: String?, snappyServiceUrl: String?) {}

  override fun userDidDismissOnboardingView() {
    prefs.shouldShowAddAutoOnboardingHardwareTitleTab = false
  }

  fun tryShowSoftInputOnMainSearch() {
    if (this::searchBar.isInitialized) {
      searchBar.requestFocus()
      // If showSoftInput returns false, for example because the view is not ready yet, it is
      // retried once after 300 ms.
      if (!inputMethodManager.showSoftInput(searchBar, 0)) {
        Handler().postDelayed({ inputMethodManager.showSoftInput(searchBar, 0) }, 300)
      }
    }
  }

  private fun attachEnterActionToTextView(textView: EditText) {
    textView.setOnEditorActionListener { v, actionId, event ->
      var handled = false
      // Accepts the IME search action or an Enter key-down event. The event is consumed even when
      // the text is empty, but then no search runs.
      if (actionId == EditorInfo.IME_ACTION_SEARCH || event?.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_ENTER) {
        if (StringUtils.isNotEmpty(textView.text.toString())) {
          instantSearchHelper.forceHide()
          search(textView.text.toString())
          hideKeyboard()
        }
        handled = true
      }
      handled
    }
  }

  private fun hideKeyboard() {
    // Uses the activity content window token. requireActivity throws if the fragment is detached.
    inputMethodManager.hideSoftInputFromWindow(requireActivity().findViewById<View>(android.R.id.content).windowToken, 0)
    searchBar.clearFocus()
  }

  internal fun showBottomDetailSheetFor(games: CoreSearchResultGames) {
    val newDetailSheet = GameDetailBottomSheet()
    newDetailSheet.searchResult = games
    newDetailSheet.listener = detailsSheetListener
    // The "ModalBottomSheet" tag is the one that dismissDetailSheet looks up.
    newDetailSheet.show(childFragmentManager, "ModalBottomSheet")
  }

  private fun updatePlatformButton() {
    // Does nothing when there is no view or no connected service, since the platform lookup needs
    // the service's list.
    if (view != null) {
      val gamePlatformSyncService = gamePlatformSyncService
      if (gamePlatformSyncService != null) {
        val platformID = prefs.chosenAddAutoPlatformID
        val platform = gamePlatformSyncService.getPlatformForID(platformID)

        GamePlatformSyncService.GamePlatform.setButton(platformPicker, platform, SELECT_PLATFORM_STRING)
      }
    }
  }

  /**
   * Returns at once for empty text or a missing context. The platform filter and the hardware-kind
   * flags are read from prefs at call time.
   */
  private fun search(searchString: String) {
    if (searchString.isEmpty()) {
      return
    }

    val context = context ?: return

    val selectedPlatformID = prefs.chosenAddAutoPlatformID
    // A platform ID of 12 becomes "12"; an ID of 0, meaning all platforms, or a negative ID sends
    // null instead.
    val platformString = if (selectedPlatformID > 0) "" + selectedPlatformID else null

    hideOnboardingView()

    addTabListener?.shouldShowLoading()

    val paramsBase = CoreSearchParametersBase(context, iapHelper, prefs)
    val searchParams = CoreSearchParametersSearchHardware(
      paramsBase,
      searchString,
      null,
      platformString,
      prefs.addHardwareSearchConsoles,
      prefs.addHardwareSearchControllers,
      prefs.addHardwareSearchAccessoiries
    )

    // The request runs in lifecycleScope, so it is cancelled when the fragment is destroyed and
    // the UI updates below never run on a dead fragment.
    lifecycleScope.launch {
      val response = QueryExecutor.mangledQuery(context, appConstants.connectUtilAppName, prefs, searchParams.searchUrlString, searchParams.xmlQueryString, CoreSearch.CoreSearchResponseParser())

      addTabListener?.shouldHideLoading()
      if (response.isError) {
        addTabListener?.handleResponseError(response)
      }

      addManuallyTextView.visibility = View.GONE

      val searchResultsInXml = response.result ?: ""
      val searchResults = searchParams.parseSearchResultsFromXml(searchResultsInXml)

      // The results are cast to the games type unchecked before being handed to the results
      // fragment.
      coreSearchResultsHardware.setCoreItems(searchResults as List<CoreSearchResultGames>)

      // The snackbar appears only for a successful response with no results; errors are reported
      // by handleResponseError instead.
      if (!response.isError && searchResults.size == 0) {
        CLZSnackBar.showSnackBar(getActivity(), "No results found", 0)
      }
    }
  }

  /**
   * Shows "all" when every kind or no kind is selected. Otherwise it joins the selected kinds in a
   * fixed order, so consoles plus accessories gives "consoles, accessories".
   */
  private fun updateSearchingForTextView() {
    val consoles = prefs.addHardwareSearchConsoles
    val controllers = prefs.addHardwareSearchControllers
    val accessories = prefs.addHardwareSearchAccessoiries

    if ((consoles && controllers && accessories) || !consoles && !controllers && !accessories) {
      searchForPicker.setText("all")
      return
    }

    val items = ArrayList<String>()

    if (consoles) {
      items.add("consoles")
    }
    if (controllers) {
      items.add("controllers")
    }
    if (accessories) {
      items.add("accessories")
    }

    searchForPicker.setText(CLZStringUtils.concat(items, ", "))
  }

  companion object {
    /**
     * The tag under which the results child is stored and found again.
     */
    const val FRAGMENT_TAG_RESULTS = "FRAGMENT_TAG_RESULTS"
    /**
     * The text passed to the platform button setter together with the looked-up platform.
     */
    const val SELECT_PLATFORM_STRING = "All Platforms"
  }
}
