package com.renvinia.android.activity

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.renvinia.android.fragment.CloudSyncFragment
import com.renvinia.javamobile.android.games.R

/**
 * The cloud sync screen: a toolbar above the app's sync fragment. The intent's extras (such as
 * [INTENT_EXTRA_START_SYNC]) are handed to the fragment as its arguments.
 */
abstract class CloudSyncActivity : AppCompatActivity() {

    companion object {
        const val INTENT_EXTRA_START_SYNC = "INTENT_EXTRA_START_SYNC"

        private val CONTENT_FRAME_ID = View.generateViewId()
    }

    abstract val cloudSyncFragmentClass: Class<out CloudSyncFragment>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val root = LinearLayout(this)
        root.orientation = LinearLayout.VERTICAL
        val toolbar = Toolbar(this)
        toolbar.id = R.id.toolbar
        root.addView(toolbar, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        val contentFrame = FrameLayout(this)
        contentFrame.id = CONTENT_FRAME_ID
        root.addView(contentFrame, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        setContentView(root)

        setSupportActionBar(toolbar)
        supportActionBar?.title = "Sync with CLZ Cloud"
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        if (savedInstanceState == null) {
            val fragment = cloudSyncFragmentClass.newInstance()
            fragment.arguments = intent.extras
            supportFragmentManager.beginTransaction().add(CONTENT_FRAME_ID, fragment).commit()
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
