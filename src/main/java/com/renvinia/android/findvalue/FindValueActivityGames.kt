/*
 * Shows a two-tab games value-lookup screen, with one tab for title search and one for barcode
 * search. Both fragments are created before super.onCreate. The inTabletLayout value is passed to
 * them only after the base class has run.
 */
package com.renvinia.android.findvalue

import android.content.res.Configuration
import android.os.Bundle

class FindValueActivityGames : FindValueActivity() {
    private lateinit var findValueTitleFragment: FindValueTitleFragment
    private lateinit var findValueBarcodeFragment: FindValueBarcodeFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        findValueTitleFragment = FindValueTitleFragment()
        findValueBarcodeFragment = FindValueBarcodeFragment()
        super.onCreate(savedInstanceState)

        findValueTitleFragment.twoPanelMode = inTabletLayout
        findValueBarcodeFragment.setTwoPanelMode(inTabletLayout)
    }

    override fun getTabFragments(): List<TabInfo> {
        return listOf(
            TabInfo(findValueTitleFragment, "Title"),
            TabInfo(findValueBarcodeFragment, "Barcode")
        )
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // On every configuration change, the barcode fragment is put through an
        // inactive-then-active cycle, in that order, so it restarts its active state under the new
        // configuration.
        findValueBarcodeFragment.fragmentWillBecomeInactive()
        findValueBarcodeFragment.fragmentWillBecomeActive()
    }
}
