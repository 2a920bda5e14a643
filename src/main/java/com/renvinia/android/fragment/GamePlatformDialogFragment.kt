/*
 * Shows a dialog for picking a game platform from sectioned lists, with an optional "All
 * Platforms" row as its own first section. newInstance creates the fragment, sets the listener and
 * the flag, and passes the given sections through rebuildPlatformList. That step puts owned
 * platforms in a leading section and drops hidden ones. The anonymous adapter maps each displayed
 * section to platformSections by subtracting one whenever the "All Platforms" section is shown.
 * onCreateDialog attaches that adapter to a PinnedHeaderListView; a click reports the pick to the
 * listener and dismisses the dialog, and a cancel is reported through
 * onGamePlatformDialogCanceled.
 */
package com.renvinia.android.fragment

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.renvinia.CLZUtils
import com.renvinia.android.enums.FormatIcon
import com.renvinia.android.service.GamePlatformSyncService
import com.renvinia.android.util.PinnedHeaderListView
import com.renvinia.android.util.SectionedBaseAdapter
import com.renvinia.javamobile.android.games.R

class GamePlatformDialogFragment : RoboORMSherlockDialogFragment() {
    /**
     * Receives pick and cancel events; while null, every event is dropped without effect.
     */
    var mOnGamePlatformPickListener: OnGamePlatformPickListener? = null
    /**
     * Holds the output of rebuildPlatformList, which never keeps an empty section, so every
     * section here has at least one row.
     */
    private var platformSections: List<List<GamePlatformSyncService.GamePlatform>> = mutableListOf()
    /**
     * When true, displayed section 0 is a single "All Platforms" row and every later displayed
     * section n maps to platformSections[n - 1]; when false, displayed and stored indexes match.
     */
    private var shouldShowAllPlatforms = true
    private val mSectionedBaseAdapter: SectionedBaseAdapter = object : SectionedBaseAdapter() {

        override fun getCountForSection(section: Int): Int {
            return if (this@GamePlatformDialogFragment.shouldShowAllPlatforms && section == 0) {
                // "All Platforms" row
                1
            } else {    // list
                // Example: with the "All Platforms" row shown, displayed section 2 reads
                // platformSections[1].
                val platformIndex = if (this@GamePlatformDialogFragment.shouldShowAllPlatforms) section - 1 else section
                this@GamePlatformDialogFragment.platformSections[platformIndex].size
            }
        }

        override fun getItem(section: Int, position: Int): GamePlatformSyncService.GamePlatform? {
            // The "All Platforms" row returns null because it stands for no single platform.
            return if (!this@GamePlatformDialogFragment.shouldShowAllPlatforms || section != 0) {
                // list
                val platformIndex = if (this@GamePlatformDialogFragment.shouldShowAllPlatforms) section - 1 else section
                this@GamePlatformDialogFragment.platformSections[platformIndex][position]
            } else null
            // "All Platforms" row has no item
        }

        override fun getItemId(section: Int, position: Int): Long {
            // Every row reports id 0, so the click handler finds the platform by section and
            // position instead of by id.
            return 0
        }

        override fun getSectionCount(): Int {
            val count = this@GamePlatformDialogFragment.platformSections.size

            return if (this@GamePlatformDialogFragment.shouldShowAllPlatforms) {
                // Example: two platform sections plus the "All Platforms" section give a count of
                // 3.
                count + 1
            } else {
                count
            }
        }

        override fun getItemView(section: Int, position: Int, convertView: View?, parent: ViewGroup): View {
            var view = convertView
            if (view == null) {
                val inflater = LayoutInflater.from(this@GamePlatformDialogFragment.activity)
                view = inflater.inflate(R.layout.gameplatformpicker_listitem, null)
            }

            view!!
            // The cast requires gameplatformpicker_listitem to have a LinearLayout root holding
            // the image and text1 views.
            val layout = view as LinearLayout

            val imageView = layout.findViewById<View>(R.id.image) as ImageView
            val text1 = layout.findViewById<View>(R.id.text1) as TextView

            if (this@GamePlatformDialogFragment.shouldShowAllPlatforms && section == 0) {
                text1.text = "All Platforms"
                // INVISIBLE rather than GONE keeps the icon's space, so this text lines up with
                // platform rows.
                imageView.visibility = View.INVISIBLE
            } else {
                val platformIndex = if (this@GamePlatformDialogFragment.shouldShowAllPlatforms) section - 1 else section
                val gamePlatform = this@GamePlatformDialogFragment.platformSections[platformIndex][position]

                // Icons are looked up by display name; when no icon matches, the id falls back to
                // 0 and the icon is hidden below.
                val formatIcon = FormatIcon.iconForFormatName(gamePlatform.displayName)
                val iconResourceID = formatIcon?.resourceID ?: 0

                if (iconResourceID > 0) {
                    imageView.setImageResource(iconResourceID)
                    imageView.visibility = View.VISIBLE
                } else {
                    imageView.visibility = View.INVISIBLE
                    // Clearing the image stops a recycled row from keeping the previous platform's
                    // icon.
                    imageView.setImageResource(0)
                }

                text1.text = gamePlatform.displayName
            }

            return layout
        }

        override fun getSectionHeaderView(section: Int, convertView: View?, parent: ViewGroup): View? {
            var view = convertView
            if (view == null) {
                val inflater = LayoutInflater.from(this@GamePlatformDialogFragment.activity)
                view = inflater.inflate(R.layout.gameplatformpicker_sectionitem, parent, false)
            }

            val params = view!!.layoutParams
            // Headers act as spacers: 24dp above the first section and 12dp above every later one.
            params.height = CLZUtils.convertDpToPixel(if (section == 0) 24 else 12)
            view!!.layoutParams = params

            return view
        }
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        // Runs after the base cancel handling; the listener is reached only when the user cancels
        // the dialog, not when a pick dismisses it.
        mOnGamePlatformPickListener?.onGamePlatformDialogCanceled(this)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val activity = requireActivity()
        val inflater = activity.layoutInflater

        val dialogView = inflater.inflate(R.layout.gameplatform_picker, null) as FrameLayout

        val lv = dialogView.findViewById<View>(R.id.listview) as PinnedHeaderListView
        // Headers scroll away with the list instead of sticking to the top.
        lv.setPinHeaders(false)
        lv.setAdapter(mSectionedBaseAdapter)
        lv.setOnItemClickListener(object : PinnedHeaderListView.OnItemClickListener {
            override fun onItemClick(adapter: AdapterView<*>?, parent: View, section: Int, position: Int, id: Long) {
                if (this@GamePlatformDialogFragment.shouldShowAllPlatforms && section == 0) {
                    this@GamePlatformDialogFragment.mOnGamePlatformPickListener?.onAllPlatformsPicked(this@GamePlatformDialogFragment)

                    val dialog = this@GamePlatformDialogFragment.dialog
                    dialog?.dismiss()
                } else {    // list
                    // Uses the same index mapping as the adapter, so both must change together.
                    val platformIndex = if (this@GamePlatformDialogFragment.shouldShowAllPlatforms) section - 1 else section

                    val gamePlatform = this@GamePlatformDialogFragment.platformSections[platformIndex][position]
                    this@GamePlatformDialogFragment.mOnGamePlatformPickListener?.onGamePlatformPicked(this@GamePlatformDialogFragment, gamePlatform)

                    val dialog = this@GamePlatformDialogFragment.dialog
                    dialog?.dismiss()
                }
            }

            // Header taps are ignored; headers are only spacing.
            override fun onSectionClick(adapterView: AdapterView<*>?, view: View, i: Int, l: Long) {}
        })

        val builder = AlertDialog.Builder(activity)
        builder.setView(dialogView)

        // Lets back or an outside tap cancel the dialog, which triggers onCancel and the
        // listener's cancel callback.
        isCancelable = true

        return builder.create()
    }

