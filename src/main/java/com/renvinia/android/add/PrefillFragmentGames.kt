/*
 * Builds the pre-fill screen shown when adding games: one edit widget per prefill option, each
 * wrapped in a prefill field and registered in optionViewMap so the base fragment can look views
 * up by option. GamePrefs is the single store behind the screen. setInitialValues copies stored
 * values into the widgets, saveQuickFillValues writes the widgets back, and clearQuickFillValues
 * resets the stored values without touching the widgets. The isTtl flag decides which of two
 * completeness widgets is built, and the same flag picks the matching set of completeness keys
 * when loading and saving. initializeViewsWith must run before any method that reads the lateinit
 * widget fields.
 */
package com.renvinia.android.add

import android.content.Context
import android.os.Bundle
import android.view.View

import com.renvinia.CLZUtils
import com.renvinia.android.CLZApplicationGames
import com.renvinia.android.GamePrefs
import com.renvinia.android.edit.EditCompletenessView
import com.renvinia.android.edit.EditDateView
import com.renvinia.android.edit.EditLookUpItem
import com.renvinia.android.edit.EditMultipleLineTextField
import com.renvinia.android.edit.EditMultipleLookUpItem
import com.renvinia.android.edit.EditNumberField
import com.renvinia.android.edit.EditPriceField
import com.renvinia.android.edit.EditRatingView
import com.renvinia.android.edit.EditSwitchView
import com.renvinia.android.edit.EditTextField
import com.renvinia.android.edit.EditTtlCompletenessView
import com.renvinia.android.edit.removeFromParent
import com.renvinia.android.enums.GameCompleteness
import com.renvinia.android.fragment.DatePickerFragment
import com.renvinia.android.picklists.PickListInfoProviderGames

import java.util.LinkedHashMap

/**
 * Game-specific PrefillFragment that supplies the titles, the widgets, the option-to-view lookup
 * and the persistence of every prefill value.
 */
class PrefillFragmentGames : PrefillFragment() {

	/**
	 * Source and sink for every stored prefill value; it is lateinit, so reading it before
	 * onCreate assigns it throws UninitializedPropertyAccessException.
	 */
	private lateinit var prefs: GamePrefs

	private lateinit var seriesEdit: PrefillFieldLookUpItem
	private lateinit var editionEdit: PrefillFieldLookUpItem
	private lateinit var audienceRatingEdit: PrefillFieldLookUpItem
	private lateinit var formatEdit: PrefillFieldLookUpItem
	private lateinit var genreEdit: PrefillFieldMultipleLookup
	private lateinit var locationEdit: PrefillFieldLookUpItem
	private lateinit var quantityEdit: PrefillFieldQuantityField
	private lateinit var myRatingEdit: PrefillFieldRating
	private lateinit var regionEdit: PrefillFieldLookUpItem
	private lateinit var ownerEdit: PrefillFieldLookUpItem
	private lateinit var completedEdit: PrefillFieldSwitch
	private lateinit var completionDateEdit: PrefillPersonalDateView
	private lateinit var storageDeviceEdit: PrefillFieldLookUpItem
	private lateinit var storageSlotEdit: PrefillFieldTextField
	private lateinit var tagsEdit: PrefillFieldMultipleLookup
	private lateinit var notesEdit: PrefillFieldMultipleLines
	/**
	 * Nullable because initializeViewsWith builds only one of the two completeness widgets; the
	 * other stays null, which is why every access uses a safe call.
	 */
	private var completenessEdit: PrefillFieldCompleteness? = null
	private var ttlCompletenessEdit: PrefillFieldTtlCompleteness? = null
	private lateinit var conditionEdit: PrefillFieldLookUpItem
	private lateinit var purchaseDateEdit: PrefillPersonalDateView
	private lateinit var purchasePriceEdit: PrefillFieldPrice
	private lateinit var purchaseStoreEdit: PrefillFieldLookUpItem
	private lateinit var platformEdit: PrefillFieldLookUpItem

	/**
	 * Chooses the completeness widget and its prefs keys; it must already hold its final value
	 * when initializeViewsWith runs, because the widget built there is fixed from then on.
	 */
	private var isTtl = false

	/**
	 * Insertion order follows the build order in initializeViewsWith; completenessOption maps to
	 * whichever completeness view was built.
	 */
	private val optionViewMap = LinkedHashMap<PrefillOption, View>()

	override val toolBarTitle: String
		get() = "Pre-fill Game Details"

