/*
 * Fills caller-supplied collections with string tables describing the app's injection points: per
 * annotation name (Guice's Inject, RoboGuice's InjectView), which classes carry it on which
 * fields; which constructors carry Inject; a flat set of class names; and which type names can be
 * bound. The object keeps no state and each method writes only into its argument, so the methods
 * can run in any order and more than once. The field and constructor methods reuse an annotation's
 * existing inner map, but each class key they write replaces that key's earlier set. A renamed
 * field or class elsewhere leaves its old string here.
 */
package com.renvinia;

import com.google.inject.AnnotationDatabase;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import roboguice.fragment.FragmentUtil;

/**
 * Has no fields of its own: every table lives in the collections the caller passes in. Each call
 * builds fresh sets and re-adds the same names, so calling a method twice on the same argument
 * ends with equal contents rather than doubled entries.
 */
public class AnnotationDatabaseImpl extends AnnotationDatabase {

    /**
     * Builds a two-level table. The outer key is an annotation's fully qualified name, the inner
     * key is a class name, and the value holds the names of that class's fields carrying the
     * annotation. The Inject block runs first, then the InjectView block, each through the same
     * get-or-create step. Results are seen only through the argument, since the method returns
     * nothing.
     */
    @Override
    public void fillAnnotationClassesAndFieldsNames(HashMap<String, Map<String, Set<String>>> mapAnnotationToMapClassWithInjectionNameToFieldSet) {

        // Annotation names are plain strings, so this class never refers to the annotation types
        // themselves. The variable is reassigned later to switch to the InjectView table.
        String className = "com.google.inject.Inject";

        // HashMap.get returns null when the outer map has no entry for this annotation, and the
        // check below handles that. A null argument instead throws NullPointerException here,
        // before anything is written.
        Map<String, Set<String>> mapClassWithInjectionNameToFieldSet = mapAnnotationToMapClassWithInjectionNameToFieldSet.get(className);

        // An inner map that is already present is kept and filled further. Class entries that
        // another source placed under this annotation survive unless one of the class names below
        // matches them.
        if (mapClassWithInjectionNameToFieldSet==null) {
            mapClassWithInjectionNameToFieldSet = new HashMap();
            // The new map is put into the outer map before it is filled. Later puts go through the
            // local reference to the same object, so no second put of the inner map is needed at
            // the end.
            mapAnnotationToMapClassWithInjectionNameToFieldSet.put(className, mapClassWithInjectionNameToFieldSet);
        }

        // One local holds the set currently being built. Each class block below assigns it a new
        // HashSet, fills it, then stores it under the class name.
        Set<String> fieldNameSet;

        // A fresh set per class matters: reusing one set would make every class key point at the
        // same object, so MissingBarcodeFragment would also list CollectibleImportTask's
        // mFilePathHelper and every name added after it.
        fieldNameSet = new HashSet();
        fieldNameSet.add("mAppConstants");
        fieldNameSet.add("mInjector");
        fieldNameSet.add("mDatabase");
        fieldNameSet.add("mPrefs");
        // Worked example: afterwards,
        // outer.get("com.google.inject.Inject").get("com.renvinia.android.add.MissingBarcodeFragment")
        // returns a set of four names. HashMap.put replaces any set the caller already had for
        // this key instead of merging, so names it held earlier are dropped.
        mapClassWithInjectionNameToFieldSet.put("com.renvinia.android.add.MissingBarcodeFragment", fieldNameSet);

        fieldNameSet = new HashSet();
        fieldNameSet.add("mFilePathHelper");
        fieldNameSet.add("mApplication");
        fieldNameSet.add("mCollectibleConfigProvider");
        fieldNameSet.add("mFolderProvider");
        fieldNameSet.add("mInjector");
        fieldNameSet.add("mDatabase");
        // HashSet keeps no insertion order, so the order of these six add calls carries no
        // meaning. Adding a name twice would still leave a single copy.
        mapClassWithInjectionNameToFieldSet.put("com.renvinia.android.util.CollectibleImportTask", fieldNameSet);

        fieldNameSet = new HashSet();
        fieldNameSet.add("mPrefs");
        // This class appears again in the InjectView table with three view names. The two
        // annotation tables are separate inner maps, so the same class key holds a different set
        // in each.
        mapClassWithInjectionNameToFieldSet.put("com.renvinia.android.fragment.ManualPopupDialogFragment", fieldNameSet);

        fieldNameSet = new HashSet();
        fieldNameSet.add("mFilePathHelper");
        fieldNameSet.add("mAppConstants");
        fieldNameSet.add("mInjector");
        fieldNameSet.add("mDatabase");
        fieldNameSet.add("mPrefs");
        mapClassWithInjectionNameToFieldSet.put("com.renvinia.android.service.ConnectSyncService", fieldNameSet);

        fieldNameSet = new HashSet();
        fieldNameSet.add("mFilePathHelper");
        fieldNameSet.add("mAppConstants");
        fieldNameSet.add("mInjector");
        fieldNameSet.add("mDatabase");
        mapClassWithInjectionNameToFieldSet.put("com.renvinia.android.service.ConnectXMLReaderService", fieldNameSet);

        fieldNameSet = new HashSet();
        fieldNameSet.add("mPrefs");
        mapClassWithInjectionNameToFieldSet.put("com.renvinia.android.fragment.AccountDialogFragment", fieldNameSet);

        fieldNameSet = new HashSet();
        fieldNameSet.add("mTemplateProvider");
        fieldNameSet.add("mPrefs");
        mapClassWithInjectionNameToFieldSet.put("com.renvinia.android.fragment.TemplateDialogFragment", fieldNameSet);

        fieldNameSet = new HashSet();
        fieldNameSet.add("mFilePathHelper");
        fieldNameSet.add("xslTransformer");
        fieldNameSet.add("mInjector");
        fieldNameSet.add("mPrefs");
        // Names are stored exactly as written, with or without a prefix, as with xslTransformer
        // here. A field renamed in its class keeps its old name in this set until the string here
        // changes.
        mapClassWithInjectionNameToFieldSet.put("com.renvinia.android.fragment.CollectibleDetailFragment", fieldNameSet);

        fieldNameSet = new HashSet();
        fieldNameSet.add("mAppConstants");
        fieldNameSet.add("mFilePathHelper");
        fieldNameSet.add("mTransformer");
        fieldNameSet.add("mConnectivityTester");
        fieldNameSet.add("mFolderProvider");
        fieldNameSet.add("mInjector");
        fieldNameSet.add("mSyncParametersProvider");
        fieldNameSet.add("mAddTabProvider");
        fieldNameSet.add("mDatabase");
        fieldNameSet.add("mPrefs");
        fieldNameSet.add("mSortOptionProvider");
        fieldNameSet.add("mAppPermissionsManager");
        // With twelve names, this is the largest set in the Inject table. The same class gets
        // twenty-seven view names in the InjectView table, in a separate set.
        mapClassWithInjectionNameToFieldSet.put("com.renvinia.android.activity.MainLayoutActivity", fieldNameSet);

        fieldNameSet = new HashSet();
        fieldNameSet.add("mDatabase");
        // Single-name sets are stored the same way as larger ones. FolderItem,
        // DBFieldIntegerFolder, DBFieldBooleanFolder and CollectionStatusFolder each record only
        // mDatabase, but each gets its own set object.
        mapClassWithInjectionNameToFieldSet.put("com.renvinia.android.folder.FolderItem", fieldNameSet);

        fieldNameSet = new HashSet();
        fieldNameSet.add("mAppConstants");
        fieldNameSet.add("mConnectivityTester");
        fieldNameSet.add("mInjector");
        fieldNameSet.add("mInputMethodManager");
        fieldNameSet.add("mPrefs");
        mapClassWithInjectionNameToFieldSet.put("com.renvinia.android.fragment.CloudLoginFragment", fieldNameSet);

        fieldNameSet = new HashSet();
        fieldNameSet.add("mAppConstants");
        fieldNameSet.add("mConnectivityManager");
        fieldNameSet.add("mInjector");
        fieldNameSet.add("mDatabase");
        fieldNameSet.add("mPrefs");
        fieldNameSet.add("mAppPermissionsManager");
        mapClassWithInjectionNameToFieldSet.put("com.renvinia.android.fragment.CloudV2Fragment", fieldNameSet);

        fieldNameSet = new HashSet();
        fieldNameSet.add("mPrefs");
        mapClassWithInjectionNameToFieldSet.put("com.renvinia.android.fragment.CollectionStatusDialogFragment", fieldNameSet);

        fieldNameSet = new HashSet();
        fieldNameSet.add("mDatabase");
        mapClassWithInjectionNameToFieldSet.put("com.renvinia.android.folder.DBFieldIntegerFolder", fieldNameSet);

        fieldNameSet = new HashSet();
        fieldNameSet.add("mAppConstants");
        fieldNameSet.add("mPermissionsManager");
        fieldNameSet.add("mDatabase");
        fieldNameSet.add("mPrefs");
        mapClassWithInjectionNameToFieldSet.put("com.renvinia.android.fragment.IAPFragment", fieldNameSet);

        fieldNameSet = new HashSet();
        fieldNameSet.add("mFilePathHelper");
        fieldNameSet.add("mAppConstants");
        fieldNameSet.add("mFolderProvider");
        fieldNameSet.add("mInjector");
        fieldNameSet.add("mDatabase");
        fieldNameSet.add("mSortOptionProvider");
        mapClassWithInjectionNameToFieldSet.put("com.renvinia.android.fragment.CollectibleListFragment", fieldNameSet);

        fieldNameSet = new HashSet();
        fieldNameSet.add("mAppConstants");
        mapClassWithInjectionNameToFieldSet.put("com.renvinia.android.activity.IAPActivity", fieldNameSet);

        fieldNameSet = new HashSet();
        fieldNameSet.add("mFilePathHelper");
        // Nested classes use the binary name with a dollar sign, the form Class.getName() returns.
        // The dotted spelling CachedXSLTransformer.JSUriResolver would be a different key and
        // would match nothing here.
        mapClassWithInjectionNameToFieldSet.put("com.renvinia.android.util.CachedXSLTransformer$JSUriResolver", fieldNameSet);

        fieldNameSet = new HashSet();
        fieldNameSet.add("mInjector");
        fieldNameSet.add("mInstantSearchManager");
        fieldNameSet.add("mInputMethodManager");
        mapClassWithInjectionNameToFieldSet.put("com.renvinia.android.add.SearchMissingBarcodeFragment", fieldNameSet);

        fieldNameSet = new HashSet();
        fieldNameSet.add("mAppConstants");
        fieldNameSet.add("mFilePathHelper");
        fieldNameSet.add("mInjector");
        fieldNameSet.add("mPrefs");
        // The outer class is its own key, separate from its nested JSUriResolver entry above. The
        // nested class's single name does not merge into this four-name set.
        mapClassWithInjectionNameToFieldSet.put("com.renvinia.android.util.CachedXSLTransformer", fieldNameSet);

        fieldNameSet = new HashSet();
        fieldNameSet.add("mInjector");
        mapClassWithInjectionNameToFieldSet.put("com.renvinia.android.add.SearchMissingBarcodeActivity", fieldNameSet);

        fieldNameSet = new HashSet();
        fieldNameSet.add("mInjector");
        mapClassWithInjectionNameToFieldSet.put("com.renvinia.android.activity.CloudLoginActivity", fieldNameSet);

        fieldNameSet = new HashSet();
        fieldNameSet.add("mAppConstants");
        fieldNameSet.add("mConnectivityTester");
        fieldNameSet.add("mInjector");
        fieldNameSet.add("mEditOptionProvider");
        fieldNameSet.add("mAppPermissionManager");
        fieldNameSet.add("mDatabase");
        fieldNameSet.add("mPrefs");
        // This set spells mAppPermissionManager while other classes here use
        // mAppPermissionsManager. Each string sits only in its own class's set, so the two
        // spellings do not interact.
        mapClassWithInjectionNameToFieldSet.put("com.renvinia.android.activity.EditActivity", fieldNameSet);

        fieldNameSet = new HashSet();
        fieldNameSet.add("mAppConstants");
        fieldNameSet.add("mPrefs");
        mapClassWithInjectionNameToFieldSet.put("com.renvinia.android.fragment.DirectExportNoSyncDialog", fieldNameSet);

        fieldNameSet = new HashSet();
        fieldNameSet.add("mFilePathHelper");
        mapClassWithInjectionNameToFieldSet.put("com.renvinia.android.util.CoverDownloader", fieldNameSet);

        fieldNameSet = new HashSet();
        fieldNameSet.add("mInstantSearchManager");
        mapClassWithInjectionNameToFieldSet.put("com.renvinia.android.add.InstantSearchHelper", fieldNameSet);

        fieldNameSet = new HashSet();
        fieldNameSet.add("mAppConstants");
        mapClassWithInjectionNameToFieldSet.put("com.renvinia.android.fragment.HelpDialogFragment", fieldNameSet);

        fieldNameSet = new HashSet();
        fieldNameSet.add("mAppConstants");
        fieldNameSet.add("mDatabase");
        mapClassWithInjectionNameToFieldSet.put("com.renvinia.android.fragment.ManagePickListDetailFragment", fieldNameSet);

        fieldNameSet = new HashSet();
        fieldNameSet.add("mSortOptionProvider");
        mapClassWithInjectionNameToFieldSet.put("com.renvinia.android.fragment.SortOptionFragment", fieldNameSet);

        fieldNameSet = new HashSet();
        fieldNameSet.add("mFilePathHelper");
        mapClassWithInjectionNameToFieldSet.put("com.renvinia.android.edit.EditCoverFragment", fieldNameSet);

        fieldNameSet = new HashSet();
        fieldNameSet.add("mAppConstants");
        mapClassWithInjectionNameToFieldSet.put("com.renvinia.android.actionprovider.HelpActionProvider", fieldNameSet);

        fieldNameSet = new HashSet();
        fieldNameSet.add("mPrefs");
        mapClassWithInjectionNameToFieldSet.put("com.renvinia.android.activity.SignUpActivity", fieldNameSet);

        fieldNameSet = new HashSet();
        fieldNameSet.add("mAppConstants");
        fieldNameSet.add("mPrefs");
        mapClassWithInjectionNameToFieldSet.put("com.renvinia.android.sync.SyncParametersProvider", fieldNameSet);

        fieldNameSet = new HashSet();
        fieldNameSet.add("mAppConstants");
        fieldNameSet.add("mVibrator");
        fieldNameSet.add("mConnectivityTester");
        fieldNameSet.add("mAudioManager");
        fieldNameSet.add("mInputMethodManager");
        fieldNameSet.add("mPrefs");
        mapClassWithInjectionNameToFieldSet.put("com.renvinia.android.fragment.AddAutoBarcodeSearchFragment", fieldNameSet);

        fieldNameSet = new HashSet();
        fieldNameSet.add("mAppConstants");
        fieldNameSet.add("mInjector");
        fieldNameSet.add("mDatabase");
        mapClassWithInjectionNameToFieldSet.put("com.renvinia.android.fragment.ManagePickListRootFragment", fieldNameSet);

        fieldNameSet = new HashSet();
        fieldNameSet.add("mAppConstants");
        fieldNameSet.add("mDatabase");
        fieldNameSet.add("mAppPermissionsManager");
        mapClassWithInjectionNameToFieldSet.put("com.renvinia.android.add.DBLimitsFragment", fieldNameSet);

        fieldNameSet = new HashSet();
        fieldNameSet.add("mConnectivityManager");
        fieldNameSet.add("mWifiManager");
        // Names such as mConnectivityManager and mWifiManager sit beside app field names. This
        // table records only the names; the bindable type list separately names
        // android.net.ConnectivityManager and android.net.wifi.WifiManager.
        mapClassWithInjectionNameToFieldSet.put("com.renvinia.android.service.ConnectivityMonitorService", fieldNameSet);

        fieldNameSet = new HashSet();
        fieldNameSet.add("mFolderProvider");
        fieldNameSet.add("mDatabase");
        mapClassWithInjectionNameToFieldSet.put("com.renvinia.android.fragment.FolderItemFragment", fieldNameSet);

        fieldNameSet = new HashSet();
        fieldNameSet.add("mAppConstants");
        fieldNameSet.add("mIabHelper");
        fieldNameSet.add("mPrefs");
        fieldNameSet.add("mAppPermissionsManager");
        mapClassWithInjectionNameToFieldSet.put("com.renvinia.android.service.IAPService", fieldNameSet);

        fieldNameSet = new HashSet();
        fieldNameSet.add("mAppConstants");
        mapClassWithInjectionNameToFieldSet.put("com.renvinia.android.util.ActivityUtil", fieldNameSet);

        fieldNameSet = new HashSet();
        fieldNameSet.add("mAddTabProvider");
        fieldNameSet.add("mPrefs");
        mapClassWithInjectionNameToFieldSet.put("com.renvinia.android.actionprovider.AddAutoMenuActionProvider", fieldNameSet);

        fieldNameSet = new HashSet();
        fieldNameSet.add("mAppConstants");
        fieldNameSet.add("mInjector");
        fieldNameSet.add("mPrefs");
        mapClassWithInjectionNameToFieldSet.put("com.renvinia.android.fragment.AddAutoTabFragment", fieldNameSet);

        fieldNameSet = new HashSet();
        fieldNameSet.add("mFilePathHelper");
        fieldNameSet.add("mDatabase");
        mapClassWithInjectionNameToFieldSet.put("com.renvinia.android.service.DeleteDatabaseService", fieldNameSet);

        fieldNameSet = new HashSet();
        fieldNameSet.add("mDatabase");
        fieldNameSet.add("mPrefs");
        mapClassWithInjectionNameToFieldSet.put("com.renvinia.android.view.DetailFrameLayout", fieldNameSet);

        fieldNameSet = new HashSet();
        fieldNameSet.add("mContext");
        // ConnectivityTester records a field here and is also listed among the bindable type
        // names. One class can therefore both take injected fields and be offered as a bindable
        // type.
        mapClassWithInjectionNameToFieldSet.put("com.renvinia.android.util.ConnectivityTester", fieldNameSet);

        fieldNameSet = new HashSet();
        fieldNameSet.add("mDatabase");
        mapClassWithInjectionNameToFieldSet.put("com.renvinia.android.fragment.FullCoverScrollFragment", fieldNameSet);

        fieldNameSet = new HashSet();
        fieldNameSet.add("mFilePathHelper");
        fieldNameSet.add("mAppConstants");
        fieldNameSet.add("mInjector");
        fieldNameSet.add("mDatabase");
        fieldNameSet.add("mPrefs");
        // Field entries are not limited to screens and services: this entity class records five
        // names, the same five as ConnectSyncService and ImportService, each in its own set.
        mapClassWithInjectionNameToFieldSet.put("com.renvinia.android.entity.Collectible", fieldNameSet);

        fieldNameSet = new HashSet();
        fieldNameSet.add("mDatabase");
        mapClassWithInjectionNameToFieldSet.put("com.renvinia.android.fragment.AddAutoFragment", fieldNameSet);

        fieldNameSet = new HashSet();
        fieldNameSet.add("mDatabase");
        mapClassWithInjectionNameToFieldSet.put("com.renvinia.android.add.CoreSearchResultsFragment", fieldNameSet);

        fieldNameSet = new HashSet();
        fieldNameSet.add("mInjector");
        mapClassWithInjectionNameToFieldSet.put("com.renvinia.android.activity.CLZPreferenceActivity", fieldNameSet);

        fieldNameSet = new HashSet();
        fieldNameSet.add("mAppConstants");
        // AddAutoActivity$QueryFragment and AddAutoActivity, which is entered further down, are
        // different keys. This one-name set is not part of the outer class's eight-name set.
        mapClassWithInjectionNameToFieldSet.put("com.renvinia.android.activity.AddAutoActivity$QueryFragment", fieldNameSet);

        fieldNameSet = new HashSet();
        fieldNameSet.add("mDatabase");
        mapClassWithInjectionNameToFieldSet.put("com.renvinia.android.fragment.LookUpItemListFragment", fieldNameSet);

        fieldNameSet = new HashSet();
        fieldNameSet.add("mAppConstants");
        fieldNameSet.add("mInjector");
        fieldNameSet.add("mInputMethodManager");
        mapClassWithInjectionNameToFieldSet.put("com.renvinia.android.add.BarcodeScanFragment", fieldNameSet);

        fieldNameSet = new HashSet();
        fieldNameSet.add("mFilePathHelper");
        fieldNameSet.add("mAppConstants");
        fieldNameSet.add("mConnectivityTester");
        fieldNameSet.add("mInjector");
        fieldNameSet.add("mDatabase");
        fieldNameSet.add("mCachedXSLTransformer");
        fieldNameSet.add("mPrefs");
        // DetailWebView records mCachedXSLTransformer, while CachedXSLTransformer is a key above
        // with its own four names. Nothing here links one class's field name to another class's
        // entry.
        mapClassWithInjectionNameToFieldSet.put("com.renvinia.android.view.DetailWebView", fieldNameSet);

        fieldNameSet = new HashSet();
        fieldNameSet.add("mInjector");
        fieldNameSet.add("mDatabase");
        fieldNameSet.add("mPrefs");
        mapClassWithInjectionNameToFieldSet.put("com.renvinia.android.service.AddAutoService", fieldNameSet);

        fieldNameSet = new HashSet();
        fieldNameSet.add("mAppConstants");
        fieldNameSet.add("mApplication");
        fieldNameSet.add("mPermissionsManager");
        fieldNameSet.add("mPrefs");
        // The application field is mApplication here and in CollectibleImportTask, but application
        // in DatabaseHelper. Each set holds its own class's exact name.
        mapClassWithInjectionNameToFieldSet.put("com.renvinia.android.util.CLZIabHelper", fieldNameSet);

        fieldNameSet = new HashSet();
        fieldNameSet.add("mWifiManager");
        fieldNameSet.add("mInjector");
        mapClassWithInjectionNameToFieldSet.put("com.renvinia.android.activity.DesktopImportActivity", fieldNameSet);

        fieldNameSet = new HashSet();
        fieldNameSet.add("mFilePathHelper");
        fieldNameSet.add("mDatabase");
        fieldNameSet.add("mPrefs");
        mapClassWithInjectionNameToFieldSet.put("com.renvinia.android.fragment.DeleteDatabaseWorkFragment", fieldNameSet);

        fieldNameSet = new HashSet();
        fieldNameSet.add("mFilePathHelper");
        fieldNameSet.add("mAppConstants");
        fieldNameSet.add("application");
        fieldNameSet.add("mFolderProvider");
        fieldNameSet.add("mInjector");
        fieldNameSet.add("mPrefs");
        fieldNameSet.add("mAppPermissionsManager");
        mapClassWithInjectionNameToFieldSet.put("com.renvinia.android.DatabaseHelper", fieldNameSet);

        fieldNameSet = new HashSet();
        fieldNameSet.add("mFilePathHelper");
        fieldNameSet.add("mAppConstants");
        fieldNameSet.add("mTemplateXSLTransformer");
        fieldNameSet.add("mInjector");
        fieldNameSet.add("mTemplateProvider");
        fieldNameSet.add("mAppThemeProvider");
        fieldNameSet.add("mDatabase");
        fieldNameSet.add("mPrefs");
        mapClassWithInjectionNameToFieldSet.put("com.renvinia.android.fragment.CLZPreferenceFragment", fieldNameSet);

        fieldNameSet = new HashSet();
        fieldNameSet.add("mInjector");
        mapClassWithInjectionNameToFieldSet.put("com.renvinia.android.search.InstantSearchResult", fieldNameSet);

        fieldNameSet = new HashSet();
        fieldNameSet.add("configProvider");
        fieldNameSet.add("injector");
        fieldNameSet.add("mDatabase");
        // Unprefixed names such as configProvider and injector sit beside the prefixed mDatabase.
        // They are all plain strings, so no naming rule applies across the set.
        mapClassWithInjectionNameToFieldSet.put("com.renvinia.android.LookUpItemImportTask", fieldNameSet);

        fieldNameSet = new HashSet();
        fieldNameSet.add("mAppConstants");
        fieldNameSet.add("mInjector");
        fieldNameSet.add("mDatabase");
        fieldNameSet.add("mPrefs");
        mapClassWithInjectionNameToFieldSet.put("com.renvinia.android.edit.EditBaseFragment", fieldNameSet);

        fieldNameSet = new HashSet();
        fieldNameSet.add("mFilePathHelper");
        fieldNameSet.add("mPreviewTemplateXSLTransformer");
        fieldNameSet.add("mPrefs");
        // AddAutoDetailFragment has three names here and mWebView in the InjectView table. A later
        // call replacing one table's entry leaves the other untouched.
        mapClassWithInjectionNameToFieldSet.put("com.renvinia.android.fragment.AddAutoDetailFragment", fieldNameSet);

        fieldNameSet = new HashSet();
        fieldNameSet.add("mInjector");
        fieldNameSet.add("mPrefs");
        // This class and com.renvinia.android.fragment.AddAutoSearchFragment share a simple name
        // but are distinct keys with their own field sets. The same holds for the two
        // BarcodeScanFragment and the two AddAutoBarcodeSearchFragment entries.
        mapClassWithInjectionNameToFieldSet.put("com.renvinia.android.add.AddAutoSearchFragment", fieldNameSet);

        fieldNameSet = new HashSet();
        fieldNameSet.add("mFolderProvider");
        fieldNameSet.add("mPrefs");
        mapClassWithInjectionNameToFieldSet.put("com.renvinia.android.fragment.FolderFragment", fieldNameSet);

        fieldNameSet = new HashSet();
        fieldNameSet.add("mAppConstants");
        mapClassWithInjectionNameToFieldSet.put("com.renvinia.android.service.BonjourService", fieldNameSet);

        fieldNameSet = new HashSet();
        fieldNameSet.add("mConnectivityManager");
        fieldNameSet.add("mFilePathHelper");
        fieldNameSet.add("mWifiManager");
        fieldNameSet.add("mInputMethodManager");
        fieldNameSet.add("mPrefs");
        mapClassWithInjectionNameToFieldSet.put("com.renvinia.android.fragment.ConnectLoginFragment", fieldNameSet);

        fieldNameSet = new HashSet();
        fieldNameSet.add("mAppConstants");
        mapClassWithInjectionNameToFieldSet.put("com.renvinia.android.fragment.ConnectChangesFragment", fieldNameSet);

        fieldNameSet = new HashSet();
        fieldNameSet.add("mPrefs");
        // MainTemplateXSLTransformer records one field here and is also among the bindable type
        // names. PreviewTemplateXSLTransformer is bindable too but has no field entry of its own.
        mapClassWithInjectionNameToFieldSet.put("com.renvinia.android.util.MainTemplateXSLTransformer", fieldNameSet);

        fieldNameSet = new HashSet();
        fieldNameSet.add("mAppConstants");
        fieldNameSet.add("mPrefs");
        mapClassWithInjectionNameToFieldSet.put("com.renvinia.android.fragment.LoginFragment", fieldNameSet);

        fieldNameSet = new HashSet();
        fieldNameSet.add("mAppConstants");
        fieldNameSet.add("mDatabase");
        fieldNameSet.add("mAppPermissionsManager");
        mapClassWithInjectionNameToFieldSet.put("com.renvinia.android.fragment.AddAutoSearchFragment", fieldNameSet);

        fieldNameSet = new HashSet();
        fieldNameSet.add("mAppConstants");
        mapClassWithInjectionNameToFieldSet.put("com.renvinia.android.workfragment.ConnectUtilWorkFragment", fieldNameSet);

        fieldNameSet = new HashSet();
        fieldNameSet.add("mFilePathHelper");
        fieldNameSet.add("mVibrator");
        fieldNameSet.add("mAudioManager");
        fieldNameSet.add("mInjector");
        fieldNameSet.add("mInputMethodManager");
        fieldNameSet.add("mPrefs");
        // This add-package class has no InjectView entry, unlike its fragment-package namesake,
        // which lists mScanButton, mListView and mSearchBar there.
        mapClassWithInjectionNameToFieldSet.put("com.renvinia.android.add.AddAutoBarcodeSearchFragment", fieldNameSet);

        fieldNameSet = new HashSet();
        fieldNameSet.add("mAppConstants");
        fieldNameSet.add("mInjector");
        fieldNameSet.add("mMainTemplateXSLTransformer");
        fieldNameSet.add("mDatabase");
        mapClassWithInjectionNameToFieldSet.put("com.renvinia.android.activity.DetailActivity", fieldNameSet);

        fieldNameSet = new HashSet();
        fieldNameSet.add("mDatabase");
        mapClassWithInjectionNameToFieldSet.put("com.renvinia.android.ConnectSyncItem", fieldNameSet);

        fieldNameSet = new HashSet();
        fieldNameSet.add("mSortOptionProvider");
        fieldNameSet.add("mPrefs");
        mapClassWithInjectionNameToFieldSet.put("com.renvinia.android.actionprovider.SortActionProvider", fieldNameSet);

        fieldNameSet = new HashSet();
        fieldNameSet.add("mInjector");
        fieldNameSet.add("mDatabase");
        mapClassWithInjectionNameToFieldSet.put("com.renvinia.android.folder.Folder", fieldNameSet);

        fieldNameSet = new HashSet();
        fieldNameSet.add("mAppConstants");
        fieldNameSet.add("mFilePathHelper");
        fieldNameSet.add("mInjector");
        fieldNameSet.add("mDatabase");
        fieldNameSet.add("mPrefs");
        mapClassWithInjectionNameToFieldSet.put("com.renvinia.android.service.ImportService", fieldNameSet);

        fieldNameSet = new HashSet();
        fieldNameSet.add("mAppConstants");
        fieldNameSet.add("mWifiManager");
        fieldNameSet.add("mInjector");
        fieldNameSet.add("mInputMethodManager");
        mapClassWithInjectionNameToFieldSet.put("com.renvinia.android.activity.CloudActivity", fieldNameSet);

        fieldNameSet = new HashSet();
        fieldNameSet.add("mConnectivityManager");
        fieldNameSet.add("mFilePathHelper");
        fieldNameSet.add("mAppConstants");
        fieldNameSet.add("mInjector");
        fieldNameSet.add("mInputMethodManager");
        fieldNameSet.add("mDatabase");
        fieldNameSet.add("mPrefs");
        mapClassWithInjectionNameToFieldSet.put("com.renvinia.android.fragment.CLZCloudFragment", fieldNameSet);

        fieldNameSet = new HashSet();
        fieldNameSet.add("mDatabase");
        fieldNameSet.add("mPrefs");
        mapClassWithInjectionNameToFieldSet.put("com.renvinia.android.fragment.FieldDefaultsFragment", fieldNameSet);

        fieldNameSet = new HashSet();
        fieldNameSet.add("mFilePathHelper");
        fieldNameSet.add("mFolderProvider");
        fieldNameSet.add("mInjector");
        fieldNameSet.add("mTemplateProvider");
        fieldNameSet.add("mMainTemplateXSLTransformer");
        fieldNameSet.add("mAppThemeProvider");
        fieldNameSet.add("mSortOptionProvider");
        // Prefs appears in four places: seven field names here, a constructor taking
        // android.app.Application in the constructor table, the injection-point class set, and the
        // bindable type names.
        mapClassWithInjectionNameToFieldSet.put("com.renvinia.android.util.Prefs", fieldNameSet);

        fieldNameSet = new HashSet();
        fieldNameSet.add("mAppConstants");
        mapClassWithInjectionNameToFieldSet.put("com.renvinia.android.fragment.BarcodeScanFragment", fieldNameSet);

        fieldNameSet = new HashSet();
        fieldNameSet.add("mConnectivityManager");
        fieldNameSet.add("mAppConstants");
        fieldNameSet.add("mWifiManager");
        fieldNameSet.add("injector");
        fieldNameSet.add("mDatabase");
        fieldNameSet.add("mAppPermissionsManager");
        mapClassWithInjectionNameToFieldSet.put("com.renvinia.android.fragment.ImportFragment", fieldNameSet);

        fieldNameSet = new HashSet();
        fieldNameSet.add("mDatabase");
        mapClassWithInjectionNameToFieldSet.put("com.renvinia.android.folder.DBFieldBooleanFolder", fieldNameSet);

        fieldNameSet = new HashSet();
        fieldNameSet.add("mInjector");
        fieldNameSet.add("mDatabase");
        fieldNameSet.add("mPrefs");
        mapClassWithInjectionNameToFieldSet.put("com.renvinia.android.workfragment.UpdateAutoWorkFragment", fieldNameSet);

        fieldNameSet = new HashSet();
        fieldNameSet.add("mAppConstants");
        fieldNameSet.add("mFilePathHelper");
        mapClassWithInjectionNameToFieldSet.put("com.renvinia.android.service.ConnectLoginService", fieldNameSet);

        fieldNameSet = new HashSet();
        fieldNameSet.add("mAppConstants");
        fieldNameSet.add("mInjector");
        fieldNameSet.add("mPreviewTemplateXSLTransformer");
        fieldNameSet.add("mAppPermissionManager");
        fieldNameSet.add("mAddTabProvider");
        fieldNameSet.add("mInputMethodManager");
        fieldNameSet.add("mDatabase");
        fieldNameSet.add("mPrefs");
        // AddAutoActivity's eight names here pair with seven view names in the InjectView table.
        // Like EditActivity, it uses the singular spelling mAppPermissionManager.
        mapClassWithInjectionNameToFieldSet.put("com.renvinia.android.activity.AddAutoActivity", fieldNameSet);

        fieldNameSet = new HashSet();
        fieldNameSet.add("mInjector");
        fieldNameSet.add("mInputMethodManager");
        mapClassWithInjectionNameToFieldSet.put("com.renvinia.android.add.AddAutoTitleSearchFragment", fieldNameSet);

        fieldNameSet = new HashSet();
        fieldNameSet.add("mAppConstants");
        fieldNameSet.add("mInjector");
        mapClassWithInjectionNameToFieldSet.put("com.renvinia.android.service.CloudV2SyncService", fieldNameSet);

        fieldNameSet = new HashSet();
        fieldNameSet.add("mAppConstants");
        fieldNameSet.add("mInjector");
        fieldNameSet.add("mDatabase");
        mapClassWithInjectionNameToFieldSet.put("com.renvinia.android.activity.ManagePickListsActivity", fieldNameSet);

        fieldNameSet = new HashSet();
        fieldNameSet.add("mAppConstants");
        fieldNameSet.add("mInjector");
        fieldNameSet.add("mDatabase");
        mapClassWithInjectionNameToFieldSet.put("com.renvinia.android.activity.FieldDefaultsActivty", fieldNameSet);

        fieldNameSet = new HashSet();
        fieldNameSet.add("mDatabase");
        mapClassWithInjectionNameToFieldSet.put("com.renvinia.android.add.CoreFragment", fieldNameSet);

        fieldNameSet = new HashSet();
        fieldNameSet.add("mAppConstants");
        fieldNameSet.add("mPrefs");
        mapClassWithInjectionNameToFieldSet.put("com.renvinia.android.util.CoverUploader", fieldNameSet);

        fieldNameSet = new HashSet();
        fieldNameSet.add("mAppConstants");
        fieldNameSet.add("mPrefs");
        mapClassWithInjectionNameToFieldSet.put("com.renvinia.android.fragment.SignUpFragment", fieldNameSet);

        fieldNameSet = new HashSet();
        fieldNameSet.add("mFilePathHelper");
        fieldNameSet.add("mAppConstants");
        mapClassWithInjectionNameToFieldSet.put("com.renvinia.android.service.UploadService", fieldNameSet);

        fieldNameSet = new HashSet();
        fieldNameSet.add("mAppConstants");
        fieldNameSet.add("mContext");
        fieldNameSet.add("mPrefs");
        mapClassWithInjectionNameToFieldSet.put("com.renvinia.android.CoreSearch", fieldNameSet);

        fieldNameSet = new HashSet();
        fieldNameSet.add("mDatabase");
        mapClassWithInjectionNameToFieldSet.put("com.renvinia.android.folder.CollectionStatusFolder", fieldNameSet);

        fieldNameSet = new HashSet();
        fieldNameSet.add("injector");
        // RoboInjectedObjectFactory records both this injector field and a no-parameter
        // constructor in the constructor table, so the two entries are kept in different methods.
        mapClassWithInjectionNameToFieldSet.put("com.renvinia.android.RoboInjectedObjectFactory", fieldNameSet);

        fieldNameSet = new HashSet();
        fieldNameSet.add("mAppConstants");
        fieldNameSet.add("mInjector");
        mapClassWithInjectionNameToFieldSet.put("com.renvinia.android.search.InstantSearchManager", fieldNameSet);

        fieldNameSet = new HashSet();
        fieldNameSet.add("mWifiManager");
        fieldNameSet.add("mInjector");
        fieldNameSet.add("mInputMethodManager");
        mapClassWithInjectionNameToFieldSet.put("com.renvinia.android.activity.ImportActivity", fieldNameSet);

        fieldNameSet = new HashSet();
        fieldNameSet.add("mInjector");
        // This is a nested-class key with a dollar sign. LookupItemFolder itself is entered
        // separately below with two names, and neither set includes the other's.
        mapClassWithInjectionNameToFieldSet.put("com.renvinia.android.folder.LookupItemFolder$LookupItemWithSubfolderItem", fieldNameSet);

        fieldNameSet = new HashSet();
        fieldNameSet.add("mInjector");
        mapClassWithInjectionNameToFieldSet.put("com.renvinia.android.edit.EditOptionProvider", fieldNameSet);

        fieldNameSet = new HashSet();
        fieldNameSet.add("mDatabase");
        mapClassWithInjectionNameToFieldSet.put("com.renvinia.android.workfragment.DeleteWorkFragment", fieldNameSet);

        fieldNameSet = new HashSet();
        fieldNameSet.add("mInjector");
        fieldNameSet.add("mDatabase");
        mapClassWithInjectionNameToFieldSet.put("com.renvinia.android.folder.LookupItemFolder", fieldNameSet);

        fieldNameSet = new HashSet();
        fieldNameSet.add("mFilePathHelper");
        fieldNameSet.add("mAppConstants");
        fieldNameSet.add("mInjector");
        fieldNameSet.add("mPreviewTemplateXSLTransformer");
        fieldNameSet.add("mPrefs");
        mapClassWithInjectionNameToFieldSet.put("com.renvinia.android.CoreSearchResult", fieldNameSet);

        fieldNameSet = new HashSet();
        fieldNameSet.add("mInjector");
        // This is another one-name set. No block in either table stores an empty set, because
        // every block adds at least one name before its put.
        mapClassWithInjectionNameToFieldSet.put("com.renvinia.android.activity.RoboORMSherlockActivity", fieldNameSet);

        fieldNameSet = new HashSet();
        fieldNameSet.add("mInjector");
        fieldNameSet.add("mDatabase");
        // This is the last Inject entry. The local map reference still points at the Inject table
        // until the reassignment below.
        mapClassWithInjectionNameToFieldSet.put("com.renvinia.android.fragment.ManagePickListFragment", fieldNameSet);


        // Switching annotations takes both reassignments. If only className changed and the lookup
        // below were skipped, the view entries would go into the Inject table and overwrite sets
        // there; for example, ManualPopupDialogFragment's {mPrefs} would become its three view
        // names.
        className = "roboguice.inject.InjectView";

        mapClassWithInjectionNameToFieldSet = mapAnnotationToMapClassWithInjectionNameToFieldSet.get(className);

        // This is the same get-or-create step as for Inject: an InjectView table the caller
        // already has is extended, and a missing one is created and registered before it is
        // filled.
        if (mapClassWithInjectionNameToFieldSet==null) {
            mapClassWithInjectionNameToFieldSet = new HashMap();
            mapAnnotationToMapClassWithInjectionNameToFieldSet.put(className, mapClassWithInjectionNameToFieldSet);
        }

        fieldNameSet = new HashSet();
        fieldNameSet.add("mToolbar");
        // DesktopImportActivity now has sets in both tables: mWifiManager and mInjector under
        // Inject, and mToolbar here.
        mapClassWithInjectionNameToFieldSet.put("com.renvinia.android.activity.DesktopImportActivity", fieldNameSet);

        fieldNameSet = new HashSet();
        fieldNameSet.add("mButton");
        fieldNameSet.add("mImageView");
        fieldNameSet.add("mRootLinearLayout");
        mapClassWithInjectionNameToFieldSet.put("com.renvinia.android.fragment.ManualPopupDialogFragment", fieldNameSet);

        fieldNameSet = new HashSet();
        fieldNameSet.add("mAddCollectionFab");
        fieldNameSet.add("mSelectionModeFloatingActionButton");
        fieldNameSet.add("mAddFabMenu");
        fieldNameSet.add("mViewPager");
        fieldNameSet.add("mToolbar");
        fieldNameSet.add("mTabLayout");
        fieldNameSet.add("mAddWishListFab");
        mapClassWithInjectionNameToFieldSet.put("com.renvinia.android.activity.AddAutoActivity", fieldNameSet);

        fieldNameSet = new HashSet();
        fieldNameSet.add("mWebView");
        mapClassWithInjectionNameToFieldSet.put("com.renvinia.android.fragment.AddAutoDetailFragment", fieldNameSet);

        fieldNameSet = new HashSet();
        fieldNameSet.add("mRootFrameLayout");
        mapClassWithInjectionNameToFieldSet.put("com.renvinia.android.add.AddAutoTitleSearchFragment", fieldNameSet);

        fieldNameSet = new HashSet();
        fieldNameSet.add("mToolbar");
        mapClassWithInjectionNameToFieldSet.put("com.renvinia.android.activity.ManagePickListsActivity", fieldNameSet);

        fieldNameSet = new HashSet();
        fieldNameSet.add("mUseFrontCoverButton");
        fieldNameSet.add("mFrontCoverImageView");
        fieldNameSet.add("mEditFrontCoverButton");
        mapClassWithInjectionNameToFieldSet.put("com.renvinia.android.edit.EditCoverFragment", fieldNameSet);

        fieldNameSet = new HashSet();
        fieldNameSet.add("mViewMyCollectionLink");
        fieldNameSet.add("mPasswordEditText");
        fieldNameSet.add("mDownsyncButton");
        fieldNameSet.add("mUsernameEditText");
        mapClassWithInjectionNameToFieldSet.put("com.renvinia.android.fragment.ConnectLoginFragment", fieldNameSet);

        fieldNameSet = new HashSet();
        fieldNameSet.add("mViewPager");
        fieldNameSet.add("mRootLayout");
        mapClassWithInjectionNameToFieldSet.put("com.renvinia.android.fragment.CollectibleDetailFragment", fieldNameSet);

        fieldNameSet = new HashSet();
        fieldNameSet.add("mNavigationView");
        fieldNameSet.add("mSelectionFloatingActionMenu");
        fieldNameSet.add("mVerticalLinearLayout");
        fieldNameSet.add("mHorizontalLinearLayout");
        fieldNameSet.add("mDetailContainer");
        fieldNameSet.add("mRemoveFAB");
        fieldNameSet.add("mPhoneSpinner");
        fieldNameSet.add("mFloatingActionButtonEdit");
        fieldNameSet.add("mTabletSortButton");
        fieldNameSet.add("mAppBarLayout");
        fieldNameSet.add("mTabletToolbar");
        fieldNameSet.add("mDrawerLayout");
        fieldNameSet.add("mUpdateFAB");
        fieldNameSet.add("mDrawerContainer");
        fieldNameSet.add("mTabletSelectionModeButton");
        fieldNameSet.add("mPhoneToolbar");
        fieldNameSet.add("mTabletSpinner");
        fieldNameSet.add("mTabletSwitchSkinButton");
        fieldNameSet.add("mTabletSearchView");
        fieldNameSet.add("mTabletSwitchViewButton");
        fieldNameSet.add("mLoadingFrameLayout");
        fieldNameSet.add("mFolderItemContainer");
        fieldNameSet.add("mFloatingActionButtonAdd");
        fieldNameSet.add("mTabletFolderButton");
        fieldNameSet.add("mSeparator1");
        fieldNameSet.add("mListContainer");
        fieldNameSet.add("mSeparator2");
        // Twenty-seven view names, the largest set in either table, stored under the same class
        // key that holds twelve names in the Inject table.
        mapClassWithInjectionNameToFieldSet.put("com.renvinia.android.activity.MainLayoutActivity", fieldNameSet);

        fieldNameSet = new HashSet();
        fieldNameSet.add("mToolbar");
        mapClassWithInjectionNameToFieldSet.put("com.renvinia.android.activity.FieldDefaultsActivty", fieldNameSet);

        fieldNameSet = new HashSet();
        fieldNameSet.add("mScanButton");
        fieldNameSet.add("mListView");
        fieldNameSet.add("mSearchBar");
        mapClassWithInjectionNameToFieldSet.put("com.renvinia.android.fragment.AddAutoBarcodeSearchFragment", fieldNameSet);

        fieldNameSet = new HashSet();
        fieldNameSet.add("mDeletesCheckbox");
        fieldNameSet.add("mListView");
        fieldNameSet.add("mNumberOfDeletesTextView");
        fieldNameSet.add("mNumberOfInsertsTextView");
        fieldNameSet.add("mUpdatesCheckbox");
        fieldNameSet.add("mNumberOfUpdatesTextView");
        fieldNameSet.add("mInsertsCheckbox");
        fieldNameSet.add("mConnectSyncButton");
        // ConnectChangesFragment records eight view names here against a single Inject name,
        // mAppConstants. The sizes of a class's sets in the two tables are independent.
        mapClassWithInjectionNameToFieldSet.put("com.renvinia.android.fragment.ConnectChangesFragment", fieldNameSet);

        fieldNameSet = new HashSet();
        fieldNameSet.add("mRecyclerView");
        mapClassWithInjectionNameToFieldSet.put("com.renvinia.android.add.CoreFragment", fieldNameSet);

        fieldNameSet = new HashSet();
        fieldNameSet.add("mRecyclerView");
        mapClassWithInjectionNameToFieldSet.put("com.renvinia.android.fragment.ManagePickListRootFragment", fieldNameSet);

        fieldNameSet = new HashSet();
        fieldNameSet.add("mExpandableListView");
        fieldNameSet.add("mNoFolderItemsTextView");
        mapClassWithInjectionNameToFieldSet.put("com.renvinia.android.fragment.FolderItemFragment", fieldNameSet);

        fieldNameSet = new HashSet();
        fieldNameSet.add("mPasswordEditText");
        fieldNameSet.add("mTermsOfUseTextView");
        fieldNameSet.add("mLoginButton");
        fieldNameSet.add("mSignUpEditText");
        fieldNameSet.add("mForgotPasswordTextView");
        fieldNameSet.add("mHeadTextView");
        fieldNameSet.add("mUsernameEditText");
        fieldNameSet.add("mSignUpButton");
        mapClassWithInjectionNameToFieldSet.put("com.renvinia.android.fragment.CloudLoginFragment", fieldNameSet);

        fieldNameSet = new HashSet();
        fieldNameSet.add("mPasswordEditText");
        fieldNameSet.add("mLogoutButton");
        fieldNameSet.add("mLoginButton");
        fieldNameSet.add("mForgotPasswordTextView");
        fieldNameSet.add("mUsernameEditText");
        mapClassWithInjectionNameToFieldSet.put("com.renvinia.android.fragment.LoginFragment", fieldNameSet);

        fieldNameSet = new HashSet();
        fieldNameSet.add("mEmailEditText");
        fieldNameSet.add("mFacebookButton");
        fieldNameSet.add("mToUseTextView");
        fieldNameSet.add("mAlreadyHaveButton");
        fieldNameSet.add("mByCreatingTextView");
        fieldNameSet.add("mContactTextView");
        fieldNameSet.add("mSignUpButton");
        mapClassWithInjectionNameToFieldSet.put("com.renvinia.android.fragment.SignUpFragment", fieldNameSet);

        fieldNameSet = new HashSet();
        fieldNameSet.add("mDatabaseLimitLink");
        fieldNameSet.add("mDatabaseLimitView");
        fieldNameSet.add("mDatabaseLimitTextView");
        // This is the fragment-package AddAutoSearchFragment. The add-package class with the same
        // simple name has no InjectView entry.
        mapClassWithInjectionNameToFieldSet.put("com.renvinia.android.fragment.AddAutoSearchFragment", fieldNameSet);

        fieldNameSet = new HashSet();
        fieldNameSet.add("mNumLocalAddEditTextView");
        fieldNameSet.add("mProgressSpinner");
        fieldNameSet.add("mLogListView");
        fieldNameSet.add("mSyncButton");
        fieldNameSet.add("mNumCloudDeleteTextView");
        fieldNameSet.add("mProgressBar");
        fieldNameSet.add("mNumCloudAddEditTextView");
        fieldNameSet.add("mLoggedInAsTextView");
        fieldNameSet.add("mNumLocalDeleteTextView");
        fieldNameSet.add("mSyncWarning");
        mapClassWithInjectionNameToFieldSet.put("com.renvinia.android.fragment.CloudV2Fragment", fieldNameSet);

        fieldNameSet = new HashSet();
        fieldNameSet.add("mRecyclerView");
        mapClassWithInjectionNameToFieldSet.put("com.renvinia.android.fragment.IAPFragment", fieldNameSet);

        fieldNameSet = new HashSet();
        fieldNameSet.add("mNoCollectiblesView");
        fieldNameSet.add("mListView");
        fieldNameSet.add("mProgressBar");
        fieldNameSet.add("mGridView");
        fieldNameSet.add("mFrameLayout");
        fieldNameSet.add("mSectionedListView");
        mapClassWithInjectionNameToFieldSet.put("com.renvinia.android.fragment.CollectibleListFragment", fieldNameSet);

        fieldNameSet = new HashSet();
        fieldNameSet.add("mToolbar");
        mapClassWithInjectionNameToFieldSet.put("com.renvinia.android.activity.IAPActivity", fieldNameSet);

        fieldNameSet = new HashSet();
        fieldNameSet.add("rootView");
        // YouTubeFragment has no Inject entry, so this one-name set is its only field entry. It is
        // still listed in the injection-point class set.
        mapClassWithInjectionNameToFieldSet.put("com.renvinia.android.fragment.YouTubeFragment", fieldNameSet);

        fieldNameSet = new HashSet();
        fieldNameSet.add("mFab");
        fieldNameSet.add("mToolbar");
        fieldNameSet.add("mRootLayout");
        mapClassWithInjectionNameToFieldSet.put("com.renvinia.android.activity.DetailActivity", fieldNameSet);

        fieldNameSet = new HashSet();
        fieldNameSet.add("mPanesLayout");
        mapClassWithInjectionNameToFieldSet.put("com.renvinia.android.fragment.AddAutoTabFragment", fieldNameSet);

        fieldNameSet = new HashSet();
        fieldNameSet.add("mListView");
        // AddAutoSearchResultsFragment likewise appears only in this table and in the
        // injection-point class set.
        mapClassWithInjectionNameToFieldSet.put("com.renvinia.android.fragment.AddAutoSearchResultsFragment", fieldNameSet);

        fieldNameSet = new HashSet();
        fieldNameSet.add("mViewPager");
        mapClassWithInjectionNameToFieldSet.put("com.renvinia.android.activity.ImportActivity", fieldNameSet);

        fieldNameSet = new HashSet();
        fieldNameSet.add("mSearchResultRecyclerView");
        fieldNameSet.add("mBarcodeNotRecognizedTextView");
        fieldNameSet.add("mRootContainer");
        fieldNameSet.add("mSearchEditText");
        fieldNameSet.add("mInfoBlock");
        fieldNameSet.add("mInstantSearchRecyclerView");
        fieldNameSet.add("mSearchButton");
        mapClassWithInjectionNameToFieldSet.put("com.renvinia.android.add.SearchMissingBarcodeFragment", fieldNameSet);

        fieldNameSet = new HashSet();
        fieldNameSet.add("mToolbar");
        mapClassWithInjectionNameToFieldSet.put("com.renvinia.android.activity.CloudActivity", fieldNameSet);

        fieldNameSet = new HashSet();
        fieldNameSet.add("mViewMyCollectionLink");
        fieldNameSet.add("mPasswordEditText");
        fieldNameSet.add("mDontHaveLayout");
        fieldNameSet.add("mUpSyncButton");
        fieldNameSet.add("mDownsyncButton");
        fieldNameSet.add("mCreateAccountButton");
        fieldNameSet.add("mAccountIsFreeTextView");
        fieldNameSet.add("mUsernameEditText");
        mapClassWithInjectionNameToFieldSet.put("com.renvinia.android.fragment.CLZCloudFragment", fieldNameSet);

        fieldNameSet = new HashSet();
        fieldNameSet.add("mLoadingScreen");
        fieldNameSet.add("mToolbar");
        fieldNameSet.add("mFloatingActionButton");
        mapClassWithInjectionNameToFieldSet.put("com.renvinia.android.add.SearchMissingBarcodeActivity", fieldNameSet);

        fieldNameSet = new HashSet();
        fieldNameSet.add("mToolbar");
        mapClassWithInjectionNameToFieldSet.put("com.renvinia.android.activity.CLZPreferenceActivity", fieldNameSet);

        fieldNameSet = new HashSet();
        fieldNameSet.add("mWebUrlTextView");
        fieldNameSet.add("mManualLine1TextView");
        fieldNameSet.add("mEnableWifiButton");
        fieldNameSet.add("mDonthaveTextView");
        fieldNameSet.add("mWifiStatusTextField");
        fieldNameSet.add("mManualLine2TextView");
        mapClassWithInjectionNameToFieldSet.put("com.renvinia.android.fragment.ImportFragment", fieldNameSet);

        fieldNameSet = new HashSet();
        fieldNameSet.add("mViewPager");
        fieldNameSet.add("mCoordinatorLayout");
        fieldNameSet.add("mToolbar");
        fieldNameSet.add("mTabLayout");
        // Final entry. Both inner maps were registered in the outer map when first looked up or
        // created, so nothing else needs storing when the method returns.
        mapClassWithInjectionNameToFieldSet.put("com.renvinia.android.activity.EditActivity", fieldNameSet);

    }

