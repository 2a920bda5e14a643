/*
 * Provides the "Value" tab of the item editor. It edits a game's completeness, current value,
 * PriceCharting ID, core region, condition, store, purchase date and purchase price. onCreateView
 * builds the edit views and wires their listeners, and the phone or tablet builder then places
 * those same views. loadFromCollectible fills the views and caches the PriceCharting prices in an
 * activity-scoped MyViewModel, and saveToCollectible writes them back. The completeness control
 * and the price chart mirror each other through completenessToChartEntry and
 * chartEntryToCompleteness. Each change in either one calls updateCurrentValue, which rewrites the
 * value field unless it is locked.
 */
package com.renvinia.android.edit

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.renvinia.CLZUtils
import com.renvinia.R
import com.renvinia.android.AppConstantsGames
import com.renvinia.android.CLZApplicationGames
import com.renvinia.android.CoreRegion
import com.renvinia.android.GamePrefs
import com.renvinia.android.add.PreFillDataGames
import com.renvinia.android.add.PrefillData
import com.renvinia.android.entity.Collectible
import com.renvinia.android.entity.Condition
import com.renvinia.android.entity.Game
import com.renvinia.android.entity.Store
import com.renvinia.android.enums.GameCompleteness
import com.renvinia.android.fragment.DatePickerFragment
import com.renvinia.android.iap.IapHelperGames
import com.renvinia.android.util.InitialPadding
import com.renvinia.android.util.PriceChartingUrlBuilder
import com.renvinia.android.util.doOnApplyWindowInsetsPadding
import com.renvinia.android.util.notEqualsIgnoreNull
import java.math.BigDecimal
import kotlinx.coroutines.launch

class EditValueFragment : EditBaseFragmentMaterial() {

	override fun getTabTitle(): String = "Value"

	/**
	 * Bundles completeness with the box and manual flags, so that one bundle maps to or from a
	 * single price chart entry.
	 */
	internal class CompletenessForEdit(
		val completeness: GameCompleteness,
		val hasBox: Boolean,
		val hasManual: Boolean
	)

	/**
	 * Scoped to the activity, so it outlives this fragment's view. The plain fields hold the live
	 * form state for saveCurrentValuesToViewModel and loadValuesFromViewModel. The
	 * initial-prefixed fields hold the snapshot that getModifiedFieldNames compares against. The
	 * value-prefixed fields cache the PriceCharting prices that updateCurrentValue reads.
	 */
	class MyViewModel : ViewModel() {
		var completeness = GameCompleteness.NA
		var hasBox = false
		var hasManual = false
		var store: String? = null
		/**
		 * Zero is the default for each date part until a game or prefill sets it.
		 */
		var purchaseDateYear = 0
		var purchaseDateMonth = 0
		var purchaseDateDay = 0
		var purchasePrice: BigDecimal? = null
		var condition: String? = null
		var currentValue: BigDecimal? = null
		var currentValueLocked = false
		var priceChartingId: String? = null
		/**
		 * Cached prices start at zero rather than null, so updateCurrentValue can add them without
		 * null checks.
		 */
		var valueLoose = BigDecimal.ZERO
		var valueCib = BigDecimal.ZERO
		var valueNew = BigDecimal.ZERO
		var valueBox = BigDecimal.ZERO
		var valueManual = BigDecimal.ZERO
		var valueGraded = BigDecimal.ZERO
		/**
		 * Derived sums kept only for the chart display; loadFromCollectible computes them as loose
		 * plus box and loose plus manual.
		 */
		var valueLoosePlusBox = BigDecimal.ZERO
		var valueLoosePlusManual = BigDecimal.ZERO
		var coreRegion = CoreRegion.US
		var initialCompleteness = GameCompleteness.NA
		var initialHasBox = false
		var initialHasManual = false
		var initialStore: String? = null
		var initialPurchaseDateYear = 0
		var initialPurchaseDateMonth = 0
		var initialPurchaseDateDay = 0
		var initialPurchasePrice: BigDecimal? = null
		var initialCondition: String? = null
		var initialCurrentValue: BigDecimal? = null
		var initialPriceChartingId: String? = null
		var initialCoreRegion = CoreRegion.US
	}

	internal val appConstants: AppConstantsGames = CLZApplicationGames.getInstance().appConstants

	/**
	 * These constant flags gate the manual toggle and region branches in every load, save and
	 * compare method.
	 */
	val showHasManual = true
	val showRegion = true
	val putNewValueInCib = false

	/**
	 * Assigned in onCreate and read by nearly every other method, so nothing may touch it before
	 * onCreate runs.
	 */
	internal lateinit var viewModel: MyViewModel

