/*
 * Supplies the game-specific parts of the shared multi-edit screen: a field-picker fragment seeded
 * with the selected ids, an edit fragment typed to Game, and a summary line built from a database
 * count.
 */
package com.renvinia.android.edit

import android.os.Bundle
import com.renvinia.android.CLZApplicationGames
import com.renvinia.android.database.GameDatabase
import com.renvinia.android.database.GameHardwareNumResult
import com.renvinia.android.database.getGameHardwareNumResult
import com.renvinia.android.entity.Game
import gnu.trove.list.TIntList
import kotlinx.coroutines.runBlocking

class EditMultipleActivityGames : EditMultipleActivity() {

    private lateinit var database: GameDatabase

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so the database is ready before any base-class setup code
        // runs.
        database = CLZApplicationGames.getInstance().database

        super.onCreate(savedInstanceState)
    }

    override fun getNewPickEditFieldFragment(colleticbleIDs: TIntList): PickEditFieldFragment {
        val fragment = PickEditFieldFragmentGames()
        fragment.setCollectibleIds(colleticbleIDs)
        return fragment
    }

    override fun getNewEditMultipleFragment(): EditMultipleFragment<Game> {
        return EditMultipleFragmentGames()
    }

    override fun getCollectibleSummaryString(collectibleIds: TIntList): String {
        // runBlocking holds the calling thread until the suspending count query returns, so the
        // summary can come back as a plain String.
        val gameNumResult: GameHardwareNumResult = runBlocking {
            database.helper.getGameHardwareNumResult(collectibleIds)
        }
        return gameNumResult.getSummaryString()
    }
}
