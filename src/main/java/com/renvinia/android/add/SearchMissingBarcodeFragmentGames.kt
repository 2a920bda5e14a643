/*
 * A barcode-lookup screen for games that lets the user search by title, filter by platform and
 * US/EU region, and either pick a result or add the game manually. The superclass drives the
 * search; this class supplies the game-specific search, two adapters and the platform settings.
 * The platform list comes from a bound GamePlatformSyncService, which is bound in onCreate and
 * unbound in onDestroy. The chosen platform ID lives in GamePrefs and is read by createSearch, the
 * instant-search settings and the platform button label.
 */
package com.renvinia.android.add

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatButton

import com.renvinia.android.AppConstants
import com.renvinia.android.CoreRegion
import com.renvinia.android.CoreSearch
import com.renvinia.android.CoreSearchGames
import com.renvinia.android.CoreSearchResultGames
import com.renvinia.android.GamePrefs
import com.renvinia.android.database.GameDatabase
import com.renvinia.android.edit.EditActivity
import com.renvinia.android.edit.EditPrefillValuesGames
import com.renvinia.android.fragment.GamePlatformDialogFragment
import com.renvinia.android.iap.IapHelper
import com.renvinia.android.search.CoreSearchParametersBase
import com.renvinia.android.search.CoreSearchParametersTitleSearch
import com.renvinia.android.search.InstantSearchManagerGames
import com.renvinia.android.search.InstantSearchResultGames
import com.renvinia.android.service.BackgroundRoboService
import com.renvinia.android.service.GamePlatformSyncService
import com.renvinia.android.view.SegmentedControl
import com.renvinia.javamobile.android.games.R
import com.google.inject.Inject
import com.google.inject.Injector

import roboguice.inject.InjectView

class SearchMissingBarcodeFragmentGames : SearchMissingBarcodeFragment(), GamePlatformDialogFragment.OnGamePlatformPickListener, GamePlatformSyncService.PlatformSyncServiceListener {

  /**
   * Adapter for full search results, which adds a final "can't find" row that opens manual entry.
   */
  private val mCoreSearchResultCantFindAdapter =
    object : CoreSearchResultCantFindAdapter<GameSearchResultViewHolder, SearchResultCantFindViewHolder, CoreSearchResultGames>() {
      override fun bindViewHolder(viewHolder: GameSearchResultViewHolder, searchResult: CoreSearchResultGames) {
        viewHolder.bind(searchResult, prefs)
      }

      override fun bindViewHolder(viewHolder: SearchResultCantFindViewHolder) {
        viewHolder.textView.text = "Not found? Add this game manually..."
      }

      override fun didSelectCantFind() {
        // Opens the edit screen in single-add mode, prefilled with the typed title and the scanned
        // barcode; request code 45 is matched again in onActivityResult.
        val intent = Intent(activity, appConstants.editActivityClass)
        intent.putExtra("INTENT_EXTRA_EDIT_MODE", EditActivity.EditMode.SINGLE_ADD)
        intent.putExtra("INTENT_EXTRA_ADD_OPTION_INDEX", 0)

        intent.putExtra("INTENT_EXTRA_PREFILL", EditPrefillValuesGames(mSearchEditText.text.toString(), mBarcode))
        startActivityForResult(intent, 45)
      }

      override fun didSelectResult(searchResult: CoreSearchResultGames) {
        // Child entries are dropped from the result before the superclass handles the pick.
        searchResult.dropChildren()
        pickSearchResult(searchResult)
      }

      override fun getNewCantFindViewHolder(parent: ViewGroup): SearchResultCantFindViewHolder {
        return SearchResultCantFindViewHolder.getNewViewHolder(parent)
      }

      override fun getNewSearchResultViewHolder(parent: ViewGroup): GameSearchResultViewHolder {
        // Result rows are created with the result count hidden.
        return GameSearchResultViewHolder.newGameSearchResultViewHolder(parent).apply {
          setHideNumResults()
        }
      }
    }

