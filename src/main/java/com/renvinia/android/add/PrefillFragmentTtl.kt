package com.renvinia.android.add

import android.content.Context
import android.os.Bundle
import android.view.View
import com.renvinia.CLZUtils
import com.renvinia.android.CLZApplication
import com.renvinia.android.GamePrefs
import com.renvinia.android.edit.EditDateView
import com.renvinia.android.edit.EditLookUpItem
import com.renvinia.android.edit.EditMultipleLineTextField
import com.renvinia.android.edit.EditMultipleLookUpItem
import com.renvinia.android.edit.EditNumberField
import com.renvinia.android.edit.EditPriceField
import com.renvinia.android.edit.EditRatingView
import com.renvinia.android.edit.EditTtlCompletenessView
import com.renvinia.android.edit.removeFromParent
import com.renvinia.android.enums.GameCompleteness
import com.renvinia.android.fragment.DatePickerFragment
import com.renvinia.android.picklists.PickListInfoProviderGames

/**
 * The pre-fill form for toys: the fields a toy takes from pre-fill. It shares the stored values
 * and the favourite fields with the games form, and shows the favourites it has fields for.
 */
class PrefillFragmentTtl : PrefillFragment() {

	private lateinit var prefs: GamePrefs

	private lateinit var locationEdit: PrefillFieldLookUpItem
	private lateinit var quantityEdit: PrefillFieldQuantityField
	private lateinit var myRatingEdit: PrefillFieldRating
	private lateinit var ownerEdit: PrefillFieldLookUpItem
	private lateinit var tagsEdit: PrefillFieldMultipleLookup
	private lateinit var notesEdit: PrefillFieldMultipleLines
	private lateinit var completenessEdit: PrefillFieldTtlCompleteness
	private lateinit var conditionEdit: PrefillFieldLookUpItem
	private lateinit var purchaseDateEdit: PrefillPersonalDateView
	private lateinit var purchasePriceEdit: PrefillFieldPrice
	private lateinit var purchaseStoreEdit: PrefillFieldLookUpItem

	private val optionViewMap = LinkedHashMap<PrefillOption, View>()

	override val toolBarTitle: String
		get() = "Pre-fill Toy Details"

	override val alwaysShowText: String
		get() = "Show Pre-fill screen when adding toys"

	override fun onCreate(savedInstanceState: Bundle?) {
		prefs = CLZApplication.instance.prefs as GamePrefs

		super.onCreate(savedInstanceState)
	}

	override fun initializeViewsWith(context: Context) {
		locationEdit = PrefillFieldLookUpItem(EditLookUpItem(context, locationOption.title, PrefillLookUpItemFieldListener(PickListInfoProviderGames.locationPickListInfo)))
		optionViewMap[locationOption] = locationEdit.view
		quantityEdit = PrefillFieldQuantityField(EditNumberField(context, quantityOption.title))
		quantityEdit.setInputEnabled(!inSettingsMode)
		optionViewMap[quantityOption] = quantityEdit.view
		myRatingEdit = PrefillFieldRating(EditRatingView(context, myRatingOption.title))
		optionViewMap[myRatingOption] = myRatingEdit.view
		ownerEdit = PrefillFieldLookUpItem(EditLookUpItem(context, ownerOption.title, PrefillLookUpItemFieldListener(PickListInfoProviderGames.ownerPickListInfo)))
		optionViewMap[ownerOption] = ownerEdit.view
		tagsEdit = PrefillFieldMultipleLookup(EditMultipleLookUpItem(context, tagsOption.title, false, PrefillMultipleLookUpItemFieldListener(PickListInfoProviderGames.tagPickListInfo)))
		optionViewMap[tagsOption] = tagsEdit.view
		notesEdit = PrefillFieldMultipleLines(EditMultipleLineTextField(context, notesOption.title))
		optionViewMap[notesOption] = notesEdit.view
		completenessEdit = PrefillFieldTtlCompleteness(EditTtlCompletenessView(context, "Completeness"))
		optionViewMap[completenessOption] = completenessEdit.view
		conditionEdit = PrefillFieldLookUpItem(EditLookUpItem(context, conditionOption.title, PrefillLookUpItemFieldListener(PickListInfoProviderGames.conditionPickListInfo)))
		optionViewMap[conditionOption] = conditionEdit.view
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
	}

