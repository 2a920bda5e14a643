/*
 * Customizes the shared main-screen activity for a collection that holds three kinds of item:
 * games, hardware and toys-to-life. onCreate copies prefs, database, constants, purchase helper
 * and file-path helper from the application singleton before calling the base onCreate. After
 * that, the class answers the base class's hooks with game-specific fragments, activity classes, a
 * phone layout manager and quick-search view holders. Every add action first reads the current
 * sub-collection's type, and when it doesn't match, showInWrongCollectionPopup creates, selects or
 * lets the user pick a matching collection and then runs the add. One-time migrations in
 * onPreCreate and onResume are guarded by preference flags that are set before the work runs.
 */
package com.renvinia.android.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView

import com.renvinia.CLZStringUtils
import com.renvinia.android.AppConstantsGames
import com.renvinia.android.CLZApplicationGames
import com.renvinia.android.FolderProviderGames
import com.renvinia.android.GamePrefs
import com.renvinia.android.add.PrefillActivityOptions
import com.renvinia.android.add.PrefillActivityOptionsGame
import com.renvinia.android.coreupdatesettings.CoreUpdateSettingsActivity
import com.renvinia.android.coreupdatesettings.CoreUpdateSettingsActivityGames
import com.renvinia.android.database.DatabaseFilter
import com.renvinia.android.database.DatabaseSplitter
import com.renvinia.android.database.GameDatabase
import com.renvinia.android.database.PartialResult
import com.renvinia.android.database.PartialResultGame
import com.renvinia.android.database.QuickSearchResult
import com.renvinia.android.database.QuickSearchResultGames
import com.renvinia.android.database.getQuickSearchResultsForString
import com.renvinia.android.database.getRandomBackdropImageForCollectibleIds
import com.renvinia.android.entity.Collectible
import com.renvinia.android.entity.SubCollection
import com.renvinia.android.entity.SubCollectionBase
import com.renvinia.android.enums.CollectionStatus
import com.renvinia.android.enums.CollectionType
import com.renvinia.android.enums.GameItemType
import com.renvinia.android.findcover.FindCoverActivity
import com.renvinia.android.findvalue.FindValueActivityGames
import com.renvinia.android.folder.Folder
import com.renvinia.android.fragment.CollectibleDetailFragment
import com.renvinia.android.fragment.CollectibleDetailFragmentGames
import com.renvinia.android.fragment.CollectibleListFragment
import com.renvinia.android.fragment.CollectibleListFragmentGames
import com.renvinia.android.fragment.FolderItemFragment
import com.renvinia.android.fragment.FolderItemFragmentGames
import com.renvinia.android.fragment.ThreeButtonDialogFragment
import com.renvinia.android.freemode.WelcomeActivityGame
import com.renvinia.android.iap.IapHelperGames
import com.renvinia.android.iap.License
import com.renvinia.android.main.BarcodeScanPopUpFragment
import com.renvinia.android.main.BarcodeScanPopUpFragmentGames
import com.renvinia.android.main.ChooseAddTabDialogFragment
import com.renvinia.android.main.ChooseAddTabDialogFragmentGames
import com.renvinia.android.main.ChooseAddTabDialogFragmentHardware
import com.renvinia.android.main.DrawerMenuSeparatorView
import com.renvinia.android.main.DrawerMenuTitleView
import com.renvinia.android.main.DrawerMenuView
import com.renvinia.android.main.DuplicateWorkFragment
import com.renvinia.android.main.DuplicateWorkFragmentGames
import com.renvinia.android.main.MoveToAnotherCollectionFragment
import com.renvinia.android.main.MoveToAnotherCollectionFragmentGame
import com.renvinia.android.main.SelectionMenuDialogFragment
import com.renvinia.android.main.SubmitToCoreWorkFragment
import com.renvinia.android.main.SubmitToCoreWorkFragmentGames
import com.renvinia.android.main.TtlChooseAddTabDialogFragment
import com.renvinia.android.main.UpdateFromCoreFragment
import com.renvinia.android.main.UpdateFromCoreFragmentGames
import com.renvinia.android.maintenance.MaintenanceActivityGames
import com.renvinia.android.managecollections.ManageCollectionsActivityGame
import com.renvinia.android.service.CloudSyncService
import com.renvinia.android.service.CloudSyncServiceGames
import com.renvinia.android.showSafely
import com.renvinia.android.sorting.SortOptionProviderGames
import com.renvinia.android.sorting.SortOptionTitle
import com.renvinia.android.statistics.StatisticsActivityGame
import com.renvinia.android.util.CLZCurrency
import com.renvinia.android.util.CurrencyManager
import com.renvinia.android.util.FilePathHelperGames
import com.renvinia.android.view.CLZSearchView
import com.renvinia.javamobile.android.games.R
import com.squareup.picasso.Picasso

import gnu.trove.list.TIntList

import java.io.File
import java.sql.SQLException
import java.util.Currency
import java.util.Date

import kotlinx.coroutines.launch

import org.apache.commons.collections4.ListUtils

