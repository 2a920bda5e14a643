/*
 * Builds its whole layout in code and adds every tab fragment once, then only hides and shows
 * them. Each tab reaches the activity through the single mAddTabListener object, which gates
 * adding on the license and may first route through the pre-fill screen. During that detour the
 * pending add is held in mPendingAdd and survives recreation through the saved state. When the add
 * service reports back, the added count and last id are recorded. finish hands them to the caller,
 * and the after-adding pop-up or a snack bar tells the user.
 */
package com.renvinia.android.activity

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.google.android.material.tabs.TabLayout
import com.renvinia.CLZUtils
import com.renvinia.android.AppConstants
import com.renvinia.android.CLZApplication
import com.renvinia.android.CoreSearchResult
import com.renvinia.android.add.AddAutoAddButton
import com.renvinia.android.add.AddMenuDialogFragment
import com.renvinia.android.add.AddSearchResultsService
import com.renvinia.android.add.AddSearchResultsServiceOptions
import com.renvinia.android.add.PicassoWebImagePopUpFragment
import com.renvinia.android.add.PreFillActivity
import com.renvinia.android.add.PrefillActivityOptions
import com.renvinia.android.add.PrefillData
import com.renvinia.android.database.Database
import com.renvinia.android.edit.EditActivity
import com.renvinia.android.edit.EditPrefillValues
import com.renvinia.android.entity.Collectible
import com.renvinia.android.enums.CollectionStatus
import com.renvinia.android.fragment.ThreeButtonDialogFragment
import com.renvinia.android.iap.IapHelper
import com.renvinia.android.interf.AddTab
import com.renvinia.android.service.AddAutoService
import com.renvinia.android.showSafely
import com.renvinia.android.util.CLZResponse
import com.renvinia.android.util.CLZSnackBar
import com.renvinia.android.util.Prefs
import com.renvinia.android.util.QueryExecutor
import com.renvinia.android.util.getShouldShowAddAutoAfterAddingPopUp
import org.greenrobot.eventbus.EventBus

/**
 * The add screen: one tab per way of adding (for instance by barcode, by title, by platform) for
 * the add index in the intent (0 games, 1 hardware, 2 toys). The tabs report through their
 * [AddTabListener]; the picked Core results are added by the app's add service, after which the
 * after-adding pop-up offers to view them or add more. The result tells the main screen the last
 * added collectible.
 */
abstract class AddAutoActivity : AppCompatActivity() {

    companion object {
        const val INTENT_EXTRA_ADD_INDEX = "INTENT_EXTRA_ADD_INDEX"
        const val INTENT_EXTRA_TAB_INDEX = "INTENT_EXTRA_TAB_INDEX"
        const val RESULT_EXTRA_LAST_ADDED_ID = "RESULT_EXTRA_LAST_ADDED_ID"
        const val RESULT_EXTRA_NUMBER_ADDED = "RESULT_EXTRA_NUMBER_ADDED"

        /**
         * Keys of the saved instance state; each one is written in onSaveInstanceState and read
         * back in onCreate.
         */
        private const val STATE_CURRENT_TAB_INDEX = "STATE_CURRENT_TAB_INDEX"
        private const val STATE_LAST_ADDED_ID = "STATE_LAST_ADDED_ID"
        private const val STATE_NUMBER_ADDED = "STATE_NUMBER_ADDED"
        private const val STATE_PENDING_ADD = "STATE_PENDING_ADD"
        /**
         * Each tab fragment is tagged with this prefix plus its list index, for example
         * FRAGMENT_TAG_ADD_TAB_2 for the third tab. setUpTabs finds restored fragments by these
         * tags, so getNewAddTabsForAddIndex must return the tabs in the same order every time.
         */
        private const val FRAGMENT_TAG_TAB_PREFIX = "FRAGMENT_TAG_ADD_TAB_"
        private const val FRAGMENT_TAG_AFTER_ADDING = "FRAGMENT_TAG_AFTER_ADDING"
        private const val FRAGMENT_TAG_ADD_MENU = "FRAGMENT_TAG_ADD_MENU"
        private const val FRAGMENT_TAG_COVER = "popup"
        /**
         * A platform id given to the frame built in buildViews, so fragment transactions have a
         * container id to add the tab fragments to.
         */
        private val CONTENT_FRAME_ID = android.R.id.tabcontent
        /**
         * Id of the pre-fill menu item; onOptionsItemSelected tells it apart from
         * android.R.id.home.
         */
        private const val MENU_ITEM_PREFILL = Menu.FIRST
        /**
         * The two request codes let onActivityResult tell a manual add's answer from the pre-fill
         * screen's answer.
         */
        private const val REQUEST_CODE_ADD_MANUALLY = 1
        private const val REQUEST_CODE_PREFILL = 2
    }

