/*
 * Gives the shared purchase helper the games store product identifiers. These are the full monthly
 * and yearly subscription ids, the prefixes those ids start with, and the prefix for limit packs.
 * The helper also declares that no extra setup is needed and that the app has subscription-only
 * features.
 */
package com.renvinia.android.iap

import android.content.Context
import com.renvinia.android.AppConstants
import com.renvinia.android.util.Prefs

class IapHelperGames(context: Context, appConstants: AppConstants, prefs: Prefs) :
    IapHelper(context, appConstants, prefs) {
    /**
     * This full id begins with the monthly prefix below, so a prefix match also covers it.
     */
    override val monthlySubscriptionIdentifier: String
        get() = "renvinia.clzgamessubscription.monthly.1half"

    override val yearlySubscriptionIdentifier: String
        get() = "renvinia.clzgamessubscription.yearly.15"

    override val monthlySubscriptionIdentifierPrefix: String
        get() = "renvinia.clzgamessubscription.monthly"

    override val yearlySubscriptionIdentifierPrefix: String
        get() = "renvinia.clzgamessubscription.yearly"

    /**
     * This prefix ends with a dot, while the subscription prefixes do not.
     */
    override val limitPackPrefix: String
        get() = "renvinia.clzgameslimit."

    /**
     * No extra setup runs for the games app.
     */
    override fun performAdditionalSetupSteps() {
    }

    /**
     * Always true for the games app.
     */
    override val appHasSubscriptionOnlyFeatures: Boolean
        get() = true
}