class MainGame : MainLayoutActivityGame() {
    companion object {
        private val LOG : String = MainGame::class.java.simpleName
    }
    /**
     * These lateinit fields are filled at the top of onCreate, so reading them from code that runs
     * before onCreate throws UninitializedPropertyAccessException.
     */
    lateinit var prefs: GamePrefs
    lateinit var database: GameDatabase
    lateinit var appConstants: AppConstantsGames
    private lateinit var iapHelper: IapHelperGames
    /**
     * Registered in onCreate because activity-result launchers must be registered before the
     * activity reaches STARTED; openUpdateFromCoreSettings is its only caller.
     */
    private lateinit var updateFromCoreSettingsActivityLauncher : ActivityResultLauncher<CoreUpdateSettingsActivity.CoreUpdateSettingsActivityInput>

    private lateinit var filePathHelperGames: FilePathHelperGames

    override val sortOptionForUpdateFromCore: SortOptionTitle = SortOptionProviderGames.SORT_OPTION_TITLE
    /**
     * Text and top margin in dp for the onboarding view the base class shows when the database has
     * no items.
     */
    override val onboardingEmptyDatabaseText = "Welcome to CLZ Games!\n\nThis is where your own\ngame collection will show.\n\nYou currently have no games listed."
    override val onboardingEmptyDatabaseTextTopMarginDp = 180
    override val prefillActivityOptions: PrefillActivityOptions = PrefillActivityOptionsGame(false)
    override val clubClzUrl: String = "https://club.example/c/games"
    override val cloudSyncServiceClass: Class<out CloudSyncService>
        get() = CloudSyncServiceGames::class.java

    /**
     * The application-level objects are assigned before super.onCreate so that overridden members
     * such as onPreCreate, which read prefs and database, find them set if the base class reaches
     * them during its own setup.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        val application : CLZApplicationGames = CLZApplicationGames.instance
        prefs = application.prefs
        database = application.database
        appConstants = application.appConstants
        iapHelper = application.iapHelper
        filePathHelperGames = application.filePathHelper

        super.onCreate(savedInstanceState)

        // Cancelling the settings screen, or returning with shouldUpdate false, does nothing; only
        // a positive result starts the update of collectibles from Core.
        updateFromCoreSettingsActivityLauncher = registerForActivityResult(CoreUpdateSettingsActivity.Contract()) {
            if (it.shouldUpdate) {
                reallyUpdateCollectiblesFromCore()
            }
        }
    }

    /**
     * Backed by a private field built at construction; QuickSearchAdapterGames is an inner class,
     * so the adapter keeps a reference to this activity for inflating its view holders.
     */
    override val quickSearchAdapter: MainLayoutActivity.QuickSearchAdapter
        get() = mQuickSearchAdapter
    private val mQuickSearchAdapter : MainLayoutActivity.QuickSearchAdapter = QuickSearchAdapterGames()

    /**
     * Inflates with attachToRoot false because RecyclerView attaches item views itself; the parent
     * is passed only so layout params resolve.
     */
    private fun newQuickSearchViewHolder(attachToRoot: ViewGroup) : QuickSearchResultViewHolderGames{
        val itemView : View = LayoutInflater.from(attachToRoot.context).inflate(R.layout.quicksearch_item, attachToRoot, false)
        return QuickSearchResultViewHolderGames(itemView)
    }

    /**
     * One-time offer to split mixed collections. The flag is set before anything else, so the
     * question is asked at most once, whether the user answers No, leaves, or there is nothing to
     * split.
     */
    override fun onResume() {
        super.onResume()

        if (!prefs.didAskToSplitCollections) {
            prefs.didAskToSplitCollections = true

            var collectionCountThatNeedsSplit = 0

            // Counts sub-collections holding both hardware and games; for example, three
            // collections of which two are mixed give a count of 2 and the plural wording below.
            val subCollections = database.helper.subCollections
            for (subCollection in subCollections) {
                val collectionInfo = database.helper.getCollectionInfoForSubCollection(subCollection)
                when {
                    collectionInfo.containsHardware() && collectionInfo.containsGames() -> { collectionCountThatNeedsSplit++ }
                }
            }

            if (collectionCountThatNeedsSplit > 0) {
                val body : String = if (collectionCountThatNeedsSplit == 1) {
                    "Games and Hardware now use separate collections. Would you like to create a separate hardware collection and move your hardware into it?"
                } else {
                    "Games and Hardware now use separate collections. Would you like to create new separate hardware collections and move your hardware into them?"
                }
                // Only the positive button has a listener; "No" just closes the dialog, and
                // because the flag is already set the offer is not repeated.
                val dialog = ThreeButtonDialogFragment.newInstance( "Separate collections", body, "Yes", null, "No", object: ThreeButtonDialogFragment.OnPositiveButtonClickListener {
                    override fun onPositiveButtonClicked(dialogFragment: ThreeButtonDialogFragment?) {
                        dialogFragment?.dismiss()
                        // The split runs in the activity's lifecycle scope, so it is cancelled if
                        // the activity is destroyed; the indeterminate loading dialog covers the
                        // whole split.
                        lifecycleScope.launch {
                            showIndeterminateLoadingDialog()
                            val result = DatabaseSplitter.splitDatabase(this@MainGame, appConstants, prefs, database)
                            hideIndeterminateLoadingDialog()
                            when(result) {
                                // After a split the collection list is reloaded and the floating
                                // buttons and collections bar are turned on before the fragments
                                // refresh, because the data now lives in more than one collection;
                                // the user is then asked to sync.
                                DatabaseSplitter.Result.SUCCESS -> {
                                    reloadSubcollections()
                                    shouldShowFloatingActionButtons = true
                                    shouldShowCollectionsBar = true
                                    layoutManager.updateCollectionsBarVisibility()
                                    refreshAllFragments()
                                    val d = ThreeButtonDialogFragment.newInstance("Your collection(s) have been split", "Please sync with CLZ Cloud now.", "Sync with CLZ Cloud", null, null, object: ThreeButtonDialogFragment.OnPositiveButtonClickListener {
                                        override fun onPositiveButtonClicked(dialogFragment: ThreeButtonDialogFragment?) {
                                            showCloudSync(false)
                                        }
                                    })
                                    d.showSafely(supportFragmentManager)
                                }
                                // Each failure result maps to its own message dialog; only the
                                // out-of-sync case offers a button that opens cloud sync directly.
                                DatabaseSplitter.Result.ERROR_WHILE_SYNC_STATE -> {
                                    val d = ThreeButtonDialogFragment.newInstance("Error", "Error while getting sync state. Your collection(s) could not be split. Try again later.")
                                    d.showSafely(supportFragmentManager)
                                }
                                DatabaseSplitter.Result.ERROR_OUT_OF_SYNC -> {
                                    val d = ThreeButtonDialogFragment.newInstance("Database nog in sync", "Open the 'Sync With CLZ Cloud' screen and sync before using this option.", "Sync with CLZ Cloud", null, null, object: ThreeButtonDialogFragment.OnPositiveButtonClickListener {
                                        override fun onPositiveButtonClicked(dialogFragment: ThreeButtonDialogFragment?) {
                                            showCloudSync(false)
                                        }
                                    })
                                    d.showSafely(supportFragmentManager)
                                }
                                DatabaseSplitter.Result.ERROR_SYNC_ANALYSIS -> {
                                    val d = ThreeButtonDialogFragment.newInstance("Error", "Error during sync analysis. Try again later.")
                                    d.showSafely(supportFragmentManager)
                                }
                                DatabaseSplitter.Result.ERROR_DURING_SPLIT -> {
                                    val d = ThreeButtonDialogFragment.newInstance("Error", "Error during split. Try again later.")
                                    d.showSafely(supportFragmentManager)
                                }
                            }
                        }
                    }
                })
                dialog.showSafely(supportFragmentManager)
            }
        }
    }