	override fun getEditViewForOption(option: PrefillOption): View {
		return optionViewMap.get(option)!!
	}

	override fun removeCustomFieldsFromParent() {
		for (view in optionViewMap.values) {
			view.removeFromParent()
		}
	}

	public override fun getQuickFillData(): PrefillData {
		return PreFillDataGames.getPrefillDataFrom(prefs, quantityEdit.intValue)
	}

	public override fun getNewQuickFillFieldPickerDialogFragment(): PreFillFieldPickerDialogFragment {
		return PreFillFieldPickerDialogFragmentGames()
	}

	override fun setInitialValues() {
		super.setInitialValues()

		locationEdit.value = prefs.prefillLocation
		quantityEdit.value = 1
		myRatingEdit.value = prefs.prefillMyRating
		ownerEdit.value = prefs.prefillOwner
		tagsEdit.setValues(prefs.prefillTags)
		notesEdit.value = prefs.prefillNotes
		completenessEdit.setCompleteness(prefs.prefillTtlCompleteness, false)
		completenessEdit.setHasBox(prefs.prefillTtlHasBox)
		conditionEdit.value = prefs.prefillCondition
		if (prefs.prefillFillPurchaseDateWithToday) {
			purchaseDateEdit.setDate(CLZUtils.todayYear(), CLZUtils.todayMonth(), CLZUtils.todayDayOfMonth())
		} else {
			purchaseDateEdit.setDate(prefs.prefillPurchaseDateYear, prefs.prefillPurchaseDateMonth, prefs.prefillPurchaseDateDay)
		}
		purchaseDateEdit.switchValue = prefs.prefillFillPurchaseDateWithToday
		purchasePriceEdit.decimalValue = prefs.prefillPurchasePrice
		purchaseStoreEdit.value = prefs.prefillPurchaseStore
	}

	override fun saveQuickFillValues() {
		super.saveQuickFillValues()

		prefs.prefillLocation = locationEdit.value
		prefs.prefillMyRating = myRatingEdit.value
		prefs.prefillOwner = ownerEdit.value
		prefs.prefillTags = tagsEdit.values
		prefs.prefillNotes = notesEdit.value
		prefs.prefillTtlCompleteness = completenessEdit.getCompleteness() ?: GameCompleteness.LOOSE
		prefs.prefillTtlHasBox = completenessEdit.hasBox()
		prefs.prefillCondition = conditionEdit.value
		prefs.prefillPurchaseDateYear = purchaseDateEdit.dateYear
		prefs.prefillPurchaseDateMonth = purchaseDateEdit.dateMonth
		prefs.prefillPurchaseDateDay = purchaseDateEdit.dateDay
		prefs.prefillFillPurchaseDateWithToday = purchaseDateEdit.switchValue
		prefs.prefillPurchasePrice = purchasePriceEdit.decimalValue
		prefs.prefillPurchaseStore = purchaseStoreEdit.value
	}

	/**
	 * Clears only the values of this form's fields.
	 */
	override fun clearQuickFillValues() {
		prefs.prefillLocation = null
		prefs.prefillMyRating = 0
		prefs.prefillOwner = null
		prefs.prefillTags = emptyList()
		prefs.prefillNotes = null
		prefs.prefillTtlCompleteness = GameCompleteness.LOOSE
		prefs.prefillTtlHasBox = false
		prefs.prefillCondition = null
		prefs.prefillPurchaseDateYear = 0
		prefs.prefillPurchaseDateMonth = 0
		prefs.prefillPurchaseDateDay = 0
		prefs.prefillFillPurchaseDateWithToday = false
		prefs.prefillPurchasePrice = null
		prefs.prefillPurchaseStore = null
	}

	override fun getFavoriteEditFieldsFromPrefs(): MutableList<PrefillOption> {
		return PrefillHelper.getFavoriteEditFieldsFromPrefs(prefs).filter { optionViewMap.containsKey(it) }.toMutableList()
	}

	override fun copyFieldDefaultsToPrefill() {}
}
