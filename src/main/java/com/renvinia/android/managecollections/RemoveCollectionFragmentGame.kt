/*
 * Game variant of the remove dialog. It offers to move the removed collection's contents only when
 * another collection of the same type exists, and it supplies the game move fragment for that
 * move.
 */
package com.renvinia.android.managecollections

import com.renvinia.android.entity.SubCollection

class RemoveCollectionFragmentGame : RemoveCollectionFragment() {

    override fun shouldShowMoveOption(): Boolean {
        val subCollection = collectionToRemove as? SubCollection ?: return false

        val collectionType = subCollection.collectionType ?: return false
        // If allCollections includes the one being removed, removing one of two GAME collections
        // counts 2 and shows the move option. Removing the only HARDWARE collection counts 1 and
        // hides it. A non-SubCollection entry throws on the cast.
        val collectionsWithSameType = allCollections?.filter {
            (it as SubCollection).collectionType == collectionType
        }
        return collectionsWithSameType != null && collectionsWithSameType.size > 1
    }

    override fun getNewMoveCollectionFragment(): MoveCollectionFragment {
        return MoveCollectionFragmentGame()
    }
}
