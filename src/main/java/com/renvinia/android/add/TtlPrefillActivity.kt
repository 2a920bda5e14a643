/*
 * Pre-fill screen for toy details, showing a PrefillFragmentTtl under a fixed title.
 */
package com.renvinia.android.add

class TtlPrefillActivity : PreFillActivity() {
    override fun getToolBarTitle() = "Pre-fill Toy Details"

    override fun getNewPrefillFragment(): PrefillFragment = PrefillFragmentTtl()
}
