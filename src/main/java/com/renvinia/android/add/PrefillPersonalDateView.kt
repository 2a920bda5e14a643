package com.renvinia.android.add

import android.content.Context
import android.widget.LinearLayout
import androidx.appcompat.widget.SwitchCompat
import com.renvinia.CLZUtils
import com.renvinia.android.edit.EditDateView

/**
 * A pre-fill date with a "today" switch: while the switch is on, the date shows today and cannot
 * be picked, and each added item gets the day it is added.
 */
class PrefillPersonalDateView(context: Context, title: String, listener: EditDateView.EditDateViewListener) : LinearLayout(context) {

    private val dateView = EditDateView(context, title, listener)
    private val todaySwitch = SwitchCompat(context)

    var dateYear: Int
        get() = dateView.getDateYear()
        set(value) = dateView.setDateYear(value)

    var dateMonth: Int
        get() = dateView.getDateMonth()
        set(value) = dateView.setDateMonth(value)

    var dateDay: Int
        get() = dateView.getDateDay()
        set(value) = dateView.setDateDay(value)

    var switchValue: Boolean
        get() = todaySwitch.isChecked
        set(value) {
            todaySwitch.isChecked = value
        }

    init {
        orientation = VERTICAL
        addView(dateView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        todaySwitch.text = "Use today's date"
        val padding = CLZUtils.convertDpToPixel(4)
        todaySwitch.setPadding(padding, padding, padding, padding)
        todaySwitch.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                setDate(CLZUtils.todayYear(), CLZUtils.todayMonth(), CLZUtils.todayDayOfMonth())
            }
            dateView.isEnabled = !isChecked
        }
        addView(todaySwitch, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    fun setDate(year: Int, month: Int, day: Int) {
        dateView.setDate(year, month, day)
    }
}
