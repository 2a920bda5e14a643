package com.renvinia.android.add

import com.renvinia.android.util.Prefs

/** Values that the pre-fill screen hands to each item being added; subclasses hold the fields. */
open class PrefillData : java.io.Serializable

/** One field of the pre-fill screen. */
class PrefillOption(val title: String)

val seriesOption = PrefillOption("Series")
val editionOption = PrefillOption("Edition")
val audienceRatingOption = PrefillOption("Audience Rating")
val formatOption = PrefillOption("Format")
val genreOption = PrefillOption("Genre")
val locationOption = PrefillOption("Location")
val quantityOption = PrefillOption("Quantity")
val myRatingOption = PrefillOption("My Rating")
val regionOption = PrefillOption("Region")
val ownerOption = PrefillOption("Owner")
val completedOption = PrefillOption("Completed")
val completionDateOption = PrefillOption("Completion Date")
val storageDeviceOption = PrefillOption("Storage Device")
val storageSlotOption = PrefillOption("Storage Slot")
val tagsOption = PrefillOption("Tags")
val notesOption = PrefillOption("Notes")
val completenessOption = PrefillOption("Completeness")
val conditionOption = PrefillOption("Condition")
val purchaseDateOption = PrefillOption("Purchase Date")
val purchasePriceOption = PrefillOption("Purchase Price")
val purchaseStoreOption = PrefillOption("Purchase Store")
val platformOption = PrefillOption("Platform")

object PrefillHelper {

    private const val PREF_KEY_PREFILL_FAVORITES = "PREF_KEY_PREFILL_FAVORITES"

    val allOptions = listOf(seriesOption, editionOption, audienceRatingOption, formatOption, genreOption,
        locationOption, quantityOption, myRatingOption, regionOption, ownerOption, completedOption,
        completionDateOption, storageDeviceOption, storageSlotOption, tagsOption, notesOption,
        completenessOption, conditionOption, purchaseDateOption, purchasePriceOption, purchaseStoreOption,
        platformOption)

    /** The fields the user picked for the pre-fill screen, in the order of [allOptions]; none until a pick is saved. */
    fun getFavoriteEditFieldsFromPrefs(prefs: Prefs): MutableList<PrefillOption> {
        val titles = prefs.mSharedPreferences.getStringSet(PREF_KEY_PREFILL_FAVORITES, emptySet())!!
        return allOptions.filter { titles.contains(it.title) }.toMutableList()
    }

    fun saveFavoriteEditFields(prefs: Prefs, favorites: List<PrefillOption>) {
        prefs.mEditor.putStringSet(PREF_KEY_PREFILL_FAVORITES, favorites.map { it.title }.toSet()).apply()
    }

}
