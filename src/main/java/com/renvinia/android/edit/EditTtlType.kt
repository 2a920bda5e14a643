/*
 * Shows a TtlType id as a read-only text field: value stores the id and writes that type's display
 * name into the inner edit text. The edit text is not focusable, so taps go to the OnClickListener
 * instead of opening a keyboard. init must run before value is set, because it creates
 * textInputEditText.
 */
package com.renvinia.android.edit

import android.content.Context
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View

import com.renvinia.android.add.TtlType
import com.renvinia.javamobile.android.games.R
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

class EditTtlType : TextInputLayout, Clearable, Validatable {

    var fieldName = ""

    var value: Int = 0
        set(newValue) {
            field = newValue
            // An id with no matching TtlType clears the text rather than keeping the old name.
            val ttlType = TtlType.getById(newValue)
            if (ttlType != null) {
                textInputEditText.setText(ttlType.displayName)
            } else {
                textInputEditText.setText(null)
            }
        }

    lateinit var textInputEditText: TextInputEditText


    private var listener : OnClickListener? = null

    // textInputStyle is the default style attribute of the input layout
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs, com.renvinia.R.attr.textInputStyle) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    private fun init() {
        LayoutInflater.from(context).inflate(com.renvinia.R.layout.edit_field_textinput, this, true)
        textInputEditText = findViewById(R.id.textInputEditText)
        textInputEditText.isFocusable = false
        textInputEditText.setOnClickListener(
            View.OnClickListener { v ->
                listener?.onFieldClicked(this@EditTtlType)
            })
        // The hint is read once here, so the XML constructors get an empty hint.
        hint = fieldName
    }

    interface OnClickListener {
        fun onFieldClicked(editTtabType: EditTtlType)
    }

    constructor(
        context: Context,
        fieldName: String,
        listener: OnClickListener?) : super(context, null, com.renvinia.R.attr.textInputStyle) {
        this.fieldName = fieldName
        this.listener = listener
        init()
    }

    override fun clearValue() {
        // The text shows type 0's display name if such a type exists, and is empty otherwise.
        value = 0
    }

    /**
     * Watchers also fire when the value setter changes the text.
     */
    fun addTextChangedListener(textWatcher: TextWatcher) {
        textInputEditText.addTextChangedListener(textWatcher)
    }

    override fun validateValue() {
    }
}