	/**
	 * Each edit view is created anew in onCreateView and placed by one of the view-hierarchy
	 * builders.
	 */
	lateinit var completenessEdit: EditCompletenessView
	lateinit var storeEdit: EditLookUpItem
	lateinit var purchaseDateEdit: EditDateView
	lateinit var purchasePriceEdit: EditPriceField
	lateinit var conditionEdit: EditLookUpItem
	lateinit var priceChartingIdEdit: EditPriceChartingIdField
	lateinit var priceChartView: EditPriceChartView
	lateinit var currentValueEdit: EditLockablePriceField
	lateinit var coreRegionEdit: EditSingleSelectView

	lateinit var prefs: GamePrefs
	lateinit var iapHelperGames: IapHelperGames

	/**
	 * Stacks every edit view vertically inside a ScrollView. The -1 and -2 arguments are
	 * MATCH_PARENT and WRAP_CONTENT.
	 */
	override fun getViewHierarchyForPhone(context: Context): View {
		val scrollView = ScrollView(context)
		val linearLayout = LinearLayout(context)
		scrollView.addView(linearLayout)
		linearLayout.orientation = LinearLayout.VERTICAL

		completenessEdit.layoutParams = LinearLayout.LayoutParams(-1, -2, 0.0f).apply { setMarginsDp(4, 7, 4, 2) }
		linearLayout.addView(completenessEdit)
		linearLayout.addView(currentValueEdit, standardMarginParams)
		priceChartView.layoutParams = LinearLayout.LayoutParams(-1, -2, 0.0f).apply { setMarginsDp(4, 4, 4, 2) }
		linearLayout.addView(priceChartView)
		// With the region shown, the PriceCharting ID and region selector share one row at weight
		// 1 each, so each takes half the width.
		if (showRegion) {
			val linearLayout2 = LinearLayout(context)
			linearLayout2.orientation = LinearLayout.HORIZONTAL
			linearLayout2.layoutParams = LinearLayout.LayoutParams(-1, -2, 0.0f)
			priceChartingIdEdit.layoutParams = LinearLayout.LayoutParams(0, -2, 1.0f).apply { setMarginsDp(4, 2) }
			linearLayout2.addView(priceChartingIdEdit)
			coreRegionEdit.layoutParams = LinearLayout.LayoutParams(0, CLZUtils.convertDpToPixel(54), 1.0f).apply { setMarginsDp(4, 7, 4, 2) }
			linearLayout2.addView(coreRegionEdit)
			linearLayout.addView(linearLayout2)
		} else {
			linearLayout.addView(priceChartingIdEdit, standardMarginParams)
		}
		linearLayout.addView(conditionEdit, standardMarginParams)
		linearLayout.addView(storeEdit, standardMarginParams)
		val linearLayout3 = LinearLayout(context)
		linearLayout3.orientation = LinearLayout.HORIZONTAL
		linearLayout3.layoutParams = LinearLayout.LayoutParams(-1, -2, 0.0f)
		// The purchase date gets a fixed width of 182dp, and the price field at weight 1 takes
		// whatever width remains on the row.
		purchaseDateEdit.layoutParams = LinearLayout.LayoutParams(CLZUtils.convertDpToPixel(182), -2, 0.0f).apply { setMarginsDp(4, 7, 4, 2) }
		linearLayout3.addView(purchaseDateEdit)
		purchasePriceEdit.layoutParams = LinearLayout.LayoutParams(0, -2, 1.0f).apply { setMarginsDp(4, 2) }
		linearLayout3.addView(purchasePriceEdit)
		linearLayout.addView(linearLayout3)
		// Turning off clipToPadding lets content scroll under the bottom padding added below for
		// the system bars.
		scrollView.clipToPadding = false
		scrollView.doOnApplyWindowInsetsPadding { view: View, windowInsetsCompat: WindowInsetsCompat, initialPadding: InitialPadding ->
			val systemBars = windowInsetsCompat.getInsets(WindowInsetsCompat.Type.systemBars())
			// Bottom padding becomes the original bottom padding plus the system-bar inset. For
			// example, 16px original padding plus a 48px navigation bar gives 64px.
			val i = initialPadding.bottom + systemBars.bottom
			view.setPadding(view.paddingLeft, view.paddingTop, view.paddingRight, i)
		}
		return scrollView
	}

