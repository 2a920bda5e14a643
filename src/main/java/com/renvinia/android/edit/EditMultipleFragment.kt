package com.renvinia.android.edit

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.renvinia.CLZUtils
import com.renvinia.android.CLZApplication
import com.renvinia.android.database.Database
import com.renvinia.android.entity.Collectible
import com.renvinia.android.iap.IapHelper
import com.renvinia.android.lookupitempicker.LookUpItemPickerFragment
import com.renvinia.android.pojo.ManagePickListInfo
import com.renvinia.android.sorting.SortOption
import gnu.trove.list.TIntList
import gnu.trove.list.array.TIntArrayList
import java.util.Locale

/**
 * Step two of the edit-multiple screen: one row per chosen option; saving writes every row to
 * each selected item. The item ids and the options are kept in the arguments.
 */
abstract class EditMultipleFragment<T : Collectible> : Fragment() {

    companion object {
        private const val ARG_COLLECTIBLE_IDS = "ARG_COLLECTIBLE_IDS"
        private const val ARG_EDIT_OPTIONS = "ARG_EDIT_OPTIONS"
        private const val FRAGMENT_TAG_PICKER = "FRAGMENT_TAG_PICKER"
    }

    protected val iapHelper: IapHelper
        get() = CLZApplication.instance.iapHelper

    var collectibleIds: TIntList
        get() = TIntArrayList(requireArguments().getIntArray(ARG_COLLECTIBLE_IDS))
        set(value) = editArguments().putIntArray(ARG_COLLECTIBLE_IDS, value.toArray())

    @Suppress("UNCHECKED_CAST")
    var editOptions: Collection<EditMultipleOption>
        get() = requireArguments().getSerializable(ARG_EDIT_OPTIONS) as ArrayList<EditMultipleOption>
        set(value) = editArguments().putSerializable(ARG_EDIT_OPTIONS, ArrayList(value))

    /**
     * The sort option whose columns are loaded for the items that saving walks through.
     */
    abstract val sortOptionForSorting: SortOption<*>

    abstract fun getViewHierarchyFor(context: Context): View

    abstract fun validateFields()

    abstract fun hasUnsavedChanges(): Boolean

    abstract fun invalidFields(): List<String>

    abstract fun saveToCollectible(collectible: T)

    private fun editArguments(): Bundle = arguments ?: Bundle().also { arguments = it }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return getViewHierarchyFor(inflater.context)
    }

    fun getHeaderViewForContext(context: Context): View {
        val textView = TextView(context)
        val plural = CLZApplication.instance.appConstants.collectibleNamePlural.lowercase(Locale.ROOT)
        textView.text = "The fields below are set on all ${collectibleIds.size()} selected $plural."
        textView.setPadding(CLZUtils.convertDpToPixel(4), 0, CLZUtils.convertDpToPixel(4), 0)
        return textView
    }

    /**
     * Writes every row to each selected item that still exists, and stores it.
     */
    fun saveToCollectibles(database: Database) {
        for (partialResult in database.getPartialResultsForCollectibleIds(collectibleIds, sortOptionForSorting, iapHelper.license)) {
            @Suppress("UNCHECKED_CAST")
            val collectible = database.getCollectible(partialResult.id) as T? ?: continue
            saveToCollectible(collectible)
            database.saveCollectibleChanges(collectible, true, true)
        }
    }

    private fun showPicker(pickListInfo: ManagePickListInfo, existingValues: List<String>, allowsMultiple: Boolean, onPick: (List<String>) -> Unit) {
        val picker = LookUpItemPickerFragment.newInstance(pickListInfo, if (allowsMultiple) pickListInfo.pluralName else pickListInfo.name, existingValues, allowsMultiple)
        picker.listener = LookUpItemPickerFragment.Listener { _, values -> onPick(values) }
        picker.show(childFragmentManager, FRAGMENT_TAG_PICKER)
    }

    /**
     * Opens the single-value picker of a pick list for a look-up row.
     */
    inner class LookUpItemFieldListener(private val pickListInfo: ManagePickListInfo) : EditLookUpItem.LookUpItemFieldListener {
        override fun onLookUpItemFieldClicked(lookUpItemField: EditLookUpItem) {
            showPicker(pickListInfo, listOfNotNull(lookUpItemField.value), false) {
                lookUpItemField.value = it.firstOrNull()
            }
        }
    }

    /**
     * Opens the pickers of a pick list for a multiple-value row: add picks several, a tapped chip is
     * replaced by one.
     */
    inner class MultipleLookUpItemFieldListener(private val pickListInfo: ManagePickListInfo) : EditMultipleLookUpItem.MultipleLookUpItemFieldListener {
        override fun onEditRowClick(editMultipleLookUpItem: EditMultipleLookUpItem, index: Int) {
            showPicker(pickListInfo, listOf(editMultipleLookUpItem.values[index]), false) { values ->
                values.firstOrNull()?.let { editMultipleLookUpItem.replaceValueAt(index, it) }
            }
        }

        override fun onAddChipClicked(multipleLookUpItemField: EditMultipleLookUpItem) {
            showPicker(pickListInfo, multipleLookUpItemField.values, true) {
                multipleLookUpItemField.values = it
            }
        }
    }
}
