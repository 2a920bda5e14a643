/*
 * Game variant of the pre-fill screen, which supplies a game pre-fill fragment and its toolbar
 * title.
 */
package com.renvinia.android.add

class PrefillActivityGames : PreFillActivity() {
    override fun getNewPrefillFragment(): PrefillFragment? {
        return PrefillFragmentGames()
    }

    override fun getToolBarTitle(): String? {
        return "Pre-fill Game Details"
    }
}
