/*
 * Builds a maintenance settings screen in code: subclasses choose which categories appear by
 * implementing addPreferences with the protected add helpers, and each category holds one
 * clickable preference. Most clicks open a confirmation dialog whose positive button goes to one
 * of the private listener objects. One listener checks cloud sync state on a background scope and
 * returns to the main thread. Another adds a worker fragment that deletes the database and reports
 * back through the OnDeleteDatabaseListener methods. A third runs a deleter for unused pick list
 * entries. Outcomes reach the host through the two nullable callback properties, and a loading
 * dialog is tracked by tag in the child fragment manager.
 */
package com.renvinia.android.maintenance

import android.content.Intent
import android.os.Bundle
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceScreen
import com.renvinia.android.AppConstants
import com.renvinia.android.AppContainer
import com.renvinia.android.CLZApplication
import com.renvinia.android.activity.DesktopImportActivity
import com.renvinia.android.database.Database
import com.renvinia.android.database.UnusedLookupItemsDeleter
import com.renvinia.android.fragment.DeleteDatabaseWorkFragment
import com.renvinia.android.fragment.DeterminateProgressDialogFragment
import com.renvinia.android.fragment.OldProgressDialogFragment
import com.renvinia.android.fragment.RoboORMSherlockDialogFragment
import com.renvinia.android.fragment.ThreeButtonDialogFragment
import com.renvinia.android.iap.IapHelper
import com.renvinia.android.picklists.PickListInfoProvider
import com.renvinia.android.service.CloudSyncService
import com.renvinia.android.showSafely
import com.renvinia.android.sync.SyncParametersProvider
import com.renvinia.android.util.FilePathHelper
import com.renvinia.android.util.IntentUtils
import com.renvinia.android.util.Prefs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Abstract base for a maintenance screen; a subclass supplies the import activity class and the
 * set of categories, and can replace the delete-database worker.
 */
abstract class MaintenancePreferenceFragment : PreferenceFragmentCompat(), DeleteDatabaseWorkFragment.OnDeleteDatabaseListener {
   private lateinit var prefs: Prefs
    private lateinit var appConstants: AppConstants
    private lateinit var database: Database
    private lateinit var pickListInfoProvider: PickListInfoProvider
    private lateinit var filePathHelper: FilePathHelper
    private lateinit var iapHelper: IapHelper

   /**
    * Every dependency is read from the application singleton before the superclass call, not in a
    * constructor.
    */
   override fun onCreate(savedInstanceState: Bundle?) {
      prefs = CLZApplication.instance.prefs
      appConstants = CLZApplication.instance.appConstants
      database = CLZApplication.instance.database
      pickListInfoProvider = CLZApplication.instance.pickListInfoProvider
      filePathHelper = CLZApplication.instance.filePathHelper
      iapHelper = CLZApplication.instance.iapHelper

      // The superclass onCreate calls onCreatePreferences, which runs the subclass's
      // addPreferences and reads appConstants and the other lateinit fields, so moving the
      // assignments after this call would throw UninitializedPropertyAccessException.
      super.onCreate(savedInstanceState)
   }

   /**
    * The screen is built in code rather than inflated from XML, and rootKey is ignored.
    */
   override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
      val context = preferenceManager.context
      val screen = preferenceManager.createPreferenceScreen(context)

      addPreferences(screen)

