package com.renvinia.android.activity

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.renvinia.CLZUtils
import com.renvinia.android.CLZApplication
import com.renvinia.android.database.Database
import com.renvinia.android.database.DatabaseFilter
import com.renvinia.android.util.Prefs
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

/**
 * The gate before the main screen. Quick migrations run at once; when [needsMaintenance] says so,
 * the maintenance tasks run in the background while a progress screen shows. Then the last run
 * version is stored and the main screen is started.
 */
abstract class PreMaintenanceActivity : AppCompatActivity() {

    companion object {
        private var sMaintenance: Deferred<Unit>? = null
    }

    enum class ProgressMode {
        INDETERMINATE,
        DETERMINATE
    }

    protected lateinit var mPrefs: Prefs
    protected lateinit var mDatabase: Database

    private lateinit var mMessageTextView: TextView
    private lateinit var mProgressBar: ProgressBar

    abstract fun getMainLayoutActivityClass(): Class<out MainLayoutActivity>

    /**
     * Adds the multi-level folder sets a new user starts with.
     */
    abstract fun applyDefaultMultiLevelFolderSets()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val application = CLZApplication.instance
        mPrefs = application.prefs
        mDatabase = application.database

        val padding = CLZUtils.convertDpToPixel(24)
        val root = LinearLayout(this)
        root.orientation = LinearLayout.VERTICAL
        root.gravity = Gravity.CENTER
        root.setPadding(padding, padding, padding, padding)
        val titleTextView = TextView(this)
        titleTextView.text = "Performing maintenance, please wait..."
        titleTextView.gravity = Gravity.CENTER
        root.addView(titleTextView)
        mProgressBar = ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal)
        mProgressBar.isIndeterminate = true
        root.addView(mProgressBar, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        mMessageTextView = TextView(this)
        mMessageTextView.gravity = Gravity.CENTER
        root.addView(mMessageTextView)
        setContentView(root)

        performQuickMigrations()

        if (needsMaintenance()) {
            lifecycleScope.launch {
                val maintenance = sMaintenance ?: GlobalScope.async(Dispatchers.IO) {
                    performMaintenanceTasks()
                }.also { sMaintenance = it }
                maintenance.await()
                sMaintenance = null
                startMainLayoutActivity()
            }
        } else {
            startMainLayoutActivity()
        }
    }

    /**
     * A first run (no version stored yet) needs maintenance, to set up the defaults.
     */
    open fun needsMaintenance(): Boolean {
        return mPrefs.lastRunVersionCode == 0
    }

    /**
     * Runs on the main thread on every start, before the maintenance check.
     */
    open fun performQuickMigrations() {
    }

    /**
     * Runs off the main thread. Opening the database upgrades its schema; a first run gets the
     * default folder sets.
     */
    open fun performMaintenanceTasks() {
        setProgressMode(ProgressMode.INDETERMINATE)
        if (mDatabase.needsUpgrade()) {
            showMessage("Upgrading database...")
            mDatabase.helper.writableDatabase
        }
        if (mPrefs.lastRunVersionCode == 0) {
            applyDefaultMultiLevelFolderSets()
        }
    }

    fun setProgressMode(mode: ProgressMode) {
        runOnUiThread {
            mProgressBar.isIndeterminate = mode == ProgressMode.INDETERMINATE
        }
    }

    /**
     * Saves every collectible with its search fields recomputed, showing the progress.
     */
    fun doUpdateSearchFields() {
        setProgressMode(ProgressMode.DETERMINATE)
        val collectibleIds = mDatabase.getCollectibleIdsForFilter(DatabaseFilter.noFilter)
        val count = collectibleIds.size()
        for (i in 0 until count) {
            showProgress("Updating search fields (${i + 1}/$count)", i, count)
            val collectible = mDatabase.getCollectible(collectibleIds.get(i)) ?: continue
            mDatabase.saveCollectibleChanges(collectible, true, false)
        }
        mPrefs.setDidSearchV2Conversion(true)
        mPrefs.setDidMovePlotNoteToSearchFields(true)
        setProgressMode(ProgressMode.INDETERMINATE)
    }

    private fun showMessage(message: String) {
        runOnUiThread {
            mMessageTextView.text = message
        }
    }

    private fun showProgress(message: String, progress: Int, max: Int) {
        runOnUiThread {
            mMessageTextView.text = message
            mProgressBar.max = max
            mProgressBar.progress = progress
        }
    }

    private fun startMainLayoutActivity() {
        mPrefs.lastRunVersionCode = packageManager.getPackageInfo(packageName, 0).versionCode
        startActivity(Intent(this, getMainLayoutActivityClass()))
        finish()
    }
}
