/*
 * Three-button add chooser: a subclass supplies text, image and tab index for the left, middle and
 * right buttons, and onCreateDialog lists them in that order for newChooseAddTabView. A tap goes
 * through tabPicked, so the add index comes from ChooseAddTabDialogFragment.ARG_ADD_INDEX. The
 * activity must implement ChooseAddTabDialogFragment.Listener to hear of the tap.
 */
package com.renvinia.android.main

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

/**
 * The add chooser with three buttons (for instance by list, by barcode or by NFC); a tap reports
 * the button's tab index like [ChooseAddTabDialogFragment] does.
 */
abstract class ChooseAddTabThreeButtonDialogFragment : DialogFragment() {

    abstract fun getTitleText(): String
    abstract fun getTopText(): String
    abstract fun getHowToAddText(): String
    abstract fun getLeftButtonText(): String
    abstract fun getLeftButtonImageResourceId(): Int
    abstract fun getLeftButtonTabIndex(): Int
    abstract fun getMiddleButtonText(): String
    abstract fun getMiddleButtonResourceId(): Int
    abstract fun getMiddleButtonTabIndex(): Int
    abstract fun getRightButtonText(): String
    abstract fun getRightButtonImageResourceId(): Int
    abstract fun getRightButtonTabIndex(): Int

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        // List order sets the on-screen order from left to right.
        val buttons = listOf(
            ChooseAddTabButton(getLeftButtonText(), getLeftButtonImageResourceId(), getLeftButtonTabIndex()),
            ChooseAddTabButton(getMiddleButtonText(), getMiddleButtonResourceId(), getMiddleButtonTabIndex()),
            ChooseAddTabButton(getRightButtonText(), getRightButtonImageResourceId(), getRightButtonTabIndex())
        )
        val view = newChooseAddTabView(context, getTopText(), getHowToAddText(), buttons) { tabIndex -> tabPicked(this, tabIndex) }
        // Cancel closes the dialog without any callback.
        return AlertDialog.Builder(context)
            .setTitle(getTitleText())
            .setView(view)
            .setNegativeButton("Cancel", null)
            .create()
    }
}
