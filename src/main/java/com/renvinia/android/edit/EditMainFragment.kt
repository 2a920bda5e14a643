/*
 * Edit tab for a game's main fields: title, sort title, barcode, platform, release date and
 * description. onCreateView builds the field views, and the other overrides move values between
 * those views, a view model scoped to the activity and a Game entity. A snapshot of starting
 * values is kept so changed fields can be listed, and save-blocking problems are gathered before
 * saving. The barcode button checks the camera permission, shows a rationale dialog or the system
 * request when needed, and opens the scanner once permission is granted; the scanner's result
 * fills the barcode field.
 */
package com.renvinia.android.edit

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.renvinia.android.add.PreFillDataGames
import com.renvinia.android.add.PrefillData
import com.renvinia.android.entity.Collectible
import com.renvinia.android.entity.Game
import com.renvinia.android.entity.Platform
import com.renvinia.android.fragment.DatePickerFragment
import com.renvinia.android.fragment.ThreeButtonDialogFragment
import com.renvinia.android.main.BarcodeScanPopUpFragment
import com.renvinia.android.main.BarcodeScanPopUpFragmentGames
import com.renvinia.android.util.notEqualsIgnoreNull

/**
 * Every lateinit field is assigned in onCreateView, so any override here that reads a field must
 * not run before the view is created.
 */
abstract class EditMainFragment : EditBaseFragmentMaterial() {
    companion object {
        /**
         * Request code that onRequestPermissionsResult matches to pick out the camera permission
         * result from any other result.
         */
        const val PERMISSION_REQUEST_CAMERA = 345
        const val FRAGMENT_TAG_BARCODE_SCANNER = "FRAGMENT_TAG_BARCODE_SCANNER"
    }

    lateinit var titleEdit: EditTextField
    lateinit var sortTitleEdit: EditTextField
    lateinit var barcodeEdit: EditBarcodeField
    lateinit var platformEdit: EditLookUpItem
    lateinit var releaseDateEdit: EditDateView
    lateinit var descriptionEdit: EditMultipleLineTextField