	/**
	 * Builds two equal-weight columns. The left column holds the input fields and the right column
	 * holds the price chart.
	 */
	override fun getViewHierarchyForTablet(context: Context): View {
		val scrollView = ScrollView(context)
		val linearLayout = LinearLayout(context)
		scrollView.addView(linearLayout)
		linearLayout.orientation = LinearLayout.VERTICAL

		val linearLayout3 = LinearLayout(context)
		linearLayout3.orientation = LinearLayout.HORIZONTAL
		linearLayout3.layoutParams = LinearLayout.LayoutParams(-1, -2, 0.0f)
		val linearLayout4 = LinearLayout(context)
		linearLayout4.orientation = LinearLayout.VERTICAL
		linearLayout4.layoutParams = LinearLayout.LayoutParams(0, -2, 1.0f).apply { setMarginsDp(4, 7, 2, 2) }
		val linearLayout5 = LinearLayout(context)
		linearLayout5.orientation = LinearLayout.VERTICAL
		linearLayout5.layoutParams = LinearLayout.LayoutParams(0, -2, 1.0f).apply { setMarginsDp(2, 7, 4, 2) }
		// Margins come from the column containers here, so the fields get plain full-width params
		// instead of standardMarginParams.
		completenessEdit.layoutParams = LinearLayout.LayoutParams(-1, -2, 0.0f)
		linearLayout4.addView(completenessEdit)
		currentValueEdit.layoutParams = LinearLayout.LayoutParams(-1, -2, 0.0f)
		linearLayout4.addView(currentValueEdit)
		if (showRegion) {
			val linearLayout6 = LinearLayout(context)
			linearLayout6.orientation = LinearLayout.HORIZONTAL
			linearLayout6.layoutParams = LinearLayout.LayoutParams(-1, -2, 0.0f)
			priceChartingIdEdit.layoutParams = LinearLayout.LayoutParams(0, -2, 1.0f).apply { setMarginsDp(0, 0, 2, 0) }
			linearLayout6.addView(priceChartingIdEdit)
			coreRegionEdit.layoutParams = LinearLayout.LayoutParams(0, CLZUtils.convertDpToPixel(54), 1.0f).apply { setMarginsDp(2, 5, 0, 0) }
			linearLayout6.addView(coreRegionEdit)
			linearLayout4.addView(linearLayout6)
		} else {
			linearLayout.addView(priceChartingIdEdit, standardMarginParams)
		}
		conditionEdit.layoutParams = LinearLayout.LayoutParams(-1, -2, 0.0f)
		linearLayout4.addView(conditionEdit)
		storeEdit.layoutParams = LinearLayout.LayoutParams(-1, -2, 0.0f)
		linearLayout4.addView(storeEdit)
		purchaseDateEdit.layoutParams = LinearLayout.LayoutParams(-1, -2, 0.0f).apply { setMarginsDp(0, 4, 0, 0) }
		linearLayout4.addView(purchaseDateEdit)
		purchasePriceEdit.layoutParams = LinearLayout.LayoutParams(-1, -2, 0.0f)
		linearLayout4.addView(purchasePriceEdit)
		priceChartView.layoutParams = LinearLayout.LayoutParams(-1, -2, 0.0f)
		linearLayout5.addView(priceChartView)
		linearLayout.addView(linearLayout3)
		linearLayout3.addView(linearLayout4)
		linearLayout3.addView(linearLayout5)
		scrollView.clipToPadding = false
		scrollView.doOnApplyWindowInsetsPadding { view: View, windowInsetsCompat: WindowInsetsCompat, initialPadding: InitialPadding ->
			val systemBars = windowInsetsCompat.getInsets(WindowInsetsCompat.Type.systemBars())
			val i = initialPadding.bottom + systemBars.bottom
			view.setPadding(view.paddingLeft, view.paddingTop, view.paddingRight, i)
		}
		return scrollView
	}

	/**
	 * prefs must be set here, because onCreateView reads prefs.currentClzCurrency when it builds
	 * the chart view.
	 */
	override fun onCreate(savedInstanceState: Bundle?) {
		prefs = CLZApplicationGames.getInstance().prefs
		iapHelperGames = CLZApplicationGames.getInstance().iapHelper
		super.onCreate(savedInstanceState)
		// Taking the ViewModel from requireActivity() shares one instance with the hosting
		// activity, so the form state survives this fragment being recreated.
		viewModel = ViewModelProvider(requireActivity()).get(MyViewModel::class.java)
	}