  /**
   * Adapter for as-you-type suggestions; both kinds of selection are forwarded to the fragment's
   * own handlers.
   */
  private val mInstantSearchAdapter = object : InstantSearchAdapter<InstantSearchResultGames, InstantSearchResultViewHolderGames>() {
    override fun bindResult(holder: InstantSearchResultViewHolderGames, result: InstantSearchResultGames, query: String) {
      holder.bindResult(result, query)
    }

    override fun bindShowAll(holder: InstantSearchAdapter.DefaultShowAllViewHolder) {
      // The label is rebuilt from the current search text on every bind, so it tracks the query as
      // it changes.
      holder.mTextView.text = "Show all results for \"" + mSearchEditText.text + "\""
    }

    override fun didSelectResult(result: InstantSearchResultGames) {
      this@SearchMissingBarcodeFragmentGames.didSelectResult(result)
    }

    override fun didSelectShowAll(query: String?) {
      this@SearchMissingBarcodeFragmentGames.didSelectShowAll()
    }

    override fun getTypedQuery(): String = mSearchEditText.text.toString()

    override fun getNewResultViewHolder(parent: ViewGroup): InstantSearchResultViewHolderGames {
      return InstantSearchResultViewHolderGames.getNewViewHolder(parent)
    }

    override fun getNewShowAllViewHolder(parent: ViewGroup): DefaultShowAllViewHolder {
      return DefaultShowAllViewHolder.newViewHolder(parent)
    }
  }

  @InjectView(tag = "addauto_platformbutton")
  private var platformButton: AppCompatButton? = null

  @Inject
  private lateinit var database: GameDatabase
  @Inject
  private lateinit var prefs: GamePrefs
  @Inject
  private lateinit var appConstants: AppConstants
  @Inject
  private lateinit var iapHelper: IapHelper
  @Inject
  private lateinit var injector: Injector

  private var mGamePlatformDialogFragment: GamePlatformDialogFragment? = null
  private var mGamePlatformSyncService: GamePlatformSyncService? = null
  /**
   * Records that bindService was called, apart from whether a connection arrived, so onDestroy
   * knows whether to unbind.
   */
  private var mIsGamePlatformSyncServiceBound = false

  private val mGamePlatformSyncServiceConnection = object : ServiceConnection {
    override fun onServiceConnected(name: ComponentName, service: IBinder) {
      // The binder is cast to the background-service binder type, and its service to
      // GamePlatformSyncService.
      mGamePlatformSyncService = (service as BackgroundRoboService.BackgroundServiceBinder).getService() as GamePlatformSyncService
      mGamePlatformSyncService!!.setListener(this@SearchMissingBarcodeFragmentGames)

      // The button may still be null if the view is not created yet; onViewCreated sets the label
      // in that case.
      platformButton?.let { button -> GamePlatformSyncService.GamePlatform.setButton(button, mGamePlatformSyncService!!.getPlatformForID(prefs.chosenAddAutoPlatformID), ALL_PLATFORMS_STRING) }
    }

    override fun onServiceDisconnected(name: ComponentName) {
      // Stops platform callbacks from reaching this fragment once the connection is lost.
      mGamePlatformSyncService!!.setListener(null)
      mGamePlatformSyncService = null
    }
  }

  private var usEuSegmentedControl: SegmentedControl? = null

  override fun createSearch(): CoreSearch {
    // A chosen platform ID above zero is passed as a string filter, so 12 becomes "12", while 0
    // (all platforms) becomes null.
    val coreSearchParametersBase = CoreSearchParametersBase(context!!, iapHelper, prefs)
    return injector.getInstance(CoreSearchGames::class.java).apply {
      setCoreSearchParameters(CoreSearchParametersTitleSearch(coreSearchParametersBase, mSearchEditText.text.toString(), prefs.currentClzCurrency.currencyCode, prefs.chosenAddAutoPlatformID.let { platformID -> if (platformID > 0) platformID.toString() + "" else null }))
      title = mSearchEditText.text.toString()
      queryType = CoreSearchGames.QueryType.GAME_SEARCH
    }
  }

  override fun didFetchPlatforms() {
    // Called by the sync service when platforms arrive, so the button can show the name for the
    // stored ID once it is known.
    mGamePlatformSyncService?.let { gamePlatformSyncService -> platformButton?.let { button -> GamePlatformSyncService.GamePlatform.setButton(button, gamePlatformSyncService.getPlatformForID(prefs.chosenAddAutoPlatformID), ALL_PLATFORMS_STRING) } }
  }

  override fun getCoreSearchResultAdapter(): CoreSearchResultAdapter<*, *> {
    return mCoreSearchResultCantFindAdapter
  }

  override fun getInstantSearchAdapter(): InstantSearchAdapter<*, *> {
    return mInstantSearchAdapter
  }

