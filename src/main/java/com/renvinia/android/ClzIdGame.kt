/*
 * Game identifier adding media, region and price-chart ids.
 */
package com.renvinia.android

class ClzIdGame(cpId: String?, val mediaId: String?, val region: CoreRegion, val priceChartingId: String?) : ClzId(cpId) {

	/**
	 * Null or non-numeric mediaId, e.g. "12a", gives 0.
	 */
	val mediaIdInt: Int
		get() = mediaId?.toIntOrNull() ?: 0
}