	/**
	 * Copies the live view state into the ViewModel; loadValuesFromViewModel reverses this step.
	 */
	override fun saveCurrentValuesToViewModel() {
		viewModel.completeness = completenessEdit.completeness
		viewModel.hasBox = completenessEdit.hasBox()
		if (showHasManual) {
			viewModel.hasManual = completenessEdit.hasManual()
		}
		viewModel.store = storeEdit.value
		viewModel.purchaseDateYear = purchaseDateEdit.dateYear
		viewModel.purchaseDateMonth = purchaseDateEdit.dateMonth
		viewModel.purchaseDateDay = purchaseDateEdit.dateDay
		viewModel.purchasePrice = purchasePriceEdit.decimalValue
		viewModel.condition = conditionEdit.value
		viewModel.priceChartingId = priceChartingIdEdit.value
		viewModel.currentValue = currentValueEdit.decimalValue
		if (showRegion) {
			// Index 0 maps to US, and any other index is stored as EU.
			viewModel.coreRegion = (if (coreRegionEdit.selectedIndex == 0) CoreRegion.US else CoreRegion.EU)
		}
		viewModel.currentValueLocked = currentValueEdit.isLocked
	}

	override fun loadValuesFromViewModel() {
		// The chart is refilled from the cached prices first, so the entry that is highlighted
		// later has values to show.
		priceChartView.setValues(viewModel.valueLoose, viewModel.valueCib, viewModel.valueNew, viewModel.valueGraded, viewModel.valueLoosePlusBox, viewModel.valueLoosePlusManual)
		completenessEdit.setCompleteness(viewModel.completeness, false)
		completenessEdit.setHasBox(viewModel.hasBox)
		if (showHasManual) {
			completenessEdit.setHasManual(viewModel.hasManual)
		}
		storeEdit.value = viewModel.store
		purchaseDateEdit.setDate(viewModel.purchaseDateYear, viewModel.purchaseDateMonth, viewModel.purchaseDateDay)
		purchasePriceEdit.setDecimalValue(viewModel.purchasePrice)
		conditionEdit.setValue(viewModel.condition)
		currentValueEdit.setDecimalValue(viewModel.currentValue)
		currentValueEdit.setLocked(viewModel.currentValueLocked)
		// The chart highlight is derived from the restored completeness flags rather than stored
		// separately.
		priceChartView.setEditPriceChartEntry(completenessToChartEntry(CompletenessForEdit(viewModel.completeness, viewModel.hasBox, viewModel.hasManual)))
		priceChartingIdEdit.setValue(viewModel.priceChartingId)
		if (showRegion) {
			// Any region other than US selects index 1.
			coreRegionEdit.selectedIndex = (if (viewModel.coreRegion != CoreRegion.US) 1 else 0)
		}
	}

	/**
	 * Ignores prefill data that is not PreFillDataGames, and applies only the fields that are
	 * non-null, leaving the other views untouched.
	 */
	override fun applyPrefill(inPrefillData: PrefillData) {
		val data = inPrefillData as? PreFillDataGames ?: return
		data.completeness?.let { completeness ->
			completenessEdit.setCompleteness(completeness, false)
		}
		data.hasBox?.let { hasBox ->
			completenessEdit.setHasBox(hasBox)
		}
		if (showHasManual) {
			data.hasManual?.let { hasManual ->
				completenessEdit.setHasManual(hasManual)
			}
		}
		data.purchaseStore?.let { store ->
			storeEdit.setValue(store)
		}
		// The "today" flag takes precedence over an explicit date. An explicit date needs only a
		// year, and a missing month or day is passed as 0.
		if (data.fillPurchaseDateWithToday == true) {
			purchaseDateEdit.setDate(CLZUtils.todayYear(), CLZUtils.todayMonth(), CLZUtils.todayDayOfMonth())
		} else if (data.purchaseDateYear != null) {
			purchaseDateEdit.setDate(data.purchaseDateYear!!, data.purchaseDateMonth ?: 0, data.purchaseDateDay ?: 0)
		}
		data.purchasePrice?.let { price ->
			purchasePriceEdit.setDecimalValue(price)
		}
		data.condition?.let { condition ->
			conditionEdit.setValue(condition)
		}
	}

	/**
	 * Snapshots the views as they stand once loading is done, to serve as the baseline for
	 * getModifiedFieldNames.
	 */
	override fun recordInitialValues() {
		viewModel.initialCompleteness = completenessEdit.completeness
		viewModel.initialHasBox = completenessEdit.hasBox()
		if (showHasManual) {
			viewModel.initialHasManual = completenessEdit.hasManual()
		}
		viewModel.initialStore = storeEdit.value
		viewModel.initialPurchaseDateYear = purchaseDateEdit.dateYear
		viewModel.initialPurchaseDateMonth = purchaseDateEdit.dateMonth
		viewModel.initialPurchaseDateDay = purchaseDateEdit.dateDay
		viewModel.initialPurchasePrice = purchasePriceEdit.decimalValue
		viewModel.initialCondition = conditionEdit.value
		viewModel.initialPriceChartingId = priceChartingIdEdit.value
		viewModel.initialCurrentValue = currentValueEdit.decimalValue
		if (showRegion) {
			viewModel.initialCoreRegion = (if (coreRegionEdit.selectedIndex == 0) CoreRegion.US else CoreRegion.EU)
		}
	}

