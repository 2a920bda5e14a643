/*
 * Builds a horizontal row in code: a digits-only field and a Search button. The keyboard's search
 * action, an Enter key press and the button all call submit. submit trims the text, clears the
 * field and passes a non-empty barcode to the parent fragment if the parent implements Listener.
 * focusAndShowKeyboard may be called from outside once the view exists.
 */
package com.renvinia.android.add

import android.content.Context
import android.os.Bundle
import android.text.InputType
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.renvinia.CLZUtils

/**
 * The "type a barcode" sub-tab of a barcode add tab: a barcode field (an external scanner types
 * into it too) whose barcode goes to the hosting fragment as [Listener].
 */
class BarcodeManualInputFragment : Fragment() {

    interface Listener {
        fun barcodeEntered(barcode: String)
    }

    /**
     * Assigned in onCreateView; submit and focusAndShowKeyboard rely on it being set.
     */
    private lateinit var editText: EditText

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        val root = LinearLayout(context)
        root.orientation = LinearLayout.HORIZONTAL
        val padding = CLZUtils.convertDpToPixel(16)
        root.setPadding(padding, padding, padding, padding)

        editText = EditText(context)
        editText.hint = "Barcode"
        editText.inputType = InputType.TYPE_CLASS_NUMBER
        editText.imeOptions = EditorInfo.IME_ACTION_SEARCH
        // Enter counts only on key down, so its key-up event doesn't submit a second time;
        // returning true consumes the action.
        editText.setOnEditorActionListener { _, actionId, event ->
            val enter = actionId == EditorInfo.IME_ACTION_SEARCH || event != null && event.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_ENTER
            if (enter) {
                submit()
            }
            enter
        }
        // Width 0 with weight 1 lets the field take all the space left beside the button.
        root.addView(editText, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))

        val searchButton = Button(context)
        searchButton.text = "Search"
        searchButton.setOnClickListener { submit() }
        root.addView(searchButton)
        return root
    }

    private fun submit() {
        val barcode = editText.text.toString().trim()
        // Whitespace-only input is ignored and stays in the field.
        if (barcode.isNotEmpty()) {
            editText.setText("")
            (parentFragment as? Listener)?.barcodeEntered(barcode)
        }
    }

    fun focusAndShowKeyboard() {
        // Without a view, the field may be unset or stale, so the call does nothing.
        if (view == null) {
            return
        }
        editText.requestFocus()
        val inputMethodManager = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Flags 0 request the keyboard without forcing it.
        inputMethodManager.showSoftInput(editText, 0)
    }
}
