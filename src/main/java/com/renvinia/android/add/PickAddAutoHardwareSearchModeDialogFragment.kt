/*
 * Shows a small dialog of three switch rows, each bound to one boolean preference that picks a
 * hardware category to search for. onCreate fetches the shared prefs object, and onStart sets up
 * the RecyclerView with a divider and a fresh adapter. The adapter reads each preference when it
 * binds a row. Tapping a switch or its row writes the switch state back to prefs through a toggle
 * method, which then tells the optional listener so the caller can react to the new mode.
 */
package com.renvinia.android.add

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Switch
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.renvinia.android.CLZApplicationGames
import com.renvinia.android.GamePrefs
import com.renvinia.android.fragment.OptionalFullscreenDialogFragment
import com.renvinia.android.view.DividerItemDecoration
import com.renvinia.javamobile.android.games.R

class PickAddAutoHardwareSearchModeDialogFragment : OptionalFullscreenDialogFragment() {
    /**
     * Called after every change to any of the three preferences, with this dialog as the argument;
     * no values are passed, so the receiver reads the new state from the preferences.
     */
    interface PickAddAutoHardwareSearchModeListener {
        fun pickAddAutoHardwareSearchModeDidChange(pickAddAutoHardwareSearchModeDialogFragment: PickAddAutoHardwareSearchModeDialogFragment)
    }

    /**
     * Set in onCreate; the toggle methods write through it, so onCreate must run before any row is
     * bound.
     */
    private lateinit var prefs: GamePrefs
    /**
     * May be null; changes are still saved to prefs, but no one is told about them.
     */
    private var listener: PickAddAutoHardwareSearchModeListener? = null

    fun setListener(listener: PickAddAutoHardwareSearchModeListener?) {
        this.listener = listener
    }

    override fun onCreate(inSavedInstanceState: Bundle?) {
        super.onCreate(inSavedInstanceState)
        prefs = CLZApplicationGames.getInstance().prefs
    }

    override fun desiredDialogHeightDP() = 235

    override fun dismissOnTouchOutside() = true

    override fun desiredDialogWidthDP() = 300

    override fun getLayoutResourceID() = com.renvinia.R.layout.addauto_hardware_searchmode_picker

    override fun windowTitle() = "Search for:"

    override fun onBackPressed() = false

    override fun onStart() {
        super.onStart()

        val recyclerView = getViewForID(R.id.recyclerview) as RecyclerView
        recyclerView.setLayoutManager(LinearLayoutManager(context))
        // onStart runs again each time the dialog comes back to the foreground, so the divider is
        // added only on the first pass and does not stack up.
        if (recyclerView.itemDecorationCount == 0) {
            recyclerView.addItemDecoration(DividerItemDecoration(context, 1, 2))
        }

        val toolbar = getViewForID(R.id.toolbar) as Toolbar
        toolbar.setTitle("Search for:")

        // A new adapter on each start rebinds every switch from prefs, so the rows show the stored
        // values.
        recyclerView.setAdapter(MyAdapter())
    }

    /**
     * Stores the switch's current state instead of flipping the stored value, so both tap paths
     * end with prefs matching what the switch shows.
     */
    private fun toggleConsoles(vh: MyViewHolder) {
        prefs.addHardwareSearchConsoles = vh.mSwitch.isChecked
        listener?.pickAddAutoHardwareSearchModeDidChange(this)
    }

    private fun toggleControllers(vh: MyViewHolder) {
        prefs.addHardwareSearchControllers = vh.mSwitch.isChecked
        listener?.pickAddAutoHardwareSearchModeDidChange(this)
    }

    private fun toggleAccessories(vh: MyViewHolder) {
        prefs.addHardwareSearchAccessoiries = vh.mSwitch.isChecked
        listener?.pickAddAutoHardwareSearchModeDidChange(this)
    }

    private inner class MyAdapter: RecyclerView.Adapter<MyViewHolder>() {
        /**
         * Must match the three positions handled in onBindViewHolder; any further row would get no
         * text or listeners.
         */
        override fun getItemCount() = 3

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            MyViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.add_switch_cell, parent, false))

        override fun onBindViewHolder(vh: MyViewHolder, position: Int) {
            when(position) {
                0 -> {
                    vh.mTextView.setText("Console")
                    // Setting isChecked does not fire the click listener, so binding a row never
                    // writes to prefs.
                    vh.mSwitch.isChecked = prefs.addHardwareSearchConsoles
                    // A tap on the switch has already flipped it, so only the save runs; a tap
                    // elsewhere in the row flips the switch by hand first and then saves.
                    vh.mSwitch.setOnClickListener { toggleConsoles(vh) }
                    vh.itemView.setOnClickListener {
                        vh.mSwitch.toggle()
                        toggleConsoles(vh)
                    }
                }
                1 -> {
                    // Same pattern as position 0, for the controllers preference.
                    vh.mTextView.setText("Controllers")
                    vh.mSwitch.isChecked = prefs.addHardwareSearchControllers
                    vh.mSwitch.setOnClickListener { toggleControllers(vh) }
                    vh.itemView.setOnClickListener {
                        vh.mSwitch.toggle()
                        toggleControllers(vh)
                    }
                }
                2 -> {
                    // Same pattern again, for the accessories preference.
                    vh.mTextView.setText("Accessories")
                    vh.mSwitch.isChecked = prefs.addHardwareSearchAccessoiries
                    vh.mSwitch.setOnClickListener { toggleAccessories(vh) }
                    vh.itemView.setOnClickListener {
                        vh.mSwitch.toggle()
                        toggleAccessories(vh)
                    }
                }
            }

        }
    }

    /**
     * The row layout must supply views with the framework ids text1 and button1 for the label and
     * switch.
     */
    private class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var mTextView: TextView
        var mSwitch: Switch

        init {
            mTextView = itemView.findViewById(android.R.id.text1)
            mSwitch = itemView.findViewById(android.R.id.button1)
        }
    }
}
