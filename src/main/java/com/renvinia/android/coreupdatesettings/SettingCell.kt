package com.renvinia.android.coreupdatesettings

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import com.renvinia.CLZUtils
import com.renvinia.android.database.CoreUpdateSetting

/**
 * A row with the setting's title and a choice of [CoreUpdateSetting]; a choice is written through
 * the setting's setter.
 */
class SettingCell(context: Context, private val setting: Setting) : LinearLayout(context) {

    private val spinner = Spinner(context)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        val padding = CLZUtils.convertDpToPixel(16)
        setPadding(padding, 0, padding, 0)

        val titleTextView = TextView(context)
        titleTextView.text = setting.title
        addView(titleTextView, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))

        val values = CoreUpdateSetting.values()
        val adapter = ArrayAdapter(context, android.R.layout.simple_spinner_item, values.map { it.displayName })
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinner.adapter = adapter
        addView(spinner, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                setting.setter(values[position])
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    fun setCoreUpdateSetting(value: CoreUpdateSetting) {
        spinner.setSelection(value.ordinal)
    }
}
