package com.renvinia.android.lookupitempicker

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import com.renvinia.R
import com.renvinia.android.CLZApplication
import com.renvinia.android.entity.LookUpItem
import com.renvinia.android.fragment.LookUpItemListFragment
import com.renvinia.android.fragment.ManagePickListDetailDisplayNameFragment
import com.renvinia.android.pojo.ManagePickListInfo

/**
 * Picks one value, or several, of a pick list for a field. A single pick closes on the first tap;
 * a multiple pick closes with the Apply button. Add opens the pick list's detail dialog, and the
 * value added there is picked (single) or selected (multiple).
 */
open class LookUpItemPickerFragment : LookUpItemListFragment(), ManagePickListDetailDisplayNameFragment.Listener {

    /**
     * Makes the rows of a pick list whose values need more than their name, e.g. an icon.
     */
    interface LookUpItemCellProvider {
        fun getNewViewHolder(parent: ViewGroup): LookUpItemViewHolder
    }

    open class LookUpItemViewHolder(itemView: View) : CellViewHolder(itemView) {

        final override fun bind(position: Int, fragment: LookUpItemListFragment) {
            bind(position, fragment as LookUpItemPickerFragment)
        }

        open fun bind(position: Int, fragment: LookUpItemPickerFragment) {
            super.bind(position, fragment)
        }
    }

    fun interface Listener {
        /**
         * The picked display names: one for a single pick, the selection for a multiple pick.
         */
        fun didPickValues(fragment: LookUpItemPickerFragment, values: List<String>)
    }

    companion object {
        private const val ARG_PICKLIST = "ARG_PICKLIST"
        private const val ARG_ALLOWS_MULTIPLE = "ARG_ALLOWS_MULTIPLE"
        private const val FRAGMENT_TAG_DETAIL = "FRAGMENT_TAG_DETAIL"

        /**
         * existingValues are the field's current values; they start selected.
         */
        fun newInstance(pickListInfo: ManagePickListInfo, title: String, existingValues: List<String>, allowsMultiple: Boolean): LookUpItemPickerFragment {
            val fragment = LookUpItemPickerFragment()
            val args = Bundle()
            args.putString(ARG_PICKLIST, pickListInfo.identifier)
            args.putBoolean(ARG_ALLOWS_MULTIPLE, allowsMultiple)
            fragment.arguments = args
            fragment.setValueTitle(title)
            fragment.setExistingValues(existingValues)
            return fragment
        }
    }

    /**
     * A plain field: a picker that the system recreates only closes when a value is picked.
     */
    var listener: Listener? = null

    lateinit var managePickListInfo: ManagePickListInfo
        private set

    private var allowsMultiple = false

    private val database = CLZApplication.instance.database

    override fun onCreate(savedInstanceState: Bundle?) {
        val args = requireArguments()
        managePickListInfo = CLZApplication.instance.pickListInfoProvider.getPickListInfoForIdentifier(args.getString(ARG_PICKLIST)!!)!!
        allowsMultiple = args.getBoolean(ARG_ALLOWS_MULTIPLE)
        super.onCreate(savedInstanceState)

        loadValues()
    }

    override fun fragmentMenuResourceID(): Int {
        return if (allowsMultiple) R.menu.multivaluepicker else 0
    }

    override fun shouldShowSelectionHighlight(): Boolean = !allowsMultiple

    override fun shouldShowSelectionCheckboxes(): Boolean = allowsMultiple

    override fun newViewHolder(parent: ViewGroup): CellViewHolder {
        return managePickListInfo.cellProvider?.getNewViewHolder(parent) ?: LookUpItemViewHolder(newDefaultCellView(parent))
    }

    override fun onItemClick(position: Int, item: String) {
        if (allowsMultiple) {
            toggleSelection(position)
            notifyDatasetChanged()
        } else {
            pick(listOf(item))
        }
    }

    override fun onItemLongClick(position: Int, item: String) {
        onItemClick(position, item)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.menu_multivaluepicker_apply) {
            pick(selectedValues.filterNotNull())
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onAddButtonClicked() {
        ManagePickListDetailDisplayNameFragment.newInstance(managePickListInfo, null, query)
            .show(childFragmentManager, FRAGMENT_TAG_DETAIL)
    }

    override fun didSaveLookUpItem(fragment: ManagePickListDetailDisplayNameFragment, lookUpItem: LookUpItem) {
        if (!allowsMultiple) {
            pick(listOf(lookUpItem.displayName))
            return
        }
        setSelectItem(lookUpItem.displayName)
        setScrollToItem(lookUpItem.displayName)
        query = ""
        loadValues()
    }

    private fun loadValues() {
        database.getLookupItems(managePickListInfo.itemClass, this)
    }

    private fun pick(values: List<String>) {
        dismissKeyboardFromDialog()
        listener?.didPickValues(this, values)
        dismiss()
    }
}
