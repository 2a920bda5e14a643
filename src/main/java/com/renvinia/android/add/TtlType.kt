/*
 * Describes one kind of toy with its display name, image resource, sort position and an optional
 * list of series. The sort name and the list of all toys are computed on first read and then kept.
 * The distinct sub types are also computed once and kept. Later changes to displayName or series
 * do not refresh these kept values. The companion holds the fixed types in display order and finds
 * one by id.
 */
package com.renvinia.android.add

import com.renvinia.CLZStringUtils
import com.renvinia.javamobile.android.games.R

data class TtlType(
  var id: Int,
  var displayName: String,
  var imageResId: Int,
  val sortOrder: Int,
  var series: List<TtlSeries>? = null
) {

  private var _sortName: String? = null
  val sortName: String
    get() {
      // The normalized name is computed once, on the first read.
      if (_sortName == null) {
        _sortName = CLZStringUtils.normalizeForSortingNotNull(displayName)
      }

      return _sortName!!
    }

  /**
   * Returns null while series is null. Otherwise it returns each toy's subType once, in first-seen
   * order across all series.
   */
  fun getSubTypes(): List<String>? {
    if (series == null) {
      return null
    }

    if (_subTypes == null) {
      val toys = allToys!!
      _subTypes = toys.map { it.subType }.distinct()
    }

    return _subTypes
  }

  private var _subTypes: List<String>? = null

  /**
   * A null subType gives every series name. Otherwise it gives the distinct series of toys with
   * that subType. It returns an empty list when series is null.
   */
  fun getDifferentSeriesForSubType(subType: String?): List<String> {
    if (subType == null) {
      return series?.map { it.name } ?: listOf()
    }
    return allToys?.filter { it.subType == subType }?.map { it.series }?.distinct() ?: listOf()
  }

  private var _allToys: List<TtlToy>? = null
  val allToys: List<TtlToy>?
    get() {
      if (series == null) {
        return null
      }

      if (_allToys == null) {
        val toysList = ArrayList<TtlToy>()
        // series is a var, so it is read into a local that the loop can rely on.
        val tempSeriesList = series ?: return null
        for (s in tempSeriesList) {
          toysList.addAll(s.toys)
        }

        _allToys = toysList
      }

      return _allToys
    }

  companion object {
    val AMIIBO = TtlType(1, "amiibo", R.drawable.ttl_type_1, 0)
    val SKYLANDERS = TtlType(3, "Skylanders", R.drawable.ttl_type_3, 1)
    val DISNEY_INFINITY = TtlType(5, "Disney Infinity", R.drawable.ttl_type_5, 2)
    val LEGO_DIMENSIONS = TtlType(4, "Lego Dimensions", R.drawable.ttl_type_4, 3)
    val STARLINK = TtlType(6, "Starlink", R.drawable.ttl_type_6, 4)
    val RUMBLE_U = TtlType(8, "Rumble U", R.drawable.ttl_type_8, 5)
    val UB_FUNKEYS = TtlType(9, "UB Funkeys", R.drawable.ttl_type_9, 6)

    /**
     * This list follows sortOrder 0 to 6, not id. getById therefore returns null for ids such as 2
     * or 7.
     */
    val ORDERED_TYPES = listOf(
      AMIIBO,
      SKYLANDERS,
      DISNEY_INFINITY,
      LEGO_DIMENSIONS,
      STARLINK,
      RUMBLE_U,
      UB_FUNKEYS,
    )

    fun getById(id: Int): TtlType? = ORDERED_TYPES.find { it.id == id }
  }
}
