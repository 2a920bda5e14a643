/*
 * Fills the purchase screen's text slots with games wording. It supplies bullet lists for the
 * standard, premium, premium online service and trial features, along with the
 * grandfathered-unlock notice and the catalog message. The lists are built once per fragment
 * instance, while the two text getters return the same literal on each read.
 */
package com.renvinia.android.iap

class IapFragmentGame : IapFragment() {

    /**
     * Each of these bullets ends with a newline, which the other lists do not.
     */
    override val premiumOnlineServiceBulletPoints: Array<String> = arrayOf(
        "Add games by checkboxing from a full platform list\n",
        "Add hardware by searching CLZ Core\n"
    )

    override val grandfatheredBlockText: String
        get() = "Your app is in a \"grandfathered unlock\" state."

    override val standardFeatureBullets: Array<String> = arrayOf(
        "CLZ Core, for adding games by barcode or title",
        "CLZ Cloud, for syncing, backups and online sharing",
        "app updates with new features and improvements",
        "our excellent customer support, 7 days a week"
    )

    /**
     * The first bullet has an embedded line break inside its text.
     */
    override val premiumFeatureBullets: Array<String> = arrayOf(
        "adding games by platform: checkbox the games\n" + "you own from a full platform list",
        "adding hardware by searching CLZ Core",
        "adding toys-to-life by searching CLZ Core"
    )

    override val easilyCatalogText: String
        get() = "Easily catalog your games by scanning\n" + "their barcodes or searching by title."

    /**
     * This list is a List rather than an Array, unlike the other bullet sets.
     */
    override val trialBullets: List<String> = listOf(
        "CLZ Core, for adding games with full details, up-to-date values, cover art, etc.",
        "CLZ Cloud, for online backups and syncing data between devices"
    )
}
