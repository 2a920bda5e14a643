/*
 * Shows a dialog listing every TtlType in ORDERED_TYPES order, one text row per type. Tapping a
 * row reports that type to the listener. The fragment does not dismiss itself on a pick, so the
 * listener must do that. Back dismisses the dialog. The width is 400 dp and the height wraps the
 * list.
 */
package com.renvinia.android.edit

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.renvinia.android.add.TtlType
import com.renvinia.android.fragment.OptionalFullscreenDialogFragment
import com.renvinia.android.view.DividerItemDecoration
import com.renvinia.javamobile.android.games.R

class TypePickerDialogFragment : OptionalFullscreenDialogFragment() {

    var listener: Listener? = null

    /**
     * Looked up on first access and cached, including a null result when the id isn't found. Every
     * use below is therefore null-safe.
     */
    private val recyclerView: RecyclerView? by lazy { getViewForID(R.id.recyclerview) as RecyclerView? }

    override fun getLayoutResourceID(): Int {
        return com.renvinia.R.layout.edit_type_picker
    }

    override fun windowTitle(): String {
        return "Pick Type"
    }

    override fun onBackPressed(): Boolean {

        dismiss()
        return true
    }

    override fun onStart() {
        super.onStart()

        recyclerView?.layoutManager = LinearLayoutManager(context)

        // onStart can run more than once, so a divider is added only when none exists, which keeps
        // dividers from stacking.
        if (recyclerView?.itemDecorationCount == 0) recyclerView?.addItemDecoration(DividerItemDecoration(context, 1, 2))

        // A fresh adapter is set on each start. It reads directly from ORDERED_TYPES.
        recyclerView?.adapter = MyAdapter()
    }

    override fun desiredDialogHeightDP(): Int {
        return WindowManager.LayoutParams.WRAP_CONTENT
    }

    override fun desiredDialogWidthDP(): Int {
        return 400
    }

    override fun dismissOnTouchOutside(): Boolean {
        return true
    }

    private inner class MyAdapter : RecyclerView.Adapter<MyViewHolder>() {

        /**
         * Every row uses the same single view type.
         */
        override fun getItemViewType(position: Int): Int {
            return 0
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {

            val view = LayoutInflater.from(parent.context).inflate(com.renvinia.R.layout.clz_simple_list_item_1_black_text, parent, false)

            return MyViewHolder(view)
        }

        override fun getItemCount(): Int {
            return TtlType.ORDERED_TYPES.size
        }

        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

            val type: TtlType = TtlType.ORDERED_TYPES[position]

            holder.textView?.text = type.displayName

            holder.itemView.setOnClickListener {

                // With no listener set the tap does nothing. The dialog stays open either way.
                listener?.didPickType(this@TypePickerDialogFragment, type)
            }
        }
    }

    private inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Null when the inflated layout lacks android.R.id.text1, in which case binding leaves the
         * row blank.
         */
        var textView: TextView? = itemView.findViewById<TextView>(android.R.id.text1)

    }

    interface Listener {
        fun didPickType(typePickerDialogFragment: TypePickerDialogFragment, selectedType: TtlType)
    }

    companion object {

        const val FRAGMENT_TAG_TYPE_PICKER = "FRAGMENT_TAG_TYPE_PICKER"
    }
}
