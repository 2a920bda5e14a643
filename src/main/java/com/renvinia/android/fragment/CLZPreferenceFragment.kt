package com.renvinia.android.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.preference.ListPreference
import androidx.preference.PreferenceFragmentCompat
import com.renvinia.R
import com.renvinia.android.CLZApplication
import com.renvinia.android.roboguice.AppThemeProvider

/**
 * The settings screen: the preferences of the app's preference XML, plus the theme and the
 * template of the detail page. The app's subclass binds the preferences to its settings.
 */
abstract class CLZPreferenceFragment : PreferenceFragmentCompat() {

    companion object {
        /**
         * Result extra: true when the main list must be built anew.
         */
        const val EXTRA_RELOAD_MAIN_LIST = "EXTRA_RELOAD_MAIN_LIST"

        private const val PREF_KEY_THEME = "themePreference"
        private const val PREF_KEY_TEMPLATE = "templatePreference"
    }

    /**
     * Set when a changed setting needs the main list built anew; sent with [recordResults].
     */
    var reloadMainListAfterClose = false

    /**
     * True on a screen wide enough for the tablet layout.
     */
    val inTabletMode: Boolean
        get() = resources.configuration.smallestScreenWidthDp >= 600

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.preferences, rootKey)
        addThemePreference()
        addTemplatePreference()
    }

    /**
     * Stored under the key the theme is read from. A new theme also brings its own template.
     */
    private fun addThemePreference() {
        val prefs = CLZApplication.instance.prefs
        val themeProvider = AppThemeProvider()
        val themePreference = ListPreference(preferenceManager.context)
        themePreference.key = PREF_KEY_THEME
        themePreference.title = "Theme"
        themePreference.entries = themeProvider.themeNamesForPreferences
        themePreference.entryValues = themeProvider.themeIdentifiersForPreferences
        themePreference.value = prefs.currentTheme.themeIdentifier
        themePreference.summary = prefs.currentTheme.themeTitle
        themePreference.setOnPreferenceChangeListener { preference, newValue ->
            val theme = themeProvider.getThemeForIdentifier(newValue as String)
            preference.summary = theme.themeTitle
            prefs.setTemplate(theme.preferredTemplate)
            findPreference<ListPreference>(PREF_KEY_TEMPLATE)?.let {
                it.value = theme.preferredTemplate.id.toString()
                it.summary = theme.preferredTemplate.name
            }
            reloadMainListAfterClose = true
            recordResults()
            true
        }
        preferenceScreen.addPreference(themePreference)
    }

    /**
     * The template is kept in the settings, not by the preference itself.
     */
    private fun addTemplatePreference() {
        val app = CLZApplication.instance
        val templates = app.templateProvider.sortedTemplates
        val current = app.prefs.template
        val templatePreference = ListPreference(preferenceManager.context)
        templatePreference.key = PREF_KEY_TEMPLATE
        templatePreference.isPersistent = false
        templatePreference.title = "Details template"
        templatePreference.entries = templates.map { it.name }.toTypedArray()
        templatePreference.entryValues = templates.map { it.id.toString() }.toTypedArray()
        templatePreference.value = current.id.toString()
        templatePreference.summary = current.name
        templatePreference.setOnPreferenceChangeListener { preference, newValue ->
            val template = templates.firstOrNull { it.id.toString() == newValue } ?: return@setOnPreferenceChangeListener false
            app.prefs.setTemplate(template)
            preference.summary = template.name
            reloadMainListAfterClose = true
            recordResults()
            true
        }
        preferenceScreen.addPreference(templatePreference)
    }

    /**
     * Sets the activity's result, which tells the main screen what changed.
     */
    fun recordResults() {
        val data = Intent()
        data.putExtra(EXTRA_RELOAD_MAIN_LIST, reloadMainListAfterClose)
        activity?.setResult(Activity.RESULT_OK, data)
    }

    /**
     * Opens the settings for updating from Core; apps that have them override this.
     */
    open fun showCoreUpdateSettings() {
    }
}
