package com.renvinia.android.add

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.widget.CheckBox
import android.widget.FrameLayout
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.renvinia.CLZUtils
import com.renvinia.android.AppConstants
import com.renvinia.android.CLZApplication
import com.renvinia.android.CoreSearchResult

/** An answer to a question of the add service. */
enum class Answer {
    YES, NO, YES_TO_ALL, NO_TO_ALL
}

/**
 * A question of the add service about one result. While more results follow, an "apply to all"
 * checkbox makes the answer count for those too. Dismissing the dialog counts as cancel.
 */
abstract class QueryFragment : DialogFragment() {
    protected abstract val title: String

    protected abstract fun getMessage(result: CoreSearchResult?): String

    protected abstract fun configureButtons(builder: AlertDialog.Builder)

    protected var mDidProcessUserInput = false
    protected var mCheckBox: CheckBox? = null
    protected val mAppConstants: AppConstants? = CLZApplication.instance.appConstants

    var searchResultsService: AddSearchResultsService? = null
    var searchResult: CoreSearchResult? = null
    var showApplyToAll = false

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        val builder = AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(getMessage(searchResult))
        if (showApplyToAll) {
            val checkBox = CheckBox(context)
            checkBox.text = "Apply to all"
            val frame = FrameLayout(context)
            val padding = CLZUtils.convertDpToPixel(20)
            frame.setPadding(padding, 0, padding, 0)
            frame.addView(checkBox)
            builder.setView(frame)
            mCheckBox = checkBox
        }
        configureButtons(builder)
        return builder.create()
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        if (!mDidProcessUserInput) {
            mDidProcessUserInput = true
            searchResultsService?.onCancelClicked(this)
        }
    }
}
