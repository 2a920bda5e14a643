package com.renvinia.android.main

import android.content.Context
import android.content.res.ColorStateList
import android.util.TypedValue
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.renvinia.CLZUtils
import com.renvinia.android.util.getThemedColorForAttr

/**
 * One row of the selection menu: an icon and a title.
 */
open class SelectionMenuOption(context: Context, val title: String, iconResId: Int) : LinearLayout(context) {

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        minimumHeight = CLZUtils.convertDpToPixel(48)
        val padding = CLZUtils.convertDpToPixel(16)
        setPadding(padding, 0, padding, 0)

        val outValue = TypedValue()
        context.theme.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)
        setBackgroundResource(outValue.resourceId)

        val iconSize = CLZUtils.convertDpToPixel(24)
        addView(ImageView(context).apply {
            setImageResource(iconResId)
            imageTintList = ColorStateList.valueOf(context.getThemedColorForAttr(android.R.attr.textColorSecondary))
        }, LayoutParams(iconSize, iconSize).apply { marginEnd = CLZUtils.convertDpToPixel(32) })

        addView(TextView(context).apply {
            text = title
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            setTextColor(context.getThemedColorForAttr(android.R.attr.textColorPrimary))
        }, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
    }
}
