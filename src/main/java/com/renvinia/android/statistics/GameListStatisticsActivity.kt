/*
 * Base screen for games statistics lists. onCreate takes the database, prefs, sort provider and
 * IAP helper from the application, builds a filter for the current collection, sets the toolbar
 * title, loads the list from the subclass into a view model, and gives the subclass's adapter to
 * the recycler view. Because the view model keeps the list across activity recreation,
 * getPartialResults runs only when the view model holds no list yet.
 */
package com.renvinia.android.statistics

import android.os.Bundle

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView

import com.renvinia.android.CLZApplicationGames
import com.renvinia.android.GamePrefs
import com.renvinia.android.database.DatabaseFilter
import com.renvinia.android.database.GameDatabase
import com.renvinia.android.database.PartialResultGame
import com.renvinia.android.enums.CollectionStatus
import com.renvinia.android.iap.IapHelperGames
import com.renvinia.android.sorting.SortOptionProviderGames

abstract class GameListStatisticsActivity : CollectibleListStatisticsActivity() {

    /**
     * A ViewModel outlives activity recreation, so a rotated activity reuses the list it already
     * loaded.
     */
    class MyViewModel : ViewModel() {
        var partialResults: List<PartialResultGame>? = null
    }

    protected lateinit var viewModel: MyViewModel

    protected lateinit var database: GameDatabase
    protected lateinit var databaseFilter: DatabaseFilter
    protected lateinit var prefs: GamePrefs
    protected lateinit var sortOptionProvider: SortOptionProviderGames
    protected lateinit var iapHelper: IapHelperGames

    override fun onCreate(savedInstanceState: Bundle?) {
        // These are assigned before super.onCreate, so they are already set while the base class's
        // onCreate runs.
        database = CLZApplicationGames.instance.database
        prefs = CLZApplicationGames.instance.prefs
        sortOptionProvider = CLZApplicationGames.instance.sortOptionProvider
        iapHelper = CLZApplicationGames.instance.iapHelper

        super.onCreate(savedInstanceState)

        viewModel = ViewModelProvider(this).get(MyViewModel::class.java)

        val inCollectionStatuses = CollectionStatus.getCombinedInCollectionStatuses()
        val folderHash = prefs.currentCollectionHash
        // The filter covers the combined in-collection statuses within the folder hash stored in
        // prefs. It is built before getPartialResults, so subclasses can use it there.
        databaseFilter = DatabaseFilter(inCollectionStatuses, "", folderHash, null)

        val actionBar = supportActionBar
        actionBar?.setTitle(getToolbarTitle())

        // The list is null only on the first creation of the view model; an empty list counts as
        // loaded.
        if (viewModel.partialResults == null) {
            viewModel.partialResults = getPartialResults()
        }
        recyclerView.adapter = getAdapter()
    }

    abstract fun getToolbarTitle(): String
    abstract fun getPartialResults(): List<PartialResultGame>
    abstract fun getAdapter(): RecyclerView.Adapter<*>
}