    /**
     * Quick search returns at most 5 results for the given filter and text.
     */
    override suspend fun doQuickSearch(databaseFilter: DatabaseFilter, searchString: String): List<QuickSearchResult> {
        return database.getQuickSearchResultsForString(databaseFilter, searchString, 5)
    }

    /**
     * One-time migration: when the database holds no collectibles in any status, the folder
     * selection defaults to the platform folder. The flag is set first, so an existing collection
     * keeps its folder choice and the count runs only once.
     */
    override fun onPreCreate() {
        super.onPreCreate()

        if (!prefs.didMoveToPlatformFolder) {
            prefs.didMoveToPlatformFolder = true

            val count = database.countCollectibles(DatabaseFilter(CollectionStatus.allStatuses(), "", "", null))
            if (count == 0) {
                prefs.setSelectedFolders(listOf(FolderProviderGames.platformFolder))
            }
        }

        // On first run the currency falls back to the manager's default, then switches to the
        // device locale's currency if a currency with the same code is in the manager's list. For
        // example, a locale whose currency is EUR selects the list entry with code EUR when one
        // exists.
        if (!prefs.isCurrentCurrencySet()) {
            val clzApplication = application as CLZApplicationGames
            val currencyManager : CurrencyManager = clzApplication.currencyManager

            var nativeCurrency : CLZCurrency = currencyManager.defaultCurrency
            val locale = resources.configuration.locale
            try {
                // Currency.getInstance throws IllegalArgumentException when the locale has no
                // supported country, such as a language-only locale; the catch leaves the default
                // currency in place.
                val nativeCurrencyTemp = Currency.getInstance(locale)
                // emptyIfNull turns a null currency list into an empty one, so the loop is skipped
                // and the default is kept.
                for (currency in ListUtils.emptyIfNull(currencyManager.currencyList)) {
                    if (currency.currencyCode == nativeCurrencyTemp.currencyCode) {
                        nativeCurrency = currency
                        break
                    }
                }
            } catch (iae : IllegalArgumentException) {
                iae.printStackTrace()
            }
            prefs.setCurrentCurrencyCode(nativeCurrency.currencyCode)
        }
    }

    override fun getNewCollectibleDetailFragment(): CollectibleDetailFragment {
        return CollectibleDetailFragmentGames()
    }

    /**
     * Index 0 is games, 1 is hardware and 2 is toys-to-life, the same numbering used by
     * showAddAuto and needsSubscriptionForAddIndex; any other index throws an Error.
     */
    override fun getNewChooseAddTabDialogFragment(addIndex: Int): androidx.fragment.app.DialogFragment {
        return when (addIndex) {
            0 -> ChooseAddTabDialogFragmentGames()
            1 -> ChooseAddTabDialogFragmentHardware()
            2 -> TtlChooseAddTabDialogFragment()
            else -> throw Error("unrecognized addIndex")
        }
    }

