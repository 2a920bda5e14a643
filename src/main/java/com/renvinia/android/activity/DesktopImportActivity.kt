package com.renvinia.android.activity

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.renvinia.android.CLZApplication
import com.renvinia.android.fragment.ImportFragment

/**
 * The Wi-Fi import from the desktop program: a toolbar above the app's import fragment. The
 * maintenance screen starts it for a result.
 */
abstract class DesktopImportActivity : AppCompatActivity() {

    companion object {
        private val CONTENT_FRAME_ID = View.generateViewId()
    }

    abstract val newImportFragment: ImportFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val root = LinearLayout(this)
        root.orientation = LinearLayout.VERTICAL
        val toolbar = Toolbar(this)
        root.addView(toolbar, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        val contentFrame = FrameLayout(this)
        contentFrame.id = CONTENT_FRAME_ID
        root.addView(contentFrame, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        setContentView(root)

        setSupportActionBar(toolbar)
        supportActionBar?.title = "Import from ${CLZApplication.instance.appConstants.desktopAppName}"
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(CONTENT_FRAME_ID, newImportFragment).commit()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
