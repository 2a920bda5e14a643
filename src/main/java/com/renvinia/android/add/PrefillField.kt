package com.renvinia.android.add

import android.view.View
import com.renvinia.android.edit.EditLookUpItem
import com.renvinia.android.edit.EditMultipleLineTextField
import com.renvinia.android.edit.EditMultipleLookUpItem
import com.renvinia.android.edit.EditNumberField
import com.renvinia.android.edit.EditPriceField
import com.renvinia.android.edit.EditRatingView
import com.renvinia.android.edit.EditSwitchView
import com.renvinia.android.edit.EditTextField
import java.math.BigDecimal

/** One field of the pre-fill screen: an edit widget and its value. */
abstract class PrefillField {
    abstract val view: View
}

class PrefillFieldLookUpItem(override val view: EditLookUpItem) : PrefillField() {
    var value: String?
        get() = view.getValue()
        set(value) = view.setValue(value)
}

class PrefillFieldMultipleLookup(override val view: EditMultipleLookUpItem) : PrefillField() {
    val values: List<String>
        get() = view.getValues()

    fun setValues(values: List<String>) = view.setValues(values)
}

class PrefillFieldQuantityField(override val view: EditNumberField) : PrefillField() {
    val intValue: Int
        get() = view.getIntValue()

    var value: Int
        get() = intValue
        set(value) = view.setValue(value)

    fun setInputEnabled(enabled: Boolean) {
        view.isEnabled = enabled
    }
}

class PrefillFieldRating(override val view: EditRatingView) : PrefillField() {
    var value: Int
        get() = view.getValue()
        set(value) = view.setValue(value)
}

class PrefillFieldSwitch(override val view: EditSwitchView) : PrefillField() {
    var value: Boolean
        get() = view.getValue()
        set(value) = view.setValue(value)
}

class PrefillFieldTextField(override val view: EditTextField) : PrefillField() {
    var value: String?
        get() = view.getValue()
        set(value) = view.setValue(value)
}

class PrefillFieldMultipleLines(override val view: EditMultipleLineTextField) : PrefillField() {
    var value: String?
        get() = view.getValue()
        set(value) = view.setValue(value)
}

class PrefillFieldPrice(override val view: EditPriceField) : PrefillField() {
    var decimalValue: BigDecimal?
        get() = view.getDecimalValue()
        set(value) = view.setDecimalValue(value)
}
