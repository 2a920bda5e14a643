/*
 * Runs the main collection screen. onCreate first checks whether this class is the one the app's
 * AppClasses names; any other class only forwards and finishes. Otherwise it builds the view tree
 * in code, picks a one-pane or two-pane LayoutManager and loads the collections. It then restores
 * the folder path from prefs and shows the current level. The path lives in two parallel lists,
 * mNavigationSteps and mNavigationFolderItems, and each picked folder item narrows the collectible
 * ids of the next level. showCurrentNavigationLevel puts a folder fragment or a list fragment in
 * the main pane, then loads totals and backdrop asynchronously. Fragments, dialogs and returning
 * screens report back through listener methods and onActivityResult, which mostly end in
 * invalidateDataSets followed by refreshAllFragments.
 */
package com.renvinia.android.activity

import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentFactory
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.renvinia.CLZUtils
import com.renvinia.R
import com.renvinia.android.AppClasses
import com.renvinia.android.AppConstants
import com.renvinia.android.CLZApplication
import com.renvinia.android.add.PrefillActivityOptions
import com.renvinia.android.database.Database
import com.renvinia.android.database.DatabaseFilter
import com.renvinia.android.database.PartialResult
import com.renvinia.android.database.QuickSearchResult
import com.renvinia.android.edit.EditActivity
import com.renvinia.android.entity.Collectible
import com.renvinia.android.entity.SubCollectionBase
import com.renvinia.android.findcover.FindCoverActivity
import com.renvinia.android.folder.Folder
import com.renvinia.android.folder.FolderItem
import com.renvinia.android.folder.FolderItemStub
import com.renvinia.android.fragment.CollectibleDetailFragment
import com.renvinia.android.fragment.CollectibleListFragment
import com.renvinia.android.fragment.FolderItemFragment
import com.renvinia.android.fragment.OldProgressDialogFragment
import com.renvinia.android.fragment.ThreeButtonDialogFragment
import com.renvinia.android.freemode.WelcomeActivity
import com.renvinia.android.iap.IapHelper
import com.renvinia.android.iap.License
import com.renvinia.android.main.BarcodeScanPopUpFragment
import com.renvinia.android.main.ChooseAddTabDialogFragment
import com.renvinia.android.main.DrawerMenuSeparatorView
import com.renvinia.android.main.DrawerMenuTitleView
import com.renvinia.android.main.DrawerMenuView
import com.renvinia.android.main.DuplicateWorkFragment
import com.renvinia.android.main.MoveToAnotherCollectionFragment
import com.renvinia.android.main.SelectionMenuDialogFragment
import com.renvinia.android.main.SubmitToCoreWorkFragment
import com.renvinia.android.main.UpdateFromCoreFragment
import com.renvinia.android.maintenance.MaintenanceActivity
import com.renvinia.android.managecollections.ManageCollectionsActivity
import com.renvinia.android.service.CloudSyncService
import com.renvinia.android.showSafely
import com.renvinia.android.sorting.SortOption
import com.renvinia.android.util.IntentUtils
import com.renvinia.android.util.Prefs
import com.renvinia.android.util.getMultiLevelFolderSets
import com.renvinia.android.util.getNavigationState
import com.renvinia.android.util.getThemedColorForAttr
import com.renvinia.android.util.setNavigationState
import com.renvinia.android.view.CLZSearchView
import com.squareup.picasso.Picasso
import gnu.trove.list.TIntList
import gnu.trove.list.array.TIntArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

/**
 * The main collection screen: toolbar with quick search, collections bar, folder and list panes
 * with the detail of the picked item, the add button and the navigation drawer. The app's main
 * screen class supplies the screens, fragments and texts through the open members.
 *
 * Started as any other class (the launcher name), it forwards to the app's pre-maintenance
 * screen, which starts the main screen that [AppClasses] names.
 */
