/*
 * Runs the add screen in three modes chosen by mAddIndex: games (0), hardware (1) and toys (2). In
 * toy mode, onCreate loads a ToysToLifeDataset and an ExistSet, keeps both in MyViewModel, and
 * hands each to whichever toy fragments sit in mAddTabList. didAddCollectibles adds new items to
 * the ExistSet, and both it and finish rewrite the per-type owned counts in prefs, so those counts
 * follow the latest additions. The other overrides map mAddIndex to tabs, labels and activity
 * classes.
 */
package com.renvinia.android.add

import android.content.Intent
import android.os.Bundle

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope

import com.renvinia.android.CLZApplicationGames
import com.renvinia.android.NetworkResult
import com.renvinia.android.activity.AddAutoActivity
import com.renvinia.android.activity.AfterAddingPopUpDialogFragment
import com.renvinia.android.database.ExistSet
import com.renvinia.android.database.getExistSet
import com.renvinia.android.edit.EditActivityGames
import com.renvinia.android.entity.Collectible
import com.renvinia.android.entity.Game
import com.renvinia.android.fragment.ThreeButtonDialogFragment
import com.renvinia.android.interf.AddTab
import com.renvinia.android.showSafely

import kotlinx.coroutines.launch

class AddAutoActivityGames : AddAutoActivity() {

    private val prefs = CLZApplicationGames.getInstance().prefs
    private val iapHelper = CLZApplicationGames.getInstance().iapHelper
    private val database = CLZApplicationGames.getInstance().database
    private val editActivityClass = EditActivityGames::class.java
    private val addSearchResultsServiceClass = AddSearchResultsServiceGames::class.java

    override val shouldShowAddByTextView = true

    private lateinit var viewModel: MyViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // ViewModelProvider returns the same MyViewModel across configuration changes, so the null
        // check below stops a recreated activity from loading again once a dataset is held.
        viewModel = ViewModelProvider(this)[MyViewModel::class.java]

