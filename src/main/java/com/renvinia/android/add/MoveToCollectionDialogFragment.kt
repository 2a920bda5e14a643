/*
 * Asks what to do with a search result that is already on the wish list: change its status to "In
 * Collection", add it as a new item, or cancel. Like AddAnywayDialogFragment, it overrides
 * QueryFragment's title, message and button hooks. Here, though, Yes and No go to
 * onMoveToCollectionDialogClicked. Every button first sets mDidProcessUserInput. Yes and No read
 * mCheckBox to choose the plain or _TO_ALL Answer, and Cancel calls onCancelClicked.
 */
package com.renvinia.android.add

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog

import com.renvinia.android.CoreSearchResult

class MoveToCollectionDialogFragment : QueryFragment() {
    protected override val title: String
        get() = "Already on wish list"

    protected override fun getMessage(result: CoreSearchResult?): String {
        // When result is null, the message begins with the text "null", since toString on a null
        // receiver returns that string.
        return result?.getAddAutoProgressString().toString() + " is on your wish list.\n" + "What would you like to do?"
    }

    protected override fun configureButtons(builder: AlertDialog.Builder) {
        builder.setPositiveButton("Change status to \"In Collection\"", object : DialogInterface.OnClickListener {
            public override fun onClick(di: DialogInterface, i: Int) {
                mDidProcessUserInput = true
                // A checked box gives YES_TO_ALL; an unchecked or missing checkbox gives YES.
                val all = mCheckBox?.isChecked ?: false
                if (searchResultsService != null) {
                    searchResultsService!!.onMoveToCollectionDialogClicked(this@MoveToCollectionDialogFragment, if (all) Answer.YES_TO_ALL else Answer.YES)
                }
            }
        })

        // The label asks mAppConstants for the name with a count of 1; if mAppConstants is null,
        // the label ends in "null".
        builder.setNegativeButton("Add as new " + mAppConstants?.collNameLowerCaseForCount(1).toString(), object : DialogInterface.OnClickListener {
            public override fun onClick(di: DialogInterface, i: Int) {
                mDidProcessUserInput = true
                // The same checkbox rule maps to NO_TO_ALL or NO, which is the "add as new"
                // choice.
                val all = mCheckBox?.isChecked ?: false
                if (searchResultsService != null) {
                    searchResultsService!!.onMoveToCollectionDialogClicked(this@MoveToCollectionDialogFragment, if (all) Answer.NO_TO_ALL else Answer.NO)
                }
            }
        })

        builder.setNeutralButton("Cancel", object : DialogInterface.OnClickListener {
            public override fun onClick(di: DialogInterface, i: Int) {
                // Cancel sets the flag as well but skips the checkbox and sends no Answer.
                mDidProcessUserInput = true
                if (searchResultsService != null) {
                    searchResultsService!!.onCancelClicked(this@MoveToCollectionDialogFragment)
                }
            }
        })
    }
}
