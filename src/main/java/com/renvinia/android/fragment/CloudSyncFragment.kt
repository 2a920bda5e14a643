/*
 * Binds to the app's sync service while its view exists, starts a sync from the button or from the
 * start argument, and shows the service's progress and end messages in a text view. A sync
 * requested before the binding is made is held in a flag and started from onServiceConnected. When
 * a sync ends without success and with a state other than OK, a dialog offers to merge. Merging
 * forgets the last synced user, marks every main collectible dirty and syncs again. A successful
 * sync sets the activity's result to OK.
 */
package com.renvinia.android.fragment

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.renvinia.android.CLZApplication
import com.renvinia.android.activity.CloudSyncActivity
import com.renvinia.android.entity.Collectible
import com.renvinia.android.service.BackgroundRoboService
import com.renvinia.android.service.CloudSyncService
import com.renvinia.android.showSafely
import com.renvinia.android.util.getAccessToken
import com.renvinia.javamobile.android.games.R

/**
 * The sync screen: the account, the state of the last sync and a button that runs the app's
 * [CloudSyncService]. The argument [CloudSyncActivity.INTENT_EXTRA_START_SYNC] starts a sync at
 * once. Signing in is not part of this app: the account's user name and access token are prefs.
 */
abstract class CloudSyncFragment : Fragment(), CloudSyncService.Listener {

    /**
     * The binder this class returns must be a BackgroundRoboService.BackgroundServiceBinder
     * holding a CloudSyncService, or the casts in onServiceConnected fail.
     */
    abstract val cloudSyncServiceClass: Class<out CloudSyncService>

    private val prefs = CLZApplication.instance.prefs
    private var service: CloudSyncService? = null
    /**
     * Set when a sync is requested while no service is bound; onServiceConnected clears it and
     * starts that sync.
     */
    private var startSyncWhenBound = false
    private lateinit var statusTextView: TextView
    private lateinit var syncButton: Button

    private val connection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
            service = (binder as BackgroundRoboService.BackgroundServiceBinder).service as CloudSyncService
            // Registering as the listener is what routes the service's progress and end calls to
            // this screen.
            service?.listener = this@CloudSyncFragment
            if (startSyncWhenBound) {
                startSyncWhenBound = false
                startSync()
            }
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            // After a disconnect, startSync falls back to waiting for the next connection.
            service = null
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only on a fresh creation: after a recreation savedInstanceState is non-null, so the
        // start argument cannot start a second sync.
        startSyncWhenBound = savedInstanceState == null && arguments?.getBoolean(CloudSyncActivity.INTENT_EXTRA_START_SYNC) == true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        // 16 dp in pixels, for example 40 at density 2.5.
        val padding = (16 * resources.displayMetrics.density).toInt()
        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL
        statusTextView = TextView(context)
        statusTextView.setPadding(padding, padding, padding, padding)
        // Height 0 with weight 1 lets the status text fill all the space above the bottom bar.
        root.addView(statusTextView, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        val bottomBar = LinearLayout(context)
        bottomBar.id = R.id.bottomBar
        bottomBar.gravity = Gravity.END
        bottomBar.setPadding(padding, 0, padding, 0)
        syncButton = Button(context)
        syncButton.text = "Sync now"
        syncButton.setOnClickListener { startSync() }
        bottomBar.addView(syncButton)
        root.addView(bottomBar, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        statusTextView.text = accountText()
        // Bound here and unbound in onDestroyView, so the binding lasts exactly as long as the
        // view; BIND_AUTO_CREATE creates the service if it is not running.
        requireContext().bindService(Intent(requireContext(), cloudSyncServiceClass), connection, Context.BIND_AUTO_CREATE)
    }

    override fun onDestroyView() {
        // The listener is cleared before unbinding so that the service stops calling into views
        // that are about to be dropped.
        service?.listener = null
        requireContext().unbindService(connection)
        super.onDestroyView()
    }

    private fun startSync() {
        syncButton.isEnabled = false
        statusTextView.text = "Syncing..."
        // When no service is bound yet, the request waits in startSyncWhenBound, and the button
        // stays disabled until a sync ends.
        service?.startBackgroundAction() ?: run { startSyncWhenBound = true }
    }

    private fun accountText(): String {
        // An empty access token counts as not signed in, and a null last synced user counts as
        // never synced.
        val account = if (prefs.getAccessToken().isEmpty()) "Not signed in." else "Signed in as ${prefs.clzUserName}."
        val lastSync = if (prefs.lastSyncedUserID == null) "Not synced yet." else "Cloud updates received: ${prefs.lastUpdateCount}."
        return "$account\n$lastSync"
    }

    override fun cloudSyncProgress(message: String) {
        statusTextView.text = message
    }

    override fun cloudSyncDidEnd(success: Boolean, message: String, syncState: CloudSyncService.SyncState) {
        syncButton.isEnabled = true
        statusTextView.text = "$message\n\n${accountText()}"
        if (success) {
            activity?.setResult(Activity.RESULT_OK)
        } else if (syncState != CloudSyncService.SyncState.OK) {
            val reason = if (syncState == CloudSyncService.SyncState.DIFFERENT_USER) {
                "This database was last synced with a different account."
            } else {
                "The cloud was cleared since the last sync."
            }
            ThreeButtonDialogFragment.newInstance("Sync", "$reason\nSync anyway? Your local and cloud data will be merged.", "Sync anyway", null, "Cancel",
                ThreeButtonDialogFragment.OnPositiveButtonClickListener {
                    // Forgets the account and update count of the last sync, so accountText reads
                    // "Not synced yet." until they are set again.
                    prefs.lastSyncedUserID = null
                    prefs.lastUpdateCount = 0
                    // Merging sends every local item to this cloud as well.
                    val database = CLZApplication.instance.database
                    // The update has no where clause, so it sets the dirty column on every row of
                    // the main collectible table.
                    database.getDaoForClass(database.helper.mainCollectibleClass).updateBuilder().updateColumnValue(Collectible.COLUMN_NAME_DIRTY, true).update()
                    startSync()
                }).showSafely(childFragmentManager)
        }
    }
}
