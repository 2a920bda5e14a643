/*
 * Registers, by fully qualified class name, the fields, constructors and classes that use Guice's
 * Inject or RoboGuice's InjectView annotations, writing them into collections that the
 * AnnotationDatabase base type passes in. Field sets are grouped first by annotation name, then by
 * class; constructor sets use the same two-level layout under Inject only. A flat set repeats
 * every class that appears in those tables, and another set lists type names, adding
 * FragmentManager types only when FragmentUtil's flags allow. Each method only adds to the
 * collection it receives.
 */
package com.renvinia.javamobile.android.games;

import com.google.inject.AnnotationDatabase;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import roboguice.fragment.FragmentUtil;

/**
 * Holds no state of its own; each of the five overrides works only on its argument, so the order
 * in which they are called does not change what each one writes.
 */
public class AnnotationDatabaseImpl extends AnnotationDatabase {

/**
 * Outer key is the annotation's fully qualified name, inner key a class's fully qualified name,
 * and the set holds that class's annotated field names, bare and without types. Because keys are
 * full names, classes sharing a simple name in different packages get separate entries, as
 * AddAutoTitleSearchFragmentGames does in the fragment and add packages.
 */
@SuppressWarnings("unchecked")
@Override
public void fillAnnotationClassesAndFieldsNames(HashMap<String, Map<String, Set<String>>> mapAnnotationToMapClassWithInjectionNameToFieldSet) {
// Get-or-create: an inner map already stored under this key is reused, so classes the caller
// registered earlier stay; only an absent key gets a new HashMap. A null argument fails here with
// NullPointerException before anything is written.
String key0 = "com.google.inject.Inject";
Map<String, Set<String>> mapClassWithInjectionNameToFieldSet0 = mapAnnotationToMapClassWithInjectionNameToFieldSet.get(key0);
if (mapClassWithInjectionNameToFieldSet0 == null){
mapClassWithInjectionNameToFieldSet0 = new HashMap<String, Set<String>>();
mapAnnotationToMapClassWithInjectionNameToFieldSet.put(key0, mapClassWithInjectionNameToFieldSet0);
}
  
    // Every class gets its own fresh HashSet, and put replaces rather than merges any set already
    // stored for that class name; adding a field means extending the class's existing block,
    // because a second put for the same class would drop the first set.
    Set<String> classWithInjectionFieldSet0 = new HashSet<String>();
    classWithInjectionFieldSet0.add("mDatabase");
    mapClassWithInjectionNameToFieldSet0.put("com.renvinia.android.edit.EditGamePersonalFragment", classWithInjectionFieldSet0);
  
    Set<String> classWithInjectionFieldSet1 = new HashSet<String>();
    classWithInjectionFieldSet1.add("mPrefs");
    mapClassWithInjectionNameToFieldSet0.put("com.renvinia.android.search.InstantSearchManagerGames", classWithInjectionFieldSet1);
  
    Set<String> classWithInjectionFieldSet2 = new HashSet<String>();
    classWithInjectionFieldSet2.add("mFilePathHelper");
    mapClassWithInjectionNameToFieldSet0.put("com.renvinia.android.service.GamePlatformSyncService", classWithInjectionFieldSet2);
  
    Set<String> classWithInjectionFieldSet3 = new HashSet<String>();
    classWithInjectionFieldSet3.add("mInjector");
    classWithInjectionFieldSet3.add("mPrefs");
    // Example: looking up the Inject key and then the Game entity class yields the two-element set
    // {mInjector, mPrefs}; as with every HashSet here, iteration order is not the order of the add
    // calls.
    mapClassWithInjectionNameToFieldSet0.put("com.renvinia.android.entity.Game", classWithInjectionFieldSet3);
  
    Set<String> classWithInjectionFieldSet4 = new HashSet<String>();
    classWithInjectionFieldSet4.add("mConnectivityTester");
    classWithInjectionFieldSet4.add("mInjector");
    classWithInjectionFieldSet4.add("mInstantSearchManager");
    classWithInjectionFieldSet4.add("mInputMethodManager");
    classWithInjectionFieldSet4.add("mDatabase");
    classWithInjectionFieldSet4.add("mPrefs");
    // Largest Inject entry, with six fields. The same class also gets seven InjectView fields
    // under the second key, so one class can sit in both annotation maps and a lookup must check
    // each key.
    mapClassWithInjectionNameToFieldSet0.put("com.renvinia.android.fragment.AddAutoTitleSearchFragmentGames", classWithInjectionFieldSet4);
  
    Set<String> classWithInjectionFieldSet5 = new HashSet<String>();
    classWithInjectionFieldSet5.add("mInjector");
    mapClassWithInjectionNameToFieldSet0.put("com.renvinia.android.add.AddAutoBarcodeSearchFragmentGames", classWithInjectionFieldSet5);
  
    Set<String> classWithInjectionFieldSet6 = new HashSet<String>();
    classWithInjectionFieldSet6.add("mInjector");
    mapClassWithInjectionNameToFieldSet0.put("com.renvinia.android.fragment.AddAutoMultipleBarcodeResultsFragment", classWithInjectionFieldSet6);
  
    Set<String> classWithInjectionFieldSet7 = new HashSet<String>();
    classWithInjectionFieldSet7.add("mInjector");
    mapClassWithInjectionNameToFieldSet0.put("com.renvinia.android.AddTabProviderGames", classWithInjectionFieldSet7);
  
    Set<String> classWithInjectionFieldSet8 = new HashSet<String>();
    classWithInjectionFieldSet8.add("mFolderProvider");
    // FolderItemFragmentGames is the only class whose Inject set names mFolderProvider.
    mapClassWithInjectionNameToFieldSet0.put("com.renvinia.android.fragment.FolderItemFragmentGames", classWithInjectionFieldSet8);
  
    Set<String> classWithInjectionFieldSet9 = new HashSet<String>();
    classWithInjectionFieldSet9.add("mInjector");
    classWithInjectionFieldSet9.add("mDatabase");
    classWithInjectionFieldSet9.add("mPrefs");
    mapClassWithInjectionNameToFieldSet0.put("com.renvinia.android.fragment.AddAutoSearchResultsFragmentGames", classWithInjectionFieldSet9);
  
    Set<String> classWithInjectionFieldSet10 = new HashSet<String>();
    classWithInjectionFieldSet10.add("mInjector");
    classWithInjectionFieldSet10.add("mPrefs");
    mapClassWithInjectionNameToFieldSet0.put("com.renvinia.android.add.SearchMissingBarcodeFragmentGames", classWithInjectionFieldSet10);
  
    Set<String> classWithInjectionFieldSet11 = new HashSet<String>();
    classWithInjectionFieldSet11.add("mDatabase");
    mapClassWithInjectionNameToFieldSet0.put("com.renvinia.android.edit.EditHardwarePersonalFragment", classWithInjectionFieldSet11);
  
    Set<String> classWithInjectionFieldSet12 = new HashSet<String>();
    classWithInjectionFieldSet12.add("mDatabase");
    mapClassWithInjectionNameToFieldSet0.put("com.renvinia.android.CollectibleParserConfigGames", classWithInjectionFieldSet12);
  
    Set<String> classWithInjectionFieldSet13 = new HashSet<String>();
    classWithInjectionFieldSet13.add("mInstantSearchHelper");
    classWithInjectionFieldSet13.add("mInjector");
    classWithInjectionFieldSet13.add("mPrefs");
    // This class lives in the add package and carries a different field set from its
    // fragment-package namesake above; the two keys differ only in package.
    mapClassWithInjectionNameToFieldSet0.put("com.renvinia.android.add.AddAutoTitleSearchFragmentGames", classWithInjectionFieldSet13);
  
    Set<String> classWithInjectionFieldSet14 = new HashSet<String>();
    classWithInjectionFieldSet14.add("mAppConstants");
    classWithInjectionFieldSet14.add("mInjector");
    classWithInjectionFieldSet14.add("mPrefs");
    mapClassWithInjectionNameToFieldSet0.put("com.renvinia.android.add.SearchMissingBarcodeActivityGames", classWithInjectionFieldSet14);
  
    Set<String> classWithInjectionFieldSet15 = new HashSet<String>();
    classWithInjectionFieldSet15.add("mInjector");
    classWithInjectionFieldSet15.add("mInputMethodManager");
    mapClassWithInjectionNameToFieldSet0.put("com.renvinia.android.fragment.AddAutoBarocodeSearchFragmentGames", classWithInjectionFieldSet15);
  
    Set<String> classWithInjectionFieldSet16 = new HashSet<String>();
    classWithInjectionFieldSet16.add("mInjector");
    mapClassWithInjectionNameToFieldSet0.put("com.renvinia.android.FolderProviderGames", classWithInjectionFieldSet16);
  
    Set<String> classWithInjectionFieldSet17 = new HashSet<String>();
    classWithInjectionFieldSet17.add("mAppConstants");
    classWithInjectionFieldSet17.add("mFilePathHelper");
    classWithInjectionFieldSet17.add("mDatabase");
    classWithInjectionFieldSet17.add("mPrefs");
    // Four fields; together with SearchMissingBarcodeActivityGames it is one of the two classes
    // whose set names mAppConstants.
    mapClassWithInjectionNameToFieldSet0.put("com.renvinia.android.fragment.CLZPreferenceFragmentGames", classWithInjectionFieldSet17);
  
    Set<String> classWithInjectionFieldSet18 = new HashSet<String>();
    classWithInjectionFieldSet18.add("mInjector");
    classWithInjectionFieldSet18.add("mPrefs");
    mapClassWithInjectionNameToFieldSet0.put("com.renvinia.android.CoreSearchGames", classWithInjectionFieldSet18);
    
// Second annotation, RoboGuice's InjectView, filled with the same get-or-create step; the fields
// it fills are views, and several classes keyed here also appear in the Inject map above.
String key1 = "roboguice.inject.InjectView";
Map<String, Set<String>> mapClassWithInjectionNameToFieldSet1 = mapAnnotationToMapClassWithInjectionNameToFieldSet.get(key1);
if (mapClassWithInjectionNameToFieldSet1 == null){
mapClassWithInjectionNameToFieldSet1 = new HashMap<String, Set<String>>();
mapAnnotationToMapClassWithInjectionNameToFieldSet.put(key1, mapClassWithInjectionNameToFieldSet1);
}
  
    Set<String> classWithInjectionFieldSet19 = new HashSet<String>();
    classWithInjectionFieldSet19.add("mLocationAutoCompleteTextView");
    classWithInjectionFieldSet19.add("mIndexEditText");
    classWithInjectionFieldSet19.add("mPurchaseDateView");
    classWithInjectionFieldSet19.add("mConditionAutoCompleteTextView");
    classWithInjectionFieldSet19.add("mTagsAutoCompleteTextView");
    classWithInjectionFieldSet19.add("mCompletedCheckBox");
    classWithInjectionFieldSet19.add("mStorageDeviceAutoCompleteTextView");
    classWithInjectionFieldSet19.add("mStorageSlotEditText");
    classWithInjectionFieldSet19.add("mQuantityEditText");
    classWithInjectionFieldSet19.add("mMyRatingSliderView");
    classWithInjectionFieldSet19.add("mCollectionStatusSpinner");
    classWithInjectionFieldSet19.add("mNotesEditText");
    classWithInjectionFieldSet19.add("mCurrentValuePriceEditText");
    classWithInjectionFieldSet19.add("mStoreAutoCompleteTextView");
    classWithInjectionFieldSet19.add("mPurchasePriceEditText");
    classWithInjectionFieldSet19.add("mCompletedDateView");
    classWithInjectionFieldSet19.add("mOwnerAutoCompleteTextView");
    // EditGamePersonalFragment ends up with 17 names here and one (mDatabase) under Inject; the
    // two sets are independent, so removing a view field here leaves its Inject entry untouched.
    mapClassWithInjectionNameToFieldSet1.put("com.renvinia.android.edit.EditGamePersonalFragment", classWithInjectionFieldSet19);
  
    Set<String> classWithInjectionFieldSet20 = new HashSet<String>();
    classWithInjectionFieldSet20.add("mReleaseDateView");
    classWithInjectionFieldSet20.add("mPlatformAutoCompleteTextView");
    classWithInjectionFieldSet20.add("mSortTitleEditText");
    classWithInjectionFieldSet20.add("mBarcodeEditText");
    classWithInjectionFieldSet20.add("mSerialNumberEditText");
    classWithInjectionFieldSet20.add("mTitleEditText");
    classWithInjectionFieldSet20.add("mHardwareTypeAutoCompleteTextView");
    mapClassWithInjectionNameToFieldSet1.put("com.renvinia.android.edit.EditHardwareMainFragment", classWithInjectionFieldSet20);
  
    Set<String> classWithInjectionFieldSet21 = new HashSet<String>();
    classWithInjectionFieldSet21.add("mPlatformButton");
    // SearchMissingBarcodeFragmentGames gets a single view field here and two Inject fields,
    // mInjector and mPrefs, in the first map.
    mapClassWithInjectionNameToFieldSet1.put("com.renvinia.android.add.SearchMissingBarcodeFragmentGames", classWithInjectionFieldSet21);
  
    Set<String> classWithInjectionFieldSet22 = new HashSet<String>();
    classWithInjectionFieldSet22.add("mQuantityEditText");
    classWithInjectionFieldSet22.add("mLocationAutoCompleteTextView");
    classWithInjectionFieldSet22.add("mMyRatingSliderView");
    classWithInjectionFieldSet22.add("mIndexEditText");
    classWithInjectionFieldSet22.add("mPurchaseDateView");
    classWithInjectionFieldSet22.add("mCollectionStatusSpinner");
    classWithInjectionFieldSet22.add("mConditionAutoCompleteTextView");
    classWithInjectionFieldSet22.add("mNotesEditText");
    classWithInjectionFieldSet22.add("mCurrentValuePriceEditText");
    classWithInjectionFieldSet22.add("mStoreAutoCompleteTextView");
    classWithInjectionFieldSet22.add("mPurchasePriceEditText");
    classWithInjectionFieldSet22.add("mOwnerAutoCompleteTextView");
    // Twelve names; many match EditGamePersonalFragment's set, but each class keeps its own
    // HashSet, so editing one leaves the other unchanged.
    mapClassWithInjectionNameToFieldSet1.put("com.renvinia.android.edit.EditHardwarePersonalFragment", classWithInjectionFieldSet22);
  
    Set<String> classWithInjectionFieldSet23 = new HashSet<String>();
    classWithInjectionFieldSet23.add("mSearchBarContainer");
    classWithInjectionFieldSet23.add("mTitleSearchBar");
    classWithInjectionFieldSet23.add("mListView");
    classWithInjectionFieldSet23.add("mPlatformButton");
    classWithInjectionFieldSet23.add("mListsContainer");
    classWithInjectionFieldSet23.add("mRecyclerView");
    classWithInjectionFieldSet23.add("mSearchButton");
    mapClassWithInjectionNameToFieldSet1.put("com.renvinia.android.fragment.AddAutoTitleSearchFragmentGames", classWithInjectionFieldSet23);
  
    Set<String> classWithInjectionFieldSet24 = new HashSet<String>();
    classWithInjectionFieldSet24.add("mReleaseDateView");
    classWithInjectionFieldSet24.add("mPlatformAutoCompleteTextView");
    classWithInjectionFieldSet24.add("mSortTitleEditText");
    classWithInjectionFieldSet24.add("mBarcodeEditText");
    classWithInjectionFieldSet24.add("mFormatAutoCompleteTextView");
    classWithInjectionFieldSet24.add("mGenresAutoCompleteTextView");
    classWithInjectionFieldSet24.add("mTitleEditText");
    mapClassWithInjectionNameToFieldSet1.put("com.renvinia.android.edit.EditGameMainFragment", classWithInjectionFieldSet24);
  
    Set<String> classWithInjectionFieldSet25 = new HashSet<String>();
    classWithInjectionFieldSet25.add("mPlatformButton");
    // Where the fragment-package namesake lists mRecyclerView and mTitleSearchBar, this class
    // lists mInstantSearchRecyclerView and mSearchBar; only mPlatformButton is common to both
    // sets.
    classWithInjectionFieldSet25.add("mInstantSearchRecyclerView");
    classWithInjectionFieldSet25.add("mSearchBar");
    mapClassWithInjectionNameToFieldSet1.put("com.renvinia.android.add.AddAutoTitleSearchFragmentGames", classWithInjectionFieldSet25);
  
    Set<String> classWithInjectionFieldSet26 = new HashSet<String>();
    classWithInjectionFieldSet26.add("mPlatformField");
    classWithInjectionFieldSet26.add("mOwnerField");
    classWithInjectionFieldSet26.add("mTodayCompletionDateCheckBox");
    classWithInjectionFieldSet26.add("mStoreField");
    classWithInjectionFieldSet26.add("mRatingSliderView");
    classWithInjectionFieldSet26.add("mCollectionStatusSpinner");
    classWithInjectionFieldSet26.add("mLocationField");
    classWithInjectionFieldSet26.add("mStorageDeviceField");
    classWithInjectionFieldSet26.add("mTodayPurchaseDateCheckBox");
    classWithInjectionFieldSet26.add("mFormatField");
    classWithInjectionFieldSet26.add("mGenreField");
    classWithInjectionFieldSet26.add("mCompletedCheckBox");
    // FieldDefaultsFragmentGames appears only under InjectView, with twelve view fields and no
    // Inject fields, and is also listed in the injection-point set below.
    mapClassWithInjectionNameToFieldSet1.put("com.renvinia.android.fragment.FieldDefaultsFragmentGames", classWithInjectionFieldSet26);
  }


/**
 * Adds nothing, so no method injection points are recorded and the caller's map, including any
 * annotation keys already in it, is left as it was passed.
 */
@SuppressWarnings("unchecked")
@Override
public void fillAnnotationClassesAndMethods(HashMap<String, Map<String, Set<String>>> mapAnnotationToMapClassWithInjectionNameToMethodsSet) {
}


/**
 * Same two-level layout as the field tables, with only the Inject key. Each set entry is the JVM
 * constructor name <init>, a colon, then the parameter type; for example InjectionModuleGames maps
 * to one entry whose parameter is the application class, a one-argument constructor. Every class
 * here has exactly one constructor entry with one parameter, and put again replaces any set
 * already stored for the class.
 */
@SuppressWarnings("unchecked")
@Override
public void fillAnnotationClassesAndConstructors(HashMap<String, Map<String, Set<String>>> mapAnnotationToMapClassWithInjectionNameToConstructorsSet) {
String key0 = "com.google.inject.Inject";
Map<String, Set<String>> mapClassWithInjectionNameToConstructorSet0 = mapAnnotationToMapClassWithInjectionNameToConstructorsSet.get(key0);
if (mapClassWithInjectionNameToConstructorSet0 == null){
mapClassWithInjectionNameToConstructorSet0 = new HashMap<String, Set<String>>();
mapAnnotationToMapClassWithInjectionNameToConstructorsSet.put(key0, mapClassWithInjectionNameToConstructorSet0);
}
  
    Set<String> classWithInjectionConstructorSet0 = new HashSet<String>();
    classWithInjectionConstructorSet0.add("<init>:com.renvinia.android.CLZApplicationGames");
    mapClassWithInjectionNameToConstructorSet0.put("com.renvinia.android.InjectionModuleGames", classWithInjectionConstructorSet0);
  
    Set<String> classWithInjectionConstructorSet1 = new HashSet<String>();
    // ListViewItemGames, FilePathHelperGames and DatabaseHelperGames each take a Context while
    // GamePrefs takes an Application; each parameter type is written fully qualified like the
    // rest.
    classWithInjectionConstructorSet1.add("<init>:android.content.Context");
    mapClassWithInjectionNameToConstructorSet0.put("com.renvinia.android.view.ListViewItemGames", classWithInjectionConstructorSet1);
  
    Set<String> classWithInjectionConstructorSet2 = new HashSet<String>();
    classWithInjectionConstructorSet2.add("<init>:android.content.Context");
    mapClassWithInjectionNameToConstructorSet0.put("com.renvinia.android.util.FilePathHelperGames", classWithInjectionConstructorSet2);
  
    Set<String> classWithInjectionConstructorSet3 = new HashSet<String>();
    classWithInjectionConstructorSet3.add("<init>:android.app.Application");
    mapClassWithInjectionNameToConstructorSet0.put("com.renvinia.android.GamePrefs", classWithInjectionConstructorSet3);
  
    Set<String> classWithInjectionConstructorSet4 = new HashSet<String>();
    classWithInjectionConstructorSet4.add("<init>:android.content.Context");
    mapClassWithInjectionNameToConstructorSet0.put("com.renvinia.android.DatabaseHelperGames", classWithInjectionConstructorSet4);
}

/**
 * Flat set of 27 names: every class keyed in either field map or in the constructor map appears
 * once, including those with only InjectView fields or only constructors, such as
 * EditGameMainFragment and GamePrefs. HashSet.add ignores repeats, so listing a class twice does
 * no harm, and a class added to the tables above should be added here too to keep the set matching
 * them.
 */
@Override
public void fillClassesContainingInjectionPointSet(HashSet<String> classesContainingInjectionPointsSet) {
classesContainingInjectionPointsSet.add("com.renvinia.android.edit.EditGamePersonalFragment");
classesContainingInjectionPointsSet.add("com.renvinia.android.InjectionModuleGames");
classesContainingInjectionPointsSet.add("com.renvinia.android.add.AddAutoBarcodeSearchFragmentGames");
classesContainingInjectionPointsSet.add("com.renvinia.android.fragment.AddAutoMultipleBarcodeResultsFragment");
classesContainingInjectionPointsSet.add("com.renvinia.android.AddTabProviderGames");
classesContainingInjectionPointsSet.add("com.renvinia.android.fragment.AddAutoSearchResultsFragmentGames");
classesContainingInjectionPointsSet.add("com.renvinia.android.edit.EditGameMainFragment");
classesContainingInjectionPointsSet.add("com.renvinia.android.add.AddAutoTitleSearchFragmentGames");
classesContainingInjectionPointsSet.add("com.renvinia.android.add.SearchMissingBarcodeActivityGames");
classesContainingInjectionPointsSet.add("com.renvinia.android.fragment.AddAutoBarocodeSearchFragmentGames");
classesContainingInjectionPointsSet.add("com.renvinia.android.FolderProviderGames");
classesContainingInjectionPointsSet.add("com.renvinia.android.GamePrefs");
classesContainingInjectionPointsSet.add("com.renvinia.android.DatabaseHelperGames");
classesContainingInjectionPointsSet.add("com.renvinia.android.fragment.CLZPreferenceFragmentGames");
classesContainingInjectionPointsSet.add("com.renvinia.android.fragment.FieldDefaultsFragmentGames");
classesContainingInjectionPointsSet.add("com.renvinia.android.CoreSearchGames");
classesContainingInjectionPointsSet.add("com.renvinia.android.search.InstantSearchManagerGames");
classesContainingInjectionPointsSet.add("com.renvinia.android.service.GamePlatformSyncService");
classesContainingInjectionPointsSet.add("com.renvinia.android.entity.Game");
classesContainingInjectionPointsSet.add("com.renvinia.android.edit.EditHardwareMainFragment");
classesContainingInjectionPointsSet.add("com.renvinia.android.view.ListViewItemGames");
classesContainingInjectionPointsSet.add("com.renvinia.android.fragment.AddAutoTitleSearchFragmentGames");
classesContainingInjectionPointsSet.add("com.renvinia.android.util.FilePathHelperGames");
classesContainingInjectionPointsSet.add("com.renvinia.android.fragment.FolderItemFragmentGames");
classesContainingInjectionPointsSet.add("com.renvinia.android.add.SearchMissingBarcodeFragmentGames");
classesContainingInjectionPointsSet.add("com.renvinia.android.edit.EditHardwarePersonalFragment");
classesContainingInjectionPointsSet.add("com.renvinia.android.CollectibleParserConfigGames");
}

/**
 * Adds type names into the caller's set in place: Android framework and widget types, Guice's
 * Injector, and app types, some as both a general name and its Games-suffixed one, such as
 * FilePathHelper and FilePathHelperGames. A HashSet ignores duplicates and keeps no add order, so
 * the order of these lines does not matter.
 */
@Override
public void fillBindableClasses(HashSet<String> injectedClasses) {
injectedClasses.add("android.content.Context");
injectedClasses.add("com.renvinia.android.roboguice.FolderProvider");
injectedClasses.add("android.widget.FrameLayout");
injectedClasses.add("android.view.inputmethod.InputMethodManager");
injectedClasses.add("com.renvinia.android.Database");
injectedClasses.add("android.support.v7.widget.AppCompatButton");
injectedClasses.add("com.renvinia.android.view.SingleValueAutoComplete");
injectedClasses.add("android.widget.CheckBox");
injectedClasses.add("android.widget.Button");
injectedClasses.add("com.renvinia.android.GamePrefs");
injectedClasses.add("com.renvinia.android.CLZApplicationGames");
injectedClasses.add("com.renvinia.android.search.InstantSearchManager");
injectedClasses.add("com.renvinia.android.util.FilePathHelperGames");
injectedClasses.add("com.renvinia.android.util.ConnectivityTester");
injectedClasses.add("android.view.ViewGroup");
injectedClasses.add("android.widget.Spinner");
injectedClasses.add("com.google.inject.Injector");
injectedClasses.add("com.renvinia.android.view.EditDateView");
injectedClasses.add("com.renvinia.android.AppConstants");
injectedClasses.add("android.support.v7.widget.RecyclerView");
injectedClasses.add("com.renvinia.android.util.Prefs");
injectedClasses.add("android.app.Application");
injectedClasses.add("com.renvinia.android.view.MultipleValueAutoComplete");
injectedClasses.add("com.renvinia.android.AppConstantsGames");
injectedClasses.add("com.renvinia.android.view.RatingSliderView");
injectedClasses.add("com.renvinia.android.add.InstantSearchHelper");
injectedClasses.add("com.renvinia.android.util.FilePathHelper");
injectedClasses.add("android.widget.ListView");
injectedClasses.add("android.widget.EditText");
if (FragmentUtil.hasNative) {
injectedClasses.add("android.app.FragmentManager");
}if (FragmentUtil.hasSupport) {
injectedClasses.add("android.support.v4.app.FragmentManager");
}}

}
