package com.renvinia.android.fragment

/**
 * Single-select variant: a tap picks the row's value. The field's current value shows selected.
 */
class SingleLookUpItemPickerFragment : LookUpItemListFragment() {

    interface Listener {
        fun didPickValue(fragment: SingleLookUpItemPickerFragment, value: String)
        fun addButtonPushed(fragment: SingleLookUpItemPickerFragment)
    }

    private var listener: Listener? = null

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    fun getListener(): Listener? {
        return listener
    }

    override fun onItemClick(position: Int, item: String) {
        listener?.didPickValue(this, item)
    }

    override fun onItemLongClick(position: Int, item: String) {
        // A long press behaves exactly like a tap.
        onItemClick(position, item)
    }

    override fun onAddButtonClicked() {
        listener?.addButtonPushed(this)
    }
}
