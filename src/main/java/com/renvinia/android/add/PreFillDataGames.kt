/*
 * Builds the set of pre-fill values for adding a game, taking each value from the saved game
 * preferences only when its field is among the user's favorite edit fields. getPrefillDataFrom
 * reads the favorites once and then sets every constructor argument to either the stored value or
 * null, so null marks a field that is not pre-filled. Several fields share one favorite option:
 * the completion date and the purchase date each bring their year, month, day and fill-with-today
 * flag together, and the completeness option brings both the completeness and the TTL completeness
 * values along with their box and manual flags.
 */
package com.renvinia.android.add

import com.renvinia.android.GamePrefs
import com.renvinia.android.enums.GameCompleteness
import java.math.BigDecimal

/**
 * Every property is nullable because getPrefillDataFrom uses null for fields whose option is not a
 * favorite, so a stored false or 0 stays distinct from an absent value.
 */
class PreFillDataGames(
    val series: String?,
    val edition: String?,
    val audienceRating: String?,
    val format: String?,
    val genres: MutableList<String>?,
    val location: String?,
    val quantity: Int?,
    val myRating: Int?,
    val region: String?,
    val owner: String?,
    val completed: Boolean?,
    val completionDateYear: Int?,
    val completionDateMonth: Int?,
    val completionDateDay: Int?,
    val fillCompletionDateWithToday: Boolean?,
    val storageDevice: String?,
    val storageSlot: String?,
    val tags: MutableList<String>?,
    val notes: String?,
    val completeness: GameCompleteness?,
    val hasBox: Boolean?,
    val hasManual: Boolean?,
    val condition: String?,
    val purchaseDateYear: Int?,
    val purchaseDateMonth: Int?,
    val purchaseDateDay: Int?,
    val fillPurchaseDateWithToday: Boolean?,
    val purchasePrice: BigDecimal?,
    val purchaseStore: String?,
    val platform: String?,
    val ttlCompleteness: GameCompleteness?,
    val ttlHasBox: Boolean?
) : PrefillData() {
    companion object {
        /**
         * quantity comes from the caller rather than from prefs, but it is still set to null
         * unless the quantity option is a favorite. For example, if the favorites hold only the
         * series option, the result carries prefs.prefillSeries and null in every other property.
         */
        fun getPrefillDataFrom(prefs: GamePrefs, quantity: Int): PreFillDataGames {
            // Read once up front so every field is checked against the same favorite set.
            val favorites = PrefillHelper.getFavoriteEditFieldsFromPrefs(prefs)
            // Genres and tags are copied with toMutableList, so changes to the returned lists do
            // not alter the lists read from the preferences object.
            return PreFillDataGames(
                series = if (favorites.contains(seriesOption)) prefs.prefillSeries else null,
                edition = if (favorites.contains(editionOption)) prefs.prefillEdition else null,
                audienceRating = if (favorites.contains(audienceRatingOption)) prefs.prefillAudienceRating else null,
                format = if (favorites.contains(formatOption)) prefs.prefillFormat else null,
                genres = if (favorites.contains(genreOption)) prefs.prefillGenre.toMutableList() else null,
                location = if (favorites.contains(locationOption)) prefs.prefillLocation else null,
                quantity = if (favorites.contains(quantityOption)) quantity else null,
                myRating = if (favorites.contains(myRatingOption)) prefs.prefillMyRating else null,
                region = if (favorites.contains(regionOption)) prefs.prefillRegion else null,
                owner = if (favorites.contains(ownerOption)) prefs.prefillOwner else null,
                completed = if (favorites.contains(completedOption)) prefs.prefillCompleted else null,
                completionDateYear = if (favorites.contains(completionDateOption)) prefs.prefillCompletionDateYear else null,
                completionDateMonth = if (favorites.contains(completionDateOption)) prefs.prefillCompletionDateMonth else null,
                completionDateDay = if (favorites.contains(completionDateOption)) prefs.prefillCompletionDateDay else null,
                fillCompletionDateWithToday = if (favorites.contains(completionDateOption)) prefs.prefillFillCompletionDateWithToday else null,
                storageDevice = if (favorites.contains(storageDeviceOption)) prefs.prefillStorageDevice else null,
                storageSlot = if (favorites.contains(storageSlotOption)) prefs.prefillStorageSlot else null,
                tags = if (favorites.contains(tagsOption)) prefs.prefillTags.toMutableList() else null,
                notes = if (favorites.contains(notesOption)) prefs.prefillNotes else null,
                completeness = if (favorites.contains(completenessOption)) prefs.prefillGameCompleteness else null,
                hasBox = if (favorites.contains(completenessOption)) prefs.prefillHasBox else null,
                hasManual = if (favorites.contains(completenessOption)) prefs.prefillHasManual else null,
                condition = if (favorites.contains(conditionOption)) prefs.prefillCondition else null,
                purchaseDateYear = if (favorites.contains(purchaseDateOption)) prefs.prefillPurchaseDateYear else null,
                purchaseDateMonth = if (favorites.contains(purchaseDateOption)) prefs.prefillPurchaseDateMonth else null,
                purchaseDateDay = if (favorites.contains(purchaseDateOption)) prefs.prefillPurchaseDateDay else null,
                fillPurchaseDateWithToday = if (favorites.contains(purchaseDateOption)) prefs.prefillFillPurchaseDateWithToday else null,
                purchasePrice = if (favorites.contains(purchasePriceOption)) prefs.prefillPurchasePrice else null,
                purchaseStore = if (favorites.contains(purchaseStoreOption)) prefs.prefillPurchaseStore else null,
                platform = if (favorites.contains(platformOption)) prefs.prefillPlatform else null,
                ttlCompleteness = if (favorites.contains(completenessOption)) prefs.prefillTtlCompleteness else null,
                ttlHasBox = if (favorites.contains(completenessOption)) prefs.prefillTtlHasBox else null
            )
        }
    }
}
