/*
 * Provides the "Value" tab of a game edit screen, covering completeness, box, store, purchase date
 * and price, condition, a PriceCharting ID, the current value, and a chart of PriceCharting
 * prices. Edit widgets are created in onCreateView and arranged by the phone or tablet hierarchy
 * builders, and removeEditViewsFromParent detaches them again. Data reaches the widgets from a
 * Game through loadFromCollectible, from prefill data through applyPrefill, or from the
 * activity-scoped MyViewModel through loadValuesFromViewModel, and it returns through
 * saveToCollectible or saveCurrentValuesToViewModel. PriceCharting prices are cached in the view
 * model, and updateCurrentValue derives the current value from them whenever completeness, box or
 * chart selection changes, unless the value is locked. recordInitialValues takes a snapshot that
 * getModifiedFieldNames later compares against the widgets.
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
import com.renvinia.android.CLZApplicationGames
import com.renvinia.android.add.PreFillDataGames
import com.renvinia.android.add.PrefillData
import com.renvinia.android.entity.Collectible
import com.renvinia.android.entity.Condition
import com.renvinia.android.entity.Game
import com.renvinia.android.entity.Store
import com.renvinia.android.enums.GameCompleteness
import com.renvinia.android.fragment.DatePickerFragment
import com.renvinia.android.util.PriceChartingUrlBuilder
import com.renvinia.android.util.doOnApplyWindowInsetsPadding
import com.renvinia.android.util.notEqualsIgnoreNull
import java.math.BigDecimal
import kotlinx.coroutines.launch

/**
 * Each widget field is lateinit and is assigned in onCreateView, so every method that reads a
 * widget must run after onCreateView or it throws UninitializedPropertyAccessException.
 */
class EditTtlValueFragment : EditBaseFragmentMaterial() {
    /**
     * Holds edit state across view recreation, in three groups: a snapshot of initial values for
     * change detection, the current field values saved from the widgets, and cached PriceCharting
     * prices that feed updateCurrentValue and saveToCollectible.
     */
    class MyViewModel : ViewModel() {
        var initialCompleteness: GameCompleteness = GameCompleteness.NA
        var initialHasBox = false
        var initialStore: String? = null
        var initialPurchaseDateYear = 0
        var initialPurchaseDateMonth = 0
        var initialPurchaseDateDay = 0
        var initialPurchasePrice: BigDecimal? = null
        var initialCondition: String? = null
        var initialPriceChartingId: String? = null
        var initialCurrentValue: BigDecimal? = null

        /**
         * Property initializers run in order, so this starts as NA, the value initialCompleteness
         * holds at construction, and later assignments to initialCompleteness do not affect it.
         */
        var completeness: GameCompleteness = initialCompleteness
        var hasBox = false
        var store: String? = null
        var purchaseDateYear = 0
        var purchaseDateMonth = 0
        var purchaseDateDay = 0
        var purchasePrice: BigDecimal? = null
        var condition: String? = null
        var priceChartingId: String? = null
        var currentValue: BigDecimal? = null
        var currentValueLocked = false

        // from pricecharting
        var valueLoose = BigDecimal.ZERO
        /**
         * All prices default to zero rather than null, so the BigDecimal.add calls in
         * updateCurrentValue and loadFromCollectible never meet a null operand.
         */
        var valueCib = BigDecimal.ZERO
        var valueNew = BigDecimal.ZERO
        var valueBox = BigDecimal.ZERO
        var valueManual = BigDecimal.ZERO
        var valueGraded = BigDecimal.ZERO
        /**
         * Derived totals that loadFromCollectible recomputes and clearViews resets to zero;
         * valueLoosePlusBox is the third series handed to the price chart.
         */
        var valueLoosePlusBox = BigDecimal.ZERO
        var valueLoosePlusManual = BigDecimal.ZERO
    }

