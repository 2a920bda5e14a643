/*
 * Holds a game id plus optional cover URL, title and platform.
 */
package com.renvinia.android.add.missingbarcode

data class MissingBarcodeEditionCoverPickerPreview(
	val gameId: String,
	val coverUrl: String?,
	val title: String?,
	val platform: String?
)