	override val alwaysShowText: String
		get() = "Show Pre-fill screen when adding games"

	/**
	 * prefs is assigned before super.onCreate so that it is already set when the base class's
	 * onCreate runs.
	 */
	override fun onCreate(savedInstanceState: Bundle?) {
		prefs = CLZApplicationGames.instance.prefs

		super.onCreate(savedInstanceState)
	}

	/**
	 * Each widget field is assigned before its view is put into the map, since the map entry reads
	 * the field's view; a field not listed here has no map entry.
	 */
	override fun initializeViewsWith(context: Context) {
		seriesEdit = PrefillFieldLookUpItem(EditLookUpItem(context, seriesOption.title, PrefillLookUpItemFieldListener(PickListInfoProviderGames.seriesPickListInfo)))
		optionViewMap[seriesOption] = seriesEdit.view
		editionEdit = PrefillFieldLookUpItem(EditLookUpItem(context, editionOption.title, PrefillLookUpItemFieldListener(PickListInfoProviderGames.editionPickListInfo)))
		optionViewMap[editionOption] = editionEdit.view
		audienceRatingEdit = PrefillFieldLookUpItem(EditLookUpItem(context, audienceRatingOption.title, PrefillLookUpItemFieldListener(PickListInfoProviderGames.audienceRatingPickListInfo)))
		optionViewMap[audienceRatingOption] = audienceRatingEdit.view
		formatEdit = PrefillFieldLookUpItem(EditLookUpItem(context, formatOption.title, PrefillLookUpItemFieldListener(PickListInfoProviderGames.formatPickListInfo)))
		optionViewMap[formatOption] = formatEdit.view
		genreEdit = PrefillFieldMultipleLookup(EditMultipleLookUpItem(context, genreOption.title, false, PrefillMultipleLookUpItemFieldListener(PickListInfoProviderGames.genrePickListInfo)))
		optionViewMap[genreOption] = genreEdit.view
		locationEdit = PrefillFieldLookUpItem(EditLookUpItem(context, locationOption.title, PrefillLookUpItemFieldListener(PickListInfoProviderGames.locationPickListInfo)))
		optionViewMap[locationOption] = locationEdit.view
		quantityEdit = PrefillFieldQuantityField(EditNumberField(context, quantityOption.title))
		// In settings mode the quantity widget accepts no input.
		quantityEdit.setInputEnabled(!inSettingsMode)
		optionViewMap[quantityOption] = quantityEdit.view
		myRatingEdit = PrefillFieldRating(EditRatingView(context, myRatingOption.title))
		optionViewMap[myRatingOption] = myRatingEdit.view
		regionEdit = PrefillFieldLookUpItem(EditLookUpItem(context, regionOption.title, PrefillLookUpItemFieldListener(PickListInfoProviderGames.regionPickListInfo)))
		optionViewMap[regionOption] = regionEdit.view
		ownerEdit = PrefillFieldLookUpItem(EditLookUpItem(context, ownerOption.title, PrefillLookUpItemFieldListener(PickListInfoProviderGames.ownerPickListInfo)))
		optionViewMap[ownerOption] = ownerEdit.view
		completedEdit = PrefillFieldSwitch(EditSwitchView(context, completedOption.title))
		optionViewMap[completedOption] = completedEdit.view
		// Pressing the pick button opens a date picker seeded with the widget's current year,
		// month and day; the callback writes the chosen date back. The lambda reads
		// completionDateEdit only when the button is pressed, after the assignment on this line
		// has finished.
		completionDateEdit = PrefillPersonalDateView(context, completionDateOption.title, object : EditDateView.EditDateViewListener {
			override fun pickDateButtonPushed() {
				DatePickerFragment.newInstance(completionDateEdit.dateYear, completionDateEdit.dateMonth, completionDateEdit.dateDay) { view, year, month, dayOfMonth ->
					completionDateEdit.dateYear = year
					completionDateEdit.dateMonth = month
					completionDateEdit.dateDay = dayOfMonth
				}.show(childFragmentManager, "fragment_tag_edit_date")
			}
		})
		// The date view is itself a View, so it goes into the map directly rather than through a
		// view property.
		optionViewMap[completionDateOption] = completionDateEdit
		storageDeviceEdit = PrefillFieldLookUpItem(EditLookUpItem(context, storageDeviceOption.title, PrefillLookUpItemFieldListener(PickListInfoProviderGames.storageDevicePickListInfo)))
		optionViewMap[storageDeviceOption] = storageDeviceEdit.view
		storageSlotEdit = PrefillFieldTextField(EditTextField(context, storageSlotOption.title))
		optionViewMap[storageSlotOption] = storageSlotEdit.view
		tagsEdit = PrefillFieldMultipleLookup(EditMultipleLookUpItem(context, tagsOption.title, false, PrefillMultipleLookUpItemFieldListener(PickListInfoProviderGames.tagPickListInfo)))
		optionViewMap[tagsOption] = tagsEdit.view
		notesEdit = PrefillFieldMultipleLines(EditMultipleLineTextField(context, notesOption.title))
		optionViewMap[notesOption] = notesEdit.view
		// Only one branch runs, so exactly one completeness field is non-null, and the
		// completenessOption entry points at the widget matching isTtl.
		if (isTtl) {
			ttlCompletenessEdit = PrefillFieldTtlCompleteness(EditTtlCompletenessView(context, "Completeness"))
			optionViewMap[completenessOption] = ttlCompletenessEdit!!.view
		} else {
			completenessEdit = PrefillFieldCompleteness(EditCompletenessView(context, "Completeness"))
			optionViewMap[completenessOption] = completenessEdit!!.view
		}
		conditionEdit = PrefillFieldLookUpItem(EditLookUpItem(context, conditionOption.title, PrefillLookUpItemFieldListener(PickListInfoProviderGames.conditionPickListInfo)))
		optionViewMap[conditionOption] = conditionEdit.view
		// Same picker wiring as the completion date, but it reads and writes purchaseDateEdit.
		purchaseDateEdit = PrefillPersonalDateView(context, "Date Purchased", object : EditDateView.EditDateViewListener {
			override fun pickDateButtonPushed() {
				DatePickerFragment.newInstance(purchaseDateEdit.dateYear, purchaseDateEdit.dateMonth, purchaseDateEdit.dateDay) { view, year, month, dayOfMonth ->
					purchaseDateEdit.dateYear = year
					purchaseDateEdit.dateMonth = month
					purchaseDateEdit.dateDay = dayOfMonth
				}.show(childFragmentManager, "fragment_tag_edit_date")
			}
		})
		optionViewMap[purchaseDateOption] = purchaseDateEdit
		purchasePriceEdit = PrefillFieldPrice(EditPriceField(context, "Price Purchased"))
		optionViewMap[purchasePriceOption] = purchasePriceEdit.view
		purchaseStoreEdit = PrefillFieldLookUpItem(EditLookUpItem(context, "Purchase Store", PrefillLookUpItemFieldListener(PickListInfoProviderGames.storePickListInfo)))
		optionViewMap[purchaseStoreOption] = purchaseStoreEdit.view
		platformEdit = PrefillFieldLookUpItem(EditLookUpItem(context, "Platform", PrefillLookUpItemFieldListener(PickListInfoProviderGames.platformPickListInfo)))
		optionViewMap[platformOption] = platformEdit.view
	}