    /**
     * Counts each item kind and joins the non-zero parts with " / ". For example, 1 game, 3
     * hardware and 0 toys-to-life give "1 game / 3 hardware", and an empty list gives an empty
     * string. Each result is cast to PartialResultGame, so any other PartialResult type throws
     * ClassCastException.
     */
    override fun getTotalsText(partialResults: List<PartialResult>): CharSequence {
        var gamesCount = 0
        var hardwareCount = 0
        var toysToLifeCount = 0

        for(result in partialResults) {
            val partialResultGame = result as PartialResultGame
            when(partialResultGame.gameItemType) {
                GameItemType.GAME -> { gamesCount++ }
                GameItemType.HARDWARE -> { hardwareCount++ }
                GameItemType.TOYS_TO_LIFE -> { toysToLifeCount++ }
            }
        }

        val gameStr = if (gamesCount == 1) "1 game" else "$gamesCount games"
        // Non-breaking spaces keep the number and its words on one line when the totals text
        // wraps.
        val hardwareStr = "${hardwareCount}\u00A0hardware"
        val toysToLifeStr = "${toysToLifeCount}\u00A0toys\u00A0to\u00A0life"

        val strList = java.util.ArrayList<String>()
        if (gamesCount > 0) {
            strList.add(gameStr)
        }
        if (hardwareCount > 0) {
            strList.add(hardwareStr)
        }
        if (toysToLifeCount > 0) {
            strList.add(toysToLifeStr)
        }
        return strList.joinToString(" / ")
    }

    /**
     * The current collection is found by matching its hash against the saved hash; when nothing
     * matches, or the match is not a SubCollection, the collection is treated as a games
     * collection.
     */
    override fun addFabPushed() {
        val subCollection = database.subCollections.find {
            it.hash == prefs.currentCollectionHash
        } as? SubCollection

        when (subCollection?.collectionType ?: CollectionType.GAME) {
            CollectionType.GAME -> {
                showAddAuto(0)
            }
            CollectionType.HARDWARE -> {
                // Adding hardware from Core needs an active subscription; without one the user is
                // offered the manual-add route instead.
                if (!iapHelper.license.isSubscribed) {
                    showAddHardwareGrandfatheredScreen()
                } else {
                    showAddAuto(1)
                }
            }
            CollectionType.TOYS_TO_LIFE -> {
                showAddAuto(2)
            }
        }
    }

    /**
     * type uses the same 0/1/2 numbering as the add tabs, and any other value does nothing. When
     * the current collection holds a different kind, showInWrongCollectionPopup switches
     * collection first, and the manual add runs only once a matching collection is current.
     */
    override fun shouldShowAddManually(type: Int) {
        when(type) {
            0 -> {
                val subCollection = database.subCollections.find {
                    it.hash == prefs.currentCollectionHash
                } as? SubCollection
                val collectionType = subCollection?.collectionType ?: CollectionType.GAME

                if (collectionType == CollectionType.GAME) {
                    checkPasswordLicenseAndShowAddManually(0)
                }
                else {
                    showInWrongCollectionPopup(CollectionType.GAME, addAction = {
                        checkPasswordLicenseAndShowAddManually(0)
                    })
                }
            }
            1 -> {
                val subCollection = database.subCollections.find {
                    it.hash == prefs.currentCollectionHash
                } as? SubCollection
                val collectionType = subCollection?.collectionType ?: CollectionType.GAME

                if (collectionType == CollectionType.HARDWARE) {
                    checkPasswordLicenseAndShowAddManually(1)
                }
                else {
                    showInWrongCollectionPopup(CollectionType.HARDWARE, addAction = {
                        checkPasswordLicenseAndShowAddManually(1)
                    })
                }
            }
            2 -> {
                val subCollection = database.subCollections.find {
                    it.hash == prefs.currentCollectionHash
                } as? SubCollection
                val collectionType = subCollection?.collectionType ?: CollectionType.GAME

                if (collectionType == CollectionType.TOYS_TO_LIFE) {
                    checkPasswordLicenseAndShowAddManually(2)
                }
                else {
                    showInWrongCollectionPopup(CollectionType.TOYS_TO_LIFE, addAction = {
                        checkPasswordLicenseAndShowAddManually(2)
                    })
                }
            }
        }
    }

    /**
     * The same "[All]" title is returned for every navigation state.
     */
    override fun getAllFoldersOrCollectiblesTitleForNavigationState(navigationState: NavigationState): String {
        return "[All]"
    }

    override fun getNewDuplicateWorkFragment(listener: DuplicateWorkFragment.Listener): DuplicateWorkFragment {
        return DuplicateWorkFragmentGames(database, listener)
    }

    override fun getNewSubmitToCoreWorkFragment(listener: SubmitToCoreWorkFragment.Listener): SubmitToCoreWorkFragment {
        return SubmitToCoreWorkFragmentGames(database, listener, appConstants, iapHelper, prefs)
    }

    /**
     * Picks the target collection type from the distinct item types in the selection, in order of
     * first appearance, so only the first kind counts;
     * canMoveCollectiblesToOtherCollectionErrorMessage is what rejects mixed selections. An empty
     * selection gives a fragment with no type.
     */
    override fun getNewMoveToAnotherCollectionFragment(selectedPartialResults: List<PartialResult>): MoveToAnotherCollectionFragment {
        val gameItemTypes = selectedPartialResults.map { (it as PartialResultGame).gameItemType }.distinct()

        if (gameItemTypes.isEmpty()) {
            return MoveToAnotherCollectionFragmentGame(null)
        }

        return when(gameItemTypes[0]) {
            GameItemType.GAME -> {
                MoveToAnotherCollectionFragmentGame(CollectionType.GAME)
            }
            GameItemType.HARDWARE -> {
                MoveToAnotherCollectionFragmentGame(CollectionType.HARDWARE)
            }
            GameItemType.TOYS_TO_LIFE -> {
                MoveToAnotherCollectionFragmentGame(CollectionType.TOYS_TO_LIFE)
            }
        }
    }

