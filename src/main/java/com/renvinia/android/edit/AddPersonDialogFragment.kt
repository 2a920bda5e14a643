/*
 * Builds an alert dialog with a name field, prefilled with initialName, and a persona field, and
 * reports the trimmed entries to listener when Add is clicked with a name given.
 */
package com.renvinia.android.edit

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.InputType
import android.widget.EditText
import android.widget.LinearLayout
import androidx.fragment.app.DialogFragment

/**
 * Asks for the name, and optionally the persona, of a person the Core search did not find. The
 * dialog stays open until a name is entered.
 */
class AddPersonDialogFragment : DialogFragment() {

    interface Listener {
        fun addPersonDialogFragmentDidPick(addPersonDialogFragment: AddPersonDialogFragment, displayName: String, persona: String?)
    }

    var personTypeString = ""
    var initialName = ""
    var listener: Listener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        val nameEditText = EditText(context)
        nameEditText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PERSON_NAME
        nameEditText.hint = "Name"
        nameEditText.setText(initialName)
        val personaEditText = EditText(context)
        personaEditText.inputType = InputType.TYPE_CLASS_TEXT
        personaEditText.hint = "Persona (optional)"

        val container = LinearLayout(context)
        container.orientation = LinearLayout.VERTICAL
        // 20dp in pixels; at density 2 this gives 40px on the sides and 20px on top.
        val padding = (20 * resources.displayMetrics.density).toInt()
        container.setPadding(padding, padding / 2, padding, 0)
        container.addView(nameEditText)
        container.addView(personaEditText)

        val dialog = AlertDialog.Builder(context)
            .setTitle("Add $personTypeString")
            .setView(container)
            .setPositiveButton("Add", null)
            .setNegativeButton("Cancel", null)
            .create()
        // The button exists only once the dialog is shown, and a listener set on it directly
        // replaces the builder's dismissing one, so the dialog can stay open when the name is
        // empty.
        dialog.setOnShowListener {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener {
                val displayName = nameEditText.text.toString().trim()
                if (displayName.isEmpty()) {
                    nameEditText.error = "Enter a name"
                    return@setOnClickListener
                }
                val persona = personaEditText.text.toString().trim()
                // An empty persona is passed as null; with no listener set the dialog just closes.
                listener?.addPersonDialogFragmentDidPick(this, displayName, persona.ifEmpty { null })
                dismiss()
            }
        }
        return dialog
    }
}
