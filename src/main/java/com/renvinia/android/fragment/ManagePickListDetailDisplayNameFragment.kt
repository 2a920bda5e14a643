/*
 * Shows a one-field dialog for adding a pick-list value or renaming one, and saves the trimmed
 * name. Save is first checked against the base class's in-memory list of other values, then
 * against the database on the IO dispatcher. Only then is the value renamed or a new one inserted.
 * A refused or empty name sets an error on the field and leaves the dialog open. On success the
 * parent fragment is told first, and then the base class's didSave records the value and closes
 * the dialog.
 */
package com.renvinia.android.fragment

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.InputType
import android.view.WindowManager
import android.widget.EditText
import android.widget.FrameLayout
import androidx.lifecycle.lifecycleScope
import com.renvinia.android.CLZApplication
import com.renvinia.android.entity.LookUpItem
import com.renvinia.android.picklists.PickListEditor
import com.renvinia.android.pojo.ManagePickListInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Dialog that adds a pick-list value or renames one; only the display name is edited. A name that
 * another value of the list already has is refused. After saving it tells its parent fragment,
 * when that is a [Listener], and closes.
 */
open class ManagePickListDetailDisplayNameFragment : ManagePickListDetailFragment() {

    /**
     * Implemented by the parent fragment. It is called before didSave, which may dismiss the
     * dialog.
     */
    fun interface Listener {
        fun didSaveLookUpItem(fragment: ManagePickListDetailDisplayNameFragment, lookUpItem: LookUpItem)
    }

    companion object {
        /**
         * A dialog of the pick list's detail class. Without a lookUpItem it adds a value, starting
         * from queryString.
         */
        fun newInstance(pickListInfo: ManagePickListInfo, lookUpItem: LookUpItem?, queryString: String?): ManagePickListDetailDisplayNameFragment {
            // Built by reflection from the pick list's detail class. The setters write into the
            // arguments, so a recreated dialog edits the same value.
            val fragment = pickListInfo.detailFragmentClass.newInstance()
            fragment.setManagePickListInfo(pickListInfo)
            fragment.setLookUpItem(lookUpItem)
            fragment.setQueryString(queryString)
            return fragment
        }
    }

    private val database = CLZApplication.instance.database

    private lateinit var nameEditText: EditText

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        nameEditText = EditText(context)
        nameEditText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS
        nameEditText.setSingleLine()
        nameEditText.hint = managePickListInfo.name
        // The field is seeded only on first creation: with the current name when renaming,
        // otherwise with queryString, and the caret goes to the end.
        if (savedInstanceState == null) {
            nameEditText.setText(lookUpItem?.displayName ?: queryString)
            nameEditText.setSelection(nameEditText.text.length)
        }

        val container = FrameLayout(context)
        // 20 dp converted to pixels. At density 2.0 this gives 40 px at the sides and 20 px at the
        // top.
        val padding = (20 * resources.displayMetrics.density).toInt()
        container.setPadding(padding, padding / 2, padding, 0)
        container.addView(nameEditText)

        val title = if (lookUpItem == null) "Add ${managePickListInfo.name}" else "Rename ${managePickListInfo.name}"
        val dialog = AlertDialog.Builder(context)
            .setTitle(title)
            .setView(container)
            .setMessage(if (shouldShowWarning()) "Renaming changes this ${managePickListInfo.name.lowercase()} for every item that has it." else null)
            .setPositiveButton("Save", null)
            .setNegativeButton("Cancel", null)
            .create()

        // Set after show, so that a refused name keeps the dialog open.
        dialog.setOnShowListener {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener { save() }
        }
        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        return dialog
    }

    private fun save() {
        val displayName = nameEditText.text.toString().trim()
        if (displayName.isEmpty()) {
            nameEditText.error = "Enter a name"
            return
        }

        // Compares the name case-insensitively with the list given to setExistingLookupItems. If
        // that list was never set, it is empty and this check passes.
        if (isNameOfOtherExistingItem(displayName)) {
            nameEditText.error = "\"$displayName\" is already in this field"
            return
        }

        // Copied into a local so the IO block below can null-check it and smart-cast it.
        val itemToRename = lookUpItem
        val editor = PickListEditor(database)
        lifecycleScope.launch {
            val saved = withContext(Dispatchers.IO) {
                val existing = editor.findByName(managePickListInfo.itemClass, displayName)
                // A value with this name that is not the one being renamed refuses the save and
                // yields null. Renaming a value to its own name finds itself, so the ids match and
                // the rename goes ahead.
                if (existing != null && (itemToRename == null || existing.id != itemToRename.id)) {
                    null
                } else if (itemToRename != null) {
                    editor.rename(itemToRename, displayName)
                    itemToRename
                } else {
                    editor.insert(managePickListInfo.itemClass, displayName)
                }
            }

            // Null means a duplicate was found in the database. The dialog stays open with the
            // error shown.
            if (saved == null) {
                nameEditText.error = "\"$displayName\" already exists"
                return@launch
            }

            (parentFragment as? Listener)?.didSaveLookUpItem(this@ManagePickListDetailDisplayNameFragment, saved)
            didSave(saved)
        }
    }
}