    /**
     * Leaves the argument unchanged. No annotation gets a method table from this class, so a
     * caller's map holds only what other code put there.
     */
    @Override
    public void fillAnnotationClassesAndMethods(HashMap<String, Map<String, Set<String>>> mapAnnotationToMapClassWithInjectionNameToMethodsSet) {
    }

    /**
     * Uses the same two-level shape as the field table, keyed by annotation and class, with each
     * value a set of constructor strings. Each string starts with <init>, the JVM's internal
     * constructor name; a parameter type follows after a colon, and a bare <init> means no
     * parameters. Only the Inject annotation gets entries.
     */
    @Override
    public void fillAnnotationClassesAndConstructors(HashMap<String, Map<String, Set<String>>> mapAnnotationToMapClassWithInjectionNameToConstructorsSet) {

        // One local is reused, and it is assigned a new set for each class so no two class keys
        // share a set object.
        Set<String> constructorSet;

        String className = "com.google.inject.Inject";

        // Get-or-create, as in the field method: a missing Inject entry yields null and is created
        // and registered below, and an existing one keeps its other class keys.
        Map<String, Set<String>> mapClassWithInjectionNameToConstructorSet = mapAnnotationToMapClassWithInjectionNameToConstructorsSet.get(className);

        if (mapClassWithInjectionNameToConstructorSet==null) {
            mapClassWithInjectionNameToConstructorSet = new HashMap();
            mapAnnotationToMapClassWithInjectionNameToConstructorsSet.put(className, mapClassWithInjectionNameToConstructorSet);
        }

        constructorSet = new HashSet();
        // Worked example: the table then maps com.renvinia.android.util.Prefs to
        // {"<init>:android.app.Application"}, one constructor taking an Application. HashMap.put
        // replaces any constructor set the caller already had for Prefs.
        constructorSet.add("<init>:android.app.Application");
        mapClassWithInjectionNameToConstructorSet.put("com.renvinia.android.util.Prefs", constructorSet);

        constructorSet = new HashSet();
        // A bare <init> with nothing after it records a constructor that takes no parameters.
        constructorSet.add("<init>");
        mapClassWithInjectionNameToConstructorSet.put("com.renvinia.android.RoboInjectedObjectFactory", constructorSet);

        constructorSet = new HashSet();
        // FilePathHelper has no entry in either field table, so this Context-taking constructor is
        // its only recorded injection point. It still appears in the injection-point class set.
        constructorSet.add("<init>:android.content.Context");
        mapClassWithInjectionNameToConstructorSet.put("com.renvinia.android.util.FilePathHelper", constructorSet);

    }