        // Only toy mode loads data.
        if (mAddIndex == 2 && viewModel.toysToLifeDataset == null) {
            // The dataset only has to be loaded from the network when some types lack their series
            val needsNetworkQuery = TtlType.ORDERED_TYPES.any { it.series == null }
            if (needsNetworkQuery) {
                lifecycleScope.launch {
                    val result = ToysToLifeDataset.getToysToLifeDataset(this@AddAutoActivityGames, iapHelper, prefs);
                    // On success the result is stored even if its data is null, but it is pushed
                    // to the tabs only when it is non-null. On error a dialog shows the message
                    // and the toy fragments are told that loading failed.
                    when (result) {
                        is NetworkResult.Success -> {
                            viewModel.toysToLifeDataset = result.data
                            result.data?.let {
                                pushDataSetToAddTabs(it)
                            }
                        }

                        is NetworkResult.Error -> {
                            val errorDialog = ThreeButtonDialogFragment.newInstance("Error", result.message.toString())
                            errorDialog.showSafely(supportFragmentManager)

                            pushTTlListErrorToTabs()
                        }
                    }
                }
            } else {
                // Every type already has its series, so the dataset is built locally from
                // ORDERED_TYPES. It is assigned just before use, which is why the !! on the next
                // line holds.
                viewModel.toysToLifeDataset = ToysToLifeDataset(TtlType.ORDERED_TYPES)
                pushDataSetToAddTabs(viewModel.toysToLifeDataset!!)
            }

            // This runs in a coroutine separate from the dataset load, so either result can reach
            // the fragments first. Each one is pushed on its own.
            lifecycleScope.launch {
                val existSet = database.helper.getExistSet(prefs.currentCollectionHash ?: "")
                viewModel.existSet = existSet
                // Every fragment is tested against all three toy fragment types, and tabs of any
                // other type are skipped.
                for (addTab in mAddTabList) {
                    val f = addTab.fragment
                    if ((f as? AddTtlByListFragment) != null) {
                        f.existSet = existSet
                    }
                    if ((f as? AddTtlByBarcodeFragment) != null) {
                        f.existSet = existSet
                    }
                    if ((f as? AddTtlByNfcFragment) != null) {
                        f.existSet = existSet
                    }
                }
            }

        }
    }

    override fun finish() {
        super.finish()
        // Reset the selection state of all toys
        viewModel.toysToLifeDataset?.types?.forEach {
            it.allToys?.forEach {
                it.isSelected = false
            }
        }


        saveCachedOwned()
    }

    /**
     * For each type with a loaded toy list, this counts the toys whose idString is in the exist
     * set and stores "owned / total". For example, 3 of 12 owned becomes "3 / 12". Types with null
     * allToys are left out. If either the exist set or the dataset is missing, an empty list is
     * written, which replaces any counts cached earlier.
     */
    private fun saveCachedOwned() {
        val cachedOwnedList = mutableListOf<CachedOwned>()
        val existSet = viewModel.existSet
        val dataSet = viewModel.toysToLifeDataset

        if (existSet != null && dataSet != null) {
            for (type in dataSet.types) {
                val allToys = type.allToys
                if (allToys != null) {
                    val owned = allToys.count { existSet.isInCollection(it.idString) }

                    cachedOwnedList.add(CachedOwned(type.id, "$owned / ${allToys.size}"))
                }
            }
        }

        prefs.ttlCachedOwned = cachedOwnedList
    }

    /**
     * Index 2 uses the singular only for exactly one, so a count of 0 gives "toys". Index 1 always
     * gives "hardware".
     */
    override fun getCollectibleNameForCount(count: Int): String {
        return when (mAddIndex) {
            0 -> super.getCollectibleNameForCount(count)
            1 -> "hardware"
            2 -> if (count == 1) "toy" else "toys"
            else -> ""
        }
    }

    /**
     * Safe casts let this loop run over tabs of any mode. Fragments that match none of the three
     * types get nothing.
     */
    private fun pushDataSetToAddTabs(dataSet: ToysToLifeDataset) {
        for (addTab in mAddTabList) {
            val f = addTab.fragment
            if ((f as? AddTtlByListFragment) != null) {
                f.toysToLifeDataset = dataSet
            }
            if ((f as? AddTtlByBarcodeFragment) != null) {
                f.toysToLifeDataset = dataSet
            }
            if ((f as? AddTtlByNfcFragment) != null) {
                f.toysToLifeDataset = dataSet
            }
        }
    }

    /**
     * This mirrors pushDataSetToAddTabs, so every toy fragment can leave its loading state when
     * the network load fails.
     */
    private fun pushTTlListErrorToTabs() {
        for (addTab in mAddTabList) {
            val f = addTab.fragment
            if ((f as? AddTtlByListFragment) != null) {
                f.didEncounterErrorWhileLoadingDataset()
            }
            if ((f as? AddTtlByBarcodeFragment) != null) {
                f.didEncounterErrorWhileLoadingDataset()
            }
            if ((f as? AddTtlByNfcFragment) != null) {
                f.didEncounterErrorWhileLoadingDataset()
            }
        }
    }

    /**
     * The base class handles the addition first. Each added item is then treated as a Game, and
     * its clzID is recorded in the exist set with its collection status. Items with a null or
     * empty clzID are skipped. The cached counts are then refreshed so they include the new items.
     */
    override fun didAddCollectibles(addedCollectibles: List<Collectible>) {
        super.didAddCollectibles(addedCollectibles)

        for (addedCollectible in addedCollectibles) {
            val game = addedCollectible as Game

            val clzID = game.clzID
            if (clzID.isNullOrEmpty()) {
                continue
            }

            val existSet = viewModel.existSet
            existSet?.addToExist(clzID, game.collectionStatus)
        }

        saveCachedOwned()
    }

    /**
     * Both fields stay null until the coroutines in onCreate finish. They stay null throughout in
     * games and hardware modes.
     */
    class MyViewModel : ViewModel() {
        var toysToLifeDataset: ToysToLifeDataset? = null

        var existSet: ExistSet? = null
    }

    /**
     * Any index other than 0 or 1 produces the toy tabs.
     */
    override fun getNewAddTabsForAddIndex(addIndex: Int): List<AddTab> {
        return when (addIndex) {
            0 -> listOf(
                AddByBarcodeFragmentGames(),
                AddAutoTitleSearchFragmentGames(),
                AddAutoAddByPlatform(),
            )

            1 -> listOf(
                AddByBarcodeFragmentHardware(),
                AddAutoTitleSearchFragmentHardware(),
            )

            else -> listOf(
                AddTtlByListFragment(),
                AddTtlByBarcodeFragment(),
                AddTtlByNfcFragment(),
            )
        }
    }

    override fun getCustomBackButtonText(): String {
        return when (mAddIndex) {
            0 -> "My Games"
            1 -> "My Hardware"
            2 -> "My Toys"
            else -> ""
        }
    }

    /**
     * Toy mode uses TtlPrefillActivity whatever the tab. All other modes use PrefillActivityGames.
     */
    override fun getPreFillActivityClass(addTab: AddTab): Class<out PreFillActivity> {
        if (mAddIndex == 2) {
            return TtlPrefillActivity::class.java
        }

        return PrefillActivityGames::class.java
    }

    override fun getEditActivityClass(): Class<EditActivityGames> {
        return editActivityClass
    }

    override fun getPrefillData(): PrefillData {
        return PreFillDataGames.getPrefillDataFrom(prefs, 1)
    }

    override fun getTopBarTitle(addIndex: Int): String {
        return when (addIndex) {
            0 -> "Add Games"
            1 -> "Add Hardware"
            2 -> "Add Toys"
            else -> "Add"
        }
    }

    /**
     * An index outside 0 to 2 throws Error instead of returning a default dialog.
     */
    override fun getNewAfterAddingPopUpDialogFragment(): AfterAddingPopUpDialogFragment {
        return when (mAddIndex) {
            0 -> AfterAddingPopUpDialogFragmentGames()
            1 -> AfterAddingPopUpDialogFragmentHardware()
            2 -> AfterAddingPopUpDialogFragmentTtl()
            else -> throw Error()
        }
    }

    override fun getAddSearchResultsServiceClass(): Class<AddSearchResultsServiceGames> {
        return addSearchResultsServiceClass
    }

    override fun getPrefillActivityOptions(): PrefillActivityOptions {
        // The flag passed here is true only in hardware mode.
        return PrefillActivityOptionsGame(mAddIndex == 1)
    }

    override fun addResultsToIntent(intent: Intent) {
    }
}
