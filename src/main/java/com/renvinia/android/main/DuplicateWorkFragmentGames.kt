/*
 * Duplicates games for DuplicateWorkFragment. It gives the base class the game database and copies
 * a collectible into a newly inserted record.
 */
package com.renvinia.android.main

import com.renvinia.android.database.Database
import com.renvinia.android.database.GameDatabase
import com.renvinia.android.entity.Collectible
import com.renvinia.android.entity.Game

class DuplicateWorkFragmentGames(val gameDatabase: GameDatabase, listener: DuplicateWorkFragment.Listener?) : DuplicateWorkFragment(listener) {

    override fun getDatabase(): Database {
        return gameDatabase
    }

    override fun duplicateCollectible(collectible: Collectible) {
        val newCollectible = gameDatabase.insertNewCollectible()
        // For a non-Game record, the method returns without copying, reindexing or saving.
        if (newCollectible !is Game) {
            return
        }

        newCollectible.copyFrom(collectible, this.filePathHelper)
        // If the highest index is 41, the copy gets 42 and so sorts after every existing entry.
        newCollectible.index = gameDatabase.highestIndexNumberInDatabase + 1

        gameDatabase.saveCollectibleChanges(newCollectible, true, true)
    }

}
