/*
 * Builds the main edit tab for hardware items by adding a hardware-type lookup and a serial-number
 * field to the base form, with one layout for phones and another for tablets. The two extra views
 * are created in onCreateView before the base runs, and the layout methods read them. An
 * activity-scoped view model holds their current values across view recreation, plus the values
 * seen at load time, which feed the modified-field list. Loading and saving touch only Game
 * collectibles, and saving marks the game as hardware.
 */
package com.renvinia.android.edit

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.renvinia.CLZUtils
import com.renvinia.android.add.PrefillData
import com.renvinia.android.entity.Collectible
import com.renvinia.android.entity.Game
import com.renvinia.android.entity.HardwareType
import com.renvinia.android.enums.GameItemType
import com.renvinia.android.util.doOnApplyWindowInsetsPadding
import com.renvinia.android.util.notEqualsIgnoreNull

class EditMainFragmentHardware : EditMainFragment()
{
    /**
     * Holds the current values of the two extra fields and the values recorded by
     * recordInitialValues for change detection.
     */
    class MyViewModel : ViewModel()
    {
        var hardwareType: String? = null
        var serialNumber: String? = null
        var initialHardwareType: String? = null
        var initialSerialNumber: String? = null
    }

    lateinit var hardwareTypeEdit: EditLookUpItem
    lateinit var serialNumberEdit: EditTextField
    /**
     * Assigned in onCreate, so each view-model method below needs onCreate to have run first.
     */
    private lateinit var viewModel: MyViewModel

    override fun getViewHierarchyForPhone(context: Context): View
    {
        // Phone order: title, sort title, a platform and release-date row, hardware type, a
        // barcode and serial-number row, then description, all inside one scroll view.
        val root = ScrollView(context)
        val verticalLayout = LinearLayout(context)
        root.addView(verticalLayout)
        verticalLayout.orientation = LinearLayout.VERTICAL

        verticalLayout.addView(titleEdit, standardMarginParams)
        verticalLayout.addView(sortTitleEdit, standardMarginParams)

        val horizontalLayout = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL

            layoutParams =
                LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0f)

