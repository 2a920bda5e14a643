package com.renvinia.android.activity

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import com.renvinia.android.fragment.CLZPreferenceFragment

/**
 * The settings screen: hosts the app's preference fragment. The main screen starts it for a result
 * and reads [RESULT_DID_CHANGE_CURRENCY] when it returns.
 */
abstract class CLZPreferenceActivity : AppCompatActivity() {

    companion object {
        /**
         * Set by the preference fragment when the user picks another currency; reset by the main
         * screen once it has reloaded its values.
         */
        @JvmField
        var RESULT_DID_CHANGE_CURRENCY: Boolean = false

        private val CONTENT_FRAME_ID = android.R.id.tabcontent
    }

    abstract val newPreferenceFragment: CLZPreferenceFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setToolbarAboveFragment("Settings", CONTENT_FRAME_ID, savedInstanceState) { newPreferenceFragment }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * The settings are reported to the main screen through the fragment's recorded results, so it
     * shows the list anew with them (and with a changed currency).
     */
    override fun finish() {
        (supportFragmentManager.findFragmentById(CONTENT_FRAME_ID) as? CLZPreferenceFragment)?.recordResults()
        super.finish()
    }
}
