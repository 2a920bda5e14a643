/*
 * Dialog that asks the user to pick the US or EU region, with a message worded for one game or
 * several. Set numGamesToAdd and listener before the view is created. Either button reports its
 * region to the listener and then closes the dialog.
 */
package com.renvinia.android.add

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.renvinia.android.CoreRegion
import com.renvinia.android.fragment.RoboORMSherlockDialogFragment
import com.renvinia.javamobile.android.games.R

class AddByPlatformRegionPicker : RoboORMSherlockDialogFragment() {
    interface Listener {
        fun didSelectRegion(region: CoreRegion)
    }

    /**
     * Only read in onViewCreated, so changing it after the view exists has no effect. A value of 1
     * gives "game", and any other value, 0 included, gives "games".
     */
    var numGamesToAdd: Int = 0
    private lateinit var toolbar: Toolbar
    private lateinit var messageTextView: TextView
    private lateinit var usButton: Button
    private lateinit var euButton: Button

    // region Activity/Fragment Lifecycle
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_addbyplatform_region_picker, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolbar = view.findViewById(R.id.toolbar)
        messageTextView = view.findViewById(R.id.messageTextView)
        usButton = view.findViewById(R.id.usButton)
        euButton = view.findViewById(R.id.euButton)

        toolbar.title = "Pick a region"

        val whichGames = if (numGamesToAdd == 1) "game" else "games"
        messageTextView.text = "Pick the region for your $whichGames\nto get the right covers: "

        // The listener is called before dismiss; if no listener is set, the dialog simply closes.
        usButton.setOnClickListener {
            listener?.didSelectRegion(CoreRegion.US)
            dismiss()
        }

        euButton.setOnClickListener {
            listener?.didSelectRegion(CoreRegion.EU)
            dismiss()
        }
    }
    // endregion

    var listener: Listener? = null

    companion object {
        /**
         * The fully qualified class name, which callers can use as a fragment tag.
         */
        val FRAGMENT_TAG: String = AddByPlatformRegionPicker::class.java.name
    }
}
