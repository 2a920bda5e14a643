package com.renvinia.android.activity

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import com.renvinia.android.fragment.CloudSyncFragment
import com.renvinia.javamobile.android.games.R

/**
 * The cloud sync screen: a toolbar above the app's sync fragment. The intent's extras (such as
 * [INTENT_EXTRA_START_SYNC]) are handed to the fragment as its arguments.
 */
abstract class CloudSyncActivity : AppCompatActivity() {

    companion object {
        const val INTENT_EXTRA_START_SYNC = "INTENT_EXTRA_START_SYNC"

        private val CONTENT_FRAME_ID = android.R.id.tabcontent
    }

    abstract val cloudSyncFragmentClass: Class<out CloudSyncFragment>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setToolbarAboveFragment("Cloud Sync", CONTENT_FRAME_ID, savedInstanceState, R.id.toolbar) {
            cloudSyncFragmentClass.newInstance().apply { arguments = intent.extras }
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
