/*
 * Builds one drawer entry in code: a tinted icon, then a column with a bold title and, when detail
 * is non-null, a smaller secondary line. The row is at least 48 dp tall and centres its content
 * vertically, so one-line and two-line rows stay aligned. A highlighted row gets a flat highlight
 * colour, while other rows get the theme's selectable background for press feedback. The passed
 * listener handles taps in both cases.
 */
package com.renvinia.android.main

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.renvinia.CLZUtils
import com.renvinia.android.util.getThemedColorForAttr

/**
 * A row of the navigation drawer: icon, title and an optional detail line below the title. A
 * highlighted row has the theme's highlight colour as background.
 */
class DrawerMenuView(
    context: Context,
    iconResId: Int,
    title: String,
    detail: String?,
    highlighted: Boolean,
    onClickListener: View.OnClickListener
) : LinearLayout(context) {

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        // 48 dp keeps even a one-line row a comfortable touch target.
        minimumHeight = CLZUtils.convertDpToPixel(48)
        val padding = CLZUtils.convertDpToPixel(16)
        setPadding(padding, CLZUtils.convertDpToPixel(4), padding, CLZUtils.convertDpToPixel(4))

        if (highlighted) {
            // A plain colour replaces the pressable background, so a highlighted row shows no
            // press feedback.
            setBackgroundColor(context.getThemedColorForAttr(android.R.attr.colorControlHighlight))
        } else {
            val outValue = TypedValue()
            context.theme.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)
            setBackgroundResource(outValue.resourceId)
        }

        // With 16 dp padding, the 24 dp icon and its 32 dp end margin, the text starts 16 + 24 +
        // 32 = 72 dp from the start edge.
        val iconSize = CLZUtils.convertDpToPixel(24)
        addView(ImageView(context).apply {
            setImageResource(iconResId)
            // The tint recolours the icon to the secondary text colour, whatever colours the
            // drawable has.
            imageTintList = ColorStateList.valueOf(context.getThemedColorForAttr(android.R.attr.textColorSecondary))
        }, LayoutParams(iconSize, iconSize).apply { marginEnd = CLZUtils.convertDpToPixel(32) })

        val texts = LinearLayout(context).apply { orientation = VERTICAL }
        texts.addView(TextView(context).apply {
            text = title
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            setTypeface(typeface, Typeface.BOLD)
            setTextColor(context.getThemedColorForAttr(android.R.attr.textColorPrimary))
        })
        if (detail != null) {
            texts.addView(TextView(context).apply {
                text = detail
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
                setTextColor(context.getThemedColorForAttr(android.R.attr.textColorSecondary))
            })
        }
        // Zero width with weight 1 lets the text column take all the space left after the icon.
        addView(texts, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))

        setOnClickListener(onClickListener)
    }
}
