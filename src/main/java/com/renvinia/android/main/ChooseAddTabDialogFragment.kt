/*
 * Builds an add chooser dialog from the text, image and tab-index values a subclass supplies, and
 * reports the tapped button to the hosting activity. onCreateDialog packs the two buttons into
 * ChooseAddTabButton values and hands them to newChooseAddTabView, whose click handler calls
 * tabPicked. tabPicked reads the add index from ARG_ADD_INDEX, dismisses the dialog and then calls
 * the activity if it implements Listener. The three-button variant reuses both helpers, so layout
 * and reporting are the same for both dialogs.
 */
package com.renvinia.android.main

import android.app.Dialog
import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.renvinia.CLZUtils

/**
 * Asks how to add from Core, with two big buttons (for instance by barcode or by title). A tap
 * reports the button's tab index, with the add index given in the arguments, to the activity.
 */
abstract class ChooseAddTabDialogFragment : DialogFragment() {

    /**
     * Implemented by the activity that shows the dialog.
     */
    interface Listener {
        /**
         * addIndex comes from the dialog's arguments, and tabIndex is the configured value of the
         * tapped button.
         */
        fun chooseAddTabPicked(addIndex: Int, tabIndex: Int)
    }

    companion object {
        /**
         * Argument key that tabPicked reads; put the add index under it before showing the dialog.
         */
        const val ARG_ADD_INDEX = "ARG_ADD_INDEX"
    }

    abstract val titleText: String
    abstract val topText: String
    abstract val howToAddText: String
    abstract val leftButtonText: String
    abstract val leftButtonImageResourceId: Int
    abstract val leftButtonTabIndex: Int
    abstract val rightButtonText: String
    abstract val rightButtonImageResourceId: Int
    abstract val rightButtonTabIndex: Int

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        val buttons = listOf(
            ChooseAddTabButton(leftButtonText, leftButtonImageResourceId, leftButtonTabIndex),
            ChooseAddTabButton(rightButtonText, rightButtonImageResourceId, rightButtonTabIndex)
        )
        val view = newChooseAddTabView(context, topText, howToAddText, buttons) { tabIndex -> tabPicked(this, tabIndex) }
        // Cancel has no listener, so it only closes the dialog and the activity is not told.
        return AlertDialog.Builder(context)
            .setTitle(titleText)
            .setView(view)
            .setNegativeButton("Cancel", null)
            .create()
    }
}

/**
 * Holds one button's label and image, and the tab index the button reports.
 */
internal class ChooseAddTabButton(val text: String, val imageResourceId: Int, val tabIndex: Int)

internal fun tabPicked(fragment: DialogFragment, tabIndex: Int) {
    /**
     * Bundle.getInt returns 0 for a missing key, and the elvis covers missing arguments, so
     * addIndex is 0 in both cases.
     */
    val addIndex = fragment.arguments?.getInt(ChooseAddTabDialogFragment.ARG_ADD_INDEX) ?: 0
    /**
     * A host that doesn't implement Listener is skipped without error, and the dialog still
     * closes.
     */
    val listener = fragment.activity as? ChooseAddTabDialogFragment.Listener
    fragment.dismiss()
    listener?.chooseAddTabPicked(addIndex, tabIndex)
}

/**
 * The explanation, the question and a row of image buttons.
 */
internal fun newChooseAddTabView(context: Context, topText: String, howToAddText: String, buttons: List<ChooseAddTabButton>, onPick: (Int) -> Unit): View {
    // The base unit is 16 dp. The sides get one and a half times that (24 dp), and the buttons get
    // half of it (8 dp) as inner padding.
    val padding = CLZUtils.convertDpToPixel(16)
    val root = LinearLayout(context)
    root.orientation = LinearLayout.VERTICAL
    root.setPadding(padding + padding / 2, padding, padding + padding / 2, 0)

    val topTextView = TextView(context)
    topTextView.text = topText
    root.addView(topTextView)

    val howToAddTextView = TextView(context)
    howToAddTextView.text = howToAddText
    howToAddTextView.setTypeface(howToAddTextView.typeface, Typeface.BOLD)
    howToAddTextView.gravity = Gravity.CENTER
    howToAddTextView.setPadding(0, padding, 0, padding)
    root.addView(howToAddTextView)

    val buttonRow = LinearLayout(context)
    buttonRow.orientation = LinearLayout.HORIZONTAL
    val outValue = TypedValue()
    // Resolves the theme's selectable background once and gives its resource id to every button,
    // so taps show the theme's press feedback.
    context.theme.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)
    for (button in buttons) {
        val buttonView = LinearLayout(context)
        buttonView.orientation = LinearLayout.VERTICAL
        buttonView.gravity = Gravity.CENTER_HORIZONTAL
        buttonView.setPadding(padding / 2, padding / 2, padding / 2, padding / 2)
        buttonView.setBackgroundResource(outValue.resourceId)
        val imageSize = CLZUtils.convertDpToPixel(64)
        val imageView = ImageView(context)
        imageView.setImageResource(button.imageResourceId)
        buttonView.addView(imageView, LinearLayout.LayoutParams(imageSize, imageSize))
        val textView = TextView(context)
        textView.text = button.text
        textView.gravity = Gravity.CENTER
        buttonView.addView(textView)
        // Captures this button's tabIndex, so each tap reports its own index.
        buttonView.setOnClickListener { onPick(button.tabIndex) }
        // A width of 0 with weight 1 gives each button an equal share of the row: half each with
        // two buttons, a third each with three.
        buttonRow.addView(buttonView, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
    }
    root.addView(buttonRow)
    return root
}