	/**
	 * Builds the list of field labels whose current view value differs from the snapshot in
	 * recordInitialValues. Nullable fields are compared through notEqualsIgnoreNull, and plain
	 * values through !=.
	 */
	override fun getModifiedFieldNames(): List<String> {
		val fields = ArrayList<String>()
		fields.addIf("Completeness") { viewModel.initialCompleteness != completenessEdit.completeness }
		fields.addIf("Has Box") { viewModel.initialHasBox != completenessEdit.hasBox() }
		if (showHasManual) {
			fields.addIf("Has Manual") { viewModel.initialHasManual != completenessEdit.hasManual() }
		}
		fields.addIf("Store") { viewModel.initialStore.notEqualsIgnoreNull(storeEdit.value) }
		fields.addIf("Date Purchased Year") { viewModel.initialPurchaseDateYear != purchaseDateEdit.dateYear }
		fields.addIf("Date Purchased Month") { viewModel.initialPurchaseDateMonth != purchaseDateEdit.dateMonth }
		fields.addIf("Date Purchased Day") { viewModel.initialPurchaseDateDay != purchaseDateEdit.dateDay }
		fields.addIf("Price Purchased") { viewModel.initialPurchasePrice.notEqualsIgnoreNull(purchasePriceEdit.decimalValue) }
		fields.addIf("Condition") { viewModel.initialCondition.notEqualsIgnoreNull(conditionEdit.value) }
		fields.addIf("Price Charting Id") { viewModel.initialPriceChartingId.notEqualsIgnoreNull(priceChartingIdEdit.getValue()) }
		fields.addIf("Current Value") { viewModel.initialCurrentValue.notEqualsIgnoreNull(currentValueEdit.decimalValue) }
		if (showRegion) {
			// The region is compared by looking up the selected index in
			// CoreRegion.getOrderedCoreRegions() rather than by the US/EU mapping used on save.
			fields.addIf("Core Region") { viewModel.initialCoreRegion != CoreRegion.getOrderedCoreRegions()[coreRegionEdit.getSelectedIndex()] }
		}
		return fields
	}

	/**
	 * Fills the value field from the cached PriceCharting prices for the chosen completeness, and
	 * does nothing while the field is locked.
	 */
	private fun updateCurrentValue() {
		val completeness = completenessEdit.completeness
		if (currentValueEdit.isLocked) return
		if (completeness == GameCompleteness.LOOSE) {
			// For loose games the box and manual prices are added on. With loose 10, box 4 and
			// manual 3, a box alone gives 14 and both give 17, even though the chart has no entry
			// for that combination.
			var value = viewModel.valueLoose
			if (completenessEdit.hasBox()) {
				value = value.add(viewModel.valueBox)
			}
			if (completenessEdit.hasManual()) {
				value = value.add(viewModel.valueManual)
			}
			currentValueEdit.setDecimalValue(value)
		} else if (completeness == GameCompleteness.CIB) {
			currentValueEdit.setDecimalValue(viewModel.valueCib)
		} else if (completeness == GameCompleteness.NEW) {
			currentValueEdit.setDecimalValue(viewModel.valueNew)
		} else if (completeness == GameCompleteness.GRADED) {
			currentValueEdit.setDecimalValue(viewModel.valueGraded)
		} else if (completeness == GameCompleteness.NA) {
			// NA clears the value field rather than setting it to zero.
			currentValueEdit.setDecimalValue(null)
		}
	}

	// Loose with both box and manual has no matching chart entry.
	internal fun completenessToChartEntry(completenessForEdit: CompletenessForEdit): EditPriceChartEntry? {
		if (completenessForEdit.completeness == GameCompleteness.LOOSE) {
			return if (completenessForEdit.hasBox && completenessForEdit.hasManual) {
				null
			} else if (completenessForEdit.hasBox) {
				EditPriceChartEntry.LOOSE_BOX
			} else if (completenessForEdit.hasManual) {
				EditPriceChartEntry.LOOSE_MANUAL
			} else {
				EditPriceChartEntry.LOOSE
			}
		} else {
			// This when has no else branch and is used as a value, so it must cover every
			// GameCompleteness constant. The LOOSE branch is never reached here, because the if
			// above handles it.
			return when (completenessForEdit.completeness) {
				GameCompleteness.LOOSE -> EditPriceChartEntry.LOOSE
				GameCompleteness.CIB -> EditPriceChartEntry.CIB
				GameCompleteness.NEW -> EditPriceChartEntry.NEW
				GameCompleteness.NA -> null
				GameCompleteness.GRADED -> EditPriceChartEntry.GRADED
			}
		}
	}