    /**
     * Returns a message unless exactly one item kind is selected, so an empty selection also gets
     * the message; null means the move may proceed.
     */
    override fun canMoveCollectiblesToOtherCollectionErrorMessage(selectedPartialResults: List<PartialResult>): String? {
        val gameItemTypes = selectedPartialResults.map { (it as PartialResultGame).gameItemType }.distinct()
        if (gameItemTypes.size != 1) {
            return "Please select only games, or hardware items"
        }
        return null
    }

    /**
     * Shown when hardware is added from Core without a subscription. The positive button goes
     * through shouldShowAddManually(1), which may still switch to a hardware collection before
     * adding; the other two buttons only close the dialog.
     */
    private fun showAddHardwareGrandfatheredScreen() {
        val d = ThreeButtonDialogFragment.newInstance("Active subscription required", "Adding hardware from Core is not possible while in grandfathered state.\nYou can only add hardware manually.", "Add hardware manually", null, "Cancel", object : ThreeButtonDialogFragment.OnButtonClickListener {
            override fun onPositiveButtonClicked(dialogFragment: ThreeButtonDialogFragment?) {
                shouldShowAddManually(1)
            }
            override fun onNegativeButtonClicked(dialogFragment: ThreeButtonDialogFragment?) {
            }
            override fun onNeutralButtonClicked(dialogFragment: ThreeButtonDialogFragment?) {
            }
        })
        d.showSafely(supportFragmentManager)
    }

    /**
     * Branches on how many collections of the required type exist. With none, one is created and
     * selected; with one, it is selected silently; with several, the user picks one. addAction
     * runs only after a matching collection has become current, and closing the picker without
     * choosing runs nothing.
     */
    private fun showInWrongCollectionPopup(requiredCollectionType: CollectionType, addAction: () -> Unit) {
        val subCollections = database.helper.subCollections
        val requiredCollections = subCollections.filter { it.collectionType == requiredCollectionType}

        if (requiredCollections.isEmpty()) {
            // A new row is inserted first to get an object, then filled in and written back with
            // update; a null insert aborts with an Error before any preference changes.
            val newSubCollection = database.helper.insertDBObject(SubCollection::class.java) ?: throw Error("Could not create new subcollection")
            // Append " (1)" until the name no longer clashes with an existing collection
            var collectionName = requiredCollectionType.defaultCollectionName
            while (subCollections.any { it.displayName == collectionName }) {
                collectionName = collectionName + " (1)"
            }
            newSubCollection.displayName = collectionName
            newSubCollection.collectionType = requiredCollectionType
            newSubCollection.hash = CLZStringUtils.getNewConnectHash()
            // sortRank equals the number of existing collections, so the new one sorts after all
            // of them, as ranks 0..n-1 are taken.
            newSubCollection.sortRank = subCollections.size
            try {
                database.getDaoForClass(SubCollection::class.java).update(newSubCollection)
            } catch(sex: SQLException) {
                sex.printStackTrace()
            }
            // Selecting the new collection and turning on the collections bar happen before
            // addAction, so the add targets the new collection and the user can see it exists.
            prefs.currentCollectionHash = newSubCollection.hash
            prefs.showCollectionsBar = true
            addAction()
        }
        else if (requiredCollections.size == 1) {
            val subCollection = requiredCollections.first()
            prefs.currentCollectionHash = subCollection.hash
            addAction()
        }
        else {
            val d = CollectionPickerDialogFragment(requiredCollectionType)
            d.listener = object : CollectionPickerDialogFragment.Listener {
                override fun onCollectionSelected(pickerFragment: CollectionPickerDialogFragment, subCollection: SubCollection) {
                    pickerFragment.dismiss()
                    prefs.currentCollectionHash = subCollection.hash
                    addAction()
                }
            }
            d.showSafely(supportFragmentManager)
        }
    }