    /**
     * Taken from the application singleton when the fragment is constructed; prefs supplies the
     * currency passed to the price chart view.
     */
    internal val appConstants = CLZApplicationGames.instance.appConstants
    internal val prefs = CLZApplicationGames.instance.prefs
    internal val iapHelperGames = CLZApplicationGames.instance.iapHelper
    /**
     * Returned unchanged by getTabTitle.
     */
    private val tabTitle = "Value"

    lateinit var completenessEdit: EditTtlCompletenessView
    lateinit var priceChartView: EditTtlPriceChartView
    lateinit var storeEdit: EditLookUpItem
    lateinit var purchaseDateEdit: EditDateView
    lateinit var purchasePriceEdit: EditPriceField
    lateinit var conditionEdit: EditLookUpItem
    lateinit var priceChartingIdEdit: EditPriceChartingIdField
    lateinit var currentValueEdit: EditLockablePriceField

    /**
     * Assigned in onCreate, before onCreateView, so the listeners built there can read it.
     */
    internal lateinit var viewModel: MyViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoping to the activity rather than the fragment keeps the same instance across fragment
        // recreation and shares it with any other fragment of that activity that asks for
        // MyViewModel.
        viewModel = ViewModelProvider(requireActivity())[MyViewModel::class.java]
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Every edit widget is built from the inflater's context, so they all share its theme.
        val context = inflater.context

        completenessEdit = EditTtlCompletenessView(context, "Completeness")
        completenessEdit.listener =
            object : EditTtlCompletenessView.Listener {
                override fun didChangeCompletenessListener(editCompletenessView: EditTtlCompletenessView, completeness: GameCompleteness) {
                    // Completeness changes made by the user are mirrored into the chart selection.
                    // hasManual is always false here, so a LOOSE choice selects either the LOOSE
                    // or the LOOSE_BOX entry.
                    priceChartView.setEditPriceChartEntry(completenessToChartEntry(CompletenessForEdit(completeness, editCompletenessView.hasBox(), false)))
                    updateCurrentValue()
                }

                override fun didChangeHasBoxToggle(editCompletenessView: EditTtlCompletenessView) {
                    // Toggling the box only matters for LOOSE, where updateCurrentValue adds the
                    // box price to the loose price.
                    updateCurrentValue()
                }
            }

        val storeLookUpItemListener = LookUpItemListenerImpl<Store>(Store::class.java)
        storeEdit = EditLookUpItem(context, "Store", storeLookUpItemListener)

        val editDateViewListener = object : EditDateView.EditDateViewListener {
            override fun pickDateButtonPushed() {
                val currentPurchaseDateYear = purchaseDateEdit.dateYear
                val currentPurchaseDateMonth = purchaseDateEdit.dateMonth
                val currentPurchaseDateDay = purchaseDateEdit.dateDay

                // The picker opens on the date the widget currently shows, and its callback writes
                // the chosen year, month and day back to the widget. The value is not saved until
                // one of the save methods reads the widget.
                val df = DatePickerFragment.newInstance(currentPurchaseDateYear, currentPurchaseDateMonth, currentPurchaseDateDay) {
                    _, year, month, day ->
                    purchaseDateEdit.dateYear = year
                    purchaseDateEdit.dateMonth = month
                    purchaseDateEdit.dateDay = day
                }
                // The child fragment manager ties the dialog to this fragment, and the tag names
                // the dialog within that manager.
                df.show(childFragmentManager, "fragment_tag_edit_date")
            }
        }
        purchaseDateEdit = EditDateView(context, "Date Purchased", editDateViewListener)

        purchasePriceEdit = EditPriceField(context, "Price Purchased")

        val conditionLookUpItemListener = LookUpItemListenerImpl<Condition>(Condition::class.java)
        conditionEdit = EditLookUpItem(context, "Condition", conditionLookUpItemListener)

