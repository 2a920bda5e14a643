/*
 * Maps region ids to CoreRegion values.
 */
package com.renvinia.android

enum class CoreRegion(val id: String) {
	US("us"),
	EU("eu");

	companion object {

		/**
		 * Matches case-insensitively, so "EU" gives EU; null or unknown ids fall back to US.
		 */
		fun getRegionForId(id: String?): CoreRegion {
			val idLowercase = id?.lowercase()
			return getOrderedCoreRegions().find { it.id == idLowercase } ?: US
		}

		fun getOrderedCoreRegions(): List<CoreRegion> = listOf(US, EU)
	}
}
