/*
 * Shows a titled menu dialog with one entry per string option, plus an optional leading entry.
 * Each tap reports the picked string to the listener, and the leading entry reports null.
 */
package com.renvinia.android.add

import android.view.View

import com.renvinia.android.main.MenuDialogFragment

class ListMenuDialogFragment(
    val title: String,
    val nullOptionTitle: String?,
    val options: List<String>
) : MenuDialogFragment() {

    /**
     * Set this before the menu is shown; while it is null, taps do nothing.
     */
    var listener: Listener? = null

    override fun getMenuOptions(): List<View> {
        val result = mutableListOf<View>()
        // The null entry comes first, above the options, in their list order.
        if (nullOptionTitle != null) {
            result.add(MenuOption(requireContext(), nullOptionTitle, 0).also { item ->
                item.setOnClickListener {
                    listener?.optionPicked(null)
                }
            })
        }
        for (option in options) {
            result.add(MenuOption(requireContext(), option, 0).also { item ->
                item.setOnClickListener {
                    listener?.optionPicked(option)
                }
            })
        }

        return result
    }

    override fun getMenuTitle(): String = title

    fun interface Listener {
        fun optionPicked(option: String?)
    }
}