  override fun getInstantSearchSettings(): InstantSearchHelper.InstantSearchSettings {
    // Instant search uses the same stored platform ID as the full search.
    return InstantSearchManagerGames.InstantSearchSettingsGames(prefs.chosenAddAutoPlatformID, false)
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
    super.onActivityResult(requestCode, resultCode, intent)
    // When the manual-add screen returns data, its result code and intent are handed to the
    // hosting activity, which then closes. A null intent leaves this screen open.
    if (requestCode == 45 && intent != null) {
      activity!!.setResult(resultCode, intent)
      activity!!.finish()
    }
  }

  override fun onAllPlatformsPicked(fragment: GamePlatformDialogFragment) {
    GamePlatformSyncService.GamePlatform.setButton(platformButton, null, ALL_PLATFORMS_STRING)
    // Zero is stored to mean all platforms, and createSearch turns it into no platform filter.
    prefs.setChosenAddAutoPlatform(0)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    val gamePlatformSyncServiceIntent = Intent(activity, GamePlatformSyncService::class.java)

    // A fresh fragment has no service yet. The service is started as well as bound, so it is not
    // only kept alive by this binding.
    if (mGamePlatformSyncService == null) {
      activity!!.startService(gamePlatformSyncServiceIntent)
      activity!!.bindService(gamePlatformSyncServiceIntent, mGamePlatformSyncServiceConnection, Context.BIND_AUTO_CREATE)
      mIsGamePlatformSyncServiceBound = true
    }
  }

  override fun onDestroy() {
    super.onDestroy()
    // Unbinding happens whenever bindService was called in onCreate, whether or not a connection
    // was made.
    if (mIsGamePlatformSyncServiceBound) {
      // The listener is cleared before unbinding so the service holds no reference to the
      // destroyed fragment.
      mGamePlatformSyncService?.setListener(null)
      activity!!.unbindService(mGamePlatformSyncServiceConnection)
      mIsGamePlatformSyncServiceBound = false
      mGamePlatformSyncService = null
    }
  }

  override fun onGamePlatformDialogCanceled(fragment: GamePlatformDialogFragment) {
    // intentionally implement empty for now
  }

  override fun onGamePlatformPicked(fragment: GamePlatformDialogFragment, platform: GamePlatformSyncService.GamePlatform) {
    GamePlatformSyncService.GamePlatform.setButton(platformButton, platform, ALL_PLATFORMS_STRING)
    // The platform's ID is stored, so later searches and instant-search settings filter by it.
    prefs.setChosenAddAutoPlatform(platform.clzPlatformID)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // The region control is optional in the layout, and everything below it is skipped when it is
    // missing.
    usEuSegmentedControl = view.findViewById(R.id.usEuSegmentedControl)
    usEuSegmentedControl?.let { segmentedControl ->
      val lastRegion = prefs.addByPlatformLastRegion ?: CoreRegion.US
      configureUsEuSegmentedControl(segmentedControl, lastRegion) { _, index ->
        val region = when (index) {
          0 -> CoreRegion.US
          1 -> CoreRegion.EU
          else -> return@configureUsEuSegmentedControl
        }
        prefs.addByPlatformLastRegion = region
      }
    }


    // The platform button is assumed to be present in the layout.
    platformButton!!.setOnClickListener {
      // A click does nothing until the service is connected and has grouped platforms.
      if (mGamePlatformSyncService != null && mGamePlatformSyncService!!.getGroupedPlatforms() != null) {
        // The dialog is given the grouped platform list and the platforms owned in the database,
        // and reports back through the OnGamePlatformPickListener methods.
        mGamePlatformDialogFragment = GamePlatformDialogFragment.newInstance(this@SearchMissingBarcodeFragmentGames, mGamePlatformSyncService!!.getGroupedPlatforms(), database.ownedPlatforms, true, ArrayList())
        mGamePlatformDialogFragment!!.show(childFragmentManager, FRAGMENT_TAG_PLATFORM_DIALOG)
      }
    }

    // This covers a view created after the service connected; otherwise onServiceConnected sets
    // the label.
    if (mGamePlatformSyncService != null) {
      GamePlatformSyncService.GamePlatform.setButton(platformButton, mGamePlatformSyncService!!.getPlatformForID(prefs.chosenAddAutoPlatformID), ALL_PLATFORMS_STRING)
    }
  }

  companion object {
    private const val FRAGMENT_TAG_PLATFORM_DIALOG = "FRAGMENT_TAG_PLATFORM_DIALOG"

    /**
     * Label shown on the platform button when no platform is chosen.
     */
    private const val ALL_PLATFORMS_STRING = "All Platforms"
  }
}