            // Width 0 with weight 1 lets platform take whatever width is left after the
            // fixed-width release date.
            addView(platformEdit, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f).apply {
                setMarginsDp(4, 2)
            })
            // The release date is a fixed 172dp converted to pixels, and its 7dp top margin
            // differs from the 2dp used for the other fields.
            addView(releaseDateEdit, LinearLayout.LayoutParams(CLZUtils.convertDpToPixel(172), ViewGroup.LayoutParams.WRAP_CONTENT, 0f).apply {
                setMarginsDp(4, 7, 4, 2)
            })
        }
        verticalLayout.addView(horizontalLayout)

        verticalLayout.addView(hardwareTypeEdit, standardMarginParams)

        val horizontalLayout2 = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            layoutParams =
                LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0f)

            addView(barcodeEdit,
                LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f).apply {
                    setMarginsDp(4, 2)
                })

            addView(serialNumberEdit,
                LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f).apply {
                    setMarginsDp(4, 2)
                })
        }
        verticalLayout.addView(horizontalLayout2)

        verticalLayout.addView(descriptionEdit, standardMarginParams)

        // With clipping off, content can draw into the bottom padding while still scrolling clear
        // of it.
        root.clipToPadding = false
        root.doOnApplyWindowInsetsPadding { view, insets, initialPadding ->
            val insetsBottom = insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom

            // Bottom padding is the original padding plus the system-bar inset, so the last field
            // can scroll above the navigation bar. For example, 8px plus a 48px inset gives 56px.
            view.setPadding(view.paddingLeft, view.paddingTop, view.paddingRight, initialPadding.bottom + insetsBottom)
        }

        return root
    }

    /**
     * The tablet layout puts title, platform and release date on one row, and sort title, barcode
     * and serial number on the next. Hardware type and description stay full width.
     */
    override fun getViewHierarchyForTablet(context: Context): View
    {
        val root = ScrollView(context)

        val verticalLayout = LinearLayout(context)
        root.addView(verticalLayout)
        verticalLayout.orientation = LinearLayout.VERTICAL

        /***** ROW 1 *****/

        val row1 = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL

            layoutParams =
                LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0f)

            addView(titleEdit, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f).apply {
                setMarginsDp(4, 2) })
            addView(platformEdit, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f).apply {
                setMarginsDp(4, 2) })
            // On tablets the release date is 182dp wide, against 172dp on phones.
            addView(releaseDateEdit, LinearLayout.LayoutParams(CLZUtils.convertDpToPixel(182), ViewGroup.LayoutParams.WRAP_CONTENT, 0f).apply {
                setMarginsDp(4, 7, 4, 2)
            })
        }
        verticalLayout.addView(row1)

        /***** ROW 2 *****/

        val row2 = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL

            layoutParams =
                LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0f)

            addView(sortTitleEdit, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f).apply {
                setMarginsDp(4, 2) })
            addView(barcodeEdit, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f).apply {
                setMarginsDp(4, 2) })
            addView(serialNumberEdit, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f).apply {
                setMarginsDp(4, 2) })
        }
        verticalLayout.addView(row2)

        /***** ROW 3 *****/

        verticalLayout.addView(hardwareTypeEdit, standardMarginParams)

        /***** ROW 4 *****/

        verticalLayout.addView(descriptionEdit, standardMarginParams)

        root.clipToPadding = false
        root.doOnApplyWindowInsetsPadding { view, insets, initialPadding ->
            val insetsBottom = insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom

            view.setPadding(view.paddingLeft, view.paddingTop, view.paddingRight, initialPadding.bottom + insetsBottom)
        }

        return root
    }

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        // Scoping to the activity gives one shared instance that outlives this fragment's view and
        // any configuration change.
        viewModel = ViewModelProvider(requireActivity())[MyViewModel::class.java]
    }

    override fun saveCurrentValuesToViewModel()
    {
        super.saveCurrentValuesToViewModel()

        // Copies the extra fields after the base fields, so loadValuesFromViewModel can restore
        // them later.
        viewModel.hardwareType = hardwareTypeEdit.value
        viewModel.serialNumber = serialNumberEdit.value
    }

    override fun loadValuesFromViewModel()
    {
        super.loadValuesFromViewModel()

        hardwareTypeEdit.value = viewModel.hardwareType
        serialNumberEdit.value = viewModel.serialNumber
    }

    override fun applyPrefill(inPrefillData: PrefillData)
    {
        super.applyPrefill(inPrefillData)
    }

    override fun prefillWithAddAutoValues(values: EditPrefillValues?)
    {
        super.prefillWithAddAutoValues(values)

        // Non-game prefill values get only the base handling.
        val gameValues = values as? EditPrefillValuesGames ?: return

        titleEdit.value = gameValues.title

        barcodeEdit.value = gameValues.barcode
    }

    override fun recordInitialValues()
    {
        super.recordInitialValues()

        // Kept as the baseline that getModifiedFieldNames compares the fields against.
        viewModel.initialHardwareType = hardwareTypeEdit.value
        viewModel.initialSerialNumber = serialNumberEdit.value
    }

    override fun getModifiedFieldNames(): MutableList<String>
    {
        val result = mutableListOf<String>()

        result.addAll(super.getModifiedFieldNames())

        // Each label is added only when its check finds that the recorded initial value and the
        // current value differ.
        result.addIf("Hardware Type") { viewModel.initialHardwareType notEqualsIgnoreNull hardwareTypeEdit.value }
        result.addIf("Serial Number") { viewModel.initialSerialNumber notEqualsIgnoreNull serialNumberEdit.value }

        return result
    }

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View
	{
        val context = inflater.context
        // These must be set before the base onCreateView runs, or the layout methods that read
        // them would throw an UninitializedPropertyAccessException.
        hardwareTypeEdit =
            EditLookUpItem(context, "Hardware Type", LookUpItemListenerImpl(HardwareType::class.java))
        serialNumberEdit = EditTextField(context, "Serial Number")

        // The non-null assertion throws if the base returns no view.
        return super.onCreateView(inflater, container, savedInstanceState)!!
	}

	override fun removeEditViewsFromParent()
	{
        super.removeEditViewsFromParent()

        // Detaches the extra views too, so they can be added to a new hierarchy without a second
        // parent.
        hardwareTypeEdit.removeFromParent()
        serialNumberEdit.removeFromParent()
	}

    override fun loadFromCollectible(collectible: Collectible)
    {
        super.loadFromCollectible(collectible)

        // A non-Game collectible loads only the base fields.
        val game = (collectible as? Game) ?: return

        hardwareTypeEdit.value = game.hardwareTypeString
        serialNumberEdit.value = game.serialNumber
	}

	override fun clearViews()
	{
        super.clearViews()

        hardwareTypeEdit.clearValue()
        serialNumberEdit.clearValue()
	}

    override fun saveToCollectible(collectible: Collectible)
    {
        super.saveToCollectible(collectible)

        val game = (collectible as? Game) ?: return

        // The hardware type is handed to the game as the lookup's string value.
        game.setHardwareType(hardwareTypeEdit.value)
        game.serialNumber = serialNumberEdit.value

        // Every save of a Game sets its item type to HARDWARE, whatever it was before.
        game.gameItemType = GameItemType.HARDWARE
    }

	override fun getCantSaveMessages(): MutableList<String>
	{
		// Adds no save checks of its own, so only the base messages apply.
		return super.getCantSaveMessages()
	}
}
