/*
 * Application subclass for the games app that keeps a process-wide singleton and builds the
 * games-specific preferences, constants, helpers, database and currency manager, exposing each
 * through overridden base-class properties. The init block publishes the instance when the object
 * is constructed. onCreate then creates the dependencies in order, and the currency manager is
 * created after the base onCreate and initialised asynchronously. A separate setup hook moves a
 * database file from a wrapped context's path into the app's own database path when needed.
 */
package com.renvinia.android

import com.renvinia.android.database.DatabaseHelperGames
import com.renvinia.android.database.GameDatabase
import com.renvinia.android.iap.IapHelperGames
import com.renvinia.android.picklists.PickListInfoProviderGames
import com.renvinia.android.sorting.SortOptionProviderGames
import com.renvinia.android.util.CurrencyManagerGames
import com.renvinia.android.util.FilePathHelperGames
import kotlinx.coroutines.launch
import org.apache.commons.io.FileUtils

class CLZApplicationGames : CLZApplication() {

	companion object  {

		private lateinit var SINGLETON_INSTANCE: CLZApplicationGames

		@JvmStatic
		fun getInstance(): CLZApplicationGames {
			return SINGLETON_INSTANCE
		}

		val instance: CLZApplicationGames
			@JvmName("instance") get() = SINGLETON_INSTANCE

	}

	/**
	 * Runs at construction, so getInstance and instance work as soon as the object exists; reading
	 * either before that throws UninitializedPropertyAccessException.
	 */
	init {
		SINGLETON_INSTANCE = this
	}

	private lateinit var gameDatabase: GameDatabase
	private lateinit var gamePrefs: GamePrefs
	private lateinit var appConstantsGames: AppConstantsGames
	private lateinit var iapHelperGames: IapHelperGames
	private lateinit var currencyManagerGames: CurrencyManagerGames
	private lateinit var sortOptionProviderGames: SortOptionProviderGames
	private lateinit var filePathHelperGames: FilePathHelperGames
	private lateinit var folderProviderGames: FolderProviderGames
	private lateinit var pickListInfoProviderGames: PickListInfoProviderGames
	private lateinit var templateProviderGames: TemplateProviderGames

	public override val prefs: GamePrefs
		get() = gamePrefs

	public override val appConstants: AppConstantsGames
		get() = appConstantsGames

	public override val iapHelper: IapHelperGames
		get() = iapHelperGames

	public override val currencyManager: CurrencyManagerGames
		get() = currencyManagerGames

	override val database: GameDatabase
		get() = gameDatabase

	public override val sortOptionProvider: SortOptionProviderGames
		get() = sortOptionProviderGames

	public override val filePathHelper: FilePathHelperGames
		get() = filePathHelperGames

	public override val folderProvider: FolderProviderGames
		get() = folderProviderGames

	public override val pickListInfoProvider: PickListInfoProviderGames
		get() = pickListInfoProviderGames

	public override val templateProvider: TemplateProviderGames
		get() = templateProviderGames

	override val debug: Boolean
		get() = false

	/**
	 * Every lateinit field except the currency manager is assigned before super.onCreate(), so
	 * base-class code reading the overridden properties finds them set; reading currencyManager
	 * before its assignment below throws.
	 */
	override fun onCreate() {
		gamePrefs = GamePrefs(this)
		appConstantsGames = AppConstantsGames()
		iapHelperGames = IapHelperGames(this, appConstants, prefs)
		sortOptionProviderGames = SortOptionProviderGames()
		filePathHelperGames = FilePathHelperGames(this)
		folderProviderGames = FolderProviderGames()
		pickListInfoProviderGames = PickListInfoProviderGames()
		templateProviderGames = TemplateProviderGames()
		// Built last in this group because it takes the constants, file path helper and prefs
		// created above.
		gameDatabase = GameDatabase(this, DatabaseHelperGames::class.java, appConstants, filePathHelperGames, prefs)

		super.onCreate()

		currencyManagerGames = CurrencyManagerGames(this, gamePrefs, filePathHelperGames)

		// init runs in a coroutine, so onCreate returns without waiting and callers may reach the
		// manager before init finishes.
		AppContainer.applicationIoScope.launch {
			currencyManager.init()
		}

		DEBUG = false
	}

	override fun setupRoboGuiceBindings() {
		val context = ExternalDatabaseContextWrapper(this)
		// Moves only when the wrapped context's file exists and the app's own one does not, so an
		// existing file is never overwritten; a failed move is only printed.
		if (context.getDatabasePath("database").exists() && !getDatabasePath("database").exists()) {
			try {
				FileUtils.moveFile(context.getDatabasePath("database"), getDatabasePath("database"))
			} catch (e: Exception) {
				e.printStackTrace()
			}
		}
	}

}
