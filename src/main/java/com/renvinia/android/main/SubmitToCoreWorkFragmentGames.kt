/*
 * Supplies the game-specific pieces that SubmitToCoreWorkFragment needs to submit an entry: it
 * loads the collectible by id from GameDatabase, builds a submit query for it against the submit
 * URL in appConstants, and builds a cover-upload query keyed by a submit id and cover type. Both
 * queries start from a new CoreSearchParametersBase made from the current context, iapHelper and
 * prefs.
 */
package com.renvinia.android.main

import com.renvinia.android.AppConstants
import com.renvinia.android.GamePrefs
import com.renvinia.android.database.GameDatabase
import com.renvinia.android.entity.Collectible
import com.renvinia.android.entity.Game
import com.renvinia.android.iap.IapHelperGames
import com.renvinia.android.search.CoreSearchParameters
import com.renvinia.android.search.CoreSearchParametersBase
import com.renvinia.android.search.CoreSearchParametersSubmit
import com.renvinia.android.search.CoreSearchParametersUploadCover
import com.renvinia.android.search.SubmitToCoreCoverType

class SubmitToCoreWorkFragmentGames(
    val database: GameDatabase,
    listener: SubmitToCoreWorkFragment.Listener,
    appConstants: AppConstants,
    val iapHelper: IapHelperGames,
    prefs: GamePrefs
) : SubmitToCoreWorkFragment(listener, appConstants, prefs) {
  
  override fun getCollectibleFor(objectId: Int): Collectible {
    return database.getCollectible(objectId)
  }
  
  override fun getCoreSubmitQuery(collectible: Collectible): CoreSearchParameters {
    // The cast throws ClassCastException for any collectible that is not a Game, so this fragment
    // handles games only.
    val gameToSubmit = collectible as Game
    // requireContext() throws IllegalStateException when the fragment is not attached, so both
    // query builders must be called only while it is attached.
    val searchParametersBase = CoreSearchParametersBase(requireContext(), iapHelper, prefs)
    return CoreSearchParametersSubmit(searchParametersBase,
                                      appConstants.submitToCoreUrlString,
                                      gameToSubmit
    )
  }
  
  override fun getUploadCoverQuery(submitId: String, coverType: SubmitToCoreCoverType): CoreSearchParameters {
    val searchParametersBase = CoreSearchParametersBase(requireContext(), iapHelper, prefs)
    return CoreSearchParametersUploadCover(searchParametersBase, submitId, coverType)
  }
}
