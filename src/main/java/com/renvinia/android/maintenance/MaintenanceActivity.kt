package com.renvinia.android.maintenance

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

/**
 * The maintenance screen: a toolbar above the app's maintenance preferences. Its result tells the
 * main screen ("RESULT_SHOULD_OPEN_CLOUD_SYNC") whether to open the sync screen next.
 */
abstract class MaintenanceActivity : AppCompatActivity() {

    companion object {
        private val CONTENT_FRAME_ID = android.R.id.tabcontent
        private const val REQUEST_CODE_DESKTOP_IMPORT = 578
    }

    var shouldOpenCloudSync = false

    abstract fun getNewMaintenancePreferenceFragment(): MaintenancePreferenceFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        supportFragmentManager.addFragmentOnAttachListener { _, fragment ->
            if (fragment is MaintenancePreferenceFragment) {
                // After "Update all from CLZ Cloud" the next sync fetches everything.
                fragment.didUpdateFromCloudListener = {
                    runOnUiThread {
                        shouldOpenCloudSync = true
                        recordResults()
                        finish()
                    }
                }
                fragment.didClearDatabaseListener = { recordResults() }
            }
        }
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
        supportActionBar?.title = "Maintenance"
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(CONTENT_FRAME_ID, getNewMaintenancePreferenceFragment()).commit()
        }
    }

    fun recordResults() {
        setResult(RESULT_OK, Intent().putExtra("RESULT_SHOULD_OPEN_CLOUD_SYNC", shouldOpenCloudSync))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_DESKTOP_IMPORT && resultCode == RESULT_OK) {
            recordResults()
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
