package com.renvinia.android.managecollections

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.renvinia.CLZStringUtils
import com.renvinia.R
import com.renvinia.android.entity.SubCollectionBase

/**
 * Asks the name of a new collection, or the new name of [existingSubCollection].
 */
abstract class NewOrRenameCollectionFragment : DialogFragment() {

    var existingSubCollection: SubCollectionBase? = null
    private lateinit var editText: EditText

    private companion object {
        const val KEY_EXISTING_ID = "existingSubCollectionId"
    }

    abstract fun getLayoutResourceId(): Int

    abstract fun save(subCollection: SubCollectionBase)

    abstract fun insertNewSubCollection(): SubCollectionBase

    abstract fun getSubCollections(): MutableList<SubCollectionBase>

    open fun layoutInflated(layout: View) {
        editText = layout.findViewById(R.id.editText)
        editText.setText(existingSubCollection?.displayName)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        savedInstanceState?.getString(KEY_EXISTING_ID)?.let { savedId ->
            if (existingSubCollection == null) {
                existingSubCollection = getSubCollections().firstOrNull { it.id.toString() == savedId }
            }
        }
        val layout = LayoutInflater.from(requireContext()).inflate(getLayoutResourceId(), null)
        layoutInflated(layout)
        val dialog = AlertDialog.Builder(requireContext())
            .setTitle(if (existingSubCollection == null) "New collection" else "Rename collection")
            .setView(layout)
            .setPositiveButton("Save", null)
            .setNegativeButton("Cancel", null)
            .create()
        dialog.setOnShowListener {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener { saveName() }
        }
        return dialog
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        existingSubCollection?.let { outState.putString(KEY_EXISTING_ID, it.id.toString()) }
    }

    private fun saveName() {
        val name = editText.text.toString().trim()
        val subCollections = getSubCollections()
        when {
            name.isEmpty() -> editText.error = "Please enter a name"
            subCollections.any { it.displayName == name && it.id != existingSubCollection?.id } -> editText.error = "A collection with this name already exists"
            else -> {
                val subCollection = existingSubCollection ?: insertNewSubCollection().also {
                    it.hash = CLZStringUtils.getNewConnectHash()
                    it.sortRank = (subCollections.maxOfOrNull { collection -> collection.sortRank } ?: -1) + 1
                }
                subCollection.displayName = name
                save(subCollection)
                (activity as? ManageCollectionsActivity)?.reloadCollections()
                dismiss()
            }
        }
    }
}