    /**
     * Set in onCreate. Because the provider is the activity, all instances of this class in the
     * same activity get the same object.
     */
    private lateinit var viewModel: MyViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Shared with the activity so values survive switching between edit tabs
        val activity = requireActivity()
        viewModel = ViewModelProvider(activity).get(MyViewModel::class.java)
    }

    /**
     * Counterpart of loadValuesFromViewModel. The release date is kept as three separate ints
     * rather than as one date value.
     */
    override fun saveCurrentValuesToViewModel() {
        viewModel.title = titleEdit.value
        viewModel.sortTitle = sortTitleEdit.value
        viewModel.barcode = barcodeEdit.value
        viewModel.platform = platformEdit.value
        viewModel.releaseDateYear = releaseDateEdit.dateYear
        viewModel.releaseDateMonth = releaseDateEdit.dateMonth
        viewModel.releaseDateDay = releaseDateEdit.dateDay

        viewModel.description = descriptionEdit.value
    }

    /**
     * The three date parts go back through a single setDate call rather than being assigned one by
     * one.
     */
    override fun loadValuesFromViewModel() {
        titleEdit.value = viewModel.title
        sortTitleEdit.value = viewModel.sortTitle
        barcodeEdit.value = viewModel.barcode
        platformEdit.value = viewModel.platform
        releaseDateEdit.setDate(viewModel.releaseDateYear, viewModel.releaseDateMonth, viewModel.releaseDateDay)
        descriptionEdit.value = viewModel.description
    }

    /**
     * The baseline is whatever the fields hold when this runs, so it must be called after the
     * starting values are loaded, or getModifiedFieldNames will compare against the wrong values.
     */
    override fun recordInitialValues() {
        viewModel.initialTitle = titleEdit.value
        viewModel.initialSortTitle = sortTitleEdit.value
        viewModel.initialBarcode = barcodeEdit.value
        viewModel.initialPlatform = platformEdit.value
        viewModel.initialReleaseDateYear = releaseDateEdit.dateYear
        viewModel.initialReleaseDateMonth = releaseDateEdit.dateMonth
        viewModel.initialReleaseDateDay = releaseDateEdit.dateDay
        viewModel.initialDescription = descriptionEdit.value
    }

    /**
     * Returns display names in the order of the checks; the list is empty when nothing differs.
     * Date parts are compared as Ints, one at a time, so changing 2001-05-03 to 2001-06-03 reports
     * only "Release Date Month".
     */
    override fun getModifiedFieldNames(): MutableList<String> {
        val modifiedFields = mutableListOf<String>()

        modifiedFields.addIf("Title") { viewModel.initialTitle.notEqualsIgnoreNull(titleEdit.value) }
        modifiedFields.addIf("Sort Title") { viewModel.initialSortTitle.notEqualsIgnoreNull(sortTitleEdit.value) }
        modifiedFields.addIf("Barcode") { viewModel.initialBarcode.notEqualsIgnoreNull(barcodeEdit.value) }
        modifiedFields.addIf("Platform") { viewModel.initialPlatform.notEqualsIgnoreNull(platformEdit.value) }
        modifiedFields.addIf("Release Date Year") { viewModel.initialReleaseDateYear != releaseDateEdit.dateYear }
        modifiedFields.addIf("Release Date Month") { viewModel.initialReleaseDateMonth != releaseDateEdit.dateMonth }
        modifiedFields.addIf("Release Date Day") { viewModel.initialReleaseDateDay != releaseDateEdit.dateDay }
        modifiedFields.addIf("Description") { viewModel.initialDescription.notEqualsIgnoreNull(descriptionEdit.value) }

        return modifiedFields
    }

    /**
     * Only game prefill data is used, and only its platform; other prefill types are ignored, and
     * a null platform leaves the field as it was.
     */
    override fun applyPrefill(inPrefillData: PrefillData) {
        (inPrefillData as? PreFillDataGames)?.let { prefillData ->
           prefillData.platform?.let {
              platformEdit.value = it
           }
        }

    }

    /**
     * The base prefill runs first. Only games-specific values go on to set the barcode, and their
     * barcode is assigned as is, even when null.
     */
    override fun prefillWithAddAutoValues(values: EditPrefillValues?) {
        super.prefillWithAddAutoValues(values)
        val editPrefillValues: EditPrefillValuesGames = (values as? EditPrefillValuesGames) ?: return
        barcodeEdit.value = editPrefillValues.barcode
    }

    /**
     * Fields are created with their labels and listeners before the base onCreateView runs.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val context = inflater.context

        titleEdit = EditTextField(context, "Title")

        sortTitleEdit = EditTextField(context, "Sort Title")

        barcodeEdit = EditBarcodeField(context, "Barcode")
        // The scanner opens directly only if the permission is already granted. Otherwise the
        // request starts here, and the scanner is opened later from onRequestPermissionsResult.
        barcodeEdit.setListener(object : EditBarcodeField.Listener {
            override fun barcodeButtonClicked() {
                if (checkCameraPermissions()) {
                    showBarcodeScanPopUpFragment()
                }
            }
        })

        // The lookup listener is keyed on the Platform class.
        platformEdit = EditLookUpItem(context, "Platform", LookUpItemListenerImpl(Platform::class.java))

        releaseDateEdit = EditDateView(
            context,
            "Release Date",
            object : EditDateView.EditDateViewListener {
                // Passes the field's current date parts so the picker opens on them. The callback
                // writes the chosen year, month and day back into the field.
                override fun pickDateButtonPushed() {
                    val dateYear = releaseDateEdit.dateYear
                    val dateMonth = releaseDateEdit.dateMonth
                    val dateDay = releaseDateEdit.dateDay

                    val datePickerFragment = DatePickerFragment.newInstance(dateYear, dateMonth, dateDay) { view, year, month, day ->
                        releaseDateEdit.dateYear = year
                        releaseDateEdit.dateMonth = month
                        releaseDateEdit.dateDay = day
                    }

                    datePickerFragment.show(childFragmentManager, "fragment_tag_edit_date")
                }
            }
        )

        descriptionEdit = EditMultipleLineTextField(context, "Description")

        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun removeEditViewsFromParent() {
        titleEdit.removeFromParent()
        sortTitleEdit.removeFromParent()
        barcodeEdit.removeFromParent()
        platformEdit.removeFromParent()
        releaseDateEdit.removeFromParent()
        descriptionEdit.removeFromParent()
    }

    /**
     * A collectible that is not a Game leaves the fields unchanged. The sort title is read from
     * rawSortTitle but written through sortTitle, and the platform is read as platformString but
     * written with setPlatform.
     */
    override fun loadFromCollectible(collectible: Collectible) {
        val game = collectible as? Game ?: return
        titleEdit.value = game.title
        sortTitleEdit.value = game.rawSortTitle
        barcodeEdit.value = game.barcode
        platformEdit.value = game.platformString
        releaseDateEdit.setDate(game.releaseYear, game.releaseDateMonth, game.releaseDateDay)
        descriptionEdit.value = game.plot
    }

    override fun clearViews() {
        titleEdit.clearValue()
        sortTitleEdit.clearValue()
        barcodeEdit.clearValue()
        platformEdit.clearValue()
        releaseDateEdit.clearValue()
        descriptionEdit.clearValue()
    }

    /**
     * Mirror of loadFromCollectible; a non-Game collectible is returned from without any change.
     */
    override fun saveToCollectible(collectible: Collectible) {
        val game = collectible as? Game ?: return
        game.title = titleEdit.value
        game.sortTitle = sortTitleEdit.value
        game.barcode = barcodeEdit.value
        game.setPlatform(platformEdit.value)
        game.releaseYear = releaseDateEdit.dateYear
        game.releaseDateMonth = releaseDateEdit.dateMonth
        game.releaseDateDay = releaseDateEdit.dateDay
        game.plot = descriptionEdit.value
    }

    /**
     * An empty list means saving may proceed. The two checks are independent, so both messages can
     * appear, date message first. A title of only spaces counts as missing.
     */
    override fun getCantSaveMessages(): MutableList<String> {
        val messages = mutableListOf<String>()
        if (!releaseDateEdit.enteredDateIsValid()) {
            messages.add("Entered release date is invalid")
        }
        if (titleEdit.value.isNullOrBlank()) {
            messages.add("Please enter a title before saving")
        }
        return messages
    }

    /**
     * Manual adding needs no extra setup on this tab.
     */
    override fun configureForAddManually() {}

    override fun validateInputs() {
        titleEdit.validateValue()
        sortTitleEdit.validateValue()
        barcodeEdit.validateValue()
        platformEdit.validateValue()
        releaseDateEdit.validateValue()
        descriptionEdit.validateValue()
    }

    /**
     * Returns false when the fragment has no activity. When the permission is missing, it shows
     * either the rationale dialog (whose positive button requests the permission) or the system
     * request, and returns false in both cases. So a true result means the permission is already
     * granted.
     */
    private fun checkCameraPermissions(): Boolean {
        val activity = getActivity() ?: return false

        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA)) {
                ThreeButtonDialogFragment.newInstance(
                    "Permissions needed",
                    "CLZ Comics needs the camera permission for barcode scanning",
                    mCameraPermissionDialogListener
                ).show(childFragmentManager)
            } else {
                requestPermissions(arrayOf(Manifest.permission.CAMERA), PERMISSION_REQUEST_CAMERA)
            }
            return false
        }

        return true
    }

    /**
     * Uses the same request code as the direct request, so both paths end in the same result
     * handler.
     */
    private val mCameraPermissionDialogListener = object : ThreeButtonDialogFragment.OnPositiveButtonClickListener {
        override fun onPositiveButtonClicked(dialogFragment: ThreeButtonDialogFragment) {
            requestPermissions(arrayOf(Manifest.permission.CAMERA), PERMISSION_REQUEST_CAMERA)
        }
    }

    /**
     * The scanner opens only for the camera request code when the first result is granted. An
     * empty grantResults array, as with a cancelled request, does nothing.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == PERMISSION_REQUEST_CAMERA && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            showBarcodeScanPopUpFragment()
        }
    }

    /**
     * Extension support is turned off on the pop-up. On a scan, the pop-up is dismissed and the
     * scanned text replaces whatever the barcode field held.
     */
    private fun showBarcodeScanPopUpFragment() {
        val barcodeScanPopUpFragment = BarcodeScanPopUpFragmentGames()
        barcodeScanPopUpFragment.setExtensionSupport(false)
        barcodeScanPopUpFragment.setListener(object : BarcodeScanPopUpFragment.Listener {
            override fun didScanBarcode(barcodeScanPopUpFragment: BarcodeScanPopUpFragment, barcode: String) {
                barcodeScanPopUpFragment.dismiss()
                barcodeEdit.value = barcode
            }
        })

        barcodeScanPopUpFragment.show(childFragmentManager, FRAGMENT_TAG_BARCODE_SCANNER)
    }

    override fun getTabTitle(): String {
        return tabTitle
    }

    /**
     * Fields named initial* hold the baseline from recordInitialValues; the others hold the
     * working copy from saveCurrentValuesToViewModel. The date parts stay 0 until one of those
     * runs.
     */
    class MyViewModel : ViewModel() {
        var initialTitle: String? = null
        var initialSortTitle: String? = null
        var initialBarcode: String? = null
        var initialPlatform: String? = null
        var initialReleaseDateYear: Int = 0
        var initialReleaseDateMonth: Int = 0
        var initialReleaseDateDay: Int = 0
        var initialDescription: String? = null

        var title: String? = null
        var sortTitle: String? = null
        var barcode: String? = null
        var platform: String? = null
        var releaseDateYear: Int = 0
        var releaseDateMonth: Int = 0
        var releaseDateDay: Int = 0

        var description: String? = null
    }

    /**
     * Fixed label returned by getTabTitle.
     */
    private val tabTitle: String = "Main"
}
