package com.renvinia.android.activity

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import com.renvinia.android.fragment.OldProgressDialogFragment
import com.renvinia.android.showSafely

/**
 * An activity that a large screen may show as a dialog (its theme decides), with an indeterminate
 * loading dialog.
 */
abstract class DialogWhenLargeActivity : AppCompatActivity() {

    companion object {
        private const val FRAGMENT_TAG_LOADING = "FRAGMENT_TAG_LOADING"
    }

    /**
     * True when the activity is meant to be shown as a dialog on large screens.
     */
    open fun isDialogActivity(): Boolean {
        return false
    }

    fun showIndeterminateLoadingDialog() {
        if (supportFragmentManager.findFragmentByTag(FRAGMENT_TAG_LOADING) == null) {
            OldProgressDialogFragment.newInstance("Please wait", null).showSafely(supportFragmentManager, FRAGMENT_TAG_LOADING)
        }
    }

    fun hideIndeterminateLoadingDialog() {
        (supportFragmentManager.findFragmentByTag(FRAGMENT_TAG_LOADING) as? DialogFragment)?.dismissAllowingStateLoss()
    }
}