    /**
     * Adds class names to a flat set with no split by annotation or member kind. Names already in
     * the caller's set stay, and HashSet.add ignores a name already present, so a second call
     * changes nothing.
     */
    @Override
    public void fillClassesContainingInjectionPointSet(HashSet<String> classesContainingInjectionPointsSet) {

        classesContainingInjectionPointsSet.add("com.renvinia.android.add.MissingBarcodeFragment");
        classesContainingInjectionPointsSet.add("com.renvinia.android.util.CollectibleImportTask");
        classesContainingInjectionPointsSet.add("com.renvinia.android.fragment.ManualPopupDialogFragment");
        classesContainingInjectionPointsSet.add("com.renvinia.android.service.ConnectSyncService");
        classesContainingInjectionPointsSet.add("com.renvinia.android.service.ConnectXMLReaderService");
        classesContainingInjectionPointsSet.add("com.renvinia.android.fragment.AccountDialogFragment");
        classesContainingInjectionPointsSet.add("com.renvinia.android.fragment.TemplateDialogFragment");
        classesContainingInjectionPointsSet.add("com.renvinia.android.fragment.CollectibleDetailFragment");
        classesContainingInjectionPointsSet.add("com.renvinia.android.activity.MainLayoutActivity");
        classesContainingInjectionPointsSet.add("com.renvinia.android.folder.FolderItem");
        classesContainingInjectionPointsSet.add("com.renvinia.android.fragment.CloudLoginFragment");
        classesContainingInjectionPointsSet.add("com.renvinia.android.fragment.CloudV2Fragment");
        classesContainingInjectionPointsSet.add("com.renvinia.android.fragment.CollectionStatusDialogFragment");
        classesContainingInjectionPointsSet.add("com.renvinia.android.folder.DBFieldIntegerFolder");
        classesContainingInjectionPointsSet.add("com.renvinia.android.fragment.IAPFragment");
        classesContainingInjectionPointsSet.add("com.renvinia.android.fragment.CollectibleListFragment");
        classesContainingInjectionPointsSet.add("com.renvinia.android.activity.IAPActivity");
        classesContainingInjectionPointsSet.add("com.renvinia.android.util.CachedXSLTransformer$JSUriResolver");
        classesContainingInjectionPointsSet.add("com.renvinia.android.add.SearchMissingBarcodeFragment");
        classesContainingInjectionPointsSet.add("com.renvinia.android.util.CachedXSLTransformer");
        classesContainingInjectionPointsSet.add("com.renvinia.android.add.SearchMissingBarcodeActivity");
        classesContainingInjectionPointsSet.add("com.renvinia.android.activity.CloudLoginActivity");
        classesContainingInjectionPointsSet.add("com.renvinia.android.activity.EditActivity");
        classesContainingInjectionPointsSet.add("com.renvinia.android.fragment.DirectExportNoSyncDialog");
        classesContainingInjectionPointsSet.add("com.renvinia.android.util.CoverDownloader");
        classesContainingInjectionPointsSet.add("com.renvinia.android.add.InstantSearchHelper");
        // FilePathHelper enters here through its constructor alone; it has no field entry.
        classesContainingInjectionPointsSet.add("com.renvinia.android.util.FilePathHelper");
        classesContainingInjectionPointsSet.add("com.renvinia.android.fragment.HelpDialogFragment");
        classesContainingInjectionPointsSet.add("com.renvinia.android.fragment.ManagePickListDetailFragment");
        classesContainingInjectionPointsSet.add("com.renvinia.android.fragment.SortOptionFragment");
        classesContainingInjectionPointsSet.add("com.renvinia.android.edit.EditCoverFragment");
        classesContainingInjectionPointsSet.add("com.renvinia.android.actionprovider.HelpActionProvider");
        classesContainingInjectionPointsSet.add("com.renvinia.android.activity.SignUpActivity");
        classesContainingInjectionPointsSet.add("com.renvinia.android.sync.SyncParametersProvider");
        classesContainingInjectionPointsSet.add("com.renvinia.android.fragment.AddAutoBarcodeSearchFragment");
        classesContainingInjectionPointsSet.add("com.renvinia.android.fragment.ManagePickListRootFragment");
        classesContainingInjectionPointsSet.add("com.renvinia.android.add.DBLimitsFragment");
        classesContainingInjectionPointsSet.add("com.renvinia.android.service.ConnectivityMonitorService");
        classesContainingInjectionPointsSet.add("com.renvinia.android.fragment.FolderItemFragment");
        classesContainingInjectionPointsSet.add("com.renvinia.android.service.IAPService");
        classesContainingInjectionPointsSet.add("com.renvinia.android.util.ActivityUtil");
        classesContainingInjectionPointsSet.add("com.renvinia.android.actionprovider.AddAutoMenuActionProvider");
        classesContainingInjectionPointsSet.add("com.renvinia.android.fragment.AddAutoTabFragment");
        classesContainingInjectionPointsSet.add("com.renvinia.android.service.DeleteDatabaseService");
        classesContainingInjectionPointsSet.add("com.renvinia.android.view.DetailFrameLayout");
        classesContainingInjectionPointsSet.add("com.renvinia.android.util.ConnectivityTester");
        classesContainingInjectionPointsSet.add("com.renvinia.android.fragment.FullCoverScrollFragment");
        classesContainingInjectionPointsSet.add("com.renvinia.android.entity.Collectible");
        classesContainingInjectionPointsSet.add("com.renvinia.android.fragment.AddAutoFragment");
        classesContainingInjectionPointsSet.add("com.renvinia.android.add.CoreSearchResultsFragment");
        classesContainingInjectionPointsSet.add("com.renvinia.android.activity.CLZPreferenceActivity");
        classesContainingInjectionPointsSet.add("com.renvinia.android.activity.AddAutoActivity$QueryFragment");
        classesContainingInjectionPointsSet.add("com.renvinia.android.fragment.LookUpItemListFragment");
        classesContainingInjectionPointsSet.add("com.renvinia.android.add.BarcodeScanFragment");
        classesContainingInjectionPointsSet.add("com.renvinia.android.view.DetailWebView");
        classesContainingInjectionPointsSet.add("com.renvinia.android.service.AddAutoService");
        classesContainingInjectionPointsSet.add("com.renvinia.android.util.CLZIabHelper");
        classesContainingInjectionPointsSet.add("com.renvinia.android.activity.DesktopImportActivity");
        classesContainingInjectionPointsSet.add("com.renvinia.android.fragment.DeleteDatabaseWorkFragment");
        classesContainingInjectionPointsSet.add("com.renvinia.android.DatabaseHelper");
        classesContainingInjectionPointsSet.add("com.renvinia.android.fragment.CLZPreferenceFragment");
        classesContainingInjectionPointsSet.add("com.renvinia.android.search.InstantSearchResult");
        classesContainingInjectionPointsSet.add("com.renvinia.android.LookUpItemImportTask");
        classesContainingInjectionPointsSet.add("com.renvinia.android.edit.EditBaseFragment");
        classesContainingInjectionPointsSet.add("com.renvinia.android.fragment.AddAutoDetailFragment");
        // The add-package and fragment-package AddAutoSearchFragment are different strings, so the
        // set holds both. The fragment-package one is added further down.
        classesContainingInjectionPointsSet.add("com.renvinia.android.add.AddAutoSearchFragment");
        classesContainingInjectionPointsSet.add("com.renvinia.android.fragment.FolderFragment");
        classesContainingInjectionPointsSet.add("com.renvinia.android.service.BonjourService");
        classesContainingInjectionPointsSet.add("com.renvinia.android.fragment.ConnectLoginFragment");
        classesContainingInjectionPointsSet.add("com.renvinia.android.fragment.ConnectChangesFragment");
        classesContainingInjectionPointsSet.add("com.renvinia.android.util.MainTemplateXSLTransformer");
        classesContainingInjectionPointsSet.add("com.renvinia.android.fragment.LoginFragment");
        classesContainingInjectionPointsSet.add("com.renvinia.android.fragment.AddAutoSearchFragment");
        classesContainingInjectionPointsSet.add("com.renvinia.android.workfragment.ConnectUtilWorkFragment");
        classesContainingInjectionPointsSet.add("com.renvinia.android.add.AddAutoBarcodeSearchFragment");
        classesContainingInjectionPointsSet.add("com.renvinia.android.activity.DetailActivity");
        classesContainingInjectionPointsSet.add("com.renvinia.android.ConnectSyncItem");
        classesContainingInjectionPointsSet.add("com.renvinia.android.fragment.AddAutoSearchResultsFragment");
        classesContainingInjectionPointsSet.add("com.renvinia.android.actionprovider.SortActionProvider");
        classesContainingInjectionPointsSet.add("com.renvinia.android.folder.Folder");
        classesContainingInjectionPointsSet.add("com.renvinia.android.service.ImportService");
        classesContainingInjectionPointsSet.add("com.renvinia.android.activity.CloudActivity");
        classesContainingInjectionPointsSet.add("com.renvinia.android.fragment.CLZCloudFragment");
        classesContainingInjectionPointsSet.add("com.renvinia.android.fragment.FieldDefaultsFragment");
        classesContainingInjectionPointsSet.add("com.renvinia.android.util.Prefs");
        classesContainingInjectionPointsSet.add("com.renvinia.android.fragment.BarcodeScanFragment");
        classesContainingInjectionPointsSet.add("com.renvinia.android.fragment.ImportFragment");
        classesContainingInjectionPointsSet.add("com.renvinia.android.folder.DBFieldBooleanFolder");
        classesContainingInjectionPointsSet.add("com.renvinia.android.workfragment.UpdateAutoWorkFragment");
        classesContainingInjectionPointsSet.add("com.renvinia.android.service.ConnectLoginService");
        classesContainingInjectionPointsSet.add("com.renvinia.android.activity.AddAutoActivity");
        classesContainingInjectionPointsSet.add("com.renvinia.android.add.AddAutoTitleSearchFragment");
        classesContainingInjectionPointsSet.add("com.renvinia.android.service.CloudV2SyncService");
        classesContainingInjectionPointsSet.add("com.renvinia.android.activity.ManagePickListsActivity");
        classesContainingInjectionPointsSet.add("com.renvinia.android.activity.FieldDefaultsActivty");
        classesContainingInjectionPointsSet.add("com.renvinia.android.add.CoreFragment");
        classesContainingInjectionPointsSet.add("com.renvinia.android.util.CoverUploader");
        classesContainingInjectionPointsSet.add("com.renvinia.android.fragment.SignUpFragment");
        classesContainingInjectionPointsSet.add("com.renvinia.android.service.UploadService");
        classesContainingInjectionPointsSet.add("com.renvinia.android.CoreSearch");
        classesContainingInjectionPointsSet.add("com.renvinia.android.folder.CollectionStatusFolder");
        // YouTubeFragment's only recorded injection point is its rootView view field.
        classesContainingInjectionPointsSet.add("com.renvinia.android.fragment.YouTubeFragment");
        classesContainingInjectionPointsSet.add("com.renvinia.android.RoboInjectedObjectFactory");
        classesContainingInjectionPointsSet.add("com.renvinia.android.search.InstantSearchManager");
        classesContainingInjectionPointsSet.add("com.renvinia.android.activity.ImportActivity");
        // The nested class enters by its dollar-sign binary name, separate from LookupItemFolder,
        // which is added three lines down.
        classesContainingInjectionPointsSet.add("com.renvinia.android.folder.LookupItemFolder$LookupItemWithSubfolderItem");
        classesContainingInjectionPointsSet.add("com.renvinia.android.edit.EditOptionProvider");
        classesContainingInjectionPointsSet.add("com.renvinia.android.workfragment.DeleteWorkFragment");
        classesContainingInjectionPointsSet.add("com.renvinia.android.folder.LookupItemFolder");
        classesContainingInjectionPointsSet.add("com.renvinia.android.CoreSearchResult");
        classesContainingInjectionPointsSet.add("com.renvinia.android.activity.RoboORMSherlockActivity");
        classesContainingInjectionPointsSet.add("com.renvinia.android.fragment.ManagePickListFragment");

    }

