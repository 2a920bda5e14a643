/*
 * Supplies the games-specific sources of currency list data to the CurrencyManager base class: a
 * remote URL passed through HostOverride.apply, a bundled raw resource, and a file path taken from
 * FilePathHelperGames.
 */
package com.renvinia.android.util

import android.content.Context
import com.renvinia.android.GamePrefs
import com.renvinia.javamobile.android.games.R

class CurrencyManagerGames(context: Context, prefs: GamePrefs, filePathHelper: FilePathHelperGames)
    : CurrencyManager(context, prefs) {

    private val filePathHelperGames = filePathHelper
    /**
     * Read once at construction; getCurrencyListXmlPath returns this stored value rather than
     * asking the helper again.
     */
    private val currencyListXmlPath = filePathHelper.currencyListXmlPath

    // ===========
    // = Methods =
    // ===========

    override fun getCurrencyListUrl(): String {
        return HostOverride.apply("https://gamexml.vendor.example/currencylist.php")
    }

    override fun getCurrencyListXmlResourceId(): Int {
        return R.raw.currencylist
    }

    override fun getCurrencyListXmlPath(): String {
        return currencyListXmlPath
    }
}
