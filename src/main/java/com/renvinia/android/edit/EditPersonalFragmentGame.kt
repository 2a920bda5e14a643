/*
 * Adds game fields to the shared personal-details edit fragment: a completed switch, a completion
 * date, a storage device lookup and a storage slot text field. Every override calls the superclass
 * first and then handles these four views, so the base fields and the game fields move together
 * through prefill, loading, saving, clearing and validation. An activity-scoped view model holds
 * two snapshots. One is the initial values, used by getModifiedFieldNames to find edits. The other
 * is the current values, saved and reloaded when the views are rebuilt. Two builders place the
 * same views into a tablet or a phone arrangement.
 */
package com.renvinia.android.edit

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.renvinia.CLZUtils
import com.renvinia.android.add.PreFillDataGames
import com.renvinia.android.add.PrefillData
import com.renvinia.android.entity.Collectible
import com.renvinia.android.entity.Game
import com.renvinia.android.entity.StorageDevice
import com.renvinia.android.fragment.DatePickerFragment
import com.renvinia.android.util.doOnApplyWindowInsetsPadding
import com.renvinia.android.util.notEqualsIgnoreNull

class EditPersonalFragmentGame : EditPersonalFragment() {
    /**
     * Assigned in onCreate; any override that touches it before that throws, because it is
     * lateinit.
     */
    private lateinit var viewModel: MyViewModel