	/**
	 * The reverse of completenessToChartEntry. CIB, NEW and GRADED map with box and manual both
	 * set, so LOOSE_BOX becomes loose with a box and maps back to LOOSE_BOX.
	 */
	private fun chartEntryToCompleteness(editPriceChartEntry: EditPriceChartEntry): CompletenessForEdit {
		return when (editPriceChartEntry) {
			EditPriceChartEntry.LOOSE -> CompletenessForEdit(GameCompleteness.LOOSE, false, false)
			EditPriceChartEntry.LOOSE_BOX -> CompletenessForEdit(GameCompleteness.LOOSE, true, false)
			EditPriceChartEntry.LOOSE_MANUAL -> CompletenessForEdit(GameCompleteness.LOOSE, false, true)
			EditPriceChartEntry.CIB -> CompletenessForEdit(GameCompleteness.CIB, true, true)
			EditPriceChartEntry.NEW -> CompletenessForEdit(GameCompleteness.NEW, true, true)
			EditPriceChartEntry.GRADED -> CompletenessForEdit(GameCompleteness.GRADED, true, true)
		}
	}

	/**
	 * Creates every edit view and listener before calling super, because the base onCreateView is
	 * where the view-hierarchy builders that place these fields get called.
	 */
	override fun onCreateView(layoutInflater: LayoutInflater, viewGroup: ViewGroup?, savedInstanceState: Bundle?): View? {
		val context = layoutInflater.context

		completenessEdit = EditCompletenessView(context, "Completeness")
		// Each of the three callbacks rebuilds the chart highlight from the view's current
		// completeness, box and manual flags, then recomputes the value.
		completenessEdit.listener = object : EditCompletenessView.EditCompletenessViewListener {
			override fun didChangeCompletenessListener(editCompletenessView: EditCompletenessView, completeness: GameCompleteness) {
				priceChartView.setEditPriceChartEntry(completenessToChartEntry(CompletenessForEdit(completeness, editCompletenessView.hasBox(), editCompletenessView.hasManual())))
				updateCurrentValue()
			}

			override fun didChangeHasBoxToggle(editCompletenessView: EditCompletenessView) {
				priceChartView.setEditPriceChartEntry(completenessToChartEntry(CompletenessForEdit(editCompletenessView.completeness, editCompletenessView.hasBox(), editCompletenessView.hasManual())))
				updateCurrentValue()
			}

			override fun didChangeHasManualToggle(editCompletenessView: EditCompletenessView) {
				priceChartView.setEditPriceChartEntry(completenessToChartEntry(CompletenessForEdit(editCompletenessView.completeness, editCompletenessView.hasBox(), editCompletenessView.hasManual())))
				updateCurrentValue()
			}
		}
		storeEdit = EditLookUpItem(context, "Store", LookUpItemListenerImpl(Store::class.java))
		purchaseDateEdit = EditDateView(context, "Date Purchased", object : EditDateView.EditDateViewListener {
			override fun pickDateButtonPushed() {
				// The picker opens on the currently entered date and writes the chosen year, month
				// and day back one part at a time.
				DatePickerFragment.newInstance(purchaseDateEdit.dateYear, purchaseDateEdit.dateMonth, purchaseDateEdit.dateDay) { _, year, month, day ->
					purchaseDateEdit.setDateYear(year)
					purchaseDateEdit.setDateMonth(month)
					purchaseDateEdit.setDateDay(day)
				}.show(childFragmentManager, "fragment_tag_edit_date")
			}
		})
		purchasePriceEdit = EditPriceField(context, "Price Purchased")
		conditionEdit = EditLookUpItem(context, "Condition", LookUpItemListenerImpl(Condition::class.java))

		priceChartingIdEdit = EditPriceChartingIdField(context, "PriceCharting ID", R.drawable.ic_refresh_24)
		priceChartingIdEdit.setEditFieldWithRightButtonListener(object : EditPriceChartingIdField.EditPriceChartingIdFieldListener {
			override fun onRightButtonClicked(editPriceChartingIdField: EditPriceChartingIdField) {
				// The ID is read when the button is tapped. The refresh runs in lifecycleScope, so
				// it is cancelled if the fragment's lifecycle ends.
				val pricedChartingId = priceChartingIdEdit.intValue
				lifecycleScope.launch {
					updateValuesFromPriceCharting(pricedChartingId, context)
				}
			}
		})

		val currentClzCurrency = prefs.currentClzCurrency
		priceChartView = EditPriceChartView(context, "Values from PriceCharting.com", currentClzCurrency, showHasManual, object : EditPriceChartView.EditPriceChartViewListener {
			// Choosing a chart row drives the completeness control. A null row sets NA; otherwise
			// the completeness, manual flag and box flag are set in that order, and the value is
			// recomputed afterwards.
			override fun editPriceChartViewDidSelectEditPriceChartEntry(priceChartEditView: EditPriceChartView, editPriceChartEntry: EditPriceChartEntry?) {
				if (editPriceChartEntry == null) {
					completenessEdit.setCompleteness(GameCompleteness.NA, true)
				} else {
					val completenessForEdit = chartEntryToCompleteness(editPriceChartEntry)
					if (completenessForEdit != null) {
						completenessEdit.setCompleteness(completenessForEdit.completeness, false)
						completenessEdit.setHasManual(completenessForEdit.hasManual)
						completenessEdit.setHasBox(completenessForEdit.hasBox)
					} else {
						completenessEdit.setCompleteness(GameCompleteness.NA, true)
					}
				}
				updateCurrentValue()
			}

			override fun editPriceChartViewDidSelectPriceChartingView(priceChartEditView: EditPriceChartView) {
				val pricedChartingId = priceChartingIdEdit.intValue
				// Opens the PriceCharting page only for a positive ID. If no app can handle the
				// VIEW intent, the exception is logged and nothing else happens.
				if (pricedChartingId > 0) {
					val intent = Intent("android.intent.action.VIEW", PriceChartingUrlBuilder.getPriceChartingUrl(pricedChartingId.toString()))
					try {
						startActivity(intent)
					} catch (e: ActivityNotFoundException) {
						e.printStackTrace()
					}
				}
			}
		})

		currentValueEdit = EditLockablePriceField(context, "Value")
		// The option order US then EU matches the index mapping used in the load and save methods.
		coreRegionEdit = EditSingleSelectView(context, "Core Region", listOf("US", "EU"), "US")

		return super.onCreateView(layoutInflater, viewGroup, savedInstanceState)
	}