    /**
     * How a tab asks its activity for the shared parts of adding.
     */
    interface AddTabListener {
        fun shouldShowLoading()
        fun shouldHideLoading()
        fun handleResponseError(response: CLZResponse)
        fun shouldAddSearchResults(searchResults: List<CoreSearchResult?>, collectionStatus: CollectionStatus, options: AddSearchResultsServiceOptions)
        fun shouldShowAddAutoCollectionStatusDialogFragment(source: View)
        fun showAddManually(prefillValues: EditPrefillValues)
        fun shouldShowFullCover(addTab: AddTab, url: String, from: View?)
        fun didAddManually(addTab: AddTab, collectibleId: Int)
        fun didChangeSelection(addTab: AddTab)
    }

    protected var mAddIndex = 0
    /**
     * Empty until setUpTabs runs; until then currentAddTab is null.
     */
    protected var mAddTabList: List<AddTab> = emptyList()

    private lateinit var mPrefs: Prefs
    private lateinit var mDatabase: Database
    private lateinit var mIapHelper: IapHelper
    private lateinit var mAppConstants: AppConstants

    private lateinit var mTabLayout: TabLayout
    private lateinit var mLoadingView: View
    /**
     * Index into both mAddTabList and the TabLayout's tabs, which setUpTabs keeps in the same
     * order.
     */
    private var mCurrentTabIndex = 0
    /**
     * Both are reported by finish; a mNumberAdded above zero makes the result RESULT_OK.
     */
    private var mLastAddedId = 0
    private var mNumberAdded = 0
    /**
     * The tab that opened the manual add screen. It is not saved, so after recreation
     * onActivityResult falls back to the current tab.
     */
    private var mAddingTab: AddTab? = null
    /** The add that waits for the pre-fill screen's answer; kept across recreation. */
    private var mPendingAdd: Triple<ArrayList<CoreSearchResult>, CollectionStatus, AddSearchResultsServiceOptions>? = null

    /**
     * Shows "Add by:" before the tabs.
     */
    open val shouldShowAddByTextView: Boolean
        get() = false

    abstract fun getNewAddTabsForAddIndex(addIndex: Int): List<AddTab>
    abstract fun getCustomBackButtonText(): String
    abstract fun getPreFillActivityClass(addTab: AddTab): Class<out PreFillActivity>
    abstract fun getEditActivityClass(): Class<out EditActivity>
    abstract fun getPrefillData(): PrefillData
    abstract fun getTopBarTitle(addIndex: Int): String
    abstract fun getNewAfterAddingPopUpDialogFragment(): AfterAddingPopUpDialogFragment
    abstract fun getAddSearchResultsServiceClass(): Class<out AddSearchResultsService>
    abstract fun getPrefillActivityOptions(): PrefillActivityOptions

    /**
     * Adds the app's own extras to the result returned to the main screen.
     */
    abstract fun addResultsToIntent(intent: Intent)