    /**
     * These four views are created in onCreateView and replaced with new instances each time it
     * runs; reading one before the first onCreateView throws.
     */
    lateinit var completedEdit: EditSwitchView
    lateinit var completedDateEdit: EditDateView
    lateinit var storageDeviceEdit: EditLookUpItem
    lateinit var storageSlotEdit: EditTextField

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to the activity, so the same instance outlives this fragment's view and
        // configuration changes, and any fragment of this activity asking for MyViewModel gets it
        // too.
        viewModel = ViewModelProvider(requireActivity()).get(MyViewModel::class.java)
    }

    override fun applyPrefill(inPrefillData: PrefillData) {
        super.applyPrefill(inPrefillData)

        // Prefill data of any other subtype leaves the game fields alone; only the base prefill is
        // applied.
        val prefillGamesData = inPrefillData as? PreFillDataGames

        if (prefillGamesData != null) {
            // A null prefill value leaves the view's current value unchanged; this applies to the
            // storage fields below as well.
            prefillGamesData.completed?.let { completedEdit.setValue(it) }
            // Compared with true because the flag is nullable. The today flag wins over an
            // explicit date: with the flag true and a year of 2020, today's date is used.
            if (prefillGamesData.fillCompletionDateWithToday == true) {
                completedDateEdit.setDate(CLZUtils.todayYear(), CLZUtils.todayMonth(), CLZUtils.todayDayOfMonth())
            } else if (prefillGamesData.completionDateYear != null) {
                // Only the year is required; a missing month or day is passed as 0, so a prefill
                // with just 2019 calls setDate(2019, 0, 0).
                completedDateEdit.setDate(
                    prefillGamesData.completionDateYear!!,
                    prefillGamesData.completionDateMonth ?: 0,
                    prefillGamesData.completionDateDay ?: 0
                )
            }
            prefillGamesData.storageDevice?.let { storageDeviceEdit.setValue(it) }
            prefillGamesData.storageSlot?.let { storageSlotEdit.setValue(it) }
        }
    }

    /**
     * Records the baseline that getModifiedFieldNames compares against; it should run after the
     * views hold their loaded or prefilled values.
     */
    override fun recordInitialValues() {
        super.recordInitialValues()
        viewModel.initialCompleted = completedEdit.value
        viewModel.initialCompletedDateYear = completedDateEdit.getDateYear()
        viewModel.initialCompletedDateMonth = completedDateEdit.getDateMonth()
        viewModel.initialCompletedDateDay = completedDateEdit.getDateDay()
        viewModel.initialStorageDevice = storageDeviceEdit.value
        viewModel.initialStorageSlot = storageSlotEdit.value
    }

    /**
     * Copies the on-screen values so loadValuesFromViewModel can put them back into freshly
     * created views.
     */
    override fun saveCurrentValuesToViewModel() {
        super.saveCurrentValuesToViewModel()
        viewModel.completed = completedEdit.value
        viewModel.completedDateYear =  completedDateEdit.getDateYear()
        viewModel.completedDateMonth =  completedDateEdit.getDateMonth()
        viewModel.completedDateDay =  completedDateEdit.getDateDay()
        viewModel.storageDevice = storageDeviceEdit.value
        viewModel.storageSlot = storageSlotEdit.value
    }

    /**
     * The inverse of saveCurrentValuesToViewModel, field for field.
     */
    override fun loadValuesFromViewModel() {
        super.loadValuesFromViewModel()
        completedEdit.setValue(viewModel.completed)
        completedDateEdit.setDate(viewModel.completedDateYear, viewModel.completedDateMonth, viewModel.completedDateDay)
        storageDeviceEdit.setValue(viewModel.storageDevice)
        storageSlotEdit.setValue(viewModel.storageSlot)
    }

    override fun getModifiedFieldNames(): List<String> {
        val fieldNames = mutableListOf<String>().apply {
            addAll(super.getModifiedFieldNames())
            // Each check compares the recorded initial value with what the view shows now, and the
            // label names the field that changed.
            addIf("Completed") { viewModel.initialCompleted != completedEdit.value }
            // The date parts are compared one by one, so moving only the month from 3 to 4 reports
            // just "Completed Date Month".
            addIf("Completed Date Year") { viewModel.initialCompletedDateYear != completedDateEdit.getDateYear() }
            addIf("Completed Date Month") { viewModel.initialCompletedDateMonth != completedDateEdit.getDateMonth() }
            addIf("Completed Date Day") { viewModel.initialCompletedDateDay != completedDateEdit.getDateDay() }
            // The two string fields are compared through notEqualsIgnoreNull rather than the plain
            // != used for the switch and the date parts.
            addIf("Storage Device") { notEqualsIgnoreNull(viewModel.initialStorageDevice, storageDeviceEdit.value) }
            addIf("Storage Slot") { notEqualsIgnoreNull(viewModel.initialStorageSlot, storageSlotEdit.value) }
        }
        return fieldNames
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val context = inflater.context

        // A new instance on every call, so values held in the old views are lost unless they were
        // saved to the view model first.
        completedEdit = EditSwitchView(context, "Completed")

        val editDateViewListener =
            object : EditDateView.EditDateViewListener {
                // Opens the picker on the date now shown and writes the picked year, month and day
                // back part by part; using childFragmentManager ties the dialog to this fragment.
                override fun pickDateButtonPushed() {
                    DatePickerFragment.newInstance(
                        completedDateEdit.getDateYear(),
                        completedDateEdit.getDateMonth(),
                        completedDateEdit.getDateDay()
                    ) { _, year, month, day ->
                        completedDateEdit.setDateYear(year)
                        completedDateEdit.setDateMonth(month)
                        completedDateEdit.setDateDay(day)
                    }.show(childFragmentManager, "fragment_tag_edit_date")
                }
            }
        // The listener above reads completedDateEdit only when the button is pressed, which is
        // after this assignment, so referring to it before it is set is fine.
        completedDateEdit = EditDateView(context, "Completed Date", editDateViewListener)

        // The lookup listener is bound to the StorageDevice class.
        storageDeviceEdit =
            EditLookUpItem(
                context,
                "Storage Device",
                EditBaseFragmentMaterial.LookUpItemListenerImpl(StorageDevice::class.java)
            )

        storageSlotEdit = EditTextField(context, "Slot")

        // Called only after all four game views exist, so they are ready for anything the
        // superclass sets up.
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    /**
     * Android will not add a view that still has a parent to another ViewGroup and throws
     * IllegalStateException, so each game view is detached here after the base views.
     */
    override fun removeEditViewsFromParent() {
        super.removeEditViewsFromParent()
        completedEdit.removeFromParent()
        completedDateEdit.removeFromParent()
        storageDeviceEdit.removeFromParent()
        storageSlotEdit.removeFromParent()
    }

    override fun loadFromCollectible(collectible: Collectible) {
        super.loadFromCollectible(collectible)
        // A collectible that is not a Game gets only the base fields loaded and returns here.
        val game = collectible as? Game ?: return

        completedEdit.setValue(game.completed)
        completedDateEdit.setDate(game.completeDateYear, game.completeDateMonth, game.completeDateDay)
        storageDeviceEdit.setValue(game.storageDeviceString)
        // The slot is assigned through the property, while the other views use setValue.
        storageSlotEdit.value = game.storageSlot
    }

    override fun clearViews() {
        super.clearViews()
        completedEdit.clearValue()
        completedDateEdit.clearValue()
        storageDeviceEdit.clearValue()
        storageSlotEdit.clearValue()
    }

    override fun saveToCollectible(collectible: Collectible) {
        super.saveToCollectible(collectible)
        // As in loading, a non-Game collectible gets only the base fields written.
        val game = collectible as? Game ?: return

        game.completed = completedEdit.value
        game.completeDateYear = completedDateEdit.getDateYear()
        game.completeDateMonth = completedDateEdit.getDateMonth()
        game.completeDateDay = completedDateEdit.getDateDay()
        // The device text goes through setStorageDevice rather than a direct property assignment.
        game.setStorageDevice(storageDeviceEdit.value)
        game.storageSlot = storageSlotEdit.value
    }

    /**
     * Adds to the base messages; an invalid completed date adds one message, and any message is
     * meant to stop the save.
     */
    override fun getCantSaveMessages(): List<String> {
        return super.getCantSaveMessages().toMutableList().apply {
            if (!completedDateEdit.enteredDateIsValid()) {
                add("Entered completed date is invalid")
            }
        }
    }

    override fun configureForAddManually() {
        super.configureForAddManually()
    }

    /**
     * Validates each game view after the base views, in the same order the views are declared.
     */
    override fun validateInputs() {
        super.validateInputs()
        completedEdit.validateValue()
        completedDateEdit.validateValue()
        storageDeviceEdit.validateValue()
        storageSlotEdit.validateValue()
    }

    /**
     * Builds a scrolling vertical column of rows. Row one holds status, index and quantity. Row
     * two holds location and owner. Row three holds rating, completed and the completed date. Row
     * four holds the storage device and slot, split 3 to 2. Tags and notes follow at full width.
     */
    override fun getViewHierarchyForTablet(context: Context): View? {
        val scrollView = ScrollView(context)

        val linearLayout = LinearLayout(context)
        scrollView.addView(linearLayout)
        linearLayout.orientation = LinearLayout.VERTICAL

        run {
            val lineLinearLayout = LinearLayout(context)
            // A weight of 0 with WRAP_CONTENT height lets each row take only the height of its
            // tallest child.
            lineLinearLayout.layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT, 0f)

            run {
                // Width 0 with weight 1 makes the status view fill whatever the two fixed 84dp
                // fields beside it leave over.
                val editView = collectionStatusEdit
                val params =
                    LinearLayout.LayoutParams(
                        0,
                        CLZUtils.convertDpToPixel(54),
                        1f
                    )
                setMarginsDp(params, 4, 7, 4, 2)
                editView.layoutParams = params
                lineLinearLayout.addView(editView)
            }

            run {
                val editView = indexEdit
                val params =
                    LinearLayout.LayoutParams(
                        CLZUtils.convertDpToPixel(84),
                        WRAP_CONTENT,
                        0f
                    )
                setMarginsDp(params, 4, 2)
                editView.layoutParams = params
                lineLinearLayout.addView(editView)
            }

            run {
                val editView = quantityEdit
                val params =
                    LinearLayout.LayoutParams(
                        CLZUtils.convertDpToPixel(84),
                        WRAP_CONTENT,
                        0f
                    )
                setMarginsDp(params, 4, 2)
                editView.layoutParams = params
                lineLinearLayout.addView(editView)
            }

            linearLayout.addView(lineLinearLayout)
        }

        run {
            // Orientation is set explicitly here; the first row relies on LinearLayout's default,
            // which is also horizontal.
            val lineLinearLayout = LinearLayout(context).apply { orientation = LinearLayout.HORIZONTAL }
            lineLinearLayout.layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT, 0f)

            run {
                val editView = locationEdit
                val params =
                    LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f)
                setMarginsDp(params, 4, 2)
                editView.layoutParams = params
                lineLinearLayout.addView(editView)
            }

            run {
                val editView = ownerEdit
                val params =
                    LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f)
                setMarginsDp(params, 4, 2)
                editView.layoutParams = params
                lineLinearLayout.addView(editView)
            }
            linearLayout.addView(lineLinearLayout)
        }

        run {
            val lineLinearLayout = LinearLayout(context)
            lineLinearLayout.layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT, 0f)

            run {
                val editView = ratingEdit
                val params =
                    LinearLayout.LayoutParams(0, CLZUtils.convertDpToPixel(54), 1f)
                setMarginsDp(params, 4, 2)
                editView.layoutParams = params
                lineLinearLayout.addView(editView)
            }

            run {
                // Fixed at 84dp wide, so the rating view to its left absorbs the remaining width.
                val editView: View = completedEdit
                val params: LinearLayout.LayoutParams =
                    LinearLayout.LayoutParams(
                        CLZUtils.convertDpToPixel(84),
                        CLZUtils.convertDpToPixel(54),
                        0f
                    )
                setMarginsDp(params, 4, 2)
                editView.layoutParams = params
                lineLinearLayout.addView(editView)
            }

            run {
                val editView = completedDateEdit
                val params =
                    LinearLayout.LayoutParams(
                        CLZUtils.convertDpToPixel(184),
                        WRAP_CONTENT,
                        0f
                    )
                setMarginsDp(params, 4, 2)
                editView.layoutParams = params
                lineLinearLayout.addView(editView)
            }

            linearLayout.addView(lineLinearLayout)
        }

        run {
            val lineLinearLayout = LinearLayout(context).apply { orientation = LinearLayout.HORIZONTAL }
            lineLinearLayout.layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT, 0f)

            run {
                val editView = storageDeviceEdit
                val params =
                    LinearLayout.LayoutParams(0, WRAP_CONTENT, 3f)
                setMarginsDp(params, 4, 2)
                editView.layoutParams = params
                lineLinearLayout.addView(editView)
            }

            run {
                val editView = storageSlotEdit
                val params =
                    LinearLayout.LayoutParams(0, WRAP_CONTENT, 2f)
                setMarginsDp(params, 4, 2)
                editView.layoutParams = params
                lineLinearLayout.addView(editView)
            }
            linearLayout.addView(lineLinearLayout)
        }

        run {
            val editView = tagEdit
            // Tags and notes share the same standardMarginParams object rather than each getting
            // its own params.
            editView.layoutParams = standardMarginParams
            linearLayout.addView(editView)
        }

        run {
            val editView = notesEdit
            editView.layoutParams = standardMarginParams
            linearLayout.addView(editView)
        }

        // Without this, the padding added below would clip the content instead of letting it
        // scroll into the bar area.
        scrollView.clipToPadding = false
        // Keep the scrolled content clear of the system bars at the bottom
        scrollView.doOnApplyWindowInsetsPadding { v, insets, padding ->
            val sysBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            // The system bar inset is added on top of padding.bottom. For example, a padding of 0
            // and a 48px navigation bar give 48px of bottom padding.
            val bottomPadding = padding.bottom + sysBars.bottom
            v.updatePadding(bottom = bottomPadding)
        }

        return scrollView
    }

    /**
     * Phone arrangement of the same views. Status sits alone at 52dp high. Index and quantity
     * share a row in equal halves, then location and owner. Rating sits alone. The completed
     * switch is wrap-width next to a date field that fills the rest. Storage device and slot split
     * 7 to 3. Tags and notes follow.
     */
    override fun getViewHierarchyForPhone(context: Context): View? {
        val scrollView = ScrollView(context)
        val linearLayout = LinearLayout(context)
        scrollView.addView(linearLayout)
        linearLayout.orientation = LinearLayout.VERTICAL

        run {
            val editView = collectionStatusEdit
            val layoutParams =
                LinearLayout.LayoutParams(
                    MATCH_PARENT,
                    CLZUtils.convertDpToPixel(52),
                    0f
                )
            setMarginsDp(layoutParams, 4, 7, 4, 2)
            editView.layoutParams = layoutParams
            linearLayout.addView(editView)
        }

        // A single var is reused for every row; each reassignment below starts a new row only
        // after the previous one has been added to the column.
        var lineLinearLayout = LinearLayout(context).apply { orientation = LinearLayout.HORIZONTAL }
        lineLinearLayout.layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT, 0f)

        run {
            val editView = indexEdit
            val layoutParams =
                LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f)
            setMarginsDp(layoutParams, 4, 2)
            editView.layoutParams = layoutParams
            lineLinearLayout.addView(editView)
        }

        run {
            val editView = quantityEdit
            val layoutParams =
                LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f)
            setMarginsDp(layoutParams, 4, 2)
            editView.layoutParams = layoutParams
            lineLinearLayout.addView(editView)
        }
        linearLayout.addView(lineLinearLayout)

        lineLinearLayout = LinearLayout(context).apply { orientation = LinearLayout.HORIZONTAL }
        lineLinearLayout.layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT, 0f)

        run {
            val editView = locationEdit
            val layoutParams =
                LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f)
            setMarginsDp(layoutParams, 4, 2)
            editView.layoutParams = layoutParams
            lineLinearLayout.addView(editView)
        }

        run {
            val editView = ownerEdit
            val layoutParams =
                LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f)
            setMarginsDp(layoutParams, 4, 2)
            editView.layoutParams = layoutParams
            lineLinearLayout.addView(editView)
        }
        linearLayout.addView(lineLinearLayout)

        run {
            val editView = ratingEdit
            val layoutParams =
                LinearLayout.LayoutParams(MATCH_PARENT, CLZUtils.convertDpToPixel(54), 1f)
            setMarginsDp(layoutParams, 4, 4)
            editView.layoutParams = layoutParams
            linearLayout.addView(editView)
        }

        lineLinearLayout = LinearLayout(context).apply { orientation = LinearLayout.HORIZONTAL }
        lineLinearLayout.layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT, 0f)

        run {
            val editView: View = completedEdit
            val layoutParams: LinearLayout.LayoutParams =
                LinearLayout.LayoutParams(
                    WRAP_CONTENT,
                    CLZUtils.convertDpToPixel(54),
                    0f
                )
            setMarginsDp(layoutParams, 4, 2)
            editView.layoutParams = layoutParams
            lineLinearLayout.addView(editView)
        }

        run {
            val editView = completedDateEdit
            val layoutParams =
                LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f)
            setMarginsDp(layoutParams, 4, 2)
            editView.layoutParams = layoutParams
            lineLinearLayout.addView(editView)
        }
        linearLayout.addView(lineLinearLayout)

        lineLinearLayout = LinearLayout(context).apply { orientation = LinearLayout.HORIZONTAL }
        lineLinearLayout.layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT, 0f)

        run {
            val editView = storageDeviceEdit
            val layoutParams =
                LinearLayout.LayoutParams(0, WRAP_CONTENT, 7f)
            setMarginsDp(layoutParams, 4, 2)
            editView.layoutParams = layoutParams
            lineLinearLayout.addView(editView)
        }
        run {
            val editView = storageSlotEdit
            val layoutParams =
                LinearLayout.LayoutParams(0, WRAP_CONTENT, 3f)
            setMarginsDp(layoutParams, 4, 2)
            editView.layoutParams = layoutParams
            lineLinearLayout.addView(editView)
        }
        linearLayout.addView(lineLinearLayout)

        run {
            val editView = tagEdit
            val layoutParams =
                LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT, 0f)
            // Four margin values here, unlike the two-value form used for most views.
            setMarginsDp(layoutParams, 4, 4, 4, 2)
            editView.layoutParams = layoutParams
            linearLayout.addView(editView)
        }

        // Passes the shared standardMarginParams through addView instead of setting layoutParams
        // first as the tablet builder does.
        linearLayout.addView(notesEdit, standardMarginParams)

        scrollView.clipToPadding = false
        // Keep the scrolled content clear of the system bars at the bottom
        scrollView.doOnApplyWindowInsetsPadding { v, insets, padding ->
            val sysBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            val bottomPadding = padding.bottom + sysBars.bottom
            v.updatePadding(bottom = bottomPadding)
        }

        return scrollView
    }

    /**
     * Two parallel groups of the same six fields. The initial group is filled by
     * recordInitialValues and the current group by saveCurrentValuesToViewModel. Until then they
     * hold false, 0 and null.
     */
    class MyViewModel : ViewModel() {
        var initialCompleted: Boolean = false
        var initialCompletedDateYear = 0
        var initialCompletedDateMonth = 0
        var initialCompletedDateDay = 0
        var initialStorageDevice: String? = null
        var initialStorageSlot: String? = null

        /**
         * Current on-screen values, kept here so rebuilt views can be refilled through
         * loadValuesFromViewModel.
         */
        var completed: Boolean = false
        var completedDateYear = 0
        var completedDateMonth = 0
        var completedDateDay = 0
        var storageDevice: String? = null
        var storageSlot: String? = null
    }
}