      // The screen is set only after every category has been added, so the list is bound once with
      // its full content.
      preferenceScreen = screen
   }

   /**
    * Each add helper attaches its category to the screen before adding the child preference,
    * because a preference group passes its preference manager on to children only once it is
    * attached itself.
    */
   protected fun addClzCloudCategory(screen: PreferenceScreen) {
      val category = PreferenceCategory(context).also {
         it.key = "clzCloudCategory"
         it.title = "CLZ Cloud"
      }

      screen.addPreference(category)

      val resetCloud = Preference(context)
      resetCloud.key = "resetCloud"
      resetCloud.title = "Update all from CLZ Cloud"
      resetCloud.summary = "Warning: only use this button when instructed by our support staff as this can corrupt your database!"
      // The plural collectible name is lowercased for the message, so "Books" reads as "update all
      // books".
      resetCloud.setOnPreferenceClickListener { _: Preference? ->
         val collectibleName = appConstants.collectibleNamePlural.lowercase()

         ThreeButtonDialogFragment.newInstance(
            "Warning",
            "Are you sure you want to update all $collectibleName from CLZ Cloud?",
            "Yes",
            "Cancel",
            null,
            resetCloudButtonListener
         ).show(childFragmentManager, FRAGMENT_TAG_DIALOG_RESET_CLOUD)

         // Returning true marks the click as handled.
         true
      }
      category.addPreference(resetCloud)
   }

   protected fun addClearDatabaseCategory(screen: PreferenceScreen) {
      val category = PreferenceCategory(context).also {
         it.key = "clearDatabaseCategory"
         it.title = "Clear database"
      }

      screen.addPreference(category)

      val clearDatabase = Preference(context)
      clearDatabase.key = "clearDatabase"
      clearDatabase.title = "Clear Database"
      val collectibleName = appConstants.collectibleNamePlural.lowercase()
      clearDatabase.summary = "Removes all $collectibleName from your local database"
      // Confirming goes to clearDatabaseButtonListener, which starts the worker fragment; this
      // click only shows the dialog.
      clearDatabase.setOnPreferenceClickListener {
         ThreeButtonDialogFragment.newInstance(
            "Clear Database",
            "Do you want to remove the entire database from your device?",
            "Yes",
            "Cancel",
            null,
            clearDatabaseButtonListener
         ).show(childFragmentManager, FRAGMENT_TAG_DIALOG_CLEAR_DATABASE)

         true
      }

      category.addPreference(clearDatabase)
   }

   protected fun addOldImportCategory(screen: PreferenceScreen) {
      val category = PreferenceCategory(context).also {
         it.key = "oldImportCategory"
         it.title = "Old Import"
      }

      screen.addPreference(category)

      val oldImport = Preference(context)
      oldImport.key = "oldImport"
      oldImport.title = "Old Import from ${appConstants.desktopAppName}"
      oldImport.summary = "This is the old way of importing. This import supports less fields than CLZ Cloud syncing."
      // The license is read at click time, not when the screen is built, so a subscription change
      // takes effect without rebuilding the screen.
      oldImport.setOnPreferenceClickListener { _: Preference? ->
         val license = iapHelper.license

         when {
            license.isSubscribed || license.isGrandfathered -> {
               val intent = Intent(activity, desktopImportActivityClass)
               // The request is started on the host activity, so its result goes to the activity's
               // onActivityResult rather than this fragment's; when the fragment is detached and
               // activity is null, nothing starts.
               activity?.startActivityForResult(intent, 578)
            }
            else -> {
               ThreeButtonDialogFragment.newInstance(
                  "Subscription required",
                  "In order to use the direct import you need a valid subscription.",
                  "Manage subscriptions",
                  null,
                  "Cancel",
                  onNoSubscriptionForImportDialogListener
               ).show(childFragmentManager, FRAGMENT_TAG_NO_SUBSCRIPTION_FOR_IMPORT)
            }
         }

         true
      }

      category.addPreference(oldImport)
   }

   /**
    * Concrete import activity launched by the old import entry; subclasses return their own
    * DesktopImportActivity subtype.
    */
   abstract val desktopImportActivityClass: Class<out DesktopImportActivity>

   protected fun addManagePickListsCategeory(screen: PreferenceScreen) {
      val category = PreferenceCategory(context).also {
         it.key = "lookupItemsCategory"
         it.title = "Manage Pick Lists"
      }

      screen.addPreference(category)

      val clearDatabase = Preference(context)
      clearDatabase.key = "removeUnusedLookupItems"
      clearDatabase.title = "Remove all unused pick list entries"
      clearDatabase.summary = "Removes all unused pick list entries from your database"
      // The pick list cleanup runs only after confirmation, through
      // removeUnusedLookupItemsListener, which also checks the license.
      clearDatabase.setOnPreferenceClickListener {
         ThreeButtonDialogFragment.newInstance(
            "Remove unused pick list entries",
            "Do you want to remove all unused pick list entries from your database?",
            "Yes",
            "Cancel",
            null,
            removeUnusedLookupItemsListener
         ).show(childFragmentManager, FRAGMENT_TAG_DIALOG_UNUSED_LOOKUP_ITEMS)
         true
      }

      category.addPreference(clearDatabase)

   }

   protected fun addDiagnosticsCategory(screen: PreferenceScreen) {
      val category = PreferenceCategory(context).also {
         it.key = "diagnosticsCategory"
         it.title = "Diagnostics"
      }

      screen.addPreference(category)

      val diagnostics = Preference(context)
      diagnostics.key = "diagnostics"
      diagnostics.title = "Send diagnostic information"
      diagnostics.summary = "Note: only do this when instructed by our support staff"
      diagnostics.setOnPreferenceClickListener {
         // Each debug info line becomes one line of the email body; the chooser lets the user pick
         // the mail app, and the stored user name is passed to the intent builder.
         val diagnosticsText = iapHelper.getDebugInfo().joinToString("\n")

         startActivity(
            Intent.createChooser(
               IntentUtils.newEmailIntent(requireContext(), appConstants, "License debug", diagnosticsText, prefs.clzUserName),
               "Send E-Mail..."
            )
         )

         true
      }

      category.addPreference(diagnostics)
   }

   /**
    * Called once from onCreatePreferences; implementations call the add helpers in the order the
    * categories should appear.
    */
   abstract fun addPreferences(screen: PreferenceScreen)

   /**
    * Called by the worker fragment when deletion begins; the loading dialog has no message.
    */
   override fun onDeleteDatabaseStart(deleteDatabaseService: DeleteDatabaseWorkFragment) {
      showLoading("Clearing database...", null)
   }

   /**
    * Hides the loading dialog first, then lets the host react to the cleared database.
    */
   override fun onDeleteDatabaseDidEnd(deleteDatabaseService: DeleteDatabaseWorkFragment) {
      hideLoading()
      didClearDatabaseListener?.invoke(this@MaintenancePreferenceFragment)
   }

   /**
    * Calling hideLoading first dismisses any dialog already under the loading tag before a new one
    * is shown.
    */
   protected fun showLoading(title: String, message: String?) {
      hideLoading()

      val progress = OldProgressDialogFragment.newInstance(title, message)
      progress.showSafely(childFragmentManager, FRAGMENT_TAG_LOADING)
   }

   protected fun hideLoading() {
      val loading: RoboORMSherlockDialogFragment? = childFragmentManager.findFragmentByTag(FRAGMENT_TAG_LOADING) as? OldProgressDialogFragment
      // Dismissing commits a fragment transaction, which is not allowed once state is saved, so in
      // that case the dialog is left showing.
      if (!childFragmentManager.isStateSaved && loading != null) {
         loading.dismiss()
      }
   }

   /**
    * Holds the worker created by the last clear-database confirmation.
    */
   var databaseWorkFragment: DeleteDatabaseWorkFragment? = null


   /**
    * Resets local sync bookkeeping only when the device and cloud are fully in step.
    */
   private val resetCloudButtonListener: ThreeButtonDialogFragment.OnPositiveButtonClickListener = object : ThreeButtonDialogFragment.OnPositiveButtonClickListener {
      override fun onPositiveButtonClicked(dialogFragment: ThreeButtonDialogFragment) {
         // The application-wide IO scope is not tied to this fragment's lifecycle, so the work can
         // outlive the screen; every UI step below switches to the main thread and checks isAdded
         // first.
         AppContainer.applicationIoScope.launch {
            // If the fragment is already detached, the coroutine ends without contacting the
            // server.
            val activity = activity ?: return@launch

            val syncParameters = SyncParametersProvider.getSyncParameters(activity, prefs, appConstants)
            val syncState = CloudSyncService.getFastSyncState(activity, appConstants.connectUtilAppName, prefs, syncParameters)

            // A failed server request shows its response message and stops before any local
            // change.
            if (syncState.response.isError) {

               withContext(Dispatchers.Main) {
                  if (isAdded) {
                     ThreeButtonDialogFragment.newInstance("Error", syncState.response.responseMessage)
                        .showSafely(childFragmentManager)
                  }
               }

               return@launch
            }


            // The analysis compares the stored user ID, update count and clear count with the
            // fetched server state; any result other than OK ends in an error dialog naming the
            // enum value.
            val syncStateAnalysis = CloudSyncService.getSyncStateAnalysis(prefs.lastSyncedUserID, prefs.lastUpdateCount, prefs.lastClearCount, syncState)

            if (syncStateAnalysis == CloudSyncService.SyncState.OK) {
               val dirtyCount = database.dirtyGUIDs.size
               val deletedCount = database.deletedGUIDs.size

               // Proceeds only when the server's update count equals the stored one and no local
               // GUID is dirty or deleted; with a stored count of 40, a server count of 40 and no
               // pending GUIDs it proceeds, but a server count of 41 or one dirty GUID shows the
               // not-in-sync dialog.
               if (syncState.updateCount == prefs.lastUpdateCount && deletedCount + dirtyCount == 0) {
                  // Auto sync is turned off and the stored update count set to 0, and every local
                  // row is marked non-dirty, before the host callback runs on the main thread.
                  prefs.autoSyncEnabled = false
                  prefs.lastUpdateCount = 0

                  database.makeAllNonDirty()

                  withContext(Dispatchers.Main) {
                     if (isAdded) {
                        didUpdateFromCloudListener?.invoke(this@MaintenancePreferenceFragment)
                     }
                  }

               } else {
                  withContext(Dispatchers.Main) {
                     if (isAdded) {
                        ThreeButtonDialogFragment.newInstance("Database not in sync", "Open the 'Sync With CLZ Cloud' screen and sync before using this option.")
                           .showSafely(childFragmentManager)
                     }
                  }
               }
            } else {
               withContext(Dispatchers.Main) {
                  if (isAdded) {
                     ThreeButtonDialogFragment.newInstance("Error", "Sync analysis error: ${syncStateAnalysis.name}")
                        .showSafely(childFragmentManager)
                  }
               }
            }
         }
      }
   }

   /**
    * Creates a worker, adds it under its tag so it is part of the child fragment manager, then
    * starts deletion with this fragment as the listener for start and end.
    */
   private val clearDatabaseButtonListener: ThreeButtonDialogFragment.OnPositiveButtonClickListener = object : ThreeButtonDialogFragment.OnPositiveButtonClickListener {
      override fun onPositiveButtonClicked(dialogFragment: ThreeButtonDialogFragment) {
         databaseWorkFragment = newDeleteDatabaseWorkFragment
         databaseWorkFragment?.let {
            childFragmentManager.beginTransaction()
               .add(it, FRAGMENT_TAG_CLEAR_DATABASE_WORK)
               .commit()

            it.deleteDatabaseAsynchronous(this@MaintenancePreferenceFragment)
         }
      }
   }

   /**
    * Each read builds a new instance, which is why the confirmation stores it once; subclasses may
    * override it to return their own worker.
    */
   open val newDeleteDatabaseWorkFragment: DeleteDatabaseWorkFragment
      get() = DeleteDatabaseWorkFragment()

   /**
    * Keeps the running deleter referenced; its completion callback sets this back to null.
    */
   private var unusedLookupItemsDeleter: UnusedLookupItemsDeleter? = null

   private val removeUnusedLookupItemsListener: ThreeButtonDialogFragment.OnPositiveButtonClickListener = object : ThreeButtonDialogFragment.OnPositiveButtonClickListener {
      override fun onPositiveButtonClicked(dialogFragment: ThreeButtonDialogFragment) {
         // Without a license that allows basic use, confirming does nothing.
         if (iapHelper.license.canDoBasicAppStuff()) {
            unusedLookupItemsDeleter = UnusedLookupItemsDeleter(pickListInfoProvider.picklistInfoList, pickListInfoProvider.removeUnusedExceptions, database, filePathHelper) {
               unusedLookupItemsDeleter = null
            }
            unusedLookupItemsDeleter?.start()
         }
      }
   }

   /**
    * Positive button of the subscription-required dialog; opens the in-app purchase activity named
    * by appConstants.
    */
   private val onNoSubscriptionForImportDialogListener: ThreeButtonDialogFragment.OnPositiveButtonClickListener = object : ThreeButtonDialogFragment.OnPositiveButtonClickListener {
      override fun onPositiveButtonClicked(dialog: ThreeButtonDialogFragment) {
         startActivity(Intent(activity, appConstants.iapActivityClass))
      }
   }

   var progressFragment: DeterminateProgressDialogFragment? = null
   /**
    * Set by the host; invoked on the main thread after the local sync state has been reset.
    */
   var didUpdateFromCloudListener: ((MaintenancePreferenceFragment) -> Unit)? = null
   /**
    * Set by the host; invoked after the worker reports that deletion ended.
    */
   var didClearDatabaseListener: ((MaintenancePreferenceFragment) -> Unit)? = null

    /**
     * Tags under which dialogs and the worker fragment are registered with the child fragment
     * manager; the loading tag is the one hideLoading looks up.
     */
    companion object {
      const val FRAGMENT_TAG_DIALOG_CLEAR_DATABASE = "FRAGMENT_TAG_DIALOG_CLEAR_DATABASE"
      const val FRAGMENT_TAG_CLEAR_DATABASE_WORK = "FRAGMENT_TAG_CLEAR_DATABASE_WORK"
      const val FRAGMENT_TAG_PROGRESS = "FRAGMENT_TAG_PROGRESS"
      const val FRAGMENT_TAG_DIALOG_RESET_CLOUD = "FRAGMENT_TAG_DIALOG_RESET_CLOUD"
      const val FRAGMENT_TAG_LOADING = "FRAGMENT_TAG_LOADING"
      const val FRAGMENT_TAG_NO_SUBSCRIPTION_FOR_IMPORT = "FRAGMENT_TAG_NO_SUBSCRIPTION_FOR_IMPORT"
      const val FRAGMENT_TAG_DIALOG_UNUSED_LOOKUP_ITEMS = "FRAGMENT_TAG_DIALOG_UNUSED_LOOKUP_ITEMS"
   }
}