    /**
     * Only a count of exactly 1 takes the singular name, so 0 and 2 both get the plural.
     */
    open fun getCollectibleNameForCount(count: Int): String {
        return if (count == 1) mAppConstants.collectibleName else mAppConstants.collectibleNamePlural
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Loaded before the views and tabs are built, because later methods such as
        // getCollectibleNameForCount read these fields.
        val application = CLZApplication.instance
        mPrefs = application.prefs
        mDatabase = application.database
        mIapHelper = application.iapHelper
        mAppConstants = application.appConstants

        mAddIndex = intent.getIntExtra(INTENT_EXTRA_ADD_INDEX, 0)
        // The saved index wins over the intent's. For example, after switching to tab 2 and
        // rotating, the screen stays on tab 2 instead of returning to the tab the intent asked
        // for.
        mCurrentTabIndex = savedInstanceState?.getInt(STATE_CURRENT_TAB_INDEX) ?: intent.getIntExtra(INTENT_EXTRA_TAB_INDEX, 0)
        mLastAddedId = savedInstanceState?.getInt(STATE_LAST_ADDED_ID) ?: 0
        mNumberAdded = savedInstanceState?.getInt(STATE_NUMBER_ADDED) ?: 0
        // Null when there is no saved state or when no add was waiting for the pre-fill screen.
        @Suppress("UNCHECKED_CAST")
        mPendingAdd = savedInstanceState?.getSerializable(STATE_PENDING_ADD) as Triple<ArrayList<CoreSearchResult>, CollectionStatus, AddSearchResultsServiceOptions>?

        buildViews()
        // With saved state, the fragment manager has already recreated the tab fragments, and
        // setUpTabs must reuse them rather than add duplicates.
        setUpTabs(savedInstanceState != null)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(STATE_CURRENT_TAB_INDEX, mCurrentTabIndex)
        outState.putInt(STATE_LAST_ADDED_ID, mLastAddedId)
        outState.putInt(STATE_NUMBER_ADDED, mNumberAdded)
        // putSerializable needs a Serializable value; Triple is one, and the stored
        // CoreSearchResult list is written through CoreSearchResult's Externalizable methods.
        outState.putSerializable(STATE_PENDING_ADD, mPendingAdd)
    }

