/*
 * Makes the purchase screen use the games fragment, and exposes the games catalog message as a
 * constant.
 */
package com.renvinia.android.iap

class IAPActivityGame : IAPActivity() {
    /**
     * Each read creates a new IapFragmentGame instance.
     */
    override val newIapFragment: IapFragment
        get() = IapFragmentGame()

    companion object {
        const val EASILY_CATALOG_TEXT: String =
            "Easily catalog your games by scanning\n" + "their barcodes or searching by title."
    }
}