	/**
	 * The edit views are reused across layout passes. An Android view can only have one parent, so
	 * each must be detached before a builder adds it again.
	 */
	override fun removeEditViewsFromParent() {
		completenessEdit.removeFromParent()
		storeEdit.removeFromParent()
		purchaseDateEdit.removeFromParent()
		purchasePriceEdit.removeFromParent()
		conditionEdit.removeFromParent()
		currentValueEdit.removeFromParent()
		priceChartingIdEdit.removeFromParent()
		priceChartView.removeFromParent()
		coreRegionEdit.removeFromParent()
	}

	/**
	 * Does nothing for collectibles that are not a Game. Null PriceCharting prices are cached as
	 * zero.
	 */
	override fun loadFromCollectible(collectible: Collectible) {
		val game = collectible as? Game ?: return
		viewModel.valueLoose = game.getPriceChartingValueLoose() ?: BigDecimal.ZERO
		viewModel.valueCib = game.getPriceChartingValueCib() ?: BigDecimal.ZERO
		viewModel.valueNew = game.getPriceChartingValueNew() ?: BigDecimal.ZERO
		viewModel.valueBox = game.getPriceChartingValueBox() ?: BigDecimal.ZERO
		viewModel.valueManual = game.getPriceChartingValueManual() ?: BigDecimal.ZERO
		viewModel.valueGraded = game.getPriceChartingValueGraded() ?: BigDecimal.ZERO
		// With loose 10 and box 4, valueLoosePlusBox becomes 14; the manual sum is built the same
		// way.
		viewModel.valueLoosePlusBox = viewModel.valueLoose.add(viewModel.valueBox)
		viewModel.valueLoosePlusManual = viewModel.valueLoose.add(viewModel.valueManual)
		priceChartView.setValues(viewModel.valueLoose, viewModel.valueCib, viewModel.valueNew, viewModel.valueGraded, viewModel.valueLoosePlusBox, viewModel.valueLoosePlusManual)
		// A null completeness on the game is shown as NA, both here and when deriving the chart
		// entry below.
		completenessEdit.setCompleteness(game.getGameCompleteness() ?: GameCompleteness.NA, false)
		completenessEdit.setHasBox(game.getHasBox())
		if (showHasManual) {
			completenessEdit.setHasManual(game.getHasManual())
		}
		storeEdit.setValue(game.getStoreString())
		purchaseDateEdit.setDate(game.getPurchaseDateYear(), game.getPurchaseDateMonth(), game.getPurchaseDateDay())
		purchasePriceEdit.setDecimalValue(game.getPurchasePriceDecimal())
		conditionEdit.setValue(game.getConditionString())
		currentValueEdit.setDecimalValue(game.getCurrentValueDecimal())
		currentValueEdit.setLocked(game.getIsValueLocked())
		priceChartView.setEditPriceChartEntry(completenessToChartEntry(CompletenessForEdit(game.getGameCompleteness() ?: GameCompleteness.NA, game.getHasBox(), game.getHasManual())))
		priceChartingIdEdit.setValue(game.getPriceChartingId())
		if (showRegion) {
			coreRegionEdit.setSelectedIndex(if (game.getCoreRegion() != CoreRegion.US) 1 else 0)
		}
	}

