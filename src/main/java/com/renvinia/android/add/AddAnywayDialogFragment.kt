/*
 * Asks the user whether to add a search result that already exists in the database, by overriding
 * QueryFragment's title, message and button hooks. Each of the three buttons first sets
 * mDidProcessUserInput and then reports to searchResultsService if one is attached. Yes and No
 * send an Answer whose _TO_ALL form is picked when mCheckBox is checked. Cancel goes to
 * onCancelClicked instead.
 */
package com.renvinia.android.add

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog

import com.renvinia.android.CoreSearchResult

class AddAnywayDialogFragment : QueryFragment() {

    /**
     * A null result still yields a message, starting with the text "null", because Kotlin's
     * toString on a null receiver returns "null".
     */
    protected override fun getMessage(result: CoreSearchResult?): String {
        return result?.getAddAutoProgressString().toString() + " already exists in your database.\n" + "Would you like to add it anyway?"
    }

    protected override val title: String
        get() = "Already in collection"

    protected override fun configureButtons(builder: AlertDialog.Builder) {
        builder.setPositiveButton("Yes", object : DialogInterface.OnClickListener {
            public override fun onClick(di: DialogInterface, i: Int) {
                // The flag is set before the service check, so the click counts as handled even
                // when no service is attached.
                mDidProcessUserInput = true
                // A missing checkbox counts as unchecked, so the plain YES is sent; a checked one
                // turns it into YES_TO_ALL.
                val all = mCheckBox?.isChecked ?: false
                if (searchResultsService != null) {
                    searchResultsService!!.onAddAnywayDialogClicked(this@AddAnywayDialogFragment, if (all) Answer.YES_TO_ALL else Answer.YES)
                }
            }
        })

        builder.setNegativeButton("No", object : DialogInterface.OnClickListener {
            public override fun onClick(di: DialogInterface, i: Int) {
                mDidProcessUserInput = true
                // The checkbox rule matches Yes: checked gives NO_TO_ALL, while unchecked or
                // absent gives NO.
                val all = mCheckBox?.isChecked ?: false
                if (searchResultsService != null) {
                    searchResultsService!!.onAddAnywayDialogClicked(this@AddAnywayDialogFragment, if (all) Answer.NO_TO_ALL else Answer.NO)
                }
            }
        })

        builder.setNeutralButton("Cancel", object : DialogInterface.OnClickListener {
            public override fun onClick(di: DialogInterface, i: Int) {
                // Cancel ignores the checkbox and sends no Answer, only the cancel callback.
                mDidProcessUserInput = true
                if (searchResultsService != null) {
                    searchResultsService!!.onCancelClicked(this@AddAnywayDialogFragment)
                }
            }
        })
    }
}