    /**
     * Entries appear in the drawer in the order they are added here. Every listener closes the
     * drawer before acting, and each add listener checks the current collection type when it is
     * clicked rather than when the menu is built.
     */
    override fun populateDrawerMenu(license: License) {
        addCloudBackupSectionToDrawerMenu(license)

        mDrawerContentContainer.addView(DrawerMenuTitleView(this, "Add from Core"))

        val addGamesListener = View.OnClickListener {
            mDrawerLayout.closeDrawers()

            val subCollection = database.subCollections.find {
                it.hash == prefs.currentCollectionHash
            } as? SubCollection
            val collectionType = subCollection?.collectionType ?: CollectionType.GAME
            if (collectionType == CollectionType.GAME) {
                showAddAuto(0)
            } else {
                showInWrongCollectionPopup(CollectionType.GAME, addAction = {
                    showAddAuto(0)
                })
            }
        }
        mDrawerContentContainer.addView(DrawerMenuView(this, com.renvinia.R.drawable.ic_add, "Add Games", null, false, addGamesListener))

        val addHardwareListener = View.OnClickListener {
            mDrawerLayout.closeDrawers()

            // Hardware without a subscription leads to the grandfathered dialog, which still
            // allows manual adds; toys-to-life without a subscription leads to the purchase screen
            // instead.
            if (!iapHelper.license.isSubscribed) {
                showAddHardwareGrandfatheredScreen()
            } else {
                val subCollection = database.subCollections.find {
                    it.hash == prefs.currentCollectionHash
                } as? SubCollection
                val collectionType = subCollection?.collectionType ?: CollectionType.GAME
                if (collectionType == CollectionType.HARDWARE) {
                    showAddAuto(1)
                } else {
                    showInWrongCollectionPopup(CollectionType.HARDWARE, addAction = {
                        showAddAuto(1)
                    })
                }
            }
        }
        mDrawerContentContainer.addView(DrawerMenuView(this, com.renvinia.R.drawable.ic_add, "Add Hardware", null, false, addHardwareListener))

        val addToysToLifeListener = View.OnClickListener {
            mDrawerLayout.closeDrawers()

            if (!iapHelper.license.isSubscribed) {
                showIAPScreen()
            } else {
                val subCollection = database.subCollections.find {
                    it.hash == prefs.currentCollectionHash
                } as? SubCollection
                val collectionType = subCollection?.collectionType ?: CollectionType.GAME
                if (collectionType == CollectionType.TOYS_TO_LIFE) {
                    showAddAuto(2)
                } else {
                    showInWrongCollectionPopup(CollectionType.TOYS_TO_LIFE, addAction = {
                        showAddAuto(2)
                    })
                }
            }
        }
        mDrawerContentContainer.addView(DrawerMenuView(this, com.renvinia.R.drawable.ic_add, "Add Toys-to-Life", null, false, addToysToLifeListener))

        mDrawerContentContainer.addView(DrawerMenuSeparatorView(this))
        mDrawerContentContainer.addView(DrawerMenuTitleView(this, "Manage"))

        addManageCollectionsToDrawerMenu()
        addManagePickListsOptionToDrawerMenu()

        mDrawerContentContainer.addView(DrawerMenuSeparatorView(this))
        addCloudSyncSectionToDrawerMenu()

        mDrawerContentContainer.addView(DrawerMenuTitleView(this, "PriceCharting Values"))

        val checkValueListener = View.OnClickListener {
            mDrawerLayout.closeDrawers()
            startActivity(Intent(this@MainGame, FindValueActivityGames::class.java))
        }
        mDrawerContentContainer.addView(DrawerMenuView(this, com.renvinia.R.drawable.ic_search_24, "Check Value", null, false, checkValueListener))

        val updateAllValuesListener = View.OnClickListener {
            mDrawerLayout.closeDrawers()
            // Confirms before updating values; mOnUpdateGamesOkClickListener updates every item in
            // the current collection on "Yes".
            val dialog = ThreeButtonDialogFragment.newInstance("Update PriceCharting Values", "You are about to update values from PriceCharting, continue?", "Yes", null, "No", mOnUpdateGamesOkClickListener)
            dialog.show(supportFragmentManager)
        }
        mDrawerContentContainer.addView(DrawerMenuView(this, com.renvinia.R.drawable.ic_trending_up_24, "Update PriceCharting Values", null, false, updateAllValuesListener))

        // The report entry is added only when a report file exists while the menu is built. The
        // subtitle is set only for a positive timestamp, since File.lastModified returns 0 when
        // the time can't be read.
        val lastUpdateValueReportXmlPath = filePathHelperGames.getLastUpdateValueReportXmlPath()
        val lastUpdateReportFile = File(lastUpdateValueReportXmlPath)
        if (lastUpdateReportFile.exists()) {
            var detail = ""
            val ts = lastUpdateReportFile.lastModified()
            if (ts > 0) {
                val updateDate = Date(ts)
                detail = "Last updated: " + CLZStringUtils.localizedDayMonth(updateDate, true)
            }
            val viewLastReportListener = View.OnClickListener {
                mDrawerLayout.closeDrawers()

                // The file's existence is checked again on click because it can be removed after
                // the menu was built; a missing file gives an error dialog instead of the report.
                val path = filePathHelperGames.getLastUpdateValueReportXmlPath()
                val file = File(path)
                if (file.exists()) {
                    showValueUpdateReport(true)
                } else {
                    val d =
                        ThreeButtonDialogFragment.newInstance("Error", "Error while reading past value update XML.")
                    d.show(supportFragmentManager)
                }
            }
            mDrawerContentContainer.addView(
                DrawerMenuView(
                    this,
                    com.renvinia.R.drawable.ic_history24,
                    "View Last Update Report",
                    detail,
                    false,
                    viewLastReportListener
                )
            )
        }

        mDrawerContentContainer.addView(DrawerMenuSeparatorView(this))
        mDrawerContentContainer.addView(DrawerMenuTitleView(this, "Tools"))

        addFolderOptionToDrawerMenu()
        addStatisticsOptionToDrawerMenu()
        addPrefillOptionToDrawerMenu()
        addMaintenanceOptionToDrawerMenu()
        addSettingsOptionToDrawerMenu()

        mDrawerContentContainer.addView(DrawerMenuSeparatorView(this))
        addHelpSectionToDrawerMenu()
    }

