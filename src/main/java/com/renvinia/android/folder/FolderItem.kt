package com.renvinia.android.folder

import gnu.trove.list.TIntList
import gnu.trove.list.array.TIntArrayList

/**
 * One value of a folder with the ids of the collectibles that have it.
 */
open class FolderItem(val displayName: String?, val sortTitle: String?) {

    val collectibleIds: TIntList = TIntArrayList()

    fun addCollectible(id: Int) {
        collectibleIds.add(id)
    }

    fun numberOfCollectibles(): Int = collectibleIds.size()
}
