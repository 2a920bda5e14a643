/*
 * Shows a dialog for choosing which LookUpItem the others are merged into. The caller sets values,
 * listener and database before the dialog is created. onCreateDialog copies them into a fresh
 * adapter and preselects the first item's display name. Each row shows a radio button and the
 * item's usage count from database.countUsage; tapping a row moves the selection and rebinds every
 * row. The Merge button sends the selected display name to the listener, and Cancel does nothing.
 */
package com.renvinia.android.fragment

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.RadioButton
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.renvinia.R
import com.renvinia.android.database.Database
import com.renvinia.android.entity.LookUpItem

open class MergeDialogFragment : RoboORMSherlockDialogFragment() {
    var values: List<LookUpItem>? = null
    /**
     * Gets the chosen display name through didPickLookUpItemForMerge when Merge is pressed.
     */
    var listener: ManagePickListFragment? = null
    var database: Database? = null
    private var mRecyclerView: RecyclerView? = null

    inner class MergeRecyclerViewAdapter : RecyclerView.Adapter<MergeViewHolder>() {

        var database: Database? = null
        /**
         * The selection is tracked by display name, so items that share a display name all show as
         * checked.
         */
        var pickedValue: String? = null
        var values: List<LookUpItem>? = null

        var hostingFragment: MergeDialogFragment? = null

        override fun getItemCount(): Int {
            return values?.size ?: 0
        }

        override fun onBindViewHolder(viewHolder: MergeViewHolder, position: Int) {
            values?.let {
                viewHolder.bind(it[position], this)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MergeViewHolder {
            return getNewMergeViewHolder(parent)
        }
    }

    /**
     * Open so a subclass can supply its own row layout or holder; the layout must contain the
     * text1, checkbox and text2 ids the holder looks up.
     */
    open fun getNewMergeViewHolder(parent: ViewGroup): MergeViewHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.listitem_dialog_merge, parent, false)

        return MergeViewHolder(v)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val layoutInflater = LayoutInflater.from(context)
        val labelView = layoutInflater.inflate(R.layout.dialog_merge, null)

        mRecyclerView = labelView.findViewById<View>(R.id.recyclerview) as RecyclerView

        mRecyclerView?.layoutManager = LinearLayoutManager(context)

        val adapter = MergeRecyclerViewAdapter()
        adapter.database = database
        adapter.values = values
        adapter.hostingFragment = this

        mRecyclerView?.adapter = adapter

        // With null or empty values, pickedValue stays null and pressing Merge calls nothing.
        values?.let {
            if (it.isNotEmpty()) {
                adapter.pickedValue = it[0].displayName
            }
        }

        return AlertDialog.Builder(activity)
            .setView(labelView)
            .setTitle("Merge to:")
            .setPositiveButton("Merge", DialogInterface.OnClickListener { dialogInterface: DialogInterface, i: Int ->
                adapter.pickedValue?.let {
                    listener?.didPickLookUpItemForMerge(it)
                }
            })
            .setNegativeButton("Cancel", DialogInterface.OnClickListener { dialogInterface: DialogInterface, i: Int -> })
            .create()
    }

    override fun onResume() {
        super.onResume()

        // reload values
        mRecyclerView?.adapter?.notifyDataSetChanged()

        // Copies the current window attributes before setting the height, so that only the height
        // changes and the dialog wraps its content.
        if (dialog != null) {

            val params = WindowManager.LayoutParams()
            params.copyFrom(dialog?.window?.attributes)
            params.height = WindowManager.LayoutParams.WRAP_CONTENT
            dialog?.window?.attributes = params
        }
    }

    open class MergeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val mTextView: TextView = itemView.findViewById(android.R.id.text1)
        val mRadioButton: RadioButton = itemView.findViewById(android.R.id.checkbox)
        val mNumUsage: TextView = itemView.findViewById(android.R.id.text2)

        open fun bind(lookupValue: LookUpItem, adapter: MergeRecyclerViewAdapter) {

            mTextView.text = lookupValue.displayName
            // Only the row matching pickedValue is checked; a tap updates pickedValue and
            // notifyDataSetChanged rebinds every row, which unchecks the old one.
            mRadioButton.isChecked = lookupValue.displayName == adapter.pickedValue

            val listener = View.OnClickListener {
                adapter.pickedValue = lookupValue.displayName
                adapter.notifyDataSetChanged()
            }

            itemView.setOnClickListener(listener)
            mRadioButton.setOnClickListener(listener)

            // The usage count is queried again on every bind; when database is null, num is null
            // and the row shows "null".
            val num = adapter.database?.countUsage(lookupValue)

            mNumUsage.text = "" + num
        }
    }
}