    interface OnGamePlatformPickListener {
        fun onGamePlatformPicked(dialog: GamePlatformDialogFragment, gamePlatform: GamePlatformSyncService.GamePlatform)

        fun onAllPlatformsPicked(dialog: GamePlatformDialogFragment)

        fun onGamePlatformDialogCanceled(dialog: GamePlatformDialogFragment)
    }

    companion object {

        /**
         * Does a case-insensitive linear search across all sections and returns the first platform
         * whose display name matches, or null when none does.
         */
        private fun gamePlatformForOwnedPlatform(platforms: List<List<GamePlatformSyncService.GamePlatform>>, ownedPlatform: String): GamePlatformSyncService.GamePlatform? {
            val ownedPlatformLowerCase = ownedPlatform.lowercase()

            for (platformsSection in platforms) {
                for (gamePlatform in platformsSection) {
                    val gamePlatformLower = gamePlatform.displayName
                        .lowercase()

                    if (gamePlatformLower == ownedPlatformLowerCase) return gamePlatform
                }
            }

            return null
        }

        /**
         * Example: owned ["ps4"], hidden ["Xbox"], sections [[PS4, Xbox], [Switch]]. The owned
         * section is [PS4]; the first original section loses PS4 as owned and Xbox as hidden, so
         * it is dropped as empty; the result is [[PS4], [Switch]].
         */
        private fun rebuildPlatformList(originalPlatforms: List<List<GamePlatformSyncService.GamePlatform>>, ownedPlatforms: List<String>, hiddenPlatforms: List<String>): List<List<GamePlatformSyncService.GamePlatform>> {
            val refinedPlatforms: MutableList<List<GamePlatformSyncService.GamePlatform>> = ArrayList()

            // === Hidden platforms are left out of every section ===

            // First section is owned platforms
            val ownedSection: MutableList<GamePlatformSyncService.GamePlatform> = ArrayList()
            // The owned section keeps the order of ownedPlatforms; names matching no platform are
            // skipped, and a name listed twice adds its platform twice.
            for (ownedPlatform in ownedPlatforms) {

                val gamePlatform = this.gamePlatformForOwnedPlatform(originalPlatforms, ownedPlatform)
                if (gamePlatform != null) {
                    // The hidden check is an exact, case-sensitive match on the display name,
                    // unlike the owned match.
                    if (!hiddenPlatforms.contains(gamePlatform.displayName)) {
                        ownedSection.add(gamePlatform)
                    }
                }
            }

            // now back to the rest
            if (!ownedSection.isEmpty()) refinedPlatforms.add(ownedSection)

            for (platforms in originalPlatforms) {

                val newList: MutableList<GamePlatformSyncService.GamePlatform> = ArrayList()

                for (gamePlatform in platforms) {
                    // Owned platforms are removed from their original sections even when they were
                    // hidden, so a hidden owned platform appears nowhere.
                    if (ownedPlatforms.any { it.equals(gamePlatform.displayName, ignoreCase = true) }) {
                        // skip, was in the first section already
                    } else {
                        if (hiddenPlatforms.contains(gamePlatform.displayName)) {
                            // skip
                        } else {
                            newList.add(gamePlatform)
                        }
                    }
                }

                if (!newList.isEmpty()) refinedPlatforms.add(newList)
            }

            return refinedPlatforms
        }

        /**
         * The listener may be null; the sections are rebuilt once here, and the dialog shows that
         * result.
         */
        fun newInstance(onGamePlatformPickListener: OnGamePlatformPickListener?,
                        inPlatformSections: List<List<GamePlatformSyncService.GamePlatform>>,
                        ownedPlatforms: List<String>,
                        shouldShowAllPlatforms: Boolean,
                        hiddenPlatforms: List<String>): GamePlatformDialogFragment {

            val dialog = GamePlatformDialogFragment()
            dialog.mOnGamePlatformPickListener = onGamePlatformPickListener
            dialog.shouldShowAllPlatforms = shouldShowAllPlatforms
            dialog.platformSections = rebuildPlatformList(inPlatformSections, ownedPlatforms, hiddenPlatforms)

            return dialog
        }
    }
}
