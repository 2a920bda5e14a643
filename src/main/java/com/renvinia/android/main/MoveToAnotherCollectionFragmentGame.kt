/*
 * Lists the sub-collections of a single collection type so a game can be moved into one, along
 * with an icon for each. The type is stored in the fragment arguments, which Android restores when
 * it recreates the fragment with the no-argument constructor.
 */
package com.renvinia.android.main

import android.os.Bundle
import com.renvinia.android.CLZApplicationGames
import com.renvinia.android.database.GameDatabase
import com.renvinia.android.entity.SubCollection
import com.renvinia.android.entity.SubCollectionBase
import com.renvinia.android.enums.CollectionType

class MoveToAnotherCollectionFragmentGame() : MoveToAnotherCollectionFragment() {
    constructor(collectionType: CollectionType?) : this() {
        arguments = Bundle().apply { putSerializable("collectionType", collectionType) }
    }

    private val collectionType: CollectionType?
        get() = arguments?.getSerializable("collectionType") as CollectionType?
    private val database: GameDatabase = CLZApplicationGames.getInstance().database

    /**
     * A missing type yields an empty list; otherwise sub-collections are kept by identity
     * comparison with the type.
     */
    override fun getCollections(): List<SubCollectionBase> {
        if (collectionType == null) {
            return emptyList()
        }

        val list = ArrayList<SubCollectionBase>()
        for (subCollection in database.helper.subCollections) {
            if (subCollection.collectionType === collectionType) {
                list.add(subCollection)
            }
        }

        return list
    }

    override fun getCollectionIconResIdForCollection(collection: SubCollectionBase): Int {
        // This assumes every collection is a SubCollection, and a null type gives icon id 0.
        val collectionType = (collection as SubCollection).collectionType
        return collectionType?.resourceId ?: 0
    }
}
