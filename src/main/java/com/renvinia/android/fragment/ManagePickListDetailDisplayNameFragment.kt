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
open class ManagePickListDetailDisplayNameFragment : RoboORMSherlockDialogFragment() {

    fun interface Listener {
        fun didSaveLookUpItem(fragment: ManagePickListDetailDisplayNameFragment, lookUpItem: LookUpItem)
    }

    companion object {
        private const val ARG_PICKLIST = "ARG_PICKLIST"
        private const val ARG_LOOKUPITEM_ID = "ARG_LOOKUPITEM_ID"
        private const val ARG_QUERY = "ARG_QUERY"

        /**
         * A dialog of the pick list's detail class. Without a lookUpItem it adds a value, starting
         * from queryString.
         */
        fun newInstance(pickListInfo: ManagePickListInfo, lookUpItem: LookUpItem?, queryString: String?): ManagePickListDetailDisplayNameFragment {
            val fragment = pickListInfo.detailFragmentClass.newInstance()
            val args = Bundle()
            args.putString(ARG_PICKLIST, pickListInfo.identifier)
            args.putInt(ARG_LOOKUPITEM_ID, lookUpItem?.id ?: -1)
            args.putString(ARG_QUERY, queryString)
            fragment.arguments = args
            return fragment
        }
    }

    private val database = CLZApplication.instance.database

    lateinit var managePickListInfo: ManagePickListInfo
        private set

    /**
     * The value being renamed; null when adding.
     */
    var lookUpItem: LookUpItem? = null
        private set

    private lateinit var nameEditText: EditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = requireArguments()
        managePickListInfo = CLZApplication.instance.pickListInfoProvider.getPickListInfoForIdentifier(args.getString(ARG_PICKLIST)!!)!!
        val lookUpItemId = args.getInt(ARG_LOOKUPITEM_ID)
        if (lookUpItemId >= 0) {
            lookUpItem = database.getDaoForClass(managePickListInfo.itemClass).queryForId(lookUpItemId)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        nameEditText = EditText(context)
        nameEditText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS
        nameEditText.setSingleLine()
        nameEditText.hint = managePickListInfo.name
        if (savedInstanceState == null) {
            nameEditText.setText(lookUpItem?.displayName ?: requireArguments().getString(ARG_QUERY))
            nameEditText.setSelection(nameEditText.text.length)
        }

        val container = FrameLayout(context)
        val padding = (20 * resources.displayMetrics.density).toInt()
        container.setPadding(padding, padding / 2, padding, 0)
        container.addView(nameEditText)

        val title = if (lookUpItem == null) "Add ${managePickListInfo.name}" else "Rename ${managePickListInfo.name}"
        val dialog = AlertDialog.Builder(context)
            .setTitle(title)
            .setView(container)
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

        val itemToRename = lookUpItem
        val editor = PickListEditor(database)
        lifecycleScope.launch {
            val saved = withContext(Dispatchers.IO) {
                val existing = editor.findByName(managePickListInfo.itemClass, displayName)
                if (existing != null && (itemToRename == null || existing.id != itemToRename.id)) {
                    null
                } else if (itemToRename != null) {
                    editor.rename(itemToRename, displayName)
                    itemToRename
                } else {
                    editor.insert(managePickListInfo.itemClass, displayName)
                }
            }

            if (saved == null) {
                nameEditText.error = "\"$displayName\" already exists"
                return@launch
            }

            lookUpItem = saved
            (parentFragment as? Listener)?.didSaveLookUpItem(this@ManagePickListDetailDisplayNameFragment, saved)
            dismiss()
        }
    }
}