	/**
	 * The not-null assertion throws NullPointerException for an option that initializeViewsWith
	 * never registered.
	 */
	override fun getEditViewForOption(option: PrefillOption): View {
		return optionViewMap.get(option)!!
	}

	fun isTtl(): Boolean {
		return isTtl
	}

	/**
	 * Detaches every widget from its current parent. The two completeness fields use safe calls,
	 * so the one that was never built is skipped.
	 */
	override fun removeCustomFieldsFromParent() {
		seriesEdit.view.removeFromParent()
		editionEdit.view.removeFromParent()
		audienceRatingEdit.view.removeFromParent()
		formatEdit.view.removeFromParent()
		genreEdit.view.removeFromParent()
		locationEdit.view.removeFromParent()
		quantityEdit.view.removeFromParent()
		myRatingEdit.view.removeFromParent()
		regionEdit.view.removeFromParent()
		ownerEdit.view.removeFromParent()
		completedEdit.view.removeFromParent()
		// The date views are removed directly because they are the views themselves.
		completionDateEdit.removeFromParent()
		storageDeviceEdit.view.removeFromParent()
		storageSlotEdit.view.removeFromParent()
		tagsEdit.view.removeFromParent()
		notesEdit.view.removeFromParent()
		completenessEdit?.view?.removeFromParent()
		conditionEdit.view.removeFromParent()
		purchaseDateEdit.removeFromParent()
		purchasePriceEdit.view.removeFromParent()
		purchaseStoreEdit.view.removeFromParent()
		platformEdit.view.removeFromParent()
		ttlCompletenessEdit?.view?.removeFromParent()
	}

