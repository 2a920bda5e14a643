/*
 * Supplies the games flavour of instant search: a fixed query endpoint, a games result type to
 * fill, and platform and type query parameters read from game-specific settings.
 */
package com.renvinia.android.search

import android.net.Uri
import com.renvinia.android.add.InstantSearchHelper

class InstantSearchManagerGames : InstantSearchManager() {
    private val instantSearchUrlString: String = "https://gamesuggest.appvendor.example/quicksearch.php"

    class InstantSearchSettingsGames(val mPlatformId: Int, val mIsHardware: Boolean) : InstantSearchHelper.InstantSearchSettings()

    public override fun getNewInstantSearchResult(): InstantSearchResult = InstantSearchResultGames()

    public override fun getInstantSearchUrlString(): String = instantSearchUrlString

    public override fun applyAdditionalURLParameters(builder: Uri.Builder, settings: InstantSearchHelper.InstantSearchSettings) {
        // The cast throws ClassCastException for any other settings subclass, so callers must pass
        // InstantSearchSettingsGames.
        val gameSettings = settings as InstantSearchSettingsGames
        builder.appendQueryParameter("platform", gameSettings.mPlatformId.toString())
        builder.appendQueryParameter("type", if (gameSettings.mIsHardware) "hardware" else "game")
    }
}
