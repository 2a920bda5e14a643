package com.renvinia.android.iap

import android.content.Context
import com.renvinia.android.AppConstants
import com.renvinia.android.CLZApplication
import com.renvinia.android.util.Prefs
import com.renvinia.stubs.billing.BillingStandIn

/**
 * Asks the billing service for the user's purchases and derives the [License] from them: a
 * product starting with a subscription prefix subscribes, a limit pack alone is the grandfathered
 * unlock.
 */
abstract class IapHelper(private val context: Context, private val appConstants: AppConstants, private val prefs: Prefs) {

    abstract val monthlySubscriptionIdentifier: String
    abstract val yearlySubscriptionIdentifier: String
    abstract val monthlySubscriptionIdentifierPrefix: String
    abstract val yearlySubscriptionIdentifierPrefix: String
    abstract val limitPackPrefix: String
    abstract val appHasSubscriptionOnlyFeatures: Boolean

    init {
        performAdditionalSetupSteps()
    }

    open fun performAdditionalSetupSteps() {
    }

    /** Read anew from the billing service on each access. */
    val license: License
        get() {
            val ownedProductIds = BillingStandIn.queryPurchases()
            val subscribed = ownedProductIds.any { isSubscriptionProduct(it) }
            val ownsLimitPack = ownedProductIds.any { it.startsWith(limitPackPrefix) }
            return License(subscribed, !subscribed && ownsLimitPack, appConstants.freeModeMaxCollectibles) {
                (context.applicationContext as CLZApplication).database.getTotalNumberOfCollectibles().toLong()
            }
        }

    /** Starts buying productId; true only when the store reports it paid. */
    fun purchase(productId: String): Boolean = BillingStandIn.launchPurchase(productId)

    fun getDebugInfo(): List<String> {
        val ownedProductIds = BillingStandIn.queryPurchases()
        val license = license
        return listOf(
            "Account: ${prefs.clzUserName ?: "-"}",
            "Owned products: ${if (ownedProductIds.isEmpty()) "none" else ownedProductIds.joinToString(", ")}",
            "Subscribed: ${license.isSubscribed}",
            "Grandfathered: ${license.isGrandfathered}",
            "Can do basic app stuff: ${license.canDoBasicAppStuff()}",
            "Free mode limit: ${appConstants.freeModeMaxCollectibles}",
            "Monthly: $monthlySubscriptionIdentifier",
            "Yearly: $yearlySubscriptionIdentifier"
        )
    }

    private fun isSubscriptionProduct(productId: String): Boolean =
        productId.startsWith(monthlySubscriptionIdentifierPrefix) || productId.startsWith(yearlySubscriptionIdentifierPrefix)
}