	/**
	 * Combines the stored prefill values with the quantity currently in the widget; quantity has
	 * no prefs entry of its own here.
	 */
	public override fun getQuickFillData(): PrefillData {
		return PreFillDataGames.getPrefillDataFrom(prefs, quantityEdit.intValue)
	}

	public override fun getNewQuickFillFieldPickerDialogFragment(): PreFillFieldPickerDialogFragment {
		return PreFillFieldPickerDialogFragmentGames()
	}

	/**
	 * Runs the base initialization first, then fills each widget from prefs. Lookup fields take
	 * single values, and genre and tags take lists.
	 */
	override fun setInitialValues() {
		super.setInitialValues()

		seriesEdit.value = prefs.prefillSeries
		editionEdit.value = prefs.prefillEdition
		audienceRatingEdit.value = prefs.prefillAudienceRating
		formatEdit.value = prefs.prefillFormat
		genreEdit.setValues(prefs.prefillGenre)
		locationEdit.value = prefs.prefillLocation
		myRatingEdit.value = prefs.prefillMyRating
		regionEdit.value = prefs.prefillRegion
		ownerEdit.value = prefs.prefillOwner
		completedEdit.value = prefs.prefillCompleted
		// When the fill-with-today flag is set, the stored date is ignored: with stored 0/0/0 and
		// the flag on, the widget shows today's date. The switch below mirrors the flag either
		// way.
		if (prefs.prefillFillCompletionDateWithToday) {
			completionDateEdit.setDate(CLZUtils.todayYear(), CLZUtils.todayMonth(), CLZUtils.todayDayOfMonth())
		} else {
			completionDateEdit.setDate(prefs.prefillCompletionDateYear, prefs.prefillCompletionDateMonth, prefs.prefillCompletionDateDay)
		}
		completionDateEdit.switchValue = prefs.prefillFillCompletionDateWithToday
		storageDeviceEdit.value = prefs.prefillStorageDevice
		storageSlotEdit.value = prefs.prefillStorageSlot
		tagsEdit.setValues(prefs.prefillTags)
		notesEdit.value = prefs.prefillNotes
		// Only the completeness widget that exists is loaded. The plain variant reads
		// completeness, box and manual, while the TTL variant reads only completeness and box from
		// its own keys.
		if (!isTtl) {
			completenessEdit?.setCompleteness(prefs.prefillGameCompleteness, false)
			completenessEdit?.setHasBox(prefs.prefillHasBox)
			completenessEdit?.setHasManual(prefs.prefillHasManual)
		} else {
			ttlCompletenessEdit?.setCompleteness(prefs.prefillTtlCompleteness, false)
			ttlCompletenessEdit?.setHasBox(prefs.prefillTtlHasBox)
		}
		conditionEdit.value = prefs.prefillCondition
		// Same rule as the completion date: with the flag on, today's date replaces the stored
		// purchase date.
		if (prefs.prefillFillPurchaseDateWithToday) {
			purchaseDateEdit.setDate(CLZUtils.todayYear(), CLZUtils.todayMonth(), CLZUtils.todayDayOfMonth())
		} else {
			purchaseDateEdit.setDate(prefs.prefillPurchaseDateYear, prefs.prefillPurchaseDateMonth, prefs.prefillPurchaseDateDay)
		}
		purchaseDateEdit.switchValue = prefs.prefillFillPurchaseDateWithToday
		purchasePriceEdit.decimalValue = prefs.prefillPurchasePrice
		purchaseStoreEdit.value = prefs.prefillPurchaseStore
		// Quantity always starts at 1 rather than coming from prefs, so each visit to the screen
		// resets it.
		quantityEdit.value = 1
		tagsEdit.setValues(prefs.prefillTags)
		platformEdit.value = prefs.prefillPlatform
	}

