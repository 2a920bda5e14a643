package com.renvinia.android.managecollections

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.renvinia.android.CLZApplication
import com.renvinia.android.database.DatabaseFilter
import com.renvinia.android.entity.SubCollectionBase

/**
 * Asks before removing a collection with its collectibles; where [shouldShowMoveOption] allows,
 * the collectibles can go to another collection of the same type instead.
 */
abstract class RemoveCollectionFragment : DialogFragment() {

    var collectionToRemove: SubCollectionBase? = null
    var allCollections: List<SubCollectionBase>? = null

    companion object {
        const val KEY_COLLECTION_ID = "collectionToRemoveId"
    }

    /**
     * Whether another collection of the same type can take the collectibles.
     */
    open fun shouldShowMoveOption(): Boolean {
        val collection = collectionToRemove ?: return false
        return allCollections.orEmpty().any { it !== collection && it.collectionTypeId == collection.collectionTypeId }
    }

    abstract fun getNewMoveCollectionFragment(): MoveCollectionFragment

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        collectionToRemove?.let { outState.putInt(KEY_COLLECTION_ID, it.id) }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val activity = requireActivity() as ManageCollectionsActivity
        if (savedInstanceState != null && collectionToRemove == null) {
            collectionToRemove = activity.currentCollections.firstOrNull { it.id == savedInstanceState.getInt(KEY_COLLECTION_ID) }
            allCollections = activity.currentCollections
        }
        val collection = collectionToRemove!!
        val count = CLZApplication.instance.database.countCollectibles(DatabaseFilter(null, null, collection.hash, null))
        val builder = AlertDialog.Builder(activity)
            .setTitle("Remove ${collection.displayName}")
            .setMessage("This collection holds $count ${activity.getCollectibleNamePluralForCollection(collection)}. Removing the collection removes them too.")
            .setPositiveButton("Remove") { _, _ -> activity.removeCollection(collection, null) }
            .setNegativeButton("Cancel", null)
        if (count > 0 && shouldShowMoveOption()) {
            builder.setNeutralButton("Move items") { _, _ ->
                val fragment = getNewMoveCollectionFragment()
                fragment.collectionToRemove = collection
                fragment.targetCollections = allCollections.orEmpty().filter { it !== collection && it.collectionTypeId == collection.collectionTypeId }
                fragment.show(activity.supportFragmentManager, null)
            }
        }
        return builder.create()
    }
}
