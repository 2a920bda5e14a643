package com.renvinia.android.database;

import com.renvinia.android.AppConstants;
import com.renvinia.android.CLZApplication;
import com.renvinia.android.FolderProviderGames;
import com.renvinia.android.GamePrefs;
import com.renvinia.android.TemplateProvider;
import com.renvinia.android.TemplateProviderGames;
import com.renvinia.android.iap.IapHelper;
import com.renvinia.android.picklists.PickListInfoProvider;
import com.renvinia.android.roboguice.FolderProvider;
import com.renvinia.android.sorting.SortOptionProvider;
import com.renvinia.android.sorting.SortOptionProviderGames;
import com.renvinia.android.util.CurrencyManager;
import com.renvinia.android.util.CurrencyManagerGames;
import com.renvinia.android.util.FilePathHelper;
import com.renvinia.android.util.FilePathHelperGames;
import com.renvinia.android.util.Prefs;

/**
 * The data layer's part of CLZApplicationGames, for tests while the app's screens are still out of
 * the build: the same providers, built the same way; what the data layer doesn't use is absent.
 */
public class DataLayerApplication extends CLZApplication {

    private GamePrefs prefs;
    private SortOptionProviderGames sortOptionProvider;
    private FolderProviderGames folderProvider;
    private FilePathHelperGames filePathHelper;
    private TemplateProviderGames templateProvider;
    private GameDatabase database;
    private CurrencyManagerGames currencyManager;

    @Override
    public void onCreate() {
        prefs = new GamePrefs(this);
        sortOptionProvider = new SortOptionProviderGames();
        filePathHelper = new FilePathHelperGames(this);
        folderProvider = new FolderProviderGames();
        templateProvider = new TemplateProviderGames();
        database = new GameDatabase(this, DatabaseHelperGames.class, null, filePathHelper, prefs);
        super.onCreate();
        currencyManager = new CurrencyManagerGames(this, prefs, filePathHelper);
    }

    @Override public Prefs getPrefs() { return prefs; }
    @Override public SortOptionProvider getSortOptionProvider() { return sortOptionProvider; }
    @Override public FolderProvider getFolderProvider() { return folderProvider; }
    @Override public FilePathHelper getFilePathHelper() { return filePathHelper; }
    @Override public TemplateProvider getTemplateProvider() { return templateProvider; }
    @Override public Database getDatabase() { return database; }
    @Override public boolean getDebug() { return false; }
    @Override public AppConstants getAppConstants() { throw new UnsupportedOperationException(); }
    @Override public IapHelper getIapHelper() { throw new UnsupportedOperationException(); }
    @Override public CurrencyManager getCurrencyManager() { return currencyManager; }
    @Override public PickListInfoProvider getPickListInfoProvider() { throw new UnsupportedOperationException(); }
}
