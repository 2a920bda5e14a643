/*
 * Holds one row's id, collection status, clzId, optional media id and region.
 */
package com.renvinia.android.database

import com.renvinia.android.CoreRegion
import com.renvinia.android.enums.CollectionStatus

data class ExistEntry(
    val id: Int,
    val status: CollectionStatus,
    val clzId: String,
    val clzMediaId: String?,
    val region: CoreRegion?
)