        priceChartingIdEdit = EditPriceChartingIdField(context, "PriceCharting ID", R.drawable.ic_refresh_24)
        priceChartingIdEdit.setEditFieldWithRightButtonListener(
            object : EditPriceChartingIdField.EditPriceChartingIdFieldListener {
                override fun onRightButtonClicked(editPriceChartingIdField: EditPriceChartingIdField) {
                    // The ID is read before the coroutine starts, so the refresh uses the value
                    // shown at click time even if the field changes while the work is suspended.
                    val priceChartingId = priceChartingIdEdit.intValue
                    // lifecycleScope cancels the coroutine when the fragment's lifecycle is
                    // destroyed.
                    lifecycleScope.launch {
                        updateTtlValuesFromPriceCharting(priceChartingId, context)
                    }
                }
            }
        )

        // Read once when the views are built, so a currency change only shows after the views are
        // recreated.
        val currentClzCurrency = prefs.currentClzCurrency
        val editPriceChartViewListener = object : EditTtlPriceChartView.Listener {
            override fun editPriceChartViewDidSelectEditPriceChartEntry(
                priceChartEditView: EditTtlPriceChartView,
                entry: EditPriceChartEntry?) {
                // Clearing the chart selection resets completeness to NA and passes true as the
                // second argument; known completeness values pass false.
                if (entry == null) {
                    completenessEdit.setCompleteness(GameCompleteness.NA, true)
                } else {
                    // Chart entries map back to completeness and box state, for example LOOSE_BOX
                    // gives LOOSE with a box, so the box toggle follows the chart.
                    val completeness = chartEntryToCompleteness(entry)
                    if (completeness != null) {
                        completenessEdit.setCompleteness(completeness.completeness, false)
                        completenessEdit.setHasBox(completeness.hasBox)
                    } else {
                        completenessEdit.setCompleteness(GameCompleteness.NA, true)
                    }
                }

                // Runs after the completeness widget has been updated, so the recomputed value
                // reflects the new selection.
                updateCurrentValue()
            }

            override fun editPriceChartViewDidSelectPriceChartingView(priceChartEditView: EditTtlPriceChartView) {
                val intValue = priceChartingIdEdit.intValue
                // Only a positive ID opens the site, so an empty field or a zero ID does nothing.
                if (intValue > 0) {
                    val intent = Intent(Intent.ACTION_VIEW, PriceChartingUrlBuilder.getPriceChartingUrl(intValue.toString()))
                    try {
                        startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                        e.printStackTrace()
                    }
                }
            }
        }
        priceChartView = EditTtlPriceChartView(context, "Values from PriceCharting.com", currentClzCurrency, editPriceChartViewListener)

        // The lockable field lets the user pin a value so that updateCurrentValue leaves it
        // untouched.
        currentValueEdit = EditLockablePriceField(context, "Value")

        // All widgets are assigned by this point, before control passes to the base class.
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    /**
     * Sets the current value from the cached PriceCharting prices according to the completeness
     * shown. For example, LOOSE with a box, valueLoose 10.00 and valueBox 3.50 gives 13.50, while
     * CIB gives valueCib alone. NA clears the field, and when the field is locked nothing changes.
     */
    private fun updateCurrentValue() {
        val completeness = completenessEdit.completeness
        if (!currentValueEdit.isLocked) {
            if (completeness == GameCompleteness.LOOSE) {
                var currentValue = viewModel.valueLoose
                if (completenessEdit.hasBox()) {
                    currentValue = currentValue.add(viewModel.valueBox)
                }
                currentValueEdit.decimalValue = currentValue
            } else if (completeness == GameCompleteness.CIB) {
                currentValueEdit.decimalValue = viewModel.valueCib
            } else if (completeness == GameCompleteness.NEW) {
                currentValueEdit.decimalValue = viewModel.valueNew
            } else if (completeness == GameCompleteness.GRADED) {
                currentValueEdit.decimalValue = viewModel.valueGraded
            } else if (completeness == GameCompleteness.NA) {
                currentValueEdit.decimalValue = null
            }
        }
    }