    /**
     * Prefers the backdrop image and falls back to the large front cover; a null collectible gives
     * null.
     */
    override fun getBackdropUrlForCollectible(collectible: Collectible?): String? {
        val backdropPath = collectible?.backdropPath
        if (!backdropPath.isNullOrEmpty()) {
            return backdropPath
        }
        return collectible?.frontCoverLargePath
    }

    /**
     * Phones and small tablets get the game-specific phone layout manager, and every other layout
     * uses the base class's choice.
     */
    override fun getLayoutManagerForLayout(layout: Layout): LayoutManager {
        if (Layout.isPhoneOrSmallTablet(layout)) {
            return PhoneLayoutManagerGame()
        } else {
            return super.getLayoutManagerForLayout(layout)
        }
    }

    /**
     * Keeps the base phone behaviour except that the list top bar shows no summary text and
     * clearing the search query triggers nothing.
     */
    private inner class PhoneLayoutManagerGame : PhoneLayoutManager() {
        override fun init() {
            super.init()
        }

        override fun getListTopBarText(dbSummary: String): String {
            return ""
        }

        override fun searchQueryCleared(mSearchView: CLZSearchView) {
            //do nothing
        }
    }

    private inner class QuickSearchAdapterGames : MainLayoutActivity.QuickSearchAdapter() {
        override fun getResultViewHolder(attachToRoot: ViewGroup): RecyclerView.ViewHolder {
            return newQuickSearchViewHolder(attachToRoot)
        }

        override fun getShowAllViewHolder(attachToRoot: ViewGroup): RecyclerView.ViewHolder {
            return getNewShowAllViewHolder(attachToRoot)
        }
    }
    private class QuickSearchShowAllViewHolderGames(rootView: View) : MainLayoutActivity.QuickSearchShowAllViewHolder(rootView)
    /**
     * Looks up its views once at construction, so R.layout.quicksearch_item must provide the icon,
     * text1, text2 and text3 ids.
     */
    private inner class QuickSearchResultViewHolderGames(view: View) : QuickSearchResultViewHolder(view) {
        private val mThumbImageView : ImageView = view.findViewById(android.R.id.icon)
        private val mTitleTextView : TextView = view.findViewById(android.R.id.text1)
        private val mPlatformTextView : TextView = view.findViewById(android.R.id.text2)
        private val mYearTextView : TextView = view.findViewById(R.id.text3)

        /**
         * Results of any other type return early, leaving the views as they were.
         */
        override fun bindWithResult(quickSearchResult: QuickSearchResult, searchString: String?) {
            if (quickSearchResult !is QuickSearchResultGames) {
                return
            }
            val result = quickSearchResult

            if (!TextUtils.isEmpty(result.thumbUrl)) {
                val width = resources.getDimensionPixelSize(com.renvinia.R.dimen.quickSearchCoverSizeWidth)
                val height = resources.getDimensionPixelSize(com.renvinia.R.dimen.quickSearchCoverSizeHeight)
                // The thumbnail is loaded from a local file and resized to the quick-search cover
                // size with centerInside; onlyScaleDown keeps smaller images from being enlarged.
                // With no thumbnail, the default cover is shown.
                Picasso.get().load(File(result.thumbUrl)).resize(width, height).centerInside().onlyScaleDown().into(mThumbImageView)
            } else {
                Picasso.get().load(R.drawable.clz_default_cover).into(mThumbImageView)
            }

            // The part of the title that matches the search text is highlighted in the app's red
            // colour.
            mTitleTextView.text = CLZStringUtils.getHighlightedSpannableForString(result.title, searchString, itemView.context.resources.getColor(R.color.renvinia_red))
            mPlatformTextView.text = result.platform

            // A year of "0" is shown as empty text.
            val year = if ("0" != result.year) result.year else null
            mYearTextView.text = year
        }
    }

    override fun getBackdropUrlFor(folder: Folder, collectionHash: String?, pickList: List<PartialResult>?): String? {
        return pickRandomBackdropFromCollectibles(pickList)
    }

    /**
     * Shuffles once, then makes two passes over the same order: first for any item with a
     * backdrop, then for any item with a full cover. For example, [A: cover only, B: backdrop]
     * returns B's backdrop whatever the shuffle, while [A: cover only, C: nothing] returns A's
     * cover. A null or empty list, or one with neither image, gives null or an empty path.
     */
    private fun pickRandomBackdropFromCollectibles(pickList: List<PartialResult>?): String? {
        pickList?.let {
            if (it.isNotEmpty()) {
                val shuffledPickList = it.shuffled()
                var backdropPath: String? = null
                for (item in shuffledPickList) {
                    backdropPath = (item as PartialResultGame).backdropPath
                    if (!TextUtils.isEmpty(backdropPath)) {
                        break
                    }
                }

                if (TextUtils.isEmpty(backdropPath)) {
                    for (item in shuffledPickList) {
                        backdropPath = item.fullCoverPath
                        if (!TextUtils.isEmpty(backdropPath)) {
                            break
                        }
                    }
                }
                return backdropPath
            }
        }
        return null
    }

    /**
     * Asks the database for a random backdrop among the given ids, and only when none is found
     * asks again using the large front cover column.
     */
    override suspend fun getRandomBackdropForCollectibleIds(collectibleIds: TIntList): String? {
        return getRandomBackdropImageForCollectibleIds(database, collectibleIds, "backdropPath") ?: getRandomBackdropImageForCollectibleIds(database, collectibleIds, "frontCoverLargePath")
    }