	/**
	 * Clears the views and resets the cached prices to zero, unlocks the value field and selects
	 * US, so that a fresh entry starts from no PriceCharting data.
	 */
	override fun clearViews() {
		completenessEdit.clearValue()
		storeEdit.clearValue()
		purchaseDateEdit.clearValue()
		purchasePriceEdit.clearValue()
		conditionEdit.clearValue()
		currentValueEdit.clearValue()
		priceChartingIdEdit.clearValue()
		viewModel.valueLoose = BigDecimal.ZERO
		viewModel.valueCib = BigDecimal.ZERO
		viewModel.valueNew = BigDecimal.ZERO
		viewModel.valueManual = BigDecimal.ZERO
		viewModel.valueBox = BigDecimal.ZERO
		viewModel.valueGraded = BigDecimal.ZERO
		viewModel.valueLoosePlusBox = BigDecimal.ZERO
		viewModel.valueLoosePlusManual = BigDecimal.ZERO
		viewModel.currentValueLocked = false
		coreRegionEdit.setSelectedIndex(0)
	}

	/**
	 * Does nothing for collectibles that are not a Game. Completeness, purchase data, current
	 * value, lock state, ID and region are written from the views.
	 */
	override fun saveToCollectible(collectible: Collectible) {
		val game = collectible as? Game ?: return
		game.setGameCompleteness(completenessEdit.completeness)
		game.hasBox = completenessEdit.hasBox()
		if (showHasManual) {
			game.hasManual = completenessEdit.hasManual()
		}
		game.setStore(storeEdit.value)
		game.setPurchaseDateYear(purchaseDateEdit.dateYear)
		game.setPurchaseDateMonth(purchaseDateEdit.dateMonth)
		game.setPurchaseDateDay(purchaseDateEdit.dateDay)
		game.setPurchasePriceDecimal(purchasePriceEdit.decimalValue)
		game.setCondition(conditionEdit.value)
		game.setCurrentValueDecimal(currentValueEdit.decimalValue)
		game.setIsValueLocked(currentValueEdit.isLocked)
		game.priceChartingId = priceChartingIdEdit.intValue
		if (showRegion) {
			game.coreRegion = (if (coreRegionEdit.selectedIndex == 0) CoreRegion.US else CoreRegion.EU)
		}
		// The cached PriceCharting prices are kept only when the saved ID is positive; otherwise
		// every price on the game is reset to zero.
		if (game.getPriceChartingId() > 0) {
			game.setPriceChartingValueLoose(viewModel.valueLoose)
			game.setPriceChartingValueCib(viewModel.valueCib)
			game.setPriceChartingValueNew(viewModel.valueNew)
			game.setPriceChartingValueBox(viewModel.valueBox)
			game.setPriceChartingValueManual(viewModel.valueManual)
			game.setPriceChartingValueGraded(viewModel.valueGraded)
			return
		}
		val decimal: BigDecimal = BigDecimal.ZERO
		game.setPriceChartingValueLoose(decimal)
		game.setPriceChartingValueCib(decimal)
		game.setPriceChartingValueNew(decimal)
		game.setPriceChartingValueBox(decimal)
		game.setPriceChartingValueManual(decimal)
		game.setPriceChartingValueGraded(decimal)
	}

	/**
	 * Returns the messages that block saving. An empty list means this tab has nothing preventing
	 * a save.
	 */
	override fun getCantSaveMessages(): List<String> {
		val arrayList = ArrayList<String>()
		if (!purchaseDateEdit.enteredDateIsValid()) {
			arrayList.add("Entered purchase date is invalid")
		}
		return arrayList
	}

	/**
	 * Asks each input view to validate its own value. The price chart view is not included because
	 * it is display-only.
	 */
	override fun validateInputs() {
		completenessEdit.validateValue()
		storeEdit.validateValue()
		purchaseDateEdit.validateValue()
		purchasePriceEdit.validateValue()
		conditionEdit.validateValue()
		currentValueEdit.validateValue()
		priceChartingIdEdit.validateValue()
		coreRegionEdit.validateValue()
	}

	override fun configureForAddManually() {
	}
}
