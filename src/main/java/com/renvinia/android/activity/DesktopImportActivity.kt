package com.renvinia.android.activity

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import com.renvinia.android.CLZApplication
import com.renvinia.android.fragment.ImportFragment

/**
 * The Wi-Fi import from the desktop program: a toolbar above the app's import fragment. The
 * maintenance screen starts it for a result.
 */
abstract class DesktopImportActivity : AppCompatActivity() {

    companion object {
        private val CONTENT_FRAME_ID = android.R.id.tabcontent
    }

    abstract val newImportFragment: ImportFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setToolbarAboveFragment("Import from ${CLZApplication.instance.appConstants.desktopAppName}", CONTENT_FRAME_ID, savedInstanceState) { newImportFragment }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