    /**
     * Maps a chart entry to completeness plus box and manual flags. CIB, NEW and GRADED imply both
     * box and manual, and only the LOOSE entries vary the flags.
     */
    private fun chartEntryToCompleteness(editPriceChartEntry: EditPriceChartEntry): CompletenessForEdit? {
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
     * Bundles completeness with box and manual flags, because a LOOSE game needs both flags to
     * pick one chart entry.
     */
    internal class CompletenessForEdit(val completeness: GameCompleteness, val hasBox: Boolean, val hasManual: Boolean)

    /**
     * Inverse of chartEntryToCompleteness for the LOOSE cases. LOOSE with both box and manual
     * returns null because no single chart entry matches it, as does NA. For other completeness
     * values the flags are ignored, so CIB without a box still gives CIB.
     */
    internal fun completenessToChartEntry(completenessForEdit: CompletenessForEdit): EditPriceChartEntry? {
        if (completenessForEdit.completeness == GameCompleteness.LOOSE) {
            if (completenessForEdit.hasBox && completenessForEdit.hasManual) {
                return null
            } else if (completenessForEdit.hasBox) {
                return EditPriceChartEntry.LOOSE_BOX
            } else if (completenessForEdit.hasManual) {
                return EditPriceChartEntry.LOOSE_MANUAL
            } else {
                return EditPriceChartEntry.LOOSE
            }
        } else {
            return when (completenessForEdit.completeness) {
                GameCompleteness.LOOSE -> EditPriceChartEntry.LOOSE
                GameCompleteness.CIB -> EditPriceChartEntry.CIB
                GameCompleteness.NEW -> EditPriceChartEntry.NEW
                GameCompleteness.GRADED -> EditPriceChartEntry.GRADED
                GameCompleteness.NA -> null
            }
        }
    }

    /**
     * Copies every widget value into the view model so that loadValuesFromViewModel can restore it
     * after the views are rebuilt. Cached PriceCharting prices are not touched here because they
     * live only in the view model.
     */
    override fun saveCurrentValuesToViewModel() {
        viewModel.completeness = completenessEdit.completeness
        viewModel.hasBox = completenessEdit.hasBox()
        viewModel.store = storeEdit.value
        viewModel.purchaseDateYear = purchaseDateEdit.dateYear
        viewModel.purchaseDateMonth = purchaseDateEdit.dateMonth
        viewModel.purchaseDateDay = purchaseDateEdit.dateDay
        viewModel.purchasePrice = purchasePriceEdit.decimalValue
        viewModel.condition = conditionEdit.value
        viewModel.priceChartingId = priceChartingIdEdit.value
        viewModel.currentValue = currentValueEdit.decimalValue
        viewModel.currentValueLocked = currentValueEdit.isLocked
    }

    /**
     * Mirror of saveCurrentValuesToViewModel. The chart data is set before the selection, and the
     * current value is written directly and not recomputed, so a stored or locked value comes back
     * as it was saved.
     */
    override fun loadValuesFromViewModel() {
        priceChartView.setValues(viewModel.valueLoose, viewModel.valueNew, viewModel.valueLoosePlusBox)

        completenessEdit.setCompleteness(viewModel.completeness, false)
        completenessEdit.setHasBox(viewModel.hasBox)

        storeEdit.value = viewModel.store
        purchaseDateEdit.setDate(viewModel.purchaseDateYear, viewModel.purchaseDateMonth, viewModel.purchaseDateDay)
        purchasePriceEdit.decimalValue = viewModel.purchasePrice
        conditionEdit.value = viewModel.condition

        currentValueEdit.decimalValue = viewModel.currentValue
        currentValueEdit.isLocked = viewModel.currentValueLocked

        // Derives the chart selection from the restored completeness and box with hasManual false,
        // matching the completeness listener.
        priceChartView.setEditPriceChartEntry(completenessToChartEntry(CompletenessForEdit(viewModel.completeness, viewModel.hasBox, false)))
        priceChartingIdEdit.value = viewModel.priceChartingId
    }

    override fun getTabTitle(): String {
        return tabTitle
    }

    /**
     * Snapshots the widget values as the baseline for getModifiedFieldNames, so it has to run
     * after the widgets have been filled for the comparison to show only user edits.
     */
    override fun recordInitialValues() {
        viewModel.initialCompleteness = completenessEdit.completeness
        viewModel.initialHasBox = completenessEdit.hasBox()
        viewModel.initialStore = storeEdit.value
        viewModel.initialPurchaseDateYear = purchaseDateEdit.dateYear
        viewModel.initialPurchaseDateMonth = purchaseDateEdit.dateMonth
        viewModel.initialPurchaseDateDay = purchaseDateEdit.dateDay
        viewModel.initialPurchasePrice = purchasePriceEdit.decimalValue
        viewModel.initialCondition = conditionEdit.value
        viewModel.initialPriceChartingId = priceChartingIdEdit.value
        viewModel.initialCurrentValue = currentValueEdit.decimalValue
    }

    /**
     * Returns a label for each field whose widget value differs from the snapshot. An empty list
     * means nothing changed. Date parts are compared separately, so changing only the day adds one
     * label.
     */
    override fun getModifiedFieldNames(): List<String> {
        val modifiedFields = mutableListOf<String>()
        modifiedFields.addIf("Completeness") { viewModel.initialCompleteness != completenessEdit.completeness }
        modifiedFields.addIf("Has Box") { viewModel.initialHasBox != completenessEdit.hasBox() }
        modifiedFields.addIf("Store") { viewModel.initialStore notEqualsIgnoreNull storeEdit.value }
        modifiedFields.addIf("Date Purchased Year") { viewModel.initialPurchaseDateYear != purchaseDateEdit.dateYear }
        modifiedFields.addIf("Date Purchased Month") { viewModel.initialPurchaseDateMonth != purchaseDateEdit.dateMonth }
        modifiedFields.addIf("Date Purchased Day") { viewModel.initialPurchaseDateDay != purchaseDateEdit.dateDay }
        modifiedFields.addIf("Price Purchased") { viewModel.initialPurchasePrice notEqualsIgnoreNull purchasePriceEdit.decimalValue }
        modifiedFields.addIf("Condition") { viewModel.initialCondition notEqualsIgnoreNull conditionEdit.value }
        modifiedFields.addIf("Price Charting Id") { viewModel.initialPriceChartingId notEqualsIgnoreNull priceChartingIdEdit.value }
        modifiedFields.addIf("Current Value") { viewModel.initialCurrentValue notEqualsIgnoreNull currentValueEdit.decimalValue }

        return modifiedFields
    }

    /**
     * Applies only prefill data for games, and other PrefillData types are ignored. Each value
     * overwrites its widget only when present, so missing prefill entries keep whatever the widget
     * already holds.
     */
    override fun applyPrefill(inPrefillData: PrefillData) {
        if (inPrefillData is PreFillDataGames) {
            val completeness = inPrefillData.completeness
            if (completeness != null) {
                completenessEdit.setCompleteness(completeness, false)
            }

            val hasBox = inPrefillData.hasBox
            if (hasBox != null) {
                completenessEdit.setHasBox(hasBox)
            }

            val purchaseStore = inPrefillData.purchaseStore
            if (purchaseStore != null) {
                storeEdit.value = purchaseStore
            }

            // The "today" flag takes priority over an explicit date, and comparing with true also
            // treats a null flag as false.
            if (inPrefillData.fillPurchaseDateWithToday == true) {
                purchaseDateEdit.setDate(CLZUtils.todayYear(), CLZUtils.todayMonth(), CLZUtils.todayDayOfMonth())
            } else if (inPrefillData.purchaseDateYear != null) {
                // A prefilled year is enough on its own; a missing month or day is passed as 0.
                purchaseDateEdit.setDate(inPrefillData.purchaseDateYear!!, inPrefillData.purchaseDateMonth ?: 0, inPrefillData.purchaseDateDay ?: 0)
            }

            val purchasePrice = inPrefillData.purchasePrice
            if (purchasePrice != null) {
                purchasePriceEdit.decimalValue = purchasePrice
            }

            val condition = inPrefillData.condition
            if (condition != null) {
                conditionEdit.value = condition
            }
        }
    }

    override fun configureForAddManually() {
        // nothing
    }

    /**
     * Non-Game collectibles are ignored. For a Game it fills the price cache, the chart and every
     * widget from the stored record.
     */
    override fun loadFromCollectible(collectible: Collectible) {
        if (collectible !is Game) {
            return
        }

        // Null PriceCharting prices become zero so that the sums below and updateCurrentValue can
        // add them safely.
        viewModel.valueLoose = collectible.priceChartingValueLoose ?: BigDecimal.ZERO
        viewModel.valueCib = collectible.priceChartingValueCib ?: BigDecimal.ZERO
        viewModel.valueNew = collectible.priceChartingValueNew ?: BigDecimal.ZERO
        viewModel.valueBox = collectible.priceChartingValueBox ?: BigDecimal.ZERO
        viewModel.valueManual = collectible.priceChartingValueManual ?: BigDecimal.ZERO
        viewModel.valueGraded = collectible.priceChartingValueGraded ?: BigDecimal.ZERO
        // Derived totals: with loose 10.00, box 3.50 and manual 2.00, loose plus box is 13.50 and
        // loose plus manual is 12.00.
        viewModel.valueLoosePlusBox = viewModel.valueLoose.add(viewModel.valueBox)
        viewModel.valueLoosePlusManual = viewModel.valueLoose.add(viewModel.valueManual)
        priceChartView.setValues(viewModel.valueLoose, viewModel.valueNew, viewModel.valueLoosePlusBox)

        completenessEdit.setCompleteness(collectible.gameCompleteness ?: GameCompleteness.NA, false)
        completenessEdit.setHasBox(collectible.hasBox)

        storeEdit.value = collectible.storeString
        purchaseDateEdit.setDate(collectible.purchaseDateYear, collectible.purchaseDateMonth, collectible.purchaseDateDay)
        purchasePriceEdit.decimalValue = collectible.purchasePriceDecimal

        conditionEdit.value = collectible.conditionString
        // The stored current value is shown as saved and not recomputed from the prices, even when
        // it is unlocked.
        currentValueEdit.decimalValue = collectible.currentValueDecimal
        currentValueEdit.isLocked = collectible.isValueLocked

        // Unlike the other chart-selection paths, this one uses the game's stored manual flag, so
        // a loose game with both box and manual starts with no chart entry selected.
        priceChartView.setEditPriceChartEntry(completenessToChartEntry(CompletenessForEdit(collectible.gameCompleteness ?: GameCompleteness.NA, collectible.hasBox, collectible.hasManual)))
        priceChartingIdEdit.setValue(collectible.priceChartingId)
    }

    /**
     * Clears every widget and resets the cached prices and the lock flag, so values from a
     * previous game cannot leak into updateCurrentValue or saveToCollectible.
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
    }

    /**
     * Writes the widget values back to a Game and ignores other collectible types. The
     * PriceCharting ID is stored as an int taken from the ID field.
     */
    override fun saveToCollectible(collectible: Collectible) {
        if (collectible !is Game) {
            return
        }

        collectible.gameCompleteness = completenessEdit.completeness
        collectible.hasBox = completenessEdit.hasBox()
        collectible.setStore(storeEdit.value)
        collectible.purchaseDateYear = purchaseDateEdit.dateYear
        collectible.purchaseDateMonth = purchaseDateEdit.dateMonth
        collectible.purchaseDateDay = purchaseDateEdit.dateDay
        collectible.purchasePriceDecimal = purchasePriceEdit.decimalValue

        collectible.setCondition(conditionEdit.value)
        collectible.currentValueDecimal = currentValueEdit.decimalValue
        collectible.isValueLocked = currentValueEdit.isLocked

        collectible.priceChartingId = priceChartingIdEdit.intValue

        // Cached prices are kept only when the record has a positive PriceCharting ID; otherwise
        // all six stored prices are zeroed, so they cannot outlive the ID.
        if (collectible.priceChartingId > 0) {
            collectible.priceChartingValueLoose = viewModel.valueLoose
            collectible.priceChartingValueCib = viewModel.valueCib
            collectible.priceChartingValueNew = viewModel.valueNew
            collectible.priceChartingValueBox = viewModel.valueBox
            collectible.priceChartingValueManual = viewModel.valueManual
            collectible.priceChartingValueGraded = viewModel.valueGraded
        } else {
            collectible.priceChartingValueLoose = BigDecimal.ZERO
            collectible.priceChartingValueCib = BigDecimal.ZERO
            collectible.priceChartingValueNew = BigDecimal.ZERO
            collectible.priceChartingValueBox = BigDecimal.ZERO
            collectible.priceChartingValueManual = BigDecimal.ZERO
            collectible.priceChartingValueGraded = BigDecimal.ZERO
        }
    }

    /**
     * The purchase date's validity is the only save-blocking check here, and an empty list means
     * this tab does not block saving.
     */
    override fun getCantSaveMessages(): List<String> {
        val messages = mutableListOf<String>()
        if (!purchaseDateEdit.enteredDateIsValid()) {
            messages.add("Entered purchase date is invalid")
        }
        return messages
    }

    /**
     * A view can only have one parent, so each widget, the chart included, is detached here before
     * a new hierarchy adds it again.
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
    }

    /**
     * Builds a single scrolling column: completeness, then value and PriceCharting ID side by
     * side, the chart, condition, store, and finally date and price side by side.
     */
    override fun getViewHierarchyForPhone(context: Context): View {
        val scrollView = ScrollView(context)
        val linearLayout = LinearLayout(context)
        scrollView.addView(linearLayout)
        linearLayout.orientation = LinearLayout.VERTICAL

        completenessEdit.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
            setMarginsDp(this, 4, 7, 4, 2)
        }
        linearLayout.addView(completenessEdit)

        val valueLinearLayout = LinearLayout(context)
        valueLinearLayout.orientation = LinearLayout.HORIZONTAL
        valueLinearLayout.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
        }
        // A zero width with weight 1 on both children splits the row equally between the value and
        // the ID field.
        currentValueEdit.layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f).apply {
            setMarginsDp(this, 4, 2)
        }
        valueLinearLayout.addView(currentValueEdit)
        priceChartingIdEdit.layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f).apply {
            setMarginsDp(this, 4, 2)
        }
        valueLinearLayout.addView(priceChartingIdEdit)
        linearLayout.addView(valueLinearLayout)

        priceChartView.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
            setMarginsDp(this, 4, 4, 4, 2)
        }
        linearLayout.addView(priceChartView)

        linearLayout.addView(conditionEdit, getStandardMarginParams())
        linearLayout.addView(storeEdit, getStandardMarginParams())

        val datePriceLinearLayout = LinearLayout(context)
        datePriceLinearLayout.orientation = LinearLayout.HORIZONTAL
        datePriceLinearLayout.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply {}
        // The date field keeps a fixed 182dp width, converted to pixels, and the weighted price
        // field takes the rest of the row.
        purchaseDateEdit.layoutParams = LinearLayout.LayoutParams(CLZUtils.convertDpToPixel(182), LinearLayout.LayoutParams.WRAP_CONTENT).apply {
            setMarginsDp(this, 4, 7, 4, 2)
        }
        datePriceLinearLayout.addView(purchaseDateEdit)
        purchasePriceEdit.layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f).apply {
            setMarginsDp(this, 4, 2)
        }
        datePriceLinearLayout.addView(purchasePriceEdit)
        linearLayout.addView(datePriceLinearLayout)

        // Turning off clipToPadding lets content scroll through the bottom padding instead of
        // being cut off above it.
        scrollView.clipToPadding = false
        scrollView.doOnApplyWindowInsetsPadding { view, windowInsets, initialPadding ->
            val insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
            // Adds the system bar inset to the original bottom padding, for example 8 px plus a 48
            // px bar gives 56 px, so the last field can scroll clear of the navigation bar.
            val paddingBottom = initialPadding.bottom + insets.bottom
            view.setPadding(view.paddingLeft, view.paddingTop, view.paddingRight, paddingBottom)
        }

        return scrollView
    }

    /**
     * Builds two equal-width columns inside a scroll view: every edit field stacks in the left
     * column, and the price chart alone fills the right column.
     */
    override fun getViewHierarchyForTablet(context: Context): View {
        val scrollView = ScrollView(context)
        val linearLayout = LinearLayout(context)
        scrollView.addView(linearLayout)
        linearLayout.orientation = LinearLayout.VERTICAL

        val columnLinearLayout = LinearLayout(context)
        columnLinearLayout.orientation = LinearLayout.HORIZONTAL
        columnLinearLayout.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
        }

        val leftLinearLayout = LinearLayout(context)
        leftLinearLayout.orientation = LinearLayout.VERTICAL
        // Zero width with weight 1 on both columns gives each half of the row.
        leftLinearLayout.layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f).apply {
            setMarginsDp(this, 4, 7, 2, 2)
        }

        val rightLinearLayout = LinearLayout(context)
        rightLinearLayout.orientation = LinearLayout.VERTICAL
        rightLinearLayout.layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f).apply {
            setMarginsDp(this, 2, 7, 4, 2)
        }

        completenessEdit.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
        }
        leftLinearLayout.addView(completenessEdit)
        currentValueEdit.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
        }
        leftLinearLayout.addView(currentValueEdit)
        priceChartingIdEdit.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
        }
        leftLinearLayout.addView(priceChartingIdEdit)
        conditionEdit.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
        }
        leftLinearLayout.addView(conditionEdit)
        storeEdit.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
        }
        leftLinearLayout.addView(storeEdit)
        purchaseDateEdit.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
            setMarginsDp(this, 0, 4, 0, 0)
        }
        leftLinearLayout.addView(purchaseDateEdit)
        purchasePriceEdit.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
        }
        leftLinearLayout.addView(purchasePriceEdit)

        priceChartView.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
        }
        rightLinearLayout.addView(priceChartView)

        linearLayout.addView(columnLinearLayout)
        columnLinearLayout.addView(leftLinearLayout)
        columnLinearLayout.addView(rightLinearLayout)

        scrollView.clipToPadding = false
        // Same bottom-inset handling as the phone layout, so the last field in the left column can
        // scroll clear of the system bars.
        scrollView.doOnApplyWindowInsetsPadding { view, windowInsets, initialPadding ->
            val insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
            val paddingBottom = initialPadding.bottom + insets.bottom
            view.setPadding(view.paddingLeft, view.paddingTop, view.paddingRight, paddingBottom)
        }

        return scrollView
    }

    /**
     * Calls validateValue on every edit widget except the price chart view, which takes no input.
     */
    override fun validateInputs() {
        completenessEdit.validateValue()
        storeEdit.validateValue()
        purchaseDateEdit.validateValue()
        purchasePriceEdit.validateValue()
        conditionEdit.validateValue()
        currentValueEdit.validateValue()
        priceChartingIdEdit.validateValue()
    }
}
