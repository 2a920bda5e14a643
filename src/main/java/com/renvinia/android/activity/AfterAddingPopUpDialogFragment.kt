/*
 * Builds the dialog shown after collectibles were added. The count stored by newArguments fills
 * the subclass's title and top text, and a "don't show again" checkbox sits under them. Both
 * buttons save the checkbox choice. Only the positive button also tells the hosting
 * AddAutoActivity that the user wants to view the collection; the negative button just lets the
 * dialog close.
 */
package com.renvinia.android.activity

import android.app.Dialog
import android.os.Bundle
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.renvinia.CLZUtils
import com.renvinia.android.CLZApplication
import com.renvinia.android.util.setShouldShowAddAutoAfterAddingPopUp

/**
 * Shown after adding: how many were added, then "view my ..." (back to the main screen) or "add
 * more" (stay). The user can turn the pop-up off.
 */
abstract class AfterAddingPopUpDialogFragment : DialogFragment() {

    companion object {
        private const val ARG_NUMBER_OF_COLLECTIBLES = "ARG_NUMBER_OF_COLLECTIBLES"

        /**
         * Callers set the returned bundle as the fragment's arguments before showing it.
         * onCreateDialog reads the count back under the same key.
         */
        fun newArguments(numberOfCollectibles: Int): Bundle {
            val arguments = Bundle()
            arguments.putInt(ARG_NUMBER_OF_COLLECTIBLES, numberOfCollectibles)
            return arguments
        }
    }

    abstract fun getTitleTextForNumCollectibles(numCollectibles: Int): String
    abstract fun getTopTextForNumCollectibles(numCollectibles: Int): String
    abstract fun getViewMyText(): String
    abstract fun getAddMoreCollectiblesText(): String

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        // Without arguments the count is 0, so the subclass texts are built for zero.
        val numberOfCollectibles = arguments?.getInt(ARG_NUMBER_OF_COLLECTIBLES) ?: 0

        val padding = CLZUtils.convertDpToPixel(24)
        val content = LinearLayout(context)
        content.orientation = LinearLayout.VERTICAL
        content.setPadding(padding, padding / 2, padding, 0)
        val topTextView = TextView(context)
        topTextView.text = getTopTextForNumCollectibles(numberOfCollectibles)
        content.addView(topTextView)
        val dontShowAgainCheckBox = CheckBox(context)
        dontShowAgainCheckBox.text = "Don't show this again"
        content.addView(dontShowAgainCheckBox)

        // The positive button calls back only when the host is an AddAutoActivity. In any other
        // host the safe cast yields null and the click just closes the dialog.
        return AlertDialog.Builder(context)
            .setTitle(getTitleTextForNumCollectibles(numberOfCollectibles))
            .setView(content)
            .setPositiveButton(getViewMyText()) { _, _ ->
                saveDontShowAgain(dontShowAgainCheckBox)
                (activity as? AddAutoActivity)?.afterAddingPopUpViewMyPicked()
            }
            .setNegativeButton(getAddMoreCollectiblesText()) { _, _ ->
                saveDontShowAgain(dontShowAgainCheckBox)
            }
            .create()
    }

    /**
     * An unchecked box writes nothing, so this dialog never turns an earlier "don't show" choice
     * back on.
     */
    private fun saveDontShowAgain(checkBox: CheckBox) {
        if (checkBox.isChecked) {
            CLZApplication.instance.prefs.setShouldShowAddAutoAfterAddingPopUp(false)
        }
    }
}
