package com.renvinia.android.iap

/**
 * What the user may do, derived from the purchases the store reports. Without a subscription or a
 * grandfathered unlock the app runs in free mode, where basic work is allowed only while the
 * collection stays within freeModeMaxCollectibles.
 */
class License(
    val isSubscribed: Boolean,
    val isGrandfathered: Boolean,
    private val freeModeMaxCollectibles: Int,
    private val collectibleCount: () -> Long
) {
    fun canDoBasicAppStuff(): Boolean =
        isSubscribed || isGrandfathered || collectibleCount() <= freeModeMaxCollectibles
}
