/*
 * Holds a found cover image's URL and size, plus an optional thumbnail.
 */
package com.renvinia.android.add.missingbarcode

data class FindCoverResult(
  val url: String,
  val width: Int,
  val height: Int,
  val thumbUrl: String?,
  val thumbWidth: Int,
  val thumbHeight: Int,
)