    override fun getNewCollectibleListFragment(): CollectibleListFragment {
        return CollectibleListFragmentGames()
    }

    override fun getNewFolderItemFragment(): FolderItemFragment {
        return FolderItemFragmentGames()
    }

    /**
     * Built from the saved status selection, saved search text and current collection hash, so
     * lists and counts follow what the user last chose.
     */
    override fun getCurrentDatabaseFilter(): DatabaseFilter {
        return DatabaseFilter(prefs.getSavedCollectionStatuses(), prefs.getSavedSearchString(), prefs.currentCollectionHash, null)
    }

    override fun getStatisticsActivityIntent(): Intent {
        return Intent(this, StatisticsActivityGame::class.java)
    }

    /**
     * The result comes back through the callback registered in onCreate.
     */
    override fun openUpdateFromCoreSettings() {
        val input = CoreUpdateSettingsActivity.CoreUpdateSettingsActivityInput(CoreUpdateSettingsActivityGames::class.java, false)
        updateFromCoreSettingsActivityLauncher.launch(input)
    }

    /**
     * Selection mode is ended before the statistics screen opens.
     */
    private fun showStatistics() {
        endSelectionMode()
        startActivity(Intent(this, StatisticsActivityGame::class.java))
    }

    override val findCoverActivityClass: Class<FindCoverActivity>
        get() = FindCoverActivity::class.java

    override fun getNewUpdateFromCoreFragment(): UpdateFromCoreFragment {
        return UpdateFromCoreFragmentGames()
    }

    override fun getNewBarcodeScanPopUpFragment(): BarcodeScanPopUpFragment {
        return BarcodeScanPopUpFragmentGames()
    }

    override val maintenanceActivityClass: Class<MaintenanceActivityGames>
        get() = MaintenanceActivityGames::class.java

    override val cloudSyncActivityClass: Class<CloudSyncActivityGames>
        get() = CloudSyncActivityGames::class.java

    override val manageCollectionsActivityClass: Class<ManageCollectionsActivityGame>
        get() = ManageCollectionsActivityGame::class.java

    override val welcomeActivityClass: Class<WelcomeActivityGame>
        get() = WelcomeActivityGame::class.java

    override val preferenceActivityClass: Class<CLZPreferenceActivityGames>
        get() = CLZPreferenceActivityGames::class.java

    /**
     * Adds the game-specific value-update option to the selection menu; choosing it updates
     * exactly the selected collectible ids and then closes the sheet.
     */
    override fun getNewSelectionMenuDialogFragment(sourceFragment: Fragment, selectedCollectibles: TIntList, listener: SelectionMenuDialogFragment.Listener): SelectionMenuDialogFragment {
        val f: SelectionMenuDialogFragmentGames = SelectionMenuDialogFragmentGames(this, database, appConstants, selectedCollectibles, listener)
        f.gameListener = object : SelectionMenuDialogFragmentGames.GameListener {
            override fun updateValuesOptionClicked(sheetDialogFragment: SelectionMenuDialogFragmentGames) {
                updateGames(selectedCollectibles)
                sheetDialogFragment.dismiss()
            }
        }
        return f
    }

    /**
     * Acts only on results with request code 231 that carry extras. The currency-changed flag is
     * static on CLZPreferenceActivity and is reset before the refresh, so a later result doesn't
     * refresh again. Caches are cleared and data sets invalidated before the fragments refresh, so
     * they redraw with the new currency.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == 231 && data != null && data.extras != null) {
            if (CLZPreferenceActivity.RESULT_DID_CHANGE_CURRENCY) {
                CLZPreferenceActivity.RESULT_DID_CHANGE_CURRENCY = false
                clearCaches(false, true)
                invalidateDataSets()
                refreshAllFragments()
            }
        }
    }

    override fun hasExtensionSupportForBarcodeSearch(): Boolean {
        return false
    }

    override fun clearLookUpItemFilters() {
        // no filters available
    }

    override fun hasLookUpItemFilterActive(): Boolean {
        return false // no filters available
    }

    /**
     * Only the games add tab (index 0) is free; hardware (1) and toys-to-life (2) need a
     * subscription.
     */
    override fun needsSubscriptionForAddIndex(addIndex: Int): Boolean {
        return addIndex != 0
    }

    override fun getSubCollectionList(): List<SubCollectionBase> {
        return database.subCollections
    }

    override fun supportsUpdateFromCoreSettings(): Boolean {
        return true
    }

    /**
     * Created at construction but reads prefs and database only when "Yes" is clicked, after
     * onCreate has set them. It updates every collectible of any status in the current collection;
     * "No" does nothing.
     */
    private val mOnUpdateGamesOkClickListener: ThreeButtonDialogFragment.OnYesNoClickListener = object : ThreeButtonDialogFragment.OnYesNoClickListener {
        override fun onYesClicked(fragment: ThreeButtonDialogFragment) {
            val filter = DatabaseFilter(CollectionStatus.allStatuses(), "", prefs.currentCollectionHash, null)
            val ids: TIntList = database.getCollectibleIdsForFilter(filter)
            updateGames(ids)
        }

        override fun onNoClicked(fragment: ThreeButtonDialogFragment) {}
    }
}
