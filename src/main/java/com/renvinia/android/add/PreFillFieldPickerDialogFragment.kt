package com.renvinia.android.add

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.DialogFragment
import com.renvinia.CLZUtils
import com.renvinia.android.CLZApplication

/**
 * Lets the user pick the fields of the pre-fill screen, and whether that screen shows when adding.
 * The pre-fill fragment that shows it lays out its fields again when it closes.
 */
abstract class PreFillFieldPickerDialogFragment : DialogFragment() {

    companion object {
        private val CONTAINER_ID = com.renvinia.R.id.fieldPickerContainer
    }

    abstract val quickFillFieldPickerFragment: QuickFillFieldPickerFragment?
    abstract val alwaysShowText: String

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        dialog?.setTitle("Pre-fill Fields")
        val prefs = CLZApplication.instance.prefs
        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL
        val padding = CLZUtils.convertDpToPixel(8)
        root.setPadding(padding, padding, padding, padding)
        val pickerContainer = FrameLayout(context)
        pickerContainer.id = CONTAINER_ID
        root.addView(pickerContainer, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        val alwaysShowSwitch = SwitchCompat(context)
        alwaysShowSwitch.text = alwaysShowText
        alwaysShowSwitch.isChecked = prefs.alwaysShowPreFill
        alwaysShowSwitch.setOnCheckedChangeListener { _, isChecked -> prefs.alwaysShowPreFill = isChecked }
        root.addView(alwaysShowSwitch)
        val doneButton = Button(context)
        doneButton.text = "Done"
        doneButton.setOnClickListener { dismiss() }
        root.addView(doneButton)
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (savedInstanceState == null) {
            quickFillFieldPickerFragment?.let { childFragmentManager.beginTransaction().add(CONTAINER_ID, it).commitNow() }
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        (parentFragment as? PrefillFragment)?.didChangeFavoriteFields()
    }
}