    /**
     * Lays out, top to bottom: the toolbar, the row with the optional "Add by:" label and the
     * tabs, then the content frame, which holds the tab container under the loading overlay.
     */
    private fun buildViews() {
        val root = LinearLayout(this)
        root.orientation = LinearLayout.VERTICAL

        val toolbar = Toolbar(this)
        root.addView(toolbar, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        setSupportActionBar(toolbar)
        supportActionBar?.title = getTopBarTitle(mAddIndex)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        toolbar.navigationContentDescription = getCustomBackButtonText()

        val tabRow = LinearLayout(this)
        tabRow.orientation = LinearLayout.HORIZONTAL
        tabRow.gravity = Gravity.CENTER_VERTICAL
        if (shouldShowAddByTextView) {
            val addByTextView = TextView(this)
            addByTextView.text = "Add by:"
            // 16dp of padding on the left and half of that, 8dp, on the right, next to the tabs.
            val padding = CLZUtils.convertDpToPixel(16)
            addByTextView.setPadding(padding, 0, padding / 2, 0)
            tabRow.addView(addByTextView)
        }
        mTabLayout = TabLayout(this)
        mTabLayout.tabMode = TabLayout.MODE_SCROLLABLE
        // Zero width with weight 1 lets the tab layout take whatever width the optional label
        // leaves.
        tabRow.addView(mTabLayout, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        root.addView(tabRow, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))

        val contentFrame = FrameLayout(this)
        val tabFrame = FrameLayout(this)
        tabFrame.id = CONTENT_FRAME_ID
        contentFrame.addView(tabFrame, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        // A translucent dark overlay. Being clickable, it catches touches so the tab below cannot
        // be used while it is visible.
        val loadingView = FrameLayout(this)
        loadingView.setBackgroundColor(0x40000000)
        loadingView.isClickable = true
        loadingView.addView(ProgressBar(this), FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        loadingView.visibility = View.GONE
        mLoadingView = loadingView
        contentFrame.addView(loadingView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        // Zero height with weight 1 makes the content frame fill the height left under the toolbar
        // and tab row.
        root.addView(contentFrame, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))

        setContentView(root)
    }

    /**
     * All tab fragments are added once and shown one at a time, so each keeps its state. After a
     * re-creation the fragment manager's fragments are used.
     */
    private fun setUpTabs(restored: Boolean) {
        // New tabs are always created; after a restore, those whose tagged fragment already exists
        // are simply not used.
        val newTabs = getNewAddTabsForAddIndex(mAddIndex)
        val tabs = ArrayList<AddTab>()
        val transaction = supportFragmentManager.beginTransaction()
        for ((index, newTab) in newTabs.withIndex()) {
            val tag = FRAGMENT_TAG_TAB_PREFIX + index
            val existing = if (restored) supportFragmentManager.findFragmentByTag(tag) as? AddTab else null
            val tab = existing ?: newTab
            if (existing == null) {
                transaction.add(CONTENT_FRAME_ID, tab.fragment, tag)
            }
            tabs.add(tab)
        }
        mAddTabList = tabs
        // Clamps an index that no longer fits; for example, a saved index of 3 with three tabs
        // becomes 0.
        if (mCurrentTabIndex !in tabs.indices) {
            mCurrentTabIndex = 0
        }
        for ((index, tab) in tabs.withIndex()) {
            tab.setAddTabListener(mAddTabListener)
            if (index == mCurrentTabIndex) transaction.show(tab.fragment) else transaction.hide(tab.fragment)
        }
        // commitNow attaches the fragments right away, so the tabs are in place before
        // willBecomeActive is called below.
        transaction.commitNow()

        for (tab in tabs) {
            // Added without selecting them. The select below also runs before the listener is
            // registered, so building the tabs never calls switchToTab.
            mTabLayout.addTab(mTabLayout.newTab().setText(tab.addTabTitle), false)
        }
        mTabLayout.getTabAt(mCurrentTabIndex)?.select()
        mTabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                switchToTab(tab.position)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}

            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        // Guards the case of no tabs at all, where tabs[0] would throw.
        if (tabs.isNotEmpty()) {
            val currentTab = tabs[mCurrentTabIndex]
            currentTab.willBecomeActive()
            updateOrientationLock(currentTab)
        }
    }

    private fun switchToTab(index: Int) {
        // Ignores reselecting the current tab and any position outside the list.
        if (index == mCurrentTabIndex || index !in mAddTabList.indices) {
            return
        }
        val oldTab = mAddTabList[mCurrentTabIndex]
        val newTab = mAddTabList[index]
        // The old tab is told it is leaving before it is hidden; the new tab is told it is active
        // only after it is shown and mCurrentTabIndex points at it.
        oldTab.willBecomeInactive()
        supportFragmentManager.beginTransaction().hide(oldTab.fragment).show(newTab.fragment).commitNow()
        mCurrentTabIndex = index
        newTab.willBecomeActive()
        updateOrientationLock(newTab)
        // Rebuilds the options menu for the newly shown tab.
        invalidateOptionsMenu()
    }

    private fun updateOrientationLock(tab: AddTab) {
        requestedOrientation = if (tab.shouldLockPortrait()) ActivityInfo.SCREEN_ORIENTATION_PORTRAIT else ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
    }

    /**
     * Null while mAddTabList is empty.
     */
    val currentAddTab: AddTab?
        get() = mAddTabList.getOrNull(mCurrentTabIndex)

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menu.add(Menu.NONE, MENU_ITEM_PREFILL, Menu.NONE, "Pre-fill")
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
            MENU_ITEM_PREFILL -> {
                // Without a tab the item is still reported as handled, and nothing opens.
                val addTab = currentAddTab ?: return true
                startActivity(newPrefillIntent(addTab))
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Opens the app's pre-fill screen for the tab, passing the app's pre-fill options as an extra.
     */
    private fun newPrefillIntent(addTab: AddTab) = Intent(this, getPreFillActivityClass(addTab)).putExtra("INTENT_EXTRA_PREFILL_OPTIONS", getPrefillActivityOptions())

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_ADD_MANUALLY) {
            // An id above zero means the edit screen added a collectible; it is then handed to the
            // tab that started the manual add.
            val lastAddedCollectibleId = EditActivity.Contract().parseResult(resultCode, data).lastAddedCollectibleId
            val addingTab = mAddingTab ?: currentAddTab
            if (lastAddedCollectibleId > 0 && addingTab != null) {
                mAddTabListener.didAddManually(addingTab, lastAddedCollectibleId)
            }
        }
        // Runs the add that waited for pre-fill, using the pre-fill data that screen returned.
        // Without returned data, nothing is added.
        if (requestCode == REQUEST_CODE_PREFILL) {
            val pending = mPendingAdd
            val prefillData = data?.getSerializableExtra(PreFillActivity.RESULT_EXTRA_PREFILL_DATA) as? PrefillData
            if (pending != null && prefillData != null) {
                addSearchResults(pending.first, pending.second, pending.third, prefillData)
            }
        }
    }

    override fun onBackPressed() {
        // The current tab gets to undo its own inner navigation first; only when it has nothing to
        // pop does back close the screen.
        if (currentAddTab?.popBackStack() == true) {
            return
        }
        super.onBackPressed()
    }

    /**
     * Returns the last added collectible to the main screen.
     */
    override fun finish() {
        // Every way of leaving (back, home, View my) goes through here. With nothing added this
        // session the result is RESULT_CANCELED, though the extras are still set.
        val intent = Intent()
        intent.putExtra(RESULT_EXTRA_LAST_ADDED_ID, mLastAddedId)
        intent.putExtra(RESULT_EXTRA_NUMBER_ADDED, mNumberAdded)
        addResultsToIntent(intent)
        setResult(if (mNumberAdded > 0) RESULT_OK else RESULT_CANCELED, intent)
        super.finish()
    }

    // ==========
    // = Adding =
    // ==========

    /**
     * Called by the add service when it has added the results (those the user did not skip).
     */
    fun addSearchResultsDidEnd(searchResults: List<CoreSearchResult>, addedCollectibles: List<Collectible>) {
        // Hides the overlay that the private addSearchResults showed before starting the service.
        mLoadingView.visibility = View.GONE
        if (addedCollectibles.isNotEmpty()) {
            didAddCollectibles(addedCollectibles)
        }
        // Every tab is told, not only the current one, so each can update its own list.
        for (addTab in mAddTabList) {
            addTab.activityAddedSearchResults(searchResults)
        }
    }

    /**
     * Tablets (smallest width 720dp and up) show the add screens' lists beside their details.
     */
    fun inTabletMode(): Boolean = resources.configuration.smallestScreenWidthDp >= 720

    /**
     * The collectible the main screen goes to when the add screen closes.
     */
    fun setLastAddedID(lastAddedId: Int) {
        mLastAddedId = lastAddedId
    }

    /**
     * Adds the results in the collection or on the wish list, as a tab's add does.
     */
    fun addSearchResults(searchResults: List<CoreSearchResult>, insertCollectionStatus: AddAutoService.InsertCollectionStatus) {
        mAddTabListener.shouldAddSearchResults(searchResults, insertCollectionStatus.collectionStatus, AddSearchResultsServiceOptions())
    }

    /**
     * Records the added collectibles and offers to view them or add more.
     */
    open fun didAddCollectibles(addedCollectibles: List<Collectible>) {
        // The list must not be empty, since last() throws on one; the callers here check it or
        // pass a single item.
        mLastAddedId = addedCollectibles.last().id
        mNumberAdded += addedCollectibles.size
        val count = addedCollectibles.size
        // The preference chooses between the after-adding pop-up and a plain snack bar; both use
        // the size of this batch only.
        if (mPrefs.getShouldShowAddAutoAfterAddingPopUp()) {
            val popUp = getNewAfterAddingPopUpDialogFragment()
            popUp.arguments = AfterAddingPopUpDialogFragment.newArguments(count)
            popUp.showSafely(supportFragmentManager, FRAGMENT_TAG_AFTER_ADDING)
        } else {
            CLZSnackBar.showSnackBar(this, "$count ${getCollectibleNameForCount(count)} added", 0)
        }
    }

    /**
     * "View my ..." in the after-adding pop-up: back to the main screen.
     */
    fun afterAddingPopUpViewMyPicked() {
        finish()
    }

    private fun showUnlicensedAlert() {
        val message = "The free mode of this app lets you keep up to ${mAppConstants.freeModeMaxCollectibles} ${mAppConstants.collectibleNamePlural}.\nSubscribe to add more."
        ThreeButtonDialogFragment.newInstance("Subscription required", message, "Subscribe", null, "Cancel", object : ThreeButtonDialogFragment.OnButtonClickListener {
            override fun onPositiveButtonClicked(dialogFragment: ThreeButtonDialogFragment) {
                startActivity(Intent(this@AddAutoActivity, mAppConstants.iapActivityClass))
            }

            override fun onNegativeButtonClicked(dialogFragment: ThreeButtonDialogFragment) {}

            override fun onNeutralButtonClicked(dialogFragment: ThreeButtonDialogFragment) {}
        }).showSafely(supportFragmentManager)
    }

    private fun addSearchResults(results: List<CoreSearchResult>, collectionStatus: CollectionStatus, options: AddSearchResultsServiceOptions, prefillData: PrefillData) {
        mLoadingView.visibility = View.VISIBLE
        // Adding runs in the app's add service; it reports back through addSearchResultsDidEnd.
        AddSearchResultsService.addSearchResults(this, getAddSearchResultsServiceClass(), results, collectionStatus, options, prefillData)
    }

    private val mAddTabListener = object : AddTabListener {
        override fun shouldShowLoading() {
            mLoadingView.visibility = View.VISIBLE
        }

        override fun shouldHideLoading() {
            mLoadingView.visibility = View.GONE
        }

        override fun handleResponseError(response: CLZResponse) {
            // When no dialog is returned for the response, nothing is shown.
            QueryExecutor.getNewGenericErrorDialogForResponse(response)?.showSafely(supportFragmentManager)
        }

        override fun shouldAddSearchResults(searchResults: List<CoreSearchResult?>, collectionStatus: CollectionStatus, options: AddSearchResultsServiceOptions) {
            // Null results are dropped; if all are null, nothing happens and no dialog appears.
            val results = searchResults.filterNotNull()
            if (results.isEmpty()) {
                return
            }
            // The license is checked before the pre-fill detour, so an unlicensed user never
            // reaches that screen.
            if (!mIapHelper.license.canDoBasicAppStuff()) {
                showUnlicensedAlert()
                return
            }
            val addTab = currentAddTab
            if (mPrefs.alwaysShowPreFill && addTab != null) {
                // The results are copied into an ArrayList so they can be put into the saved state
                // while the pre-fill screen is open.
                mPendingAdd = Triple(ArrayList(results), collectionStatus, options)
                startActivityForResult(newPrefillIntent(addTab).putExtra(PreFillActivity.INTENT_EXTRA_ADDING, true), REQUEST_CODE_PREFILL)
            } else {
                addSearchResults(results, collectionStatus, options, getPrefillData())
            }
        }

        override fun shouldShowAddAutoCollectionStatusDialogFragment(source: View) {
            val addMenu = AddMenuDialogFragment()
            addMenu.setSource(source)
            addMenu.setCurrentCollectionStatus(mPrefs.addAutoCollectionStatus)
            addMenu.setListener(object : AddMenuDialogFragment.Listener {
                override fun addMenuDialogFragmentDidPickCollectionStatus(fragment: AddMenuDialogFragment, collectionStatus: CollectionStatus) {
                    // The new status is stored first; the event then tells the add buttons to show
                    // the new mode.
                    mPrefs.addAutoCollectionStatus = collectionStatus
                    EventBus.getDefault().post(AddAutoAddButton.ChangeAddModeEvent())
                    // dismissAllowingStateLoss lets the dialog close even after the state has been
                    // saved.
                    fragment.dismissAllowingStateLoss()
                }
            })
            addMenu.show(supportFragmentManager, FRAGMENT_TAG_ADD_MENU)
        }

        override fun showAddManually(prefillValues: EditPrefillValues) {
            if (!mIapHelper.license.canDoBasicAppStuff()) {
                showUnlicensedAlert()
                return
            }
            // Remembered so that onActivityResult can hand the new collectible to this tab.
            mAddingTab = currentAddTab
            val intent = Intent(this@AddAutoActivity, getEditActivityClass())
            intent.putExtra("INTENT_EXTRA_EDIT_MODE", EditActivity.EditMode.ADD_MANUALLY)
            intent.putExtra("INTENT_EXTRA_ADD_OPTION_INDEX", mAddIndex)
            intent.putExtra("INTENT_EXTRA_PREFILL", prefillValues)
            startActivityForResult(intent, REQUEST_CODE_ADD_MANUALLY)
        }

        override fun shouldShowFullCover(addTab: AddTab, url: String, from: View?) {
            val popUp = PicassoWebImagePopUpFragment()
            popUp.setImageUrlString(url)
            popUp.show(supportFragmentManager, FRAGMENT_TAG_COVER)
        }

        override fun didAddManually(addTab: AddTab, collectibleId: Int) {
            // If the id no longer finds a collectible, nothing is recorded.
            val collectible = mDatabase.getCollectible(collectibleId) ?: return
            didAddCollectibles(listOf(collectible))
        }

        override fun didChangeSelection(addTab: AddTab) {
            // A change of selection in a tab rebuilds the options menu.
            invalidateOptionsMenu()
        }
    }
}