	/**
	 * Writes each widget back to the prefs key it was loaded from in setInitialValues, after the
	 * base class saves its own values.
	 */
	override fun saveQuickFillValues() {
		super.saveQuickFillValues()

		prefs.prefillSeries = seriesEdit.value
		prefs.prefillEdition = editionEdit.value
		prefs.prefillAudienceRating = audienceRatingEdit.value
		prefs.prefillFormat = formatEdit.value
		prefs.prefillGenre = genreEdit.values
		prefs.prefillLocation = locationEdit.value
		prefs.prefillMyRating = myRatingEdit.value
		prefs.prefillRegion = regionEdit.value
		prefs.prefillOwner = ownerEdit.value
		prefs.prefillCompleted = completedEdit.value
		// The stored date is whatever the widget shows, so if the today switch was on, today's
		// date is saved as the explicit date as well as the flag.
		prefs.prefillCompletionDateYear = completionDateEdit.dateYear
		prefs.prefillCompletionDateMonth = completionDateEdit.dateMonth
		prefs.prefillCompletionDateDay = completionDateEdit.dateDay
		prefs.prefillFillCompletionDateWithToday = completionDateEdit.switchValue
		prefs.prefillStorageDevice = storageDeviceEdit.value
		prefs.prefillStorageSlot = storageSlotEdit.value
		prefs.prefillTags = tagsEdit.values
		prefs.prefillNotes = notesEdit.value
		// Only the keys of the built completeness widget are written; the other set keeps its
		// previous values. The elvis fallbacks apply only when that widget is null.
		if (!isTtl) {
			prefs.prefillGameCompleteness = completenessEdit?.getCompleteness() ?: GameCompleteness.CIB
			prefs.prefillHasBox = completenessEdit?.hasBox() ?: false
			prefs.prefillHasManual = completenessEdit?.hasManual() ?: false
		} else {
			prefs.prefillTtlCompleteness = ttlCompletenessEdit?.getCompleteness() ?: GameCompleteness.LOOSE
			prefs.prefillTtlHasBox = ttlCompletenessEdit?.hasBox() ?: false
		}
		prefs.prefillCondition = conditionEdit.value
		prefs.prefillPurchaseDateYear = purchaseDateEdit.dateYear
		prefs.prefillPurchaseDateMonth = purchaseDateEdit.dateMonth
		prefs.prefillPurchaseDateDay = purchaseDateEdit.dateDay
		prefs.prefillFillPurchaseDateWithToday = purchaseDateEdit.switchValue
		prefs.prefillPurchasePrice = purchasePriceEdit.decimalValue
		prefs.prefillPurchaseStore = purchaseStoreEdit.value
		prefs.prefillPlatform = platformEdit.value
	}

	/**
	 * Resets the stored values only; the widgets keep showing their contents until
	 * setInitialValues runs again. Lookups and text become null, lists empty, rating and date
	 * parts 0, and both date flags false.
	 */
	override fun clearQuickFillValues() {
		prefs.prefillSeries = null
		prefs.prefillEdition = null
		prefs.prefillAudienceRating = null
		prefs.prefillFormat = null
		prefs.prefillGenre = emptyList()
		prefs.prefillLocation = null
		prefs.prefillMyRating = 0
		prefs.prefillRegion = null
		prefs.prefillOwner = null
		prefs.prefillCompleted = false
		prefs.prefillCompletionDateYear = 0
		prefs.prefillCompletionDateMonth = 0
		prefs.prefillCompletionDateDay = 0
		prefs.prefillFillCompletionDateWithToday = false
		prefs.prefillStorageDevice = null
		prefs.prefillStorageSlot = null
		prefs.prefillTags = emptyList()
		prefs.prefillNotes = null
		// Both completeness sets are reset whatever isTtl is: the plain set to CIB with box and
		// manual true, the TTL set to LOOSE with box false.
		prefs.prefillGameCompleteness = GameCompleteness.CIB
		prefs.prefillHasBox = true
		prefs.prefillHasManual = true
		prefs.prefillCondition = null
		prefs.prefillPurchaseDateYear = 0
		prefs.prefillPurchaseDateMonth = 0
		prefs.prefillPurchaseDateDay = 0
		prefs.prefillFillPurchaseDateWithToday = false
		prefs.prefillPurchasePrice = null
		prefs.prefillPurchaseStore = null
		prefs.prefillPlatform = null
		prefs.prefillTtlCompleteness = GameCompleteness.LOOSE
		prefs.prefillTtlHasBox = false
	}

	/**
	 * The favorite-field list is read from the same prefs through PrefillHelper.
	 */
	override fun getFavoriteEditFieldsFromPrefs(): MutableList<PrefillOption> {
		return PrefillHelper.getFavoriteEditFieldsFromPrefs(prefs)
	}

	/**
	 * Intentionally empty for games: no field defaults are copied into the prefill values.
	 */
	override fun copyFieldDefaultsToPrefill() {}
}
