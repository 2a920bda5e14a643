/*
 * Provides the "Main" tab of an edit screen for toys-to-life game entries, covering title, sort
 * title, type, subtype, series, barcode, release date and description. onCreateView creates every
 * field widget, and the other methods use those widgets as the one live copy of the values. Values
 * travel between the widgets and a Game through loadFromCollectible and saveToCollectible. They
 * travel between the widgets and an activity-scoped view model through
 * saveCurrentValuesToViewModel and loadValuesFromViewModel. recordInitialValues takes a snapshot
 * that getModifiedFieldNames later compares against. The barcode button passes through a camera
 * permission check before the scanner pop-up opens.
 */
package com.renvinia.android.edit

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.renvinia.android.add.PrefillData
import com.renvinia.android.add.TtlType
import com.renvinia.android.entity.Collectible
import com.renvinia.android.entity.Game
import com.renvinia.android.entity.Series
import com.renvinia.android.entity.TtlSubType
import com.renvinia.android.enums.GameItemType
import com.renvinia.android.fragment.DatePickerFragment
import com.renvinia.android.fragment.ThreeButtonDialogFragment
import com.renvinia.android.main.BarcodeScanPopUpFragment
import com.renvinia.android.main.BarcodeScanPopUpFragmentGames
import com.renvinia.android.util.doOnApplyWindowInsetsPadding
import com.renvinia.android.util.notEqualsIgnoreNull

class EditTtlMainFragment : EditBaseFragmentMaterial() {
    /**
     * Each property reads and writes a SavedStateHandle key spelled the same as the property, so
     * the values outlive the view. The initial* group holds the snapshot taken by
     * recordInitialValues. The plain group holds the working copy written by
     * saveCurrentValuesToViewModel. Int properties read as 0 when their key is missing, and String
     * properties read as null.
     */
    class MyViewModel(private val savedStateHandle: SavedStateHandle) : ViewModel() {
        var initialTitle: String?
            get() = savedStateHandle.get<String>("initialTitle")
            set(value) { savedStateHandle["initialTitle"] = value }
        var initialSortTitle: String?
            get() = savedStateHandle.get<String>("initialSortTitle")
            set(value) { savedStateHandle["initialSortTitle"] = value }
        /**
         * A type that was never recorded reads as 0, the same value loadFromCollectible puts in
         * the field when a game has no type.
         */
        var initialTypeId: Int
            get() = savedStateHandle.get<Int>("initialTypeId") ?: 0
            set(value) { savedStateHandle["initialTypeId"] = value }
        var initialSubtype: String?
            get() = savedStateHandle.get<String>("initialSubtype")
            set(value) { savedStateHandle["initialSubtype"] = value }
        var initialBarcode: String?
            get() = savedStateHandle.get<String>("initialBarcode")
            set(value) { savedStateHandle["initialBarcode"] = value }
        /**
         * The release date is kept as three separate ints, so getModifiedFieldNames can report
         * year, month and day changes one by one.
         */
        var initialReleaseDateYear: Int
            get() = savedStateHandle.get<Int>("initialReleaseDateYear") ?: 0
            set(value) { savedStateHandle["initialReleaseDateYear"] = value }
        var initialReleaseDateMonth: Int
            get() = savedStateHandle.get<Int>("initialReleaseDateMonth") ?: 0
            set(value) { savedStateHandle["initialReleaseDateMonth"] = value }
        var initialReleaseDateDay: Int
            get() = savedStateHandle.get<Int>("initialReleaseDateDay") ?: 0
            set(value) { savedStateHandle["initialReleaseDateDay"] = value }
        var initialDescription: String?
            get() = savedStateHandle.get<String>("initialDescription")
            set(value) { savedStateHandle["initialDescription"] = value }
        var initialSeries: String?
            get() = savedStateHandle.get<String>("initialSeries")
            set(value) { savedStateHandle["initialSeries"] = value }
        /**
         * Working values are restored into the widgets by loadValuesFromViewModel and are kept
         * apart from the initial* snapshot.
         */
        var title: String?
            get() = savedStateHandle.get<String>("title")
            set(value) { savedStateHandle["title"] = value }
        var sortTitle: String?
            get() = savedStateHandle.get<String>("sortTitle")
            set(value) { savedStateHandle["sortTitle"] = value }
        var typeId: Int
            get() = savedStateHandle.get<Int>("typeId") ?: 0
            set(value) { savedStateHandle["typeId"] = value }
        var subtype: String?
            get() = savedStateHandle.get<String>("subtype")
            set(value) { savedStateHandle["subtype"] = value }
        var barcode: String?
            get() = savedStateHandle.get<String>("barcode")
            set(value) { savedStateHandle["barcode"] = value }
        var releaseDateYear: Int
            get() = savedStateHandle.get<Int>("releaseDateYear") ?: 0
            set(value) { savedStateHandle["releaseDateYear"] = value }
        var releaseDateMonth: Int
            get() = savedStateHandle.get<Int>("releaseDateMonth") ?: 0
            set(value) { savedStateHandle["releaseDateMonth"] = value }
        var releaseDateDay: Int
            get() = savedStateHandle.get<Int>("releaseDateDay") ?: 0
            set(value) { savedStateHandle["releaseDateDay"] = value }
        var description: String?
            get() = savedStateHandle.get<String>("description")
            set(value) { savedStateHandle["description"] = value }
        var series: String?
            get() = savedStateHandle.get<String>("series")
            set(value) { savedStateHandle["series"] = value }
    }

