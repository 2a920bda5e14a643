/*
 * Builds the games version of the action menu shown for selected collectibles. getAvailableOptions
 * reads the selected items from the database, ordered by title under the current license, and
 * picks options from the base class plus an extra Update values option. Clicks on that option go
 * to gameListener, which the caller must set after construction; while it is null the click does
 * nothing.
 */
package com.renvinia.android.activity

import android.content.Context
import android.os.Bundle
import com.renvinia.R
import com.renvinia.android.AppConstants
import com.renvinia.android.CLZApplicationGames
import com.renvinia.android.database.Database
import com.renvinia.android.database.PartialResultGame
import com.renvinia.android.entity.SubCollection
import com.renvinia.android.entity.SubCollectionBase
import com.renvinia.android.enums.CollectionType
import com.renvinia.android.enums.GameItemType
import com.renvinia.android.main.SelectionMenuDialogFragment
import com.renvinia.android.main.SelectionMenuOption
import com.renvinia.android.sorting.SortOptionProviderGames
import gnu.trove.list.TIntList

class SelectionMenuDialogFragmentGames(
        context: Context,
        database: Database,
        appConstants: AppConstants,
        selectedCollectibles: TIntList,
        listener: SelectionMenuDialogFragment.Listener
) : SelectionMenuDialogFragment(context, database, appConstants, selectedCollectibles, listener) {

    var gameListener : GameListener? = null
    private val iapHelper = CLZApplicationGames.getInstance().iapHelper
    val updateValuesOption = SelectionMenuOption(context, "Update values", R.drawable.ic_dollar24)

    interface GameListener {

        fun updateValuesOptionClicked(fragment: SelectionMenuDialogFragmentGames)

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The listener is wired in onCreate, and the callback passes this fragment to the
        // listener.
        updateValuesOption.setOnClickListener {
            gameListener?.updateValuesOptionClicked(this@SelectionMenuDialogFragmentGames)
        }
    }

    override fun getAvailableOptions(): List<SelectionMenuOption> {

        val selectedCollectibleList = database.getPartialResultsForCollectibleIds(
                selectedCollectibles, SortOptionProviderGames.SORT_OPTION_TITLE, iapHelper.license) as List<PartialResultGame>

        // Distinct item types across the selection; e.g. two games and one hardware item give
        // [GAME, HARDWARE].
        val itemTypeList = selectedCollectibleList.map { g -> g.gameItemType }.distinct()

        val allSubCollections = database.subCollections as List<SubCollection>

        val options = ArrayList<SelectionMenuOption>()

        // Options are added in a fixed order; edit is left out when hideEdit is set.
        if (!hideEdit) {
            options.add(editOption)
        }
        options.add(duplicateOption)
        options.add(removeOption)

        // Move to collection is offered only when every selected item has the same item type, so
        // the example above gets no move option, and neither does an empty selection.
        if (itemTypeList.size == 1) {
            // The when has no else branch, so it compiles only while it covers every GameItemType
            // value; adding a type requires a new branch here.
            val collectionTypeForFilteredSubCollections = when(itemTypeList[0]) {
                GameItemType.GAME -> CollectionType.GAME
                GameItemType.HARDWARE -> CollectionType.HARDWARE
                GameItemType.TOYS_TO_LIFE -> CollectionType.TOYS_TO_LIFE
            }

            val collectionsOfSameCollectionType = ArrayList<SubCollectionBase>()

            allSubCollections
                    .filterTo(collectionsOfSameCollectionType) { it.collectionType == collectionTypeForFilteredSubCollections }

            options.add(moveToCollectionOption)
        }

        options.add(updateFromCoreOption)
        options.add(updateValuesOption)

        // Submitting is limited to a single selected collectible.
        if (selectedCollectibles.size() == 1) {
            options.add(submitToCoreOption)
        }

        return options
    }

}
