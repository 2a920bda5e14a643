/*
 * Builds the action sheet for a selection of collectibles on top of MenuDialogFragment. The six
 * option views are created with the fragment, and their click handlers are attached in onCreate.
 * getMenuOptions hands the list from getAvailableOptions to the base class, which lays it out.
 * Each tap calls the matching Listener method with this fragment, through which the listener can
 * reach selectedCollectibles, database and appConstants. The title counts the selection and picks
 * the singular or plural collectible name.
 */
package com.renvinia.android.main

import android.content.Context
import android.os.Bundle
import android.view.View
import com.renvinia.R
import com.renvinia.android.AppConstants
import com.renvinia.android.database.Database
import gnu.trove.list.TIntList

/**
 * Bottom sheet of actions for the selected collectibles. Each option reports to the [Listener],
 * which carries out the action and dismisses the sheet; subclasses pick the options to show in
 * [getAvailableOptions].
 */
open class SelectionMenuDialogFragment(
    context: Context,
    val database: Database,
    val appConstants: AppConstants,
    val selectedCollectibles: TIntList,
    private val listener: Listener
) : MenuDialogFragment() {

    interface Listener {
        fun selectionMenuEditClicked(fragment: SelectionMenuDialogFragment)
        fun selectionMenuDuplicateClicked(fragment: SelectionMenuDialogFragment)
        fun selectionMenuRemoveClicked(fragment: SelectionMenuDialogFragment)
        fun selectionMenuMoveToCollectionClicked(fragment: SelectionMenuDialogFragment)
        fun selectionMenuUpdateFromCoreClicked(fragment: SelectionMenuDialogFragment)
        fun selectionMenuSubmitToCoreClicked(fragment: SelectionMenuDialogFragment)
    }

    /**
     * Set when the sheet is opened from a screen that offers editing itself.
     */
    var hideEdit: Boolean = false

    /**
     * Built once with the constructor's context, these views are the ones every call to
     * getAvailableOptions returns.
     */
    val editOption = SelectionMenuOption(context, "Edit", android.R.drawable.ic_menu_edit)
    val duplicateOption = SelectionMenuOption(context, "Duplicate", android.R.drawable.ic_menu_add)
    val removeOption = SelectionMenuOption(context, "Remove", android.R.drawable.ic_menu_delete)
    val moveToCollectionOption = SelectionMenuOption(context, "Move to other collection", android.R.drawable.ic_menu_send)
    val updateFromCoreOption = SelectionMenuOption(context, "Update from Core", R.drawable.ic_refresh_24)
    val submitToCoreOption = SelectionMenuOption(context, "Submit to Core", android.R.drawable.ic_menu_upload)

    /**
     * onCreate runs before the base onCreateView adds the rows, so every row already has its
     * handler when shown.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        editOption.setOnClickListener { listener.selectionMenuEditClicked(this) }
        duplicateOption.setOnClickListener { listener.selectionMenuDuplicateClicked(this) }
        removeOption.setOnClickListener { listener.selectionMenuRemoveClicked(this) }
        moveToCollectionOption.setOnClickListener { listener.selectionMenuMoveToCollectionClicked(this) }
        updateFromCoreOption.setOnClickListener { listener.selectionMenuUpdateFromCoreClicked(this) }
        submitToCoreOption.setOnClickListener { listener.selectionMenuSubmitToCoreClicked(this) }
    }

    /**
     * Called when the view is built, so hideEdit must be set before the sheet is shown.
     */
    open fun getAvailableOptions(): List<SelectionMenuOption> {
        val options = ArrayList<SelectionMenuOption>()
        if (!hideEdit) {
            options.add(editOption)
        }
        options.add(duplicateOption)
        options.add(removeOption)
        options.add(moveToCollectionOption)
        options.add(updateFromCoreOption)
        // Submit appears only when exactly one collectible is selected; with 0 or with 2 or more
        // it is left out.
        if (selectedCollectibles.size() == 1) {
            options.add(submitToCoreOption)
        }
        return options
    }

    override fun getMenuTitle(): String {
        val count = selectedCollectibles.size()
        // Example: 1 gives "1 " plus collectibleName plus " selected", and 3 gives "3 " plus
        // collectibleNamePlural plus " selected". A count of 0 also takes the plural.
        return "$count ${if (count == 1) appConstants.collectibleName else appConstants.collectibleNamePlural} selected"
    }

    /**
     * Widens the list to View for the base class; subclasses change the rows by overriding
     * getAvailableOptions.
     */
    override fun getMenuOptions(): List<View> = getAvailableOptions()
}
