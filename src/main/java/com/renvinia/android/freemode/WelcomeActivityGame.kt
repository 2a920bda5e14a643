/*
 * Supplies the games wording for the welcome screen's catalog message.
 */
package com.renvinia.android.freemode

class WelcomeActivityGame : WelcomeActivity() {
    override val easilyCatalogText: String
        get() = "Easily catalog your games by scanning\n" + "their barcodes or searching by title."
}
