/*
 * Multi-select version of LookUpItemListFragment: rows show checkboxes instead of a highlight, and
 * a tap or long press toggles a row's selection. The apply menu item sends selectedValues to the
 * listener, and the add button is passed on to it too.
 */
package com.renvinia.android.fragment

import android.view.MenuItem

import com.renvinia.R

class MultipleLookUpItemPickerFragment : LookUpItemListFragment() {

    interface Listener {
        fun didPickValues(fragment: MultipleLookUpItemPickerFragment, values: List<String?>)
        fun addButtonPushed(fragment: MultipleLookUpItemPickerFragment)
    }

    var listener: MultipleLookUpItemPickerFragment.Listener? = null

    override fun fragmentMenuResourceID(): Int {
        return R.menu.multivaluepicker
    }

    override fun shouldShowSelectionHighlight(): Boolean {
        return false
    }

    override fun shouldShowSelectionCheckboxes(): Boolean {
        return true
    }

    override fun onItemClick(position: Int, item: String) {
        toggleSelection(position)
        notifyDatasetChanged()
    }

    override fun onItemLongClick(position: Int, item: String) {
        // A long press does the same toggle as a tap.
        onItemClick(position, item)
    }

    override fun onAddButtonClicked() {
        listener?.addButtonPushed(this)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The apply item is consumed here, while every other menu item goes to the base class.
        if (item.itemId == R.id.menu_multivaluepicker_apply) {
            listener?.didPickValues(this, selectedValues);
            return true
        }
        return super.onOptionsItemSelected(item);
    }
}