abstract class MainLayoutActivity : AppCompatActivity(),
    CollectibleListFragment.Listener,
    FolderItemFragment.Listener,
    CollectibleDetailFragment.Listener,
    ChooseAddTabDialogFragment.Listener,
    SelectionMenuDialogFragment.Listener,
    DuplicateWorkFragment.Listener,
    SubmitToCoreWorkFragment.Listener,
    UpdateFromCoreFragment.Listener,
    MoveToAnotherCollectionFragment.Listener,
    BarcodeScanPopUpFragment.Listener {

    /**
     * The request codes let onActivityResult tell which started screen returned. The tags let
     * fragments be found again after the activity is re-created.
     */
    companion object {
        /**
         * Each request code is matched in onActivityResult. REQUEST_CODE_EDIT is also used for the
         * pick list screen, so returning from there refreshes like an edit.
         */
        const val REQUEST_CODE_PREFERENCES = 231
        const val REQUEST_CODE_MAINTENANCE = 232
        const val REQUEST_CODE_CLOUD_SYNC = 233
        const val REQUEST_CODE_MANAGE_COLLECTIONS = 234
        const val REQUEST_CODE_ADD = 235
        const val REQUEST_CODE_EDIT = 236

        /**
         * Written once by showWelcomeScreenIfNeeded, so the welcome check runs only on the first
         * start.
         */
        private const val PREF_KEY_DID_SHOW_WELCOME = "PREF_KEY_DID_SHOW_WELCOME"
        private const val FRAGMENT_TAG_LOADING = "FRAGMENT_TAG_LOADING"
        private const val FRAGMENT_TAG_CHOOSE_ADD_TAB = "FRAGMENT_TAG_CHOOSE_ADD_TAB"
        private const val FRAGMENT_TAG_SELECTION_MENU = "FRAGMENT_TAG_SELECTION_MENU"
        /**
         * Holds the ids shown by an open selection menu across re-creation. onSaveInstanceState
         * writes it, and the fragment factory in onCreate reads it.
         */
        private const val STATE_SELECTION_MENU_IDS = "STATE_SELECTION_MENU_IDS"
        /**
         * Shared by the duplicate, submit and update work fragments. Each one is removed again in
         * its own did-end callback.
         */
        private const val FRAGMENT_TAG_WORK = "FRAGMENT_TAG_WORK"
        private const val FRAGMENT_TAG_BARCODE_SCAN = "FRAGMENT_TAG_BARCODE_SCAN"

        /**
         * Fixed ids given to the panes in LayoutManager.init. Fragment transactions find the panes
         * by these ids, so a replace only works after init has run.
         */
        private val MAIN_PANE_ID = com.renvinia.R.id.mainPane
        private val DETAIL_PANE_ID = com.renvinia.R.id.detailPane

        /**
         * The app's [AppClasses] is named after its application class: CLZApplicationGames goes
         * with AppClassesGames in the same package.
         */
        fun appClassesFor(application: CLZApplication): AppClasses {
            val applicationClassName = application.javaClass.name
            // Swaps the simple class name inside the full name. Example: com.x.CLZApplicationGames
            // becomes com.x.AppClassesGames. The class must exist and have a no-argument
            // constructor; otherwise Class.forName or newInstance throws, and onCreate fails.
            val appClassesName = applicationClassName.replace(CLZApplication::class.java.simpleName, AppClasses::class.java.simpleName)
            return Class.forName(appClassesName).getDeclaredConstructor().newInstance() as AppClasses
        }
    }

    /**
     * Chosen from the smallest screen width in determineLayout.
     */
    enum class Layout {
        PHONE,
        SMALL_TABLET,
        TABLET;

        companion object {
            @JvmStatic
            fun isPhoneOrSmallTablet(layout: Layout): Boolean {
                return layout == PHONE || layout == SMALL_TABLET
            }
        }
    }

    /**
     * Set from the application in onCreate. A forwarding instance never sets these or the views,
     * which is why onResume and onActivityResult return early when mForwarded is true.
     */
    private lateinit var mPrefs: Prefs
    private lateinit var mDatabase: Database
    private lateinit var mAppConstants: AppConstants
    private lateinit var mIapHelper: IapHelper

    /**
     * True on an instance that only forwards to the pre-maintenance screen.
     */
    private var mForwarded = false

    /**
     * Filled in buildViews. populateDrawer empties mDrawerContentContainer before every refill.
     */
    lateinit var mDrawerLayout: DrawerLayout
    lateinit var mDrawerContentContainer: ViewGroup
    private lateinit var mToolbar: Toolbar
    private lateinit var mSearchView: CLZSearchView
    private lateinit var mCollectionsBar: HorizontalScrollView
    private lateinit var mCollectionsBarContainer: LinearLayout
    private lateinit var mListTopBar: ViewGroup
    private lateinit var mListTopBarBackButton: ImageButton
    private lateinit var mListTopBarTextView: TextView
    private lateinit var mBackdropImageView: ImageView
    private lateinit var mSelectionBar: ViewGroup
    private lateinit var mSelectionBarTextView: TextView
    private lateinit var mPaneContainer: FrameLayout
    private lateinit var mQuickSearchRecyclerView: RecyclerView
    private lateinit var mOnboardingTextView: TextView
    private lateinit var mFloatingActionButton: FloatingActionButton

    /**
     * Set once in onCreate, after buildViews, because its init adds the panes into mPaneContainer.
     */
    lateinit var layoutManager: LayoutManager
        private set

    /**
     * May be set before buildViews. In that case only the value is stored, and the next
     * updateFloatingActionButtonVisibility applies it.
     */
    var shouldShowFloatingActionButtons: Boolean = true
        set(value) {
            field = value
            if (::mFloatingActionButton.isInitialized) {
                updateFloatingActionButtonVisibility()
            }
        }

    /**
     * Reads and writes prefs directly with no cache. A change shows only when
     * updateCollectionsBarVisibility runs again. Using it before onCreate sets mPrefs throws for
     * the uninitialized lateinit.
     */
    var shouldShowCollectionsBar: Boolean
        get() = mPrefs.showCollectionsBar
        set(value) {
            mPrefs.showCollectionsBar = value
        }

    val accountLicenseUtil = AccountLicenseUtil()

    /**
     * Kept sorted by sortRank in reloadSubcollections. Its size decides whether the collections
     * bar and the collection title show.
     */
    private var mSubCollections: List<SubCollectionBase> = emptyList()
    /**
     * Runs in step with mNavigationFolderItems: index i in both lists describes folder level i, so
     * every add and remove touches both. A null folder item marks an "all" step. Only the steps
     * are saved to prefs; the folder items are rebuilt from the database.
     */
    private var mNavigationSteps = ArrayList<NavigationStep>()
    private var mNavigationFolderItems = ArrayList<FolderItem?>()
    /**
     * The id list of the level last shown. loadTotalsAndBackdrop compares it by identity to drop
     * results for a level that has since been replaced or invalidated.
     */
    private var mCurrentCollectibleIds: TIntList? = null
    private var mCurrentPartialResults: List<PartialResult>? = null
    /**
     * 0 means no detail is shown. navigateBack and refreshAllFragments test for it.
     */
    private var mDetailCollectibleId = 0
    private var mSelectedCollectibleIds: TIntList = TIntArrayList()
    /**
     * Kept between the selection menu and reallyUpdateCollectiblesFromCore, because the update
     * settings may be shown in between.
     */
    private var mUpdateFromCoreCollectibleIds: TIntList = TIntArrayList()
    /**
     * The text last typed. A quick search whose text no longer matches it discards its results.
     */
    private var mQuickSearchString: String = ""
    /**
     * Guards clearSearch against running inside itself. layoutManager.searchQueryCleared collapses
     * the search view, which can fire the close listener that calls clearSearch again.
     */
    private var mClearingSearch = false

    // =========================================================================================
    // = Members the app's main screen supplies. The forwarding launcher instance uses none.   =
    // =========================================================================================

    open val sortOptionForUpdateFromCore: SortOption<*>
        get() = suppliedByMainScreen()
    /**
     * Like every member in this block down to getSubCollectionList, this throws
     * UnsupportedOperationException unless overridden. The text shows when the current collection
     * has no collectibles; the margin is in dp and is converted in updateOnboardingView.
     */
    open val onboardingEmptyDatabaseText: String
        get() = suppliedByMainScreen()
    open val onboardingEmptyDatabaseTextTopMarginDp: Int
        get() = suppliedByMainScreen()
    open val prefillActivityOptions: PrefillActivityOptions
        get() = suppliedByMainScreen()
    open val clubClzUrl: String
        get() = suppliedByMainScreen()
    open val cloudSyncServiceClass: Class<out CloudSyncService>
        get() = suppliedByMainScreen()
    /**
     * Read once in buildViews, where the listener and RecyclerView adapter are set. It is read
     * again on each setResults call, so those calls reach the bound adapter only if every read
     * returns the same instance.
     */
    open val quickSearchAdapter: QuickSearchAdapter
        get() = suppliedByMainScreen()
    open val findCoverActivityClass: Class<out FindCoverActivity>
        get() = suppliedByMainScreen()
    open val maintenanceActivityClass: Class<out MaintenanceActivity>
        get() = suppliedByMainScreen()
    open val cloudSyncActivityClass: Class<out CloudSyncActivity>
        get() = suppliedByMainScreen()
    open val manageCollectionsActivityClass: Class<out ManageCollectionsActivity>
        get() = suppliedByMainScreen()
    open val welcomeActivityClass: Class<out WelcomeActivity>
        get() = suppliedByMainScreen()
    open val preferenceActivityClass: Class<out CLZPreferenceActivity>
        get() = suppliedByMainScreen()

    open fun addAutoIndexPicked(index: Int): Unit = suppliedByMainScreen()
    /**
     * Launched on lifecycleScope from quickSearchTextChanged, which starts on the main thread. An
     * override that does database work chooses its own dispatcher.
     */
    open suspend fun doQuickSearch(databaseFilter: DatabaseFilter, searchString: String): List<QuickSearchResult> = suppliedByMainScreen()
    open fun getNewCollectibleDetailFragment(): CollectibleDetailFragment = suppliedByMainScreen()
    open fun getNewChooseAddTabDialogFragment(addIndex: Int): DialogFragment = suppliedByMainScreen()
    open fun getTotalsText(partialResults: List<PartialResult>): CharSequence = suppliedByMainScreen()
    open fun addFabPushed(): Unit = suppliedByMainScreen()
    open fun shouldShowAddManually(type: Int): Unit = suppliedByMainScreen()
    open fun getAllFoldersOrCollectiblesTitleForNavigationState(navigationState: NavigationState): String = suppliedByMainScreen()
    open fun getNewDuplicateWorkFragment(listener: DuplicateWorkFragment.Listener): DuplicateWorkFragment = suppliedByMainScreen()
    open fun getNewSubmitToCoreWorkFragment(listener: SubmitToCoreWorkFragment.Listener): SubmitToCoreWorkFragment = suppliedByMainScreen()
    open fun getNewMoveToAnotherCollectionFragment(selectedPartialResults: List<PartialResult>): MoveToAnotherCollectionFragment = suppliedByMainScreen()
    /**
     * Called by populateDrawer on an emptied container. The add…ToDrawerMenu methods below append
     * their views to that container in call order.
     */
    open fun populateDrawerMenu(license: License): Unit = suppliedByMainScreen()
    open fun getBackdropUrlForCollectible(collectible: Collectible?): String? = suppliedByMainScreen()
    open fun getBackdropUrlFor(folder: Folder, collectionHash: String?, pickList: List<PartialResult>?): String? = suppliedByMainScreen()
    open suspend fun getRandomBackdropForCollectibleIds(collectibleIds: TIntList): String? = suppliedByMainScreen()
    open fun getNewCollectibleListFragment(): CollectibleListFragment = suppliedByMainScreen()
    open fun getNewFolderItemFragment(): FolderItemFragment = suppliedByMainScreen()
    /**
     * The base of every id query on this screen. collectibleIdsForCurrentLevel narrows it to the
     * picked folder item.
     */
    open fun getCurrentDatabaseFilter(): DatabaseFilter = suppliedByMainScreen()
    open fun getStatisticsActivityIntent(): Intent = suppliedByMainScreen()
    open fun getNewUpdateFromCoreFragment(): UpdateFromCoreFragment = suppliedByMainScreen()
    open fun getNewBarcodeScanPopUpFragment(): BarcodeScanPopUpFragment = suppliedByMainScreen()
    open fun getNewSelectionMenuDialogFragment(sourceFragment: Fragment, selectedCollectibles: TIntList, listener: SelectionMenuDialogFragment.Listener): SelectionMenuDialogFragment = suppliedByMainScreen()
    open fun getSubCollectionList(): List<SubCollectionBase> = suppliedByMainScreen()

    /**
     * A non-null message stops the move and is shown in an error dialog instead.
     */
    open fun canMoveCollectiblesToOtherCollectionErrorMessage(selectedPartialResults: List<PartialResult>): String? = null
    open fun openUpdateFromCoreSettings() {}
    open fun supportsUpdateFromCoreSettings(): Boolean = false
    open fun hasExtensionSupportForBarcodeSearch(): Boolean = false
    open fun clearLookUpItemFilters() {}
    open fun hasLookUpItemFilterActive(): Boolean = false
    /**
     * Returning true sends users without a subscription to the IAP screen from showAddAuto.
     */
    open fun needsSubscriptionForAddIndex(addIndex: Int): Boolean = false

    /**
     * Runs at the start of onCreate, before the screen is built.
     */
    open fun onPreCreate() {}

    /**
     * The Nothing return type lets one call stand in as the body of any member, whatever its type.
     */
    private fun suppliedByMainScreen(): Nothing {
        throw UnsupportedOperationException("${javaClass.name} is not the app's main screen class")
    }

    // ===========
    // = Startup =
    // ===========

    override fun onCreate(savedInstanceState: Bundle?) {
        val application = CLZApplication.instance
        val appClasses = appClassesFor(application)
        // A class other than the one AppClasses names only forwards. super.onCreate still runs for
        // the lifecycle, mForwarded makes onResume and onActivityResult skip their work, and
        // finish closes the instance. On this path no prefs fields or views are set.
        if (javaClass != appClasses.getMainLayoutActivityClass()) {
            super.onCreate(savedInstanceState)
            mForwarded = true
            startActivity(Intent(this, appClasses.getPreMaintenanceActivity()))
            finish()
            return
        }

        mPrefs = application.prefs
        mDatabase = application.database
        mAppConstants = application.appConstants
        mIapHelper = application.iapHelper

        // The selection menu has no no-argument constructor, so a restored one is made anew for
        // the collectibles that it showed.
        val selectionMenuIds = savedInstanceState?.getIntArray(STATE_SELECTION_MENU_IDS)
        // The factory has to be installed before super.onCreate, because that call restores saved
        // fragments. A restored selection menu is rebuilt with a plain Fragment as its source and
        // this activity as its listener. Any other fragment class goes to the default factory.
        supportFragmentManager.fragmentFactory = object : FragmentFactory() {
            override fun instantiate(classLoader: ClassLoader, className: String): Fragment {
                if (selectionMenuIds != null && SelectionMenuDialogFragment::class.java.isAssignableFrom(loadFragmentClass(classLoader, className))) {
                    return getNewSelectionMenuDialogFragment(Fragment(), TIntArrayList(selectionMenuIds), this@MainLayoutActivity)
                }
                return super.instantiate(classLoader, className)
            }
        }
        // Runs before super.onCreate, so it runs before any saved fragment is restored.
        onPreCreate()
        super.onCreate(savedInstanceState)

        // Order matters. The panes need the views from buildViews, and the layout manager's init
        // needs mPaneContainer.
        buildViews()
        layoutManager = getLayoutManagerForLayout(determineLayout())
        layoutManager.init()

        // Runs before restoring navigation because it may reset the current collection hash, and
        // the restored ids depend on that hash.
        reloadSubcollections()
        populateDrawer()
        // The path must be rebuilt before showCurrentNavigationLevel, which reads both navigation
        // lists.
        restoreNavigationState()
        showCurrentNavigationLevel()

        // Only on a fresh start, not after re-creation.
        if (savedInstanceState == null) {
            showWelcomeScreenIfNeeded()
        }
    }

    /**
     * Stores ids only while a selection menu is showing; the fragment factory in onCreate rebuilds
     * the menu from them.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        (supportFragmentManager.findFragmentByTag(FRAGMENT_TAG_SELECTION_MENU) as? SelectionMenuDialogFragment)?.let {
            outState.putIntArray(STATE_SELECTION_MENU_IDS, it.selectedCollectibles.toArray())
        }
    }

    override fun onResume() {
        super.onResume()
        // A forwarding instance has no views or drawer to refresh.
        if (mForwarded) {
            return
        }
        // Rebuilt on every resume, so licence and user changes made on other screens appear in the
        // drawer.
        populateDrawer()
        updateOnboardingView()
    }

    /**
     * A new user in free mode sees the welcome screen once.
     */
    private fun showWelcomeScreenIfNeeded() {
        // The flag is stored before the conditions are checked. So the welcome screen is offered
        // only at first start, even if the user was subscribed or already had collectibles then.
        if (mPrefs.mSharedPreferences.getBoolean(PREF_KEY_DID_SHOW_WELCOME, false)) {
            return
        }
        mPrefs.setBoolForKey(PREF_KEY_DID_SHOW_WELCOME, true)
        if (!mIapHelper.license.isSubscribed && mDatabase.getTotalNumberOfCollectibles() == 0L) {
            startActivity(Intent(this, welcomeActivityClass))
        }
    }

    private fun determineLayout(): Layout {
        // Example: a smallest width of 599 gives PHONE, 600 to 719 give SMALL_TABLET, and 720 or
        // more give TABLET.
        val smallestWidthDp = resources.configuration.smallestScreenWidthDp
        return when {
            smallestWidthDp >= 720 -> Layout.TABLET
            smallestWidthDp >= 600 -> Layout.SMALL_TABLET
            else -> Layout.PHONE
        }
    }

    /**
     * Open so a subclass can return a manager of its own for any layout.
     */
    open fun getLayoutManagerForLayout(layout: Layout): LayoutManager {
        return if (Layout.isPhoneOrSmallTablet(layout)) PhoneLayoutManager() else TabletLayoutManager()
    }

    // =========
    // = Views =
    // =========

    private fun buildViews() {
        // Builds the whole view tree in code. Many methods read the fields assigned here, so this
        // must run before any of them.
        mDrawerLayout = DrawerLayout(this)

        val content = LinearLayout(this)
        content.orientation = LinearLayout.VERTICAL

        mToolbar = Toolbar(this)
        mToolbar.setBackgroundColor(getThemedColorForAttr(androidx.appcompat.R.attr.colorPrimary))
        content.addView(mToolbar, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        setSupportActionBar(mToolbar)

        mSearchView = CLZSearchView(this)
        mSearchView.queryHint = "Search your collection"
        // Submitting filters the main list, while each keystroke only updates the drop-down.
        mSearchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                showAllQuickSearchResults(query)
                return true
            }

            override fun onQueryTextChange(newText: String): Boolean {
                quickSearchTextChanged(newText)
                return true
            }
        })
        // Returning false lets SearchView go on with its own close handling after the search is
        // cleared.
        mSearchView.setOnCloseListener {
            clearSearch()
            false
        }
        mToolbar.addView(mSearchView, Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT, Toolbar.LayoutParams.WRAP_CONTENT, Gravity.END))

        val scanButton = ImageButton(this)
        scanButton.setImageResource(R.drawable.ic_scan3_96)
        scanButton.scaleType = ImageView.ScaleType.FIT_CENTER
        scanButton.background = null
        scanButton.setPadding(0, 0, 0, 0)
        scanButton.contentDescription = "Scan barcode"
        val scanButtonSize = CLZUtils.convertDpToPixel(40)
        mToolbar.addView(scanButton, Toolbar.LayoutParams(scanButtonSize, scanButtonSize, Gravity.END))
        // Opens the barcode pop-up; a scan comes back through didScanBarcode.
        scanButton.setOnClickListener { showBarcodeScanPopUp() }

        mCollectionsBar = HorizontalScrollView(this)
        // Whether the bar shows is decided later by updateCollectionsBarVisibility.
        mCollectionsBar.isHorizontalScrollBarEnabled = false
        mCollectionsBarContainer = LinearLayout(this)
        mCollectionsBarContainer.orientation = LinearLayout.HORIZONTAL
        mCollectionsBar.addView(mCollectionsBarContainer)
        content.addView(mCollectionsBar, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))

        val topBarFrame = FrameLayout(this)
        mBackdropImageView = ImageView(this)
        mBackdropImageView.scaleType = ImageView.ScaleType.CENTER_CROP
        // Draws the backdrop partly transparent, so the bar's text stays readable over it.
        mBackdropImageView.imageAlpha = 80
        topBarFrame.addView(mBackdropImageView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        val listTopBar = LinearLayout(this)
        listTopBar.orientation = LinearLayout.HORIZONTAL
        listTopBar.gravity = Gravity.CENTER_VERTICAL
        // mListTopBar is the frame that holds both the backdrop and the bar, so hiding it hides
        // the backdrop too.
        mListTopBar = topBarFrame
        mListTopBarBackButton = ImageButton(this)
        mListTopBarBackButton.setImageResource(R.drawable.ic_north_24px)
        // Turns the north arrow a quarter turn counter-clockwise, so it points left.
        mListTopBarBackButton.rotation = -90f
        mListTopBarBackButton.background = null
        mListTopBarBackButton.contentDescription = "Back"
        // Calls navigateBack directly, so unlike the system back it skips the drawer and
        // quick-search checks.
        mListTopBarBackButton.setOnClickListener { navigateBack() }
        listTopBar.addView(mListTopBarBackButton)
        mListTopBarTextView = TextView(this)
        mListTopBarTextView.setTypeface(mListTopBarTextView.typeface, Typeface.BOLD)
        val topBarPadding = CLZUtils.convertDpToPixel(8)
        mListTopBarTextView.setPadding(topBarPadding, topBarPadding, topBarPadding, topBarPadding)
        listTopBar.addView(mListTopBarTextView, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        topBarFrame.addView(listTopBar, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT))
        content.addView(topBarFrame, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))

        val selectionBar = LinearLayout(this)
        selectionBar.orientation = LinearLayout.HORIZONTAL
        selectionBar.gravity = Gravity.CENTER_VERTICAL
        selectionBar.setBackgroundColor(getThemedColorForAttr(android.R.attr.colorControlHighlight))
        mSelectionBar = selectionBar
        val doneButton = ImageButton(this)
        doneButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel)
        doneButton.background = null
        doneButton.contentDescription = "End selection"
        doneButton.setOnClickListener { endSelectionMode() }
        selectionBar.addView(doneButton)
        mSelectionBarTextView = TextView(this)
        selectionBar.addView(mSelectionBarTextView, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        val menuButton = ImageButton(this)
        menuButton.setImageResource(android.R.drawable.ic_menu_more)
        menuButton.background = null
        menuButton.contentDescription = "Selection menu"
        // Passes the fragment currently in the main pane as the menu's source; showSelectionMenu
        // does nothing if that is null.
        menuButton.setOnClickListener { showSelectionMenu(currentSelectionSourceFragment()) }
        selectionBar.addView(menuButton)
        // Stays hidden until onSelectionChanged reports at least one selected item.
        selectionBar.visibility = View.GONE
        content.addView(selectionBar, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))

        // A FrameLayout draws later children above earlier ones. So the onboarding text, the
        // quick-search list and the add button all lie over the panes.
        val paneFrame = FrameLayout(this)
        mPaneContainer = FrameLayout(this)
        paneFrame.addView(mPaneContainer, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))

        mOnboardingTextView = TextView(this)
        mOnboardingTextView.gravity = Gravity.CENTER_HORIZONTAL
        mOnboardingTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        mOnboardingTextView.visibility = View.GONE
        paneFrame.addView(mOnboardingTextView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT))

        mQuickSearchRecyclerView = RecyclerView(this)
        mQuickSearchRecyclerView.layoutManager = LinearLayoutManager(this)
        mQuickSearchRecyclerView.setBackgroundColor(getThemedColorForAttr(android.R.attr.colorBackground))
        mQuickSearchRecyclerView.visibility = View.GONE
        // Wraps its height, so the list under the drop-down stays visible below short result
        // lists.
        paneFrame.addView(mQuickSearchRecyclerView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT))
        val adapter = quickSearchAdapter
        adapter.listener = object : QuickSearchAdapter.Listener {
            override fun quickSearchResultClicked(quickSearchResult: QuickSearchResult) {
                // The drop-down closes before the detail opens, so the detail is not hidden under
                // it.
                hideQuickSearch()
                showCollectibleDetail(quickSearchResult.collectibleId)
            }

            override fun quickSearchShowAllClicked(searchString: String) {
                showAllQuickSearchResults(searchString)
            }
        }
        mQuickSearchRecyclerView.adapter = adapter

        mFloatingActionButton = FloatingActionButton(this)
        mFloatingActionButton.setImageResource(R.drawable.ic_add)
        mFloatingActionButton.contentDescription = "Add"
        mFloatingActionButton.setOnClickListener { addFabPushed() }
        val fabMargin = CLZUtils.convertDpToPixel(16)
        paneFrame.addView(mFloatingActionButton, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM or Gravity.END).apply {
            setMargins(fabMargin, fabMargin, fabMargin, fabMargin)
        })

        // A height of 0 with weight 1 gives the panes all the height left under the bars.
        content.addView(paneFrame, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        mDrawerLayout.addView(content, DrawerLayout.LayoutParams(DrawerLayout.LayoutParams.MATCH_PARENT, DrawerLayout.LayoutParams.MATCH_PARENT))

        val drawerScrollView = ScrollView(this)
        drawerScrollView.setBackgroundColor(getThemedColorForAttr(android.R.attr.colorBackground))
        val drawerContent = LinearLayout(this)
        drawerContent.orientation = LinearLayout.VERTICAL
        mDrawerContentContainer = drawerContent
        drawerScrollView.addView(drawerContent)
        // The drawer is 300 dp wide and slides in from the start edge.
        mDrawerLayout.addView(drawerScrollView, DrawerLayout.LayoutParams(CLZUtils.convertDpToPixel(300), DrawerLayout.LayoutParams.MATCH_PARENT, GravityCompat.START))

        setContentView(mDrawerLayout)

        // The two string ids only serve as the open and close accessibility descriptions of the
        // toggle.
        val drawerToggle = ActionBarDrawerToggle(this, mDrawerLayout, mToolbar, android.R.string.ok, android.R.string.cancel)
        mDrawerLayout.addDrawerListener(drawerToggle)
        // Draws the toggle icon in the state of the drawer.
        drawerToggle.syncState()
    }

    private fun updateFloatingActionButtonVisibility() {
        // The add button hides while any item is selected, as well as when the flag is off.
        mFloatingActionButton.visibility = if (shouldShowFloatingActionButtons && mSelectedCollectibleIds.isEmpty) View.VISIBLE else View.GONE
    }

    private fun updateOnboardingView() {
        // Only the collection hash is set here, so the onboarding text follows the whole current
        // collection, not the folder level or search shown.
        val collectionFilter = DatabaseFilter(null, null, mPrefs.currentCollectionHash, null)
        if (mDatabase.countCollectibles(collectionFilter) == 0) {
            mOnboardingTextView.text = onboardingEmptyDatabaseText
            (mOnboardingTextView.layoutParams as FrameLayout.LayoutParams).topMargin = CLZUtils.convertDpToPixel(onboardingEmptyDatabaseTextTopMarginDp)
            mOnboardingTextView.visibility = View.VISIBLE
        } else {
            mOnboardingTextView.visibility = View.GONE
        }
    }

    // ==================
    // = Layout manager =
    // ==================

    /**
     * Places the main pane (folders or list) and the detail pane.
     */
    abstract inner class LayoutManager {

        lateinit var mainPane: FrameLayout
            private set
        lateinit var detailPane: FrameLayout
            private set

        /**
         * Makes new pane views on each call and empties the container. Subclasses call this first
         * and then add the panes their own way.
         */
        open fun init() {
            mainPane = FrameLayout(this@MainLayoutActivity)
            mainPane.id = MAIN_PANE_ID
            detailPane = FrameLayout(this@MainLayoutActivity)
            detailPane.id = DETAIL_PANE_ID
            detailPane.setBackgroundColor(getThemedColorForAttr(android.R.attr.colorBackground))
            mPaneContainer.removeAllViews()
            updateCollectionsBarVisibility()
        }

        fun updateCollectionsBarVisibility() {
            // Example: with only one collection the bar stays hidden even when the preference is
            // on.
            mCollectionsBar.visibility = if (shouldShowCollectionsBar && mSubCollections.size > 1) View.VISIBLE else View.GONE
        }

        /**
         * loadTotalsAndBackdrop appends the returned text only when it is not empty, so an
         * override returning "" keeps the totals out of the top bar.
         */
        open fun getListTopBarText(dbSummary: String): String {
            return dbSummary
        }

        /**
         * Clearing the query fires onQueryTextChange with "", which hides the quick search.
         * Iconifying may fire the close listener, which is why clearSearch guards itself with
         * mClearingSearch.
         */
        open fun searchQueryCleared(mSearchView: CLZSearchView) {
            mSearchView.setQuery("", false)
            mSearchView.isIconified = true
        }

        abstract fun showDetailPane()

        abstract fun hideDetailPane()

        abstract fun isDetailPaneCoveringList(): Boolean
    }

    /**
     * One pane at a time: the detail covers the list while it is shown.
     */
    open inner class PhoneLayoutManager : LayoutManager() {

        /**
         * Both panes fill the container. The detail pane is added second, so when visible it draws
         * over the main pane.
         */
        override fun init() {
            super.init()
            mPaneContainer.addView(mainPane, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
            mPaneContainer.addView(detailPane, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
            detailPane.visibility = View.GONE
        }

        override fun showDetailPane() {
            detailPane.visibility = View.VISIBLE
        }

        override fun hideDetailPane() {
            detailPane.visibility = View.GONE
        }

        /**
         * Lets navigateBack close an open detail before doing anything else.
         */
        override fun isDetailPaneCoveringList(): Boolean = detailPane.visibility == View.VISIBLE
    }

    /**
     * The list and the detail side by side.
     */
    open inner class TabletLayoutManager : LayoutManager() {

        override fun init() {
            super.init()
            val row = LinearLayout(this@MainLayoutActivity)
            row.orientation = LinearLayout.HORIZONTAL
            // Weights 2 and 3 split the width 2:3. Example: a 1000 px row gives the list 400 px
            // and the detail 600 px.
            row.addView(mainPane, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 2f))
            row.addView(detailPane, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 3f))
            mPaneContainer.addView(row, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        }

        /**
         * Both panes are always visible side by side, so showing and hiding do nothing.
         */
        override fun showDetailPane() {}

        override fun hideDetailPane() {}

        /**
         * False means navigateBack never closes the detail first on this layout.
         */
        override fun isDetailPaneCoveringList(): Boolean = false
    }

    // ===============
    // = Collections =
    // ===============

    /**
     * Reads the collections again; a current collection that no longer exists falls back to the
     * first one.
     */
    fun reloadSubcollections() {
        // Example: with collections A and C, and a stored hash that matches neither, A becomes
        // current. An empty list leaves the stored hash as it is.
        mSubCollections = getSubCollectionList().sortedBy { it.sortRank }
        if (mSubCollections.isNotEmpty() && mSubCollections.none { it.hash == mPrefs.currentCollectionHash }) {
            mPrefs.currentCollectionHash = mSubCollections[0].hash
        }

        // The tabs are rebuilt on every call; each click handler holds its own collection.
        mCollectionsBarContainer.removeAllViews()
        val padding = CLZUtils.convertDpToPixel(12)
        for (subCollection in mSubCollections) {
            val tab = TextView(this)
            tab.text = subCollection.displayName
            tab.setPadding(padding, padding, padding, padding)
            val selected = subCollection.hash == mPrefs.currentCollectionHash
            tab.setTypeface(null, if (selected) Typeface.BOLD else Typeface.NORMAL)
            tab.isSelected = selected
            tab.setOnClickListener { switchToCollection(subCollection) }
            mCollectionsBarContainer.addView(tab)
        }
        // onCreate calls this before the layout manager exists; there, the manager's init applies
        // the visibility instead.
        if (::layoutManager.isInitialized) {
            layoutManager.updateCollectionsBarVisibility()
        }
        updateToolbarTitle()
    }

    fun switchToCollection(subCollection: SubCollectionBase) {
        // Tapping the current collection keeps the path, the selection and the detail.
        if (subCollection.hash == mPrefs.currentCollectionHash) {
            return
        }
        // The hash is stored first, because reloadSubcollections and the database filter both read
        // it. The path is cleared and saved because its folder items belong to the old collection.
        mPrefs.currentCollectionHash = subCollection.hash
        endSelectionMode()
        mNavigationSteps.clear()
        mNavigationFolderItems.clear()
        saveNavigationState()
        reloadSubcollections()
        invalidateDataSets()
        showCurrentNavigationLevel()
    }

    private fun currentSubCollection(): SubCollectionBase? {
        return mSubCollections.firstOrNull { it.hash == mPrefs.currentCollectionHash }
    }

    private fun updateToolbarTitle() {
        val subCollection = currentSubCollection()
        // With a single collection the app name is the title. Example: collections "Main" and
        // "Wishlist" with "Main" current give the title "Main".
        supportActionBar?.title = if (mSubCollections.size > 1 && subCollection != null) subCollection.displayName else mAppConstants.appPrettyName
    }

    // ==============
    // = Navigation =
    // ==============

    private fun selectedFolders(): List<Folder> = mPrefs.getSelectedFolders()

    private fun restoreNavigationState() {
        // Matches each saved step to a folder item by display name, level by level. It stops at
        // the first step that no longer fits and drops the rest. Example: a saved path Genre Rock
        // › Artist X, where Rock no longer exists, restores an empty path.
        val savedSteps = mPrefs.getNavigationState().navigationSteps
        mNavigationSteps.clear()
        mNavigationFolderItems.clear()
        val folders = selectedFolders()
        var collectibleIds = mDatabase.getCollectibleIdsForFilter(getCurrentDatabaseFilter())
        for (step in savedSteps) {
            val level = mNavigationSteps.size
            // Stops when there are more saved steps than selected folders, for example after the
            // folder set was shortened.
            if (level >= folders.size) {
                break
            }
            // An "all" step ends the path, since that level shows the list.
            if (step.allSelected) {
                mNavigationSteps.add(step)
                mNavigationFolderItems.add(null)
                break
            }
            val stub = step.folderItemStub ?: break
            // Matches by display name only; if names repeat, the first match wins.
            val folderItem = folderItemsFor(folders[level], collectibleIds).firstOrNull { it.displayName == stub.displayName } ?: break
            mNavigationSteps.add(step)
            mNavigationFolderItems.add(folderItem)
            // The next level is searched within this item's collectibles.
            collectibleIds = folderItem.collectibleIds
        }
    }

    private fun saveNavigationState() {
        // Only the steps are saved. The copy keeps the saved NavigationState apart from later
        // changes to the list.
        mPrefs.setNavigationState(NavigationState(ArrayList(mNavigationSteps)))
    }

    /**
     * Returns a fresh copy on each read, so callers cannot change the live path.
     */
    val navigationState: NavigationState
        get() = NavigationState(ArrayList(mNavigationSteps))

    private fun folderItemsFor(folder: Folder, collectibleIds: TIntList): List<FolderItem> {
        // runBlocking blocks the calling thread until the folder data set is built, once per level
        // that is restored or read again.
        val dataSet = kotlinx.coroutines.runBlocking {
            folder.getFolderItemDataSetForCollectibleIds(mDatabase, false, collectibleIds)
        }
        return dataSet.folderItems
    }

    /**
     * The collectibles of the current level: those of the current filter within the folder items
     * picked so far.
     */
    private fun collectibleIdsForCurrentLevel(): TIntList {
        // Skips null "all" entries. Example: the path [Rock, all] uses Rock's collectible ids.
        val lastFolderItem = mNavigationFolderItems.lastOrNull { it != null }
        val filter = getCurrentDatabaseFilter()
        if (lastFolderItem == null) {
            return mDatabase.getCollectibleIdsForFilter(filter)
        }
        // Keeps the statuses, search and collection of the current filter, and adds the folder
        // item's ids as a limit.
        return mDatabase.getCollectibleIdsForFilter(DatabaseFilter(filter.collectionStatuses, filter.searchString, filter.collectionHash, lastFolderItem.collectibleIds))
    }

    /**
     * The folder shown at the current level, or null when the level shows the list.
     */
    private fun currentFolder(): Folder? {
        val folders = selectedFolders()
        val level = mNavigationSteps.size
        // Example: with folders Genre and Artist and one step taken, Artist is shown. After two
        // steps, or after any "all" step, the level shows the list and this returns null.
        if (level >= folders.size || mNavigationSteps.any { it.allSelected }) {
            return null
        }
        return folders[level]
    }

    /**
     * Puts the folder list or the collectible list of the current level in the main pane.
     */
    private fun showCurrentNavigationLevel() {
        // The id list is stored first, so loadTotalsAndBackdrop can tell later whether its results
        // still belong to this level.
        val collectibleIds = collectibleIdsForCurrentLevel()
        mCurrentCollectibleIds = collectibleIds
        mCurrentPartialResults = null

        val folder = currentFolder()
        val fragment: Fragment
        if (folder != null) {
            val folderItemFragment = getNewFolderItemFragment()
            folderItemFragment.setFolderAndCollectibleIds(folder, collectibleIds)
            fragment = folderItemFragment
        } else {
            val listFragment = getNewCollectibleListFragment()
            listFragment.setCollectibleIds(collectibleIds)
            fragment = listFragment
        }
        // commitNow puts the fragment in place at once, before the bars and the onboarding view
        // are updated. The replace drops the previous level's fragment.
        supportFragmentManager.beginTransaction().replace(MAIN_PANE_ID, fragment).commitNow()

        updateListTopBar()
        updateOnboardingView()
        updateFloatingActionButtonVisibility()
        // Runs last because it works in the background, and its identity check relies on
        // mCurrentCollectibleIds having been set above.
        loadTotalsAndBackdrop(folder, collectibleIds)
    }

    /**
     * Example: folders Genre and Artist, step Rock picked, saved search blue gives "Genre: Rock ›
     * Artists › Search: "blue"", where Artists is the next folder's plural title.
     */
    private fun updateListTopBar() {
        val folders = selectedFolders()
        val parts = ArrayList<String>()
        for ((index, step) in mNavigationSteps.withIndex()) {
            if (step.allSelected) {
                parts.add(getAllFoldersOrCollectiblesTitleForNavigationState(navigationState))
            } else if (index < folders.size) {
                // A step beyond the selected folders adds no part.
                parts.add("${folders[index].folderTitle}: ${step.folderItemStub?.displayName ?: ""}")
            }
        }
        currentFolder()?.let { parts.add(it.folderTitlePlural) }
        val searchString = mPrefs.getSavedSearchString()
        if (!TextUtils.isEmpty(searchString)) {
            parts.add("Search: \"$searchString\"")
        }
        mListTopBarTextView.text = parts.joinToString(" › ")
        // The back button shows only when there is a level or a search to undo.
        mListTopBarBackButton.visibility = if (mNavigationSteps.isNotEmpty() || !TextUtils.isEmpty(searchString)) View.VISIBLE else View.GONE
        mListTopBar.visibility = if (parts.isEmpty()) View.GONE else View.VISIBLE
    }

    /**
     * The totals go to the toolbar subtitle (and, where the layout wants it, to the list top bar);
     * the backdrop behind the list top bar comes from the shown collectibles.
     */
    private fun loadTotalsAndBackdrop(folder: Folder?, collectibleIds: TIntList) {
        val license = mIapHelper.license
        // Uses the sort setting of the current collection's type, or type 0 when no collection
        // matches.
        val sortOption = mPrefs.getSavedSortOptionConfig(currentSubCollection()?.collectionTypeId ?: 0)
        lifecycleScope.launch {
            // Partial results are read on the IO dispatcher; the rest of the block runs back on
            // the main thread.
            val partialResults = withContext(Dispatchers.IO) {
                mDatabase.getPartialResultsForCollectibleIds(collectibleIds, sortOption, license)
            }
            // The identity check drops results once showCurrentNavigationLevel has stored a new
            // list or invalidateDataSets has nulled the field.
            if (collectibleIds !== mCurrentCollectibleIds) {
                return@launch
            }
            mCurrentPartialResults = partialResults
            val totalsText = getTotalsText(partialResults).toString()
            supportActionBar?.subtitle = totalsText
            val listTopBarText = layoutManager.getListTopBarText(totalsText)
            if (listTopBarText.isNotEmpty() && mListTopBar.visibility == View.VISIBLE) {
                // Appends to the text updateListTopBar just set, so the totals show once per level
                // shown.
                mListTopBarTextView.append("  ($listTopBarText)")
            }

            // With backdrop download off, the path is null and showBackdrop clears the image.
            val backdropPath = if (!mPrefs.backdropDownloadEnabled) {
                null
            } else if (folder != null) {
                getBackdropUrlFor(folder, mPrefs.currentCollectionHash, partialResults)
            } else {
                getRandomBackdropForCollectibleIds(collectibleIds)
            }
            showBackdrop(backdropPath)
        }
    }

    private fun showBackdrop(backdropPath: String?) {
        // A missing path or a file that is not there clears the image instead of loading.
        if (backdropPath.isNullOrEmpty() || !File(backdropPath).exists()) {
            mBackdropImageView.setImageDrawable(null)
        } else {
            // Picasso loads asynchronously; fit() waits for the view to be measured before sizing
            // the image.
            Picasso.get().load(File(backdropPath)).fit().centerCrop().into(mBackdropImageView)
        }
    }

    override fun onFolderItemPicked(fragment: FolderItemFragment, folderItem: FolderItem) {
        // The step keeps only names, which is all that is saved. Null names become empty strings.
        mNavigationSteps.add(NavigationStep(FolderItemStub(folderItem.displayName ?: "", folderItem.sortTitle ?: ""), false))
        mNavigationFolderItems.add(folderItem)
        saveNavigationState()
        showCurrentNavigationLevel()
    }

    override fun getAllFolderItemsTitle(fragment: FolderItemFragment): String? {
        return getAllFoldersOrCollectiblesTitleForNavigationState(navigationState)
    }

    /**
     * Adds an "all" step rather than a folder item.
     */
    override fun onAllFolderItemsPicked(fragment: FolderItemFragment) {
        showAllOfCurrentLevel()
    }

    /**
     * Selection ends because the filtered list may no longer hold the selected items.
     */
    override fun onCollectionStatusFilterChanged(fragment: CollectibleListFragment) {
        endSelectionMode()
        invalidateDataSets()
        showCurrentNavigationLevel()
    }

    /**
     * Shows all collectibles of the current folder level as a list.
     */
    fun showAllOfCurrentLevel() {
        // The null folder item keeps both lists the same length. The ids stay those of the last
        // picked item, and currentFolder then returns null, so the list is shown.
        mNavigationSteps.add(NavigationStep(null, true))
        mNavigationFolderItems.add(null)
        saveNavigationState()
        showCurrentNavigationLevel()
    }

    /**
     * Closes the detail, then clears a search, then goes up one folder level.
     */
    private fun navigateBack(): Boolean {
        // Ending a selection comes right after closing the detail. Example on a phone with the
        // detail open, items selected and a search active: the first back closes the detail, the
        // second ends the selection, the third clears the search, and later ones go up a level.
        if (mDetailCollectibleId != 0 && layoutManager.isDetailPaneCoveringList()) {
            hideCollectibleDetail()
            return true
        }
        if (mSelectedCollectibleIds.size() > 0) {
            endSelectionMode()
            return true
        }
        if (!TextUtils.isEmpty(mPrefs.getSavedSearchString())) {
            clearSearch()
            return true
        }
        if (mNavigationSteps.isNotEmpty()) {
            // Both lists shrink together, and the shorter path is saved before the level is shown.
            mNavigationSteps.removeAt(mNavigationSteps.size - 1)
            mNavigationFolderItems.removeAt(mNavigationFolderItems.size - 1)
            saveNavigationState()
            showCurrentNavigationLevel()
            return true
        }
        // False lets onBackPressed fall through to the default, which leaves the activity.
        return false
    }

    override fun onBackPressed() {
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawers()
            return
        }
        // An open drop-down closes before any navigation happens.
        if (mQuickSearchRecyclerView.visibility == View.VISIBLE) {
            hideQuickSearch()
            return
        }
        if (navigateBack()) {
            return
        }
        super.onBackPressed()
    }

    // ==========
    // = Detail =
    // ==========

    fun showCollectibleDetail(collectibleId: Int) {
        // The id is stored before the fragment is made, so navigateBack and refreshAllFragments
        // see the detail as open. The new fragment replaces any earlier detail.
        mDetailCollectibleId = collectibleId
        val detailFragment = getNewCollectibleDetailFragment()
        detailFragment.setCollectibleId(collectibleId)
        supportFragmentManager.beginTransaction().replace(DETAIL_PANE_ID, detailFragment).commitNow()
        layoutManager.showDetailPane()
        if (mPrefs.backdropDownloadEnabled) {
            // The collectible's backdrop replaces the level's backdrop until the next
            // loadTotalsAndBackdrop.
            showBackdrop(getBackdropUrlForCollectible(mDatabase.getCollectible(collectibleId)))
        }
    }

    private fun hideCollectibleDetail() {
        // Cleared first, so navigateBack no longer treats the detail as open.
        mDetailCollectibleId = 0
        supportFragmentManager.findFragmentById(DETAIL_PANE_ID)?.let {
            supportFragmentManager.beginTransaction().remove(it).commitNow()
        }
        layoutManager.hideDetailPane()
    }

    override fun onCollectibleClicked(fragment: CollectibleListFragment, collectibleId: Int) {
        showCollectibleDetail(collectibleId)
    }

    /**
     * Reloads data in the main pane as well as the detail.
     */
    override fun collectibleInTemplateEdited(fragment: CollectibleDetailFragment) {
        invalidateDataSets()
        refreshAllFragments()
    }

    // ===================
    // = Data and caches =
    // ===================

    /**
     * Forgets the loaded collectible ids and totals, those of the picked folder items too; the
     * next refresh reads them again.
     */
    fun invalidateDataSets() {
        mCurrentCollectibleIds = null
        mCurrentPartialResults = null
        // With an empty path, or an "all" step at the top level, there are no folder items to read
        // again.
        if (mNavigationFolderItems.firstOrNull() == null) {
            return
        }
        // A picked folder item that is gone stays picked, with no collectibles.
        val folders = selectedFolders()
        // Reads the folder items again along the path by name, so their ids reflect edits. An item
        // that is gone becomes a new FolderItem with the same name and sort title. Example: after
        // deleting every Rock collectible, Rock stays picked and the list is empty.
        var collectibleIds = mDatabase.getCollectibleIdsForFilter(getCurrentDatabaseFilter())
        for ((level, folderItem) in mNavigationFolderItems.withIndex()) {
            // Stops at the first "all" step.
            val name = folderItem?.displayName ?: break
            val readAgain = folderItemsFor(folders[level], collectibleIds).firstOrNull { it.displayName == name } ?: FolderItem(name, folderItem.sortTitle)
            mNavigationFolderItems[level] = readAgain
            collectibleIds = readAgain.collectibleIds
        }
    }

    /**
     * clearImages drops the shown backdrop; clearValues forgets the loaded totals, whose values
     * depend on the currency.
     */
    fun clearCaches(clearImages: Boolean, clearValues: Boolean) {
        if (clearImages) {
            mBackdropImageView.setImageDrawable(null)
        }
        // Only the totals are dropped here; the next showCurrentNavigationLevel loads them again.
        if (clearValues) {
            mCurrentPartialResults = null
        }
    }

    /**
     * Shows the current level and the detail anew from the database.
     */
    fun refreshAllFragments() {
        // Collections are reloaded first, since an edit may have changed them, and the level is
        // shown anew. An open detail is refreshed if its collectible still exists and closed
        // otherwise.
        reloadSubcollections()
        showCurrentNavigationLevel()
        if (mDetailCollectibleId != 0) {
            if (mDatabase.getCollectible(mDetailCollectibleId) != null) {
                (supportFragmentManager.findFragmentById(DETAIL_PANE_ID) as? CollectibleDetailFragment)?.refresh()
            } else {
                hideCollectibleDetail()
            }
        }
    }

    // ================
    // = Quick search =
    // ================

    private fun quickSearchTextChanged(searchString: String) {
        mQuickSearchString = searchString
        // Empty text hides the drop-down without searching.
        if (searchString.isEmpty()) {
            hideQuickSearch()
            return
        }
        // The filter is captured before the launch, so the search uses the state at the time of
        // typing.
        val filter = getCurrentDatabaseFilter()
        lifecycleScope.launch {
            val results = doQuickSearch(filter, searchString)
            // Example: typing "ab" then "abc" drops the results for "ab" if they arrive after
            // "abc" was typed.
            if (searchString != mQuickSearchString) {
                return@launch
            }
            quickSearchAdapter.setResults(results, searchString)
            mQuickSearchRecyclerView.visibility = View.VISIBLE
        }
    }

    private fun hideQuickSearch() {
        mQuickSearchRecyclerView.visibility = View.GONE
        // An empty search string makes getItemCount return 0, which clears the rows.
        quickSearchAdapter.setResults(emptyList(), "")
    }

    /**
     * Filters the main list on the search string.
     */
    private fun showAllQuickSearchResults(searchString: String) {
        hideQuickSearch()
        // Clearing the text drops any quick search still running.
        mQuickSearchString = ""
        // The saved string shows in the top bar and is cleared by back or by closing the search
        // view.
        mPrefs.setSavedSearchString(searchString)
        mSearchView.clearFocus()
        endSelectionMode()
        invalidateDataSets()
        showCurrentNavigationLevel()
    }

    private fun clearSearch() {
        // Returns at once when called from inside searchQueryCleared below.
        if (mClearingSearch) {
            return
        }
        hideQuickSearch()
        mQuickSearchString = ""
        // The list reloads only if a search was filtering it.
        if (!TextUtils.isEmpty(mPrefs.getSavedSearchString())) {
            mPrefs.setSavedSearchString(null)
            invalidateDataSets()
            showCurrentNavigationLevel()
        }
        mClearingSearch = true
        try {
            layoutManager.searchQueryCleared(mSearchView)
        } finally {
            mClearingSearch = false
        }
    }

    /**
     * A "show all results" row.
     */
    fun getNewShowAllViewHolder(attachToRoot: ViewGroup): RecyclerView.ViewHolder {
        // attachToRoot only supplies the context. No inflater is used, so the layout params are
        // set here.
        val textView = TextView(attachToRoot.context)
        val padding = CLZUtils.convertDpToPixel(16)
        textView.setPadding(padding, padding, padding, padding)
        textView.setTypeface(textView.typeface, Typeface.BOLD)
        textView.layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
        return QuickSearchShowAllViewHolder(textView)
    }

    /**
     * The quick search drop-down: the results, then a row that shows all matches in the list.
     */
    abstract class QuickSearchAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        interface Listener {
            fun quickSearchResultClicked(quickSearchResult: QuickSearchResult)
            fun quickSearchShowAllClicked(searchString: String)
        }

        private companion object {
            const val VIEW_TYPE_RESULT = 0
            const val VIEW_TYPE_SHOW_ALL = 1
        }

        var listener: Listener? = null
        private var mResults: List<QuickSearchResult> = emptyList()
        private var mSearchString = ""

        abstract fun getResultViewHolder(attachToRoot: ViewGroup): RecyclerView.ViewHolder

        abstract fun getShowAllViewHolder(attachToRoot: ViewGroup): RecyclerView.ViewHolder

        fun setResults(results: List<QuickSearchResult>, searchString: String) {
            mResults = results
            mSearchString = searchString
            notifyDataSetChanged()
        }

        override fun getItemCount(): Int {
            // Example: three results for "x" give four rows, the last being "show all". An empty
            // search string gives no rows, even if results are stored.
            return if (mSearchString.isEmpty()) 0 else mResults.size + 1
        }

        override fun getItemViewType(position: Int): Int {
            // Every position from the result count on is the "show all" row.
            return if (position < mResults.size) VIEW_TYPE_RESULT else VIEW_TYPE_SHOW_ALL
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return if (viewType == VIEW_TYPE_RESULT) getResultViewHolder(parent) else getShowAllViewHolder(parent)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (position < mResults.size) {
                val result = mResults[position]
                (holder as QuickSearchResultViewHolder).bindWithResult(result, mSearchString)
                holder.itemView.setOnClickListener { listener?.quickSearchResultClicked(result) }
            } else {
                // Copied so the click uses the string bound now, not one set by a later
                // setResults.
                val searchString = mSearchString
                (holder as? QuickSearchShowAllViewHolder)?.bindWithSearchString(searchString)
                holder.itemView.setOnClickListener { listener?.quickSearchShowAllClicked(searchString) }
            }
        }
    }

    open class QuickSearchShowAllViewHolder(rootView: View) : RecyclerView.ViewHolder(rootView) {
        /**
         * Subclasses may override the text; the default works only when the row view is a
         * TextView.
         */
        open fun bindWithSearchString(searchString: String) {
            (itemView as? TextView)?.text = "Show all results for \"$searchString\""
        }
    }

    abstract class QuickSearchResultViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        abstract fun bindWithResult(quickSearchResult: QuickSearchResult, searchString: String?)
    }

    // ===================
    // = Barcode search  =
    // ===================

    private fun showBarcodeScanPopUp() {
        getNewBarcodeScanPopUpFragment().showSafely(supportFragmentManager, FRAGMENT_TAG_BARCODE_SCAN)
    }

    /**
     * A barcode scanned in the pop-up searches the list for it.
     */
    override fun didScanBarcode(fragment: BarcodeScanPopUpFragment, barcode: String) {
        // setQuery without submit still fires onQueryTextChange, which starts a quick search.
        // showAllQuickSearchResults then empties mQuickSearchString, so that result is dropped and
        // only the list filter remains.
        fragment.dismiss()
        mSearchView.isIconified = false
        mSearchView.setQuery(barcode, false)
        showAllQuickSearchResults(barcode)
    }

    // ==========
    // = Adding =
    // ==========

    /**
     * Opens adding from Core for the add index, after the subscription and licence checks; the
     * user first picks how to search.
     */
    fun showAddAuto(addIndex: Int) {
        val license = mIapHelper.license
        // The subscription check comes before the licence check, so a user who needs a
        // subscription sees the IAP screen, not the licence alert.
        if (needsSubscriptionForAddIndex(addIndex) && !license.isSubscribed) {
            showIAPScreen()
            return
        }
        if (!license.canDoBasicAppStuff()) {
            showUnlicensedAlertForLicense(license)
            return
        }
        val dialog = getNewChooseAddTabDialogFragment(addIndex)
        val arguments = Bundle()
        arguments.putInt(ChooseAddTabDialogFragment.ARG_ADD_INDEX, addIndex)
        // Replaces any arguments the factory set with a bundle holding only the add index.
        dialog.arguments = arguments
        dialog.showSafely(supportFragmentManager, FRAGMENT_TAG_CHOOSE_ADD_TAB)
    }

    override fun chooseAddTabPicked(addIndex: Int, tabIndex: Int) {
        val intent = Intent(this, mAppConstants.addAutoClass)
        intent.putExtra(AddAutoActivity.INTENT_EXTRA_ADD_INDEX, addIndex)
        intent.putExtra(AddAutoActivity.INTENT_EXTRA_TAB_INDEX, tabIndex)
        // The result comes back under REQUEST_CODE_ADD, which refreshes data and drawer.
        startActivityForResult(intent, REQUEST_CODE_ADD)
    }

    fun checkPasswordLicenseAndShowAddManually(type: Int) {
        val license = mIapHelper.license
        if (!license.canDoBasicAppStuff()) {
            showUnlicensedAlertForLicense(license)
            return
        }
        val intent = Intent(this, mAppConstants.editActivityClass)
        // The extra keys are plain strings and must match the ones the edit screen reads.
        intent.putExtra("INTENT_EXTRA_EDIT_MODE", EditActivity.EditMode.ADD_MANUALLY)
        intent.putExtra("INTENT_EXTRA_ADD_OPTION_INDEX", type)
        startActivityForResult(intent, REQUEST_CODE_ADD)
    }

    fun showIAPScreen() {
        startActivity(Intent(this, mAppConstants.iapActivityClass))
    }

    fun showUnlicensedAlertForLicense(license: License) {
        // Subscribed or grandfathered users get a generic refusal; free users are told the
        // free-mode limit.
        val message = if (license.isSubscribed || license.isGrandfathered) {
            "Your license does not allow this action."
        } else {
            "The free mode of this app lets you keep up to ${mAppConstants.freeModeMaxCollectibles} ${mAppConstants.collectibleNamePlural}.\nSubscribe to add more."
        }
        // Only the positive button acts; the other two just close the dialog.
        val dialog = ThreeButtonDialogFragment.newInstance("Subscription required", message, "Subscribe", null, "Cancel", object : ThreeButtonDialogFragment.OnButtonClickListener {
            override fun onPositiveButtonClicked(dialogFragment: ThreeButtonDialogFragment) {
                showIAPScreen()
            }

            override fun onNegativeButtonClicked(dialogFragment: ThreeButtonDialogFragment) {}

            override fun onNeutralButtonClicked(dialogFragment: ThreeButtonDialogFragment) {}
        })
        dialog.showSafely(supportFragmentManager)
    }

    /**
     * Dialogs about the cloud account.
     */
    inner class AccountLicenseUtil {
        fun showInvalidPasswordDialog() {
            val dialog = ThreeButtonDialogFragment.newInstance(
                "Invalid password",
                "The password of your cloud account is no longer valid. Please log in again on the cloud sync screen.",
                "Sync with the cloud", null, "Cancel",
                object : ThreeButtonDialogFragment.OnButtonClickListener {
                    override fun onPositiveButtonClicked(dialogFragment: ThreeButtonDialogFragment) {
                        // Opens cloud sync without starting a sync.
                        showCloudSync(false)
                    }

                    override fun onNegativeButtonClicked(dialogFragment: ThreeButtonDialogFragment) {}

                    override fun onNeutralButtonClicked(dialogFragment: ThreeButtonDialogFragment) {}
                })
            dialog.showSafely(supportFragmentManager)
        }
    }

    fun showCloudSync(startSync: Boolean) {
        val intent = Intent(this, cloudSyncActivityClass)
        // CloudSyncActivity passes the intent extras on to its fragment as arguments.
        intent.putExtra(CloudSyncActivity.INTENT_EXTRA_START_SYNC, startSync)
        startActivityForResult(intent, REQUEST_CODE_CLOUD_SYNC)
    }

    fun showIndeterminateLoadingDialog() {
        // The tag check keeps a second loading dialog from opening.
        if (supportFragmentManager.findFragmentByTag(FRAGMENT_TAG_LOADING) == null) {
            OldProgressDialogFragment.newInstance("Please wait", null).showSafely(supportFragmentManager, FRAGMENT_TAG_LOADING)
        }
    }

    /**
     * dismissAllowingStateLoss also works after the state has been saved.
     */
    fun hideIndeterminateLoadingDialog() {
        (supportFragmentManager.findFragmentByTag(FRAGMENT_TAG_LOADING) as? DialogFragment)?.dismissAllowingStateLoss()
    }

    // =============
    // = Selection =
    // =============

    override fun onSelectionChanged(fragment: CollectibleListFragment, selectedCollectibleIds: TIntList) {
        // Keeps a copy, so later changes to the fragment's list do not change this one.
        mSelectedCollectibleIds = TIntArrayList(selectedCollectibleIds)
        val count = mSelectedCollectibleIds.size()
        mSelectionBarTextView.text = "$count selected"
        // The selection bar shows only while the count is above 0.
        mSelectionBar.visibility = if (count > 0) View.VISIBLE else View.GONE
        updateFloatingActionButtonVisibility()
    }

    fun endSelectionMode() {
        // The view steps run only after buildViews has set the views.
        mSelectedCollectibleIds = TIntArrayList()
        if (::mSelectionBar.isInitialized) {
            mSelectionBar.visibility = View.GONE
            (supportFragmentManager.findFragmentById(MAIN_PANE_ID) as? CollectibleListFragment)?.clearSelection()
            updateFloatingActionButtonVisibility()
        }
    }

    private fun currentSelectionSourceFragment(): Fragment? = supportFragmentManager.findFragmentById(MAIN_PANE_ID)

    private fun showSelectionMenu(sourceFragment: Fragment?) {
        // Nothing opens without a source fragment or a selection.
        if (sourceFragment == null || mSelectedCollectibleIds.isEmpty) {
            return
        }
        // The menu gets a copy of the ids; onSaveInstanceState stores the menu's own list.
        val menu = getNewSelectionMenuDialogFragment(sourceFragment, TIntArrayList(mSelectedCollectibleIds), this)
        menu.showSafely(supportFragmentManager, FRAGMENT_TAG_SELECTION_MENU)
    }

    private fun selectedPartialResults(collectibleIds: TIntList): List<PartialResult> {
        // Reads on the calling thread, sorted by the update sort option, which also sets the order
        // of the update.
        return mDatabase.getPartialResultsForCollectibleIds(collectibleIds, sortOptionForUpdateFromCore, mIapHelper.license)
    }

    override fun selectionMenuEditClicked(fragment: SelectionMenuDialogFragment) {
        fragment.dismiss()
        val ids = fragment.selectedCollectibles
        // One id opens the single edit screen with that id; more ids open the multiple-edit screen
        // with the array.
        val intent = if (ids.size() == 1) {
            Intent(this, mAppConstants.editActivityClass)
                .putExtra("INTENT_EXTRA_EDIT_MODE", EditActivity.EditMode.EDIT)
                .putExtra("INTENT_EXTRA_COLLECTIBLE_ID", ids.get(0))
        } else {
            Intent(this, mAppConstants.editMultipleActivityClass)
                .putExtra("INTENT_EXTRA_COLLECTIBLE_IDS", ids.toArray())
        }
        startActivityForResult(intent, REQUEST_CODE_EDIT)
        // The selection ends as soon as the edit screen starts.
        endSelectionMode()
    }

    override fun selectionMenuDuplicateClicked(fragment: SelectionMenuDialogFragment) {
        fragment.dismiss()
        val workFragment = getNewDuplicateWorkFragment(this)
        // commitNow attaches the work fragment before the duplication starts on it.
        supportFragmentManager.beginTransaction().add(workFragment, FRAGMENT_TAG_WORK).commitNow()
        workFragment.duplicateCollectibles(TIntArrayList(fragment.selectedCollectibles))
    }

    override fun selectionMenuRemoveClicked(fragment: SelectionMenuDialogFragment) {
        fragment.dismiss()
        // The copy is held by the confirm listener, so later changes to the menu's list do not
        // affect it.
        val ids = TIntArrayList(fragment.selectedCollectibles)
        val count = ids.size()
        // Example: 1 gives the singular name, 3 gives "Remove 3" with the plural name.
        val name = if (count == 1) mAppConstants.collectibleName else mAppConstants.collectibleNamePlural
        val dialog = ThreeButtonDialogFragment.newInstance("Remove", "Remove $count $name from your collection?", "Remove", null, "Cancel", object : ThreeButtonDialogFragment.OnButtonClickListener {
            override fun onPositiveButtonClicked(dialogFragment: ThreeButtonDialogFragment) {
                // Nothing is deleted unless the user confirms.
                mDatabase.deleteCollectibles(ids)
                endSelectionMode()
                invalidateDataSets()
                refreshAllFragments()
            }

            override fun onNegativeButtonClicked(dialogFragment: ThreeButtonDialogFragment) {}

            override fun onNeutralButtonClicked(dialogFragment: ThreeButtonDialogFragment) {}
        })
        dialog.showSafely(supportFragmentManager)
    }

    override fun selectionMenuMoveToCollectionClicked(fragment: SelectionMenuDialogFragment) {
        fragment.dismiss()
        val partialResults = selectedPartialResults(fragment.selectedCollectibles)
        val errorMessage = canMoveCollectiblesToOtherCollectionErrorMessage(partialResults)
        if (errorMessage != null) {
            // No move fragment is shown when there is an error message.
            ThreeButtonDialogFragment.newInstance("Error", errorMessage).showSafely(supportFragmentManager)
            return
        }
        val moveFragment = getNewMoveToAnotherCollectionFragment(partialResults)
        moveFragment.setCollectibleIds(TIntArrayList(fragment.selectedCollectibles))
        moveFragment.showSafely(supportFragmentManager)
    }

    override fun collectiblesMovedToOtherCollection(fragment: MoveToAnotherCollectionFragment) {
        endSelectionMode()
        invalidateDataSets()
        refreshAllFragments()
    }

    override fun selectionMenuUpdateFromCoreClicked(fragment: SelectionMenuDialogFragment) {
        fragment.dismiss()
        // Stored first, because the settings screen may run before
        // reallyUpdateCollectiblesFromCore reads the ids.
        mUpdateFromCoreCollectibleIds = TIntArrayList(fragment.selectedCollectibles)
        if (supportsUpdateFromCoreSettings()) {
            openUpdateFromCoreSettings()
        } else {
            reallyUpdateCollectiblesFromCore()
        }
    }

    override fun selectionMenuSubmitToCoreClicked(fragment: SelectionMenuDialogFragment) {
        fragment.dismiss()
        val workFragment = getNewSubmitToCoreWorkFragment(this)
        supportFragmentManager.beginTransaction().add(workFragment, FRAGMENT_TAG_WORK).commitNow()
        // Only the first selected id is submitted.
        workFragment.submitCollectible(fragment.selectedCollectibles.get(0))
    }

    /**
     * Updates the collectibles picked for "update from Core", in the update sort order.
     */
    fun reallyUpdateCollectiblesFromCore() {
        // Ids are taken in the order selectedPartialResults returns them, that is, the update sort
        // order.
        val sortedIds = TIntArrayList()
        for (partialResult in selectedPartialResults(mUpdateFromCoreCollectibleIds)) {
            sortedIds.add(partialResult.id)
        }
        val fragment = getNewUpdateFromCoreFragment()
        supportFragmentManager.beginTransaction().add(fragment, FRAGMENT_TAG_WORK).commitNow()
        fragment.updateCollectibles(sortedIds)
    }

    override fun updateFromCoreDidEnd(fragment: UpdateFromCoreFragment) {
        // The callback may arrive after the state was saved, so the removal allows state loss.
        supportFragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss()
        endSelectionMode()
        invalidateDataSets()
        refreshAllFragments()
    }

    override fun duplicateWorkFragmentDidEnd(fragment: DuplicateWorkFragment) {
        supportFragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss()
        endSelectionMode()
        invalidateDataSets()
        refreshAllFragments()
    }

    override fun submitToCoreWorkFragmentDidEnd(fragment: SubmitToCoreWorkFragment) {
        supportFragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss()
        // Submitting changes no local data, so nothing is reloaded.
        endSelectionMode()
    }

    // ==========
    // = Drawer =
    // ==========

    private fun populateDrawer() {
        mDrawerContentContainer.removeAllViews()
        populateDrawerMenu(mIapHelper.license)
    }

    private fun addDrawerItem(iconResId: Int, title: String, detail: String?, onClick: () -> Unit) {
        // The drawer closes before the action runs.
        mDrawerContentContainer.addView(DrawerMenuView(this, iconResId, title, detail, false, View.OnClickListener {
            mDrawerLayout.closeDrawers()
            onClick()
        }))
    }

    /**
     * The app banner with the licence state; without a subscription it leads to the subscription
     * screen.
     */
    fun addCloudBackupSectionToDrawerMenu(license: License) {
        val banner = ImageView(this)
        banner.setImageResource(R.drawable.main_menu_header_logo)
        banner.adjustViewBounds = true
        val padding = CLZUtils.convertDpToPixel(16)
        banner.setPadding(padding, padding, padding, padding / 2)
        mDrawerContentContainer.addView(banner)

        val userName = mPrefs.clzUserName
        when {
            // The first matching state wins: subscription, then grandfathered, then free mode.
            license.isSubscribed -> addDrawerItem(android.R.drawable.ic_menu_info_details, "Subscription active", userName) { showIAPScreen() }
            license.isGrandfathered -> addDrawerItem(android.R.drawable.ic_menu_info_details, "Grandfathered license", userName) { showIAPScreen() }
            else -> {
                // In free mode the row shows the count against the free limit, for example "12 of"
                // the limit.
                val count = mDatabase.getTotalNumberOfCollectibles()
                addDrawerItem(android.R.drawable.ic_menu_info_details, "Free mode", "$count of ${mAppConstants.freeModeMaxCollectibles} ${mAppConstants.collectibleNamePlural} - tap to subscribe") { showIAPScreen() }
            }
        }
        mDrawerContentContainer.addView(DrawerMenuSeparatorView(this))
    }

    fun addManageCollectionsToDrawerMenu() {
        addDrawerItem(android.R.drawable.ic_menu_sort_by_size, "Manage Collections", null) {
            startActivityForResult(Intent(this, manageCollectionsActivityClass), REQUEST_CODE_MANAGE_COLLECTIONS)
        }
    }

    fun addManagePickListsOptionToDrawerMenu() {
        addDrawerItem(android.R.drawable.ic_menu_agenda, "Manage Pick Lists", null) {
            // Uses the edit request code, so returning refreshes data and drawer.
            startActivityForResult(Intent(this, mAppConstants.managePickListsActivityClass), REQUEST_CODE_EDIT)
        }
    }

    fun addCloudSyncSectionToDrawerMenu() {
        mDrawerContentContainer.addView(DrawerMenuTitleView(this, "Cloud"))
        addDrawerItem(android.R.drawable.ic_popup_sync, "Sync with the cloud", mPrefs.clzUserName) { showCloudSync(false) }
        mDrawerContentContainer.addView(DrawerMenuSeparatorView(this))
    }

    /**
     * Picks the folder the list is grouped by, a multi-level folder set, or none.
     */
    fun addFolderOptionToDrawerMenu() {
        val folders = selectedFolders()
        // Example detail: "Genre › Artist" for a two-level set.
        val detail = if (folders.isEmpty()) "No folders" else folders.joinToString(" › ") { it.folderTitle }
        addDrawerItem(android.R.drawable.ic_menu_view, "Folders", detail) { showFolderPicker() }
    }

    private fun showFolderPicker() {
        val allFolders = CLZApplication.instance.folderProvider.allFolders
        val allFoldersById = allFolders.associateBy { it.folderIdentifier }
        val choices = ArrayList<List<Folder>>()
        // The order of choices is "No folders", then the multi-level sets, then each single
        // folder.
        choices.add(emptyList())
        for (folderSet in mPrefs.getMultiLevelFolderSets()) {
            val setFolders = folderSet.mapNotNull { allFoldersById[it] }
            // A set is offered only if every one of its ids names a known folder; a set with one
            // unknown id is left out.
            if (setFolders.size == folderSet.size) {
                choices.add(setFolders)
            }
        }
        for (folder in allFolders) {
            choices.add(listOf(folder))
        }
        val titles = choices.map { if (it.isEmpty()) "No folders" else it.joinToString(" › ") { folder -> folder.folderTitle } }.toTypedArray()
        androidx.appcompat.app.AlertDialog.Builder(this)
            .setTitle("Folders")
            .setItems(titles) { _, which -> selectFolders(choices[which]) }
            .show()
    }

    /**
     * The saved path belongs to the old folders, so it is cleared and saved. The detail is closed,
     * the level shown and the drawer's folder row updated.
     */
    fun selectFolders(folders: List<Folder>) {
        mPrefs.setSelectedFolders(folders)
        mNavigationSteps.clear()
        mNavigationFolderItems.clear()
        saveNavigationState()
        endSelectionMode()
        hideCollectibleDetail()
        showCurrentNavigationLevel()
        populateDrawer()
    }

    fun addStatisticsOptionToDrawerMenu() {
        addDrawerItem(android.R.drawable.ic_menu_info_details, "Statistics", null) {
            endSelectionMode()
            startActivity(getStatisticsActivityIntent())
        }
    }

    fun addPrefillOptionToDrawerMenu() {
        addDrawerItem(android.R.drawable.ic_menu_edit, "Pre-fill", null) {
            val intent = Intent(this, mAppConstants.prefillActivityClass)
            // Pre-fill is started without a result, so returning does not refresh the list.
            intent.putExtra("INTENT_EXTRA_PREFILL_OPTIONS", prefillActivityOptions)
            startActivity(intent)
        }
    }

    fun addMaintenanceOptionToDrawerMenu() {
        addDrawerItem(android.R.drawable.ic_menu_manage, "Maintenance", null) {
            startActivityForResult(Intent(this, maintenanceActivityClass), REQUEST_CODE_MAINTENANCE)
        }
    }

    fun addSettingsOptionToDrawerMenu() {
        addDrawerItem(android.R.drawable.ic_menu_preferences, "Settings", null) {
            startActivityForResult(Intent(this, preferenceActivityClass), REQUEST_CODE_PREFERENCES)
        }
    }

    fun addHelpSectionToDrawerMenu() {
        mDrawerContentContainer.addView(DrawerMenuTitleView(this, "Help"))
        addDrawerItem(android.R.drawable.ic_menu_help, "Manual", null) {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(mAppConstants.manualURL)))
        }
        addDrawerItem(android.R.drawable.ic_menu_send, "Contact Support", mAppConstants.supportEmailAddress) {
            // The user name is passed with the support email.
            val intent = IntentUtils.newEmailIntent(this, mAppConstants, "${mAppConstants.appPrettyName} support", "", mPrefs.clzUserName)
            startActivity(Intent.createChooser(intent, "Contact Support"))
        }
        addDrawerItem(android.R.drawable.ic_menu_info_details, "Club", null) {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(clubClzUrl)))
        }
    }

    // ====================
    // = Returning screens =
    // ====================

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A forwarding instance has no state to refresh.
        if (mForwarded) {
            return
        }
        when (requestCode) {
            REQUEST_CODE_MAINTENANCE -> {
                // After maintenance everything is dropped and shown anew. If the result asks for
                // it, cloud sync opens next.
                clearCaches(true, true)
                invalidateDataSets()
                refreshAllFragments()
                populateDrawer()
                if (data?.getBooleanExtra("RESULT_SHOULD_OPEN_CLOUD_SYNC", false) == true) {
                    showCloudSync(false)
                }
            }
            REQUEST_CODE_PREFERENCES -> {
                // The list is refreshed only when the result intent carries extras.
                if (data?.extras != null) {
                    invalidateDataSets()
                    refreshAllFragments()
                }
            }
            // After sync, collection management, adding or editing, data and drawer are both
            // refreshed.
            REQUEST_CODE_CLOUD_SYNC, REQUEST_CODE_MANAGE_COLLECTIONS, REQUEST_CODE_ADD, REQUEST_CODE_EDIT -> {
                invalidateDataSets()
                refreshAllFragments()
                populateDrawer()
            }
        }
    }
}
