/*
 * Keeps one search result in a shared companion field, null until assigned.
 */
package com.renvinia.android.add.missingbarcode

import com.renvinia.android.CoreSearchResultGames

class MissingBarcodeResultGames {
	companion object {
		var result: CoreSearchResultGames? = null
	}
}
