package com.renvinia.android

import android.app.Application
import com.renvinia.android.database.Database
import com.renvinia.android.iap.IapHelper
import com.renvinia.android.picklists.PickListInfoProvider
import com.renvinia.android.roboguice.FolderProvider
import com.renvinia.android.sorting.SortOptionProvider
import com.renvinia.android.util.CurrencyManager
import com.renvinia.android.util.FilePathHelper
import com.renvinia.android.util.Prefs

/**
 * The application object: holds the app-wide singletons that each app supplies, and is reachable
 * from anywhere through [instance].
 */
abstract class CLZApplication : Application() {

    companion object {
        private lateinit var INSTANCE: CLZApplication

        val instance: CLZApplication
            get() = INSTANCE

        var DEBUG: Boolean = false
    }

    init {
        INSTANCE = this
    }

    abstract val prefs: Prefs
    abstract val appConstants: AppConstants
    abstract val iapHelper: IapHelper
    abstract val currencyManager: CurrencyManager
    abstract val database: Database
    abstract val sortOptionProvider: SortOptionProvider
    abstract val filePathHelper: FilePathHelper
    abstract val folderProvider: FolderProvider
    abstract val pickListInfoProvider: PickListInfoProvider
    abstract val templateProvider: TemplateProvider
    abstract val debug: Boolean

    /**
     * Subclasses create their singletons before calling this; currencyManager is not ready yet.
     */
    override fun onCreate() {
        super.onCreate()
        setupRoboGuiceBindings()
    }

    /**
     * App-specific setup that runs once while the application is created.
     */
    open fun setupRoboGuiceBindings() {
    }
}
