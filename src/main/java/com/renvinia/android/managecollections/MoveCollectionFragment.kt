package com.renvinia.android.managecollections

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.renvinia.android.entity.SubCollectionBase

/**
 * Picks the collection that takes the collectibles of a collection being removed.
 */
open class MoveCollectionFragment : DialogFragment() {

    var collectionToRemove: SubCollectionBase? = null
    var targetCollections: List<SubCollectionBase> = emptyList()

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        collectionToRemove?.let { outState.putInt(RemoveCollectionFragment.KEY_COLLECTION_ID, it.id) }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        if (savedInstanceState != null && collectionToRemove == null) {
            val collections = (requireActivity() as ManageCollectionsActivity).currentCollections
            val collection = collections.firstOrNull { it.id == savedInstanceState.getInt(RemoveCollectionFragment.KEY_COLLECTION_ID) }
            collectionToRemove = collection
            targetCollections = collections.filter { it !== collection && it.collectionTypeId == collection?.collectionTypeId }
        }
        return AlertDialog.Builder(requireContext())
            .setTitle("Move the items to")
            .setItems(targetCollections.map { it.displayName }.toTypedArray()) { _, which ->
                (requireActivity() as ManageCollectionsActivity).removeCollection(collectionToRemove!!, targetCollections[which])
            }
            .setNegativeButton("Cancel", null)
            .create()
    }
}
