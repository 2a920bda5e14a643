/*
 * Builds the list of fields a user may pick when editing several games at once, and stores the
 * user's favourite fields. On creation it takes the database, prefs and license helper from the
 * application. It then lazily loads the selected items once, and the item types among them decide
 * which option sets are offered.
 */
package com.renvinia.android.edit

import android.os.Bundle
import com.renvinia.android.CLZApplicationGames
import com.renvinia.android.database.GameDatabase
import com.renvinia.android.database.PartialResultGame
import com.renvinia.android.enums.GameItemType
import com.renvinia.android.iap.IapHelperGames
import com.renvinia.android.sorting.SortOptionProviderGames
import com.renvinia.android.util.Prefs

class PickEditFieldFragmentGames : PickEditFieldFragment() {
  private lateinit var database: GameDatabase
  private lateinit var prefs: Prefs
  private lateinit var iapHelper: IapHelperGames

  override fun onCreate(savedInstanceState: Bundle?) {
    val app = CLZApplicationGames.instance
    database = app.database
    prefs = app.prefs
    iapHelper = app.iapHelper

    // The lateinit fields are assigned before super.onCreate, so they are set before the base
    // class's creation runs; reading one earlier would throw.
    super.onCreate(savedInstanceState)
  }

  /**
   * This loads once, on first access, sorted by title, and needs collectibleIds and the license to
   * be ready by then.
   */
  @Suppress("UNCHECKED_CAST")
  private val gamePartialResults by lazy {
    database.getPartialResultsForCollectibleIds(collectibleIds, SortOptionProviderGames.SORT_OPTION_TITLE, iapHelper.license) as List<PartialResultGame>
  }

  private val containsHardware by lazy {
    gamePartialResults.any { it.gameItemType === GameItemType.HARDWARE }
  }
  private val containsGame by lazy {
    gamePartialResults.any { it.gameItemType === GameItemType.GAME }
  }
  private val containsTtl by lazy {
    gamePartialResults.any { it.gameItemType === GameItemType.TOYS_TO_LIFE }
  }

  override val allPickItems: List<EditMultipleOption>
    get() {
      // Only options shared by every item type present survive. For games plus hardware, the
      // result is the options in both sets. With no recognised type, set stays null and the list
      // is empty.
      var set: Set<EditMultipleOption>? = null
      if (containsGame) {
        set = gameEditOptions
      }
      if (containsHardware) {
        set = set?.intersect(hardwareEditOptions) ?: hardwareEditOptions
      }
      if (containsTtl) {
        set = set?.intersect(ttlEditOptions) ?: ttlEditOptions
      }

      return set.orEmpty().toList()
    }

  override val favorites: List<EditMultipleOption>
    get() {
      // The identifiers passed here are the defaults. Filtering against allPickItems drops any
      // favourite that the current selection doesn't allow.
      val favoriteIds = prefs.getEditMultipleFavorites(setOf(
          editOptionLocation.identifier,
          editOptionCollectionStatus.identifier,
          editOptionCompleted.identifier,
          editOptionCompletedDate.identifier,
          editOptionOwner.identifier,
          editOptionStore.identifier,
          editOptionPurchaseDate.identifier,
          editOptionMyRating.identifier
      ) + editOptionHardwareType.identifier)

      return allPickItems.filter {
        favoriteIds.contains(it.identifier)
      }
    }

  override val preSelectedFields: List<EditMultipleOption>
    get() = emptyList()

  override val staticFavorites: List<String>
    get() = emptyList()

  override val preSelectedStaticFavorites: List<String>
    get() = emptyList()

  override val overrideLeftIconImageResource: Int?
    get() = null

  override val isMultiSelect: Boolean
    get() = true

  /**
   * This stores only identifiers, as a set, so order and duplicates are not kept.
   */
  override fun saveFavorites(favorites: Set<EditMultipleOption>) {
    this.prefs.setEditMultipleFavorites(favorites.map { it.identifier }.toSet())
  }
}