    /**
     * Set in onCreate from the activity's ViewModelProvider, so every fragment of the same
     * activity that asks for MyViewModel gets this same instance.
     */
    private lateinit var viewModel: MyViewModel

    private lateinit var titleEdit: EditTextField

    private lateinit var sortTitleEdit: EditTextField

    private lateinit var subtypeEdit: EditLookUpItem

    /**
     * Internal rather than private, so code elsewhere in the module can reach the type field.
     */
    internal lateinit var typeEdit: EditTtlType

    private lateinit var seriesEdit: EditLookUpItem

    private lateinit var releaseDateEdit: EditDateView

    private lateinit var descriptionEdit: EditMultipleLineTextField

    private lateinit var barcodeEdit: EditBarcodeField

    override fun getTabTitle(): String = "Main"

    /**
     * Builds one vertical column inside a ScrollView in this order: title, sort title, a row
     * holding type and subtype, series, barcode, release date, description. The widgets are
     * long-lived instances created in onCreateView. Android refuses to add a view that already has
     * a parent, so removeEditViewsFromParent must run before a new hierarchy is built.
     */
    override fun getViewHierarchyForPhone(context: Context): View {
        val scrollView = ScrollView(context)

        val mainVerticalLL = LinearLayout(context)
        scrollView.addView(mainVerticalLL)
        mainVerticalLL.orientation = LinearLayout.VERTICAL

        mainVerticalLL.addView(titleEdit, standardMarginParams)

        mainVerticalLL.addView(sortTitleEdit, standardMarginParams)

        // Both children have width 0 and weight 1, so type and subtype always split the row evenly
        // whatever their content.
        run {
            val ll = LinearLayout(context)
            ll.orientation = LinearLayout.HORIZONTAL
            ll.layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                0.0f
            )

            val ttlTypeParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f)
            ttlTypeParams.setMarginsDp(4, 2)

            typeEdit.layoutParams = ttlTypeParams
            ll.addView(typeEdit)

