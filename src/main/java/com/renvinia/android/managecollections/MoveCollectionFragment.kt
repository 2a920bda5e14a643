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

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return AlertDialog.Builder(requireContext())
            .setTitle("Move the items to")
            .setItems(targetCollections.map { it.displayName }.toTypedArray()) { _, which ->
                (requireActivity() as ManageCollectionsActivity).removeCollection(collectionToRemove!!, targetCollections[which])
            }
            .setNegativeButton("Cancel", null)
            .create()
    }
}
