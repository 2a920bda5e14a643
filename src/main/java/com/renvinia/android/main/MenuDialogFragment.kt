package com.renvinia.android.main

import android.content.Context
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.renvinia.CLZUtils
import com.renvinia.android.util.getThemedColorForAttr

/**
 * Bottom sheet menu: the title of [getMenuTitle] over the rows of [getMenuOptions], each of which
 * handles its own taps. A row still in an earlier sheet's view moves to the new one.
 */
abstract class MenuDialogFragment : BottomSheetDialogFragment() {

    /** One row of the menu: an icon and a title. */
    class MenuOption(context: Context, title: String, iconResId: Int) : SelectionMenuOption(context, title, iconResId)

    abstract fun getMenuOptions(): List<View>

    abstract fun getMenuTitle(): String

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL
        val padding = CLZUtils.convertDpToPixel(16)
        root.setPadding(0, padding / 2, 0, padding / 2)

        val titleTextView = TextView(context)
        titleTextView.text = getMenuTitle()
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        titleTextView.setTextColor(context.getThemedColorForAttr(android.R.attr.textColorSecondary))
        titleTextView.setPadding(padding, padding / 2, padding, padding / 2)
        root.addView(titleTextView)

        for (option in getMenuOptions()) {
            (option.parent as? ViewGroup)?.removeView(option)
            root.addView(option, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        }
        return root
    }
}
