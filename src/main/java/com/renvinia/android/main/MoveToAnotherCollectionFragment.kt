/*
 * Lists the collections from getCollections with icons and moves the chosen collectibles into the
 * one tapped. The ids arrive through setCollectibleIds before showing and are written to the saved
 * state, so onCreateDialog can restore them after recreation. A tap runs moveTo, which updates and
 * saves each collectible in the application database and then calls the activity if it implements
 * Listener.
 */
package com.renvinia.android.main

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.renvinia.CLZUtils
import com.renvinia.android.CLZApplication
import com.renvinia.android.entity.SubCollectionBase
import gnu.trove.list.TIntList
import gnu.trove.list.array.TIntArrayList

/**
 * Lists the collections the selected collectibles can go to; picking one moves them there and
 * tells the activity, a [Listener].
 */
abstract class MoveToAnotherCollectionFragment : DialogFragment() {

    interface Listener {
        fun collectiblesMovedToOtherCollection(fragment: MoveToAnotherCollectionFragment)
    }

    /**
     * Starts empty; with no ids, a pick still notifies the activity but changes nothing.
     */
    private var collectibleIds: TIntList = TIntArrayList()

    abstract fun getCollections(): List<SubCollectionBase>

    abstract fun getCollectionIconResIdForCollection(collection: SubCollectionBase): Int

    fun setCollectibleIds(collectibleIds: TIntList) {
        this.collectibleIds = collectibleIds
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Written under the same key that onCreateDialog reads back.
        outState.putIntArray("collectibleIds", collectibleIds.toArray())
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Only a recreated dialog has saved ids; on first creation the list from setCollectibleIds
        // is kept.
        savedInstanceState?.getIntArray("collectibleIds")?.let { collectibleIds = TIntArrayList(it) }
        val collections = getCollections()
        // The same list backs the adapter and the click handler, so the clicked index points
        // straight into it.
        val adapter = object : ArrayAdapter<SubCollectionBase>(requireContext(), android.R.layout.simple_list_item_1, collections) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                // The stock simple_list_item_1 row is a TextView, so the cast holds, and super
                // takes care of reusing convertView.
                val textView = super.getView(position, convertView, parent) as TextView
                val collection = collections[position]
                textView.text = collection.displayName
                // A relative start drawable, so the icon moves to the right side in right-to-left
                // layouts.
                textView.setCompoundDrawablesRelativeWithIntrinsicBounds(getCollectionIconResIdForCollection(collection), 0, 0, 0)
                textView.compoundDrawablePadding = CLZUtils.convertDpToPixel(16)
                return textView
            }
        }
        // Picking an item runs moveTo, and the AlertDialog then closes itself; Cancel closes
        // without moving anything.
        return AlertDialog.Builder(requireContext())
            .setTitle("Move to collection")
            .setAdapter(adapter) { _, which -> moveTo(collections[which]) }
            .setNegativeButton("Cancel", null)
            .create()
    }

    private fun moveTo(collection: SubCollectionBase) {
        val database = CLZApplication.instance.database
        for (id in collectibleIds.toArray()) {
            // Ids with no stored collectible are skipped rather than treated as errors.
            val collectible = database.getCollectible(id) ?: continue
            // The new collection and the dirty flag are set on the loaded object before
            // saveCollectibleChanges writes it.
            collectible.subCollection = collection
            collectible.isDirty = true
            database.saveCollectibleChanges(collectible, false, true)
        }
        (activity as? Listener)?.collectiblesMovedToOtherCollection(this)
    }
}