    /**
     * Collects type names rather than class-and-member entries: platform and support-library
     * views, third-party widgets, system services and app classes. Everything is a string, so this
     * method does not load any of these classes. Only the two fragment-manager names depend on
     * run-time checks.
     */
    @Override
    public void fillBindableClasses(HashSet<String> injectedClasses) {

        injectedClasses.add("com.renvinia.android.util.CLZIabHelper");
        injectedClasses.add("android.support.design.widget.NavigationView");
        injectedClasses.add("android.widget.ImageButton");
        injectedClasses.add("com.renvinia.android.view.DeactivatableViewPager");
        injectedClasses.add("android.widget.LinearLayout");
        injectedClasses.add("android.widget.ProgressBar");
        // Two different floating action button types are listed, this third-party one and the
        // support design one further down. As distinct strings, they are separate entries.
        injectedClasses.add("com.github.clans.fab.FloatingActionMenu");
        injectedClasses.add("android.widget.FrameLayout");
        injectedClasses.add("android.widget.ImageView");
        injectedClasses.add("com.renvinia.android.Database");
        injectedClasses.add("android.widget.CheckBox");
        injectedClasses.add("android.view.View");
        injectedClasses.add("android.widget.Button");
        injectedClasses.add("com.renvinia.android.util.MainTemplateXSLTransformer");
        injectedClasses.add("com.renvinia.android.roboguice.LookUpItemParserConfigInterface");
        injectedClasses.add("android.webkit.WebView");
        injectedClasses.add("com.renvinia.android.interf.AddTabProvider");
        injectedClasses.add("android.net.ConnectivityManager");
        injectedClasses.add("com.github.clans.fab.FloatingActionButton");
        injectedClasses.add("android.support.design.widget.FloatingActionButton");
        injectedClasses.add("com.renvinia.android.AppPermissionsManager");
        injectedClasses.add("com.renvinia.android.roboguice.SortOptionProvider");
        injectedClasses.add("android.view.ViewGroup");
        injectedClasses.add("com.renvinia.android.view.PatchedGridView");
        injectedClasses.add("com.renvinia.android.AppConstants");
        injectedClasses.add("com.renvinia.android.util.Prefs");
        injectedClasses.add("android.widget.TextView");
        // android.app.Application and android.content.Context, listed further down, are the
        // parameter types in the constructor strings recorded for Prefs and FilePathHelper.
        injectedClasses.add("android.app.Application");
        injectedClasses.add("android.widget.RelativeLayout");
        injectedClasses.add("com.renvinia.android.util.FilePathHelper");
        injectedClasses.add("com.renvinia.android.TemplateProvider");
        injectedClasses.add("android.widget.ListView");
        injectedClasses.add("com.renvinia.android.roboguice.CollectibleParserConfigInterface");
        injectedClasses.add("com.renvinia.android.view.CLZViewPager");
        injectedClasses.add("com.renvinia.android.view.CLZSearchView");
        injectedClasses.add("android.content.Context");
        injectedClasses.add("android.support.design.widget.CoordinatorLayout");
        injectedClasses.add("android.support.design.widget.AppBarLayout");
        injectedClasses.add("com.renvinia.android.util.PinnedHeaderListView");
        injectedClasses.add("com.renvinia.android.CLZApplication");
        injectedClasses.add("com.renvinia.android.roboguice.FolderProvider");
        injectedClasses.add("android.support.v4.view.ViewPager");
        injectedClasses.add("android.view.inputmethod.InputMethodManager");
        injectedClasses.add("android.media.AudioManager");
        injectedClasses.add("android.support.design.widget.TabLayout");
        injectedClasses.add("com.renvinia.android.util.PreviewTemplateXSLTransformer");
        injectedClasses.add("com.renvinia.android.roboguice.AppThemeProvider");
        // SyncParametersProvider is listed both here and as a class with two fields in the field
        // table. EditOptionProvider and InstantSearchManager likewise appear in both places.
        injectedClasses.add("com.renvinia.android.sync.SyncParametersProvider");
        injectedClasses.add("android.support.v4.widget.DrawerLayout");
        injectedClasses.add("com.mapsaurus.paneslayout.PanesLayout");
        injectedClasses.add("com.renvinia.android.search.InstantSearchManager");
        injectedClasses.add("com.renvinia.android.util.ConnectivityTester");
        injectedClasses.add("android.widget.Spinner");
        injectedClasses.add("com.google.inject.Injector");
        injectedClasses.add("android.net.wifi.WifiManager");
        injectedClasses.add("android.support.v7.widget.RecyclerView");
        injectedClasses.add("com.renvinia.android.edit.EditOptionProvider");
        injectedClasses.add("android.support.v7.widget.Toolbar");
        injectedClasses.add("android.os.Vibrator");
        injectedClasses.add("android.widget.ExpandableListView");
        injectedClasses.add("android.widget.EditText");

        // Fragment managers are only bindable when the matching fragment library is available
        if (FragmentUtil.hasNative) {
            // FragmentUtil.hasNative is read on each call, so the result reflects its value at
            // that moment. This check and the support check below are independent, so both names,
            // one, or neither may be added.
            injectedClasses.add("android.app.FragmentManager");
        }
        if (FragmentUtil.hasSupport) {
            // Added only when FragmentUtil.hasSupport is true. The support FragmentManager's name
            // differs from the native one, so both can sit in the set together.
            injectedClasses.add("android.support.v4.app.FragmentManager");
        }

    }
}