            val subTtlTypeParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f)
            subTtlTypeParams.setMarginsDp(4, 2)

            subtypeEdit.layoutParams = subTtlTypeParams
            ll.addView(subtypeEdit)
            mainVerticalLL.addView(ll)
        }

        mainVerticalLL.addView(seriesEdit, standardMarginParams)

        mainVerticalLL.addView(barcodeEdit, standardMarginParams)

        // The release date gets its own params with weight 0 and a larger top margin than
        // standardMarginParams gives the other fields.
        val releaseDateParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            0f
        )
        releaseDateParams.setMarginsDp(4, 4, 4, 2)
        releaseDateEdit.layoutParams = releaseDateParams
        mainVerticalLL.addView(releaseDateEdit)

        mainVerticalLL.addView(descriptionEdit, standardMarginParams)

        // With clipping off, the content scrolls through the bottom padding added below instead of
        // being cut off at it.
        scrollView.clipToPadding = false
        // Keep the bottom of the content clear of the system bars
        scrollView.doOnApplyWindowInsetsPadding { targetView, windowInsets, initialPadding ->
            val insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
            // The bottom padding is the initial padding plus the system-bar inset; for example, 8
            // px initial plus a 48 px navigation bar gives 56 px.
            targetView.updatePadding(bottom = initialPadding.bottom + insets.bottom)
        }

        return scrollView
    }

    /**
     * Builds the same hierarchy as the phone layout, step for step, so a change to the field order
     * or margins in one must be made in both to keep them alike.
     */
    override fun getViewHierarchyForTablet(context: Context): View {
        val scrollView = ScrollView(context)

        val mainVerticalLL = LinearLayout(context)
        scrollView.addView(mainVerticalLL)
        mainVerticalLL.orientation = LinearLayout.VERTICAL

        mainVerticalLL.addView(titleEdit, standardMarginParams)

        mainVerticalLL.addView(sortTitleEdit, standardMarginParams)

        run {
            val ll = LinearLayout(context)
            ll.orientation = LinearLayout.HORIZONTAL
            ll.layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                0.0f
            )

            val ttlTypeParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f)
            ttlTypeParams.setMarginsDp(4, 2)

            typeEdit.layoutParams = ttlTypeParams
            ll.addView(typeEdit)

            val subTtlTypeParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f)
            subTtlTypeParams.setMarginsDp(4, 2)

            subtypeEdit.layoutParams = subTtlTypeParams
            ll.addView(subtypeEdit)
            mainVerticalLL.addView(ll)
        }

        mainVerticalLL.addView(seriesEdit, standardMarginParams)

        mainVerticalLL.addView(barcodeEdit, standardMarginParams)

        val releaseDateParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            0f
        )
        releaseDateParams.setMarginsDp(4, 4, 4, 2)
        releaseDateEdit.layoutParams = releaseDateParams
        mainVerticalLL.addView(releaseDateEdit)

        mainVerticalLL.addView(descriptionEdit, standardMarginParams)

        scrollView.clipToPadding = false
        // Keep the bottom of the content clear of the system bars
        scrollView.doOnApplyWindowInsetsPadding { targetView, windowInsets, initialPadding ->
            val insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
            targetView.updatePadding(bottom = initialPadding.bottom + insets.bottom)
        }

        return scrollView
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        viewModel = ViewModelProvider(requireActivity()).get(MyViewModel::class.java)
    }

    /**
     * Copies every widget value into the working keys of the view model. loadValuesFromViewModel
     * reads back exactly these keys, so a field added to one method needs the matching line in the
     * other.
     */
    override fun saveCurrentValuesToViewModel() {
        val vm = viewModel

        vm.title = titleEdit.value
        vm.sortTitle = sortTitleEdit.value
        vm.typeId = typeEdit.value
        vm.subtype = subtypeEdit.value
        vm.barcode = barcodeEdit.value
        vm.releaseDateYear = releaseDateEdit.dateYear
        vm.releaseDateMonth = releaseDateEdit.dateMonth
        vm.releaseDateDay = releaseDateEdit.dateDay
        vm.description = descriptionEdit.value
        vm.series = seriesEdit.value
    }

    /**
     * Restores the working copy into the widgets, passing the date through setDate as three parts.
     * Missing keys arrive as null or 0.
     */
    override fun loadValuesFromViewModel() {
        val vm = viewModel

        titleEdit.setValue(vm.title)
        sortTitleEdit.setValue(vm.sortTitle)
        typeEdit.value = vm.typeId
        subtypeEdit.value = vm.subtype
        barcodeEdit.setValue(vm.barcode)
        releaseDateEdit.setDate(vm.releaseDateYear, vm.releaseDateMonth, vm.releaseDateDay)
        descriptionEdit.setValue(vm.description)
        seriesEdit.setValue(vm.series)
    }

    /**
     * Stores the widgets' current values as the baseline that getModifiedFieldNames compares
     * against. It should run after the fields are filled, or every loaded value will count as a
     * change.
     */
    override fun recordInitialValues() {
        viewModel.initialTitle = titleEdit.value
        viewModel.initialSortTitle = sortTitleEdit.value
        viewModel.initialTypeId = typeEdit.value
        viewModel.initialSubtype = subtypeEdit.value
        viewModel.initialBarcode = barcodeEdit.value
        viewModel.initialReleaseDateYear = releaseDateEdit.dateYear
        viewModel.initialReleaseDateMonth = releaseDateEdit.dateMonth
        viewModel.initialReleaseDateDay = releaseDateEdit.dateDay
        viewModel.initialDescription = descriptionEdit.value
        viewModel.initialSeries = seriesEdit.value
    }

    /**
     * Returns one label per field whose current widget value differs from the recorded baseline,
     * always in this fixed order. Strings go through notEqualsIgnoreNull and ints through plain
     * inequality. The date parts are checked separately, so a baseline month of 0 that is now 3
     * adds only "Release Date Month", while a fully changed date adds three labels.
     */
    override fun getModifiedFieldNames(): List<String> {
        val fieldNames = mutableListOf<String>()
        fieldNames.addIf("Title") { viewModel.initialTitle.notEqualsIgnoreNull(titleEdit.value) }
        fieldNames.addIf("Sort Title") { viewModel.initialSortTitle.notEqualsIgnoreNull(sortTitleEdit.value) }
        fieldNames.addIf("Type") { viewModel.initialTypeId != typeEdit.value }
        fieldNames.addIf("Subtype") { viewModel.initialSubtype.notEqualsIgnoreNull(subtypeEdit.value) }
        fieldNames.addIf("Barcode") { viewModel.initialBarcode.notEqualsIgnoreNull(barcodeEdit.value) }
        fieldNames.addIf("Release Date Year") { viewModel.initialReleaseDateYear != releaseDateEdit.dateYear }
        fieldNames.addIf("Release Date Month") { viewModel.initialReleaseDateMonth != releaseDateEdit.dateMonth }
        fieldNames.addIf("Release Date Day") { viewModel.initialReleaseDateDay != releaseDateEdit.dateDay }
        fieldNames.addIf("Description") { viewModel.initialDescription.notEqualsIgnoreNull(descriptionEdit.value) }
        fieldNames.addIf("Series") { viewModel.initialSeries.notEqualsIgnoreNull(seriesEdit.value) }
        return fieldNames
    }

    /**
     * Leaves prefill handling entirely to the base class; this tab adds nothing of its own.
     */
    override fun prefillWithAddAutoValues(values: EditPrefillValues) {
        super.prefillWithAddAutoValues(values)
    }

    override fun applyPrefill(inPrefillData: PrefillData) {

    }

    /**
     * Creates every field widget and wires up its listeners before calling super.onCreateView, so
     * all lateinit widget fields are assigned by the time the base class goes on.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val context = inflater.context

        titleEdit = EditTextField(context, "Title")

        sortTitleEdit = EditTextField(context, "Sort Title")

        // Tapping the type field opens a picker dialog. The picked type is stored as its id only,
        // and saveToCollectible turns the id back into a TtlType with getById.
        val typeClickListener = object : EditTtlType.OnClickListener {
            override fun onFieldClicked(field: EditTtlType) {
                val dialogFragment = TypePickerDialogFragment()
                dialogFragment.listener = object : TypePickerDialogFragment.Listener {
                    override fun didPickType(dialogFragment: TypePickerDialogFragment, type: TtlType) {
                        typeEdit.value = type.id
                        dialogFragment.dismiss()
                    }
                }
                dialogFragment.show(childFragmentManager, "FRAGMENT_TAG_TYPE_PICKER")
            }
        }
        typeEdit = EditTtlType(context, "Type", typeClickListener)

        // Subtype and series share one kind of look-up listener, told apart only by the entity
        // class each is given.
        val subTypeListener = LookUpItemListenerImpl(TtlSubType::class.java)

        subtypeEdit= EditLookUpItem(context, "Subtype", subTypeListener)

        barcodeEdit = EditBarcodeField(context, "Barcode")
        barcodeEdit.listener = object : EditBarcodeField.Listener {
            override fun barcodeButtonClicked() {
                // Scans straight away only when the camera permission is already granted.
                // Otherwise checkCameraPermissions starts the request, and the scan resumes in
                // onRequestPermissionsResult if it is granted.
                if (checkCameraPermissions()) {
                    showBarcodeScanPopUpFragment()
                }
            }
        }

        val dateListener = object : EditDateView.EditDateViewListener {
            override fun pickDateButtonPushed() {
                val dateYear = releaseDateEdit.dateYear
                val dateMonth = releaseDateEdit.dateMonth
                val dateDay = releaseDateEdit.dateDay

                // The picker opens on the current date parts, which can be 0 when no date is set.
                // On confirm it writes year, month and day back into the field one by one.
                val dialogFragment = DatePickerFragment.newInstance(dateYear, dateMonth, dateDay) { datePicker, year, month, day ->
                    releaseDateEdit.dateYear = year
                    releaseDateEdit.dateMonth = month
                    releaseDateEdit.dateDay = day
                }
                dialogFragment.show(childFragmentManager, "fragment_tag_edit_date")
            }
        }
        releaseDateEdit = EditDateView(context, "Release Date", dateListener)

        descriptionEdit = EditMultipleLineTextField(context, "Description")

        val listener = LookUpItemListenerImpl(Series::class.java)
        seriesEdit = EditLookUpItem(context, "Series", listener)


        return super.onCreateView(inflater, container, savedInstanceState)
    }

    /**
     * Detaches every reused widget from its current parent so the next phone or tablet hierarchy
     * can add it again without an exception.
     */
    override fun removeEditViewsFromParent() {
        titleEdit.removeFromParent()
        sortTitleEdit.removeFromParent()
        typeEdit.removeFromParent()
        subtypeEdit.removeFromParent()
        barcodeEdit.removeFromParent()
        releaseDateEdit.removeFromParent()
        descriptionEdit.removeFromParent()
        seriesEdit.removeFromParent()
    }

    /**
     * Does nothing for any collectible that is not a Game. A game without a type shows type 0, and
     * the plot fills the description field.
     */
    override fun loadFromCollectible(collectible: Collectible) {
        val game = collectible as? Game ?: return

        titleEdit.value = game.getTitle()
        sortTitleEdit.value = game.rawSortTitle
        typeEdit.value = game.ttlType?.id ?: 0
        subtypeEdit.value = game.ttlSubTypeString
        barcodeEdit.setValue(game.barcode)
        releaseDateEdit.setDate(game.releaseYear, game.releaseDateMonth, game.releaseDateDay)
        descriptionEdit.value = game.plot
        seriesEdit.value = game.seriesString
    }

    /**
     * Empties every field. The view model and the recorded baseline stay as they are.
     */
    override fun clearViews() {
        titleEdit.clearValue()
        sortTitleEdit.clearValue()
        typeEdit.clearValue()
        subtypeEdit.clearValue()
        barcodeEdit.clearValue()
        releaseDateEdit.clearValue()
        descriptionEdit.clearValue()
        seriesEdit.clearValue()
    }

    /**
     * Ignores any collectible that is not a Game. Besides copying the fields, it always sets the
     * item type to TOYS_TO_LIFE, whatever the game held before.
     */
    override fun saveToCollectible(collectible: Collectible) {
        val game = collectible as? Game ?: return

        game.setTitle((titleEdit.value))
        game.setSortTitle(sortTitleEdit.value)
        game.ttlType = TtlType.getById(typeEdit.value)
        game.setTtlSubType(subtypeEdit.value)
        game.barcode = barcodeEdit.value
        game.releaseYear = releaseDateEdit.dateYear
        game.releaseDateMonth = releaseDateEdit.dateMonth
        game.releaseDateDay = releaseDateEdit.dateDay
        game.setPlot(descriptionEdit.value)
        game.setGameItemType(GameItemType.TOYS_TO_LIFE)
        game.setSeries(seriesEdit.value)
    }

    /**
     * An empty list means the entry may be saved. The date check comes first, so when both fail
     * the date message comes before the title message. A title of only spaces, such as "   ",
     * counts as missing.
     */
    override fun getCantSaveMessages(): List<String> {
        val messages = mutableListOf<String>()

        if (!releaseDateEdit.enteredDateIsValid()) {
            messages.add("Entered release date is invalid")
        }

        val title = titleEdit.value
        if (title.isNullOrBlank()) {
            messages.add("Please enter a title before saving")
        }

        return messages
    }

    /**
     * Asks each of the eight fields to check its own value. Every one is called even when an
     * earlier one fails.
     */
    override fun validateInputs() {
        titleEdit.validateValue()
        sortTitleEdit.validateValue()
        typeEdit.validateValue()
        subtypeEdit.validateValue()
        barcodeEdit.validateValue()
        releaseDateEdit.validateValue()
        descriptionEdit.validateValue()
        seriesEdit.validateValue()
    }

    /**
     * Returns true only when the camera permission is already granted. It returns false without
     * asking when the fragment has no activity. When the permission is missing, it either shows an
     * explanation dialog whose positive button makes the request, or asks at once. Both paths
     * return false, so the caller does not scan yet.
     */
    private fun checkCameraPermissions(): Boolean {
        val activity = activity ?: return false
        val permission= Manifest.permission.CAMERA

        val permissionCheck = ContextCompat.checkSelfPermission(activity, permission)
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                val dialogFragment = ThreeButtonDialogFragment.newInstance(
                    "Permissions needed",
                    "CLZ Comics needs the camera permission for barcode scanning",
                    mCameraPermissionDialogListener
                )
                dialogFragment.show(childFragmentManager)
            } else {
                // The request goes through the fragment, so the answer arrives in this fragment's
                // onRequestPermissionsResult under PERMISSION_REQUEST_CAMERA.
                this.requestPermissions(arrayOf(Manifest.permission.CAMERA), PERMISSION_REQUEST_CAMERA)
            }
            return false
        }
        return true
    }

    /**
     * Opens the scanner only for the camera request code with a granted first result. A denied
     * request or an empty result array, such as after a cancelled request, leaves the screen as it
     * is.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // proceed with barcode scan
        if (requestCode == PERMISSION_REQUEST_CAMERA && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            showBarcodeScanPopUpFragment()
        }
    }

    /**
     * Opens the scanner pop-up in the child fragment manager. A scan closes the pop-up first and
     * then puts the scanned text into the barcode field, replacing any value already there.
     */
    private fun showBarcodeScanPopUpFragment() {
        val barcodeScanPopUpFragment = BarcodeScanPopUpFragmentGames().apply {
            setExtensionSupport(false)
            setListener(object : BarcodeScanPopUpFragment.Listener {
                override fun didScanBarcode(barcodeScanPopUpFragment: BarcodeScanPopUpFragment, scannedBarcode: String) {
                    barcodeScanPopUpFragment.dismiss()
                    barcodeEdit.setValue(scannedBarcode)
                }
            })
        }
        barcodeScanPopUpFragment.show(childFragmentManager, FRAGMENT_TAG_BARCODE_SCANNER)
    }


    /**
     * Positive button of the explanation dialog. It makes the same request as the direct path, so
     * both outcomes end up in onRequestPermissionsResult.
     */
    private val mCameraPermissionDialogListener: ThreeButtonDialogFragment.OnPositiveButtonClickListener = object : ThreeButtonDialogFragment.OnPositiveButtonClickListener {
        override fun onPositiveButtonClicked(dialogFragment: ThreeButtonDialogFragment) {
            requestPermissions(arrayOf(Manifest.permission.CAMERA), PERMISSION_REQUEST_CAMERA)
        }
    }


    /**
     * The request code must be the same at the two places that request the camera and at the check
     * in onRequestPermissionsResult, or a granted permission will not start the scan.
     */
    companion object {
        const val FRAGMENT_TAG_BARCODE_SCANNER = "FRAGMENT_TAG_BARCODE_SCANNER"

        const val PERMISSION_REQUEST_CAMERA = 345
    }
}
