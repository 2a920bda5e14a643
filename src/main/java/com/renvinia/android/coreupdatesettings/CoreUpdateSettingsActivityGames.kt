/*
 * Builds the games-specific core update settings screen. Three settings are each backed by a
 * getter and setter pair on the game preferences and wrapped in a cell showing the stored value.
 * The cells are stacked in the given container at a fixed height, with dividers between them.
 */
package com.renvinia.android.coreupdatesettings

import android.os.Bundle
import android.view.ViewGroup
import android.widget.LinearLayout
import com.renvinia.CLZUtils
import com.renvinia.android.CLZApplicationGames
import com.renvinia.android.GamePrefs
import com.renvinia.android.database.CoreUpdateSetting

class CoreUpdateSettingsActivityGames : CoreUpdateSettingsActivity() {

    private lateinit var prefs: GamePrefs

    override fun onCreate(savedInstanceState: Bundle?) {
        // Assigned before super.onCreate; reading the lateinit prefs before this assignment would
        // throw.
        prefs = CLZApplicationGames.getInstance().prefs
        super.onCreate(savedInstanceState)
    }

    override fun populateSettingsMenu(containerLinearLayout: LinearLayout) {
        val context = containerLinearLayout.context

        // Create and configure all Settings.
        val settings = listOf(
            Setting("Front Cover", { prefs.coreUpdateSettingFrontCover }, { value: CoreUpdateSetting -> prefs.coreUpdateSettingFrontCover = value }),
            Setting("Region", { prefs.coreUpdateSettingRegion }, { value: CoreUpdateSetting -> prefs.coreUpdateSettingRegion = value }),
            Setting("Genres", { prefs.coreUpdateSettingGenres }, { value: CoreUpdateSetting -> prefs.coreUpdateSettingGenres = value })
        )

        val cells = settings.map { setting ->
            SettingCell(context, setting).apply {
                // Each cell starts out showing the value currently stored in the preferences.
                setCoreUpdateSetting(setting.getter())
            }
        }

        // Group all SettingCell objects into the LinearLayout and add a divider in between.
        for (cell in cells) {
            // Every cell gets a fixed 48 dp height converted to pixels, and weight 0 so it never
            // stretches.
            cell.layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                CLZUtils.convertDpToPixel(48),
                0f
            )
            containerLinearLayout.addView(cell)

            // A divider follows every cell except the last, so the three cells get two dividers.
            if (cell != cells.last()) {
                containerLinearLayout.addView(getNewDividerLine(context))
            }
        }
    }
}
