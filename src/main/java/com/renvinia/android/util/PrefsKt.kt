/*
 * Stores and reads app settings through Prefs extension functions: simple flags and numbers go in
 * as single typed entries, and richer values go in as JSON text under one key. Navigation steps,
 * integer lists and multi-level folder sets are each built into a JSONObject, written with
 * setStrForKey and parsed back by the matching getter. Getters return fixed defaults when a key is
 * unset, and most JSON readers catch parse errors and return whatever they managed to read. The
 * multi-level folder functions share one key, and each of them rewrites the whole stored object
 * after changing it.
 */
package com.renvinia.android.util

import com.renvinia.android.activity.NavigationState
import com.renvinia.android.activity.NavigationStep
import com.renvinia.android.add.AddByBarcodeFragment
import com.renvinia.android.folder.FolderItemStub
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

private const val PREF_KEY_NAVIGATION_STATE = "PREF_KEY_NAVIGATION_STATE"

/**
 * Rebuilds the saved navigation path from JSON shaped like
 * {"navigationstates":[{"folderItemStub":{"displayName":..,"sortName":..},"isAllSelected":true}]}.
 * A missing or unreadable entry gives an empty state. Because the catch sits outside the loop, a
 * step that fails to parse keeps the steps read before it and drops that step and the rest.
 */
fun Prefs.getNavigationState(): NavigationState {
    val jsonObject = getJsonObjectForPrefString(PREF_KEY_NAVIGATION_STATE)

    if (jsonObject == null) {
        return NavigationState(emptyList())
    }

    val navigationSteps = ArrayList<NavigationStep>()

    try {
        val jsonArray = jsonObject.getJSONArray("navigationstates")
        val count = jsonArray.length()
        for (i in 0 until count) {
            val navigationStepObject = jsonArray.getJSONObject(i)

            var folderItemStub: FolderItemStub? = null
            // The stub is optional for each step, so a step written without one comes back with a
            // null folderItemStub.
            if (navigationStepObject.has("folderItemStub")) {
                val stubJsonObject = navigationStepObject.getJSONObject("folderItemStub")
                val displayName = stubJsonObject.getString("displayName")
                val sortName = stubJsonObject.getString("sortName")
                folderItemStub = FolderItemStub(displayName, sortName)
            }

            val isAllSelected = navigationStepObject.getBoolean("isAllSelected")

            navigationSteps.add(NavigationStep(folderItemStub, isAllSelected))
        }
    } catch (e: JSONException) {
        e.printStackTrace()
    }

    return NavigationState(navigationSteps)
}

/**
 * Writes the inverse of getNavigationState. Steps keep their list order in the array, so reading
 * them back restores the same sequence. The stub's keys come from its toJsonObject and must match
 * the displayName and sortName keys the reader expects.
 */
fun Prefs.setNavigationState(navigationState: NavigationState) {
    val jsonObject = JSONObject()

    val jsonArray = JSONArray()
    for (step in navigationState.navigationSteps) {
        val stepJsonObject = JSONObject()
        // A null stub is left out rather than written as a JSON null, and the reader's has check
        // depends on that: a present but null entry would make getJSONObject throw.
        if (step.folderItemStub != null) {
            stepJsonObject.put("folderItemStub", step.folderItemStub!!.toJsonObject())
        }
        stepJsonObject.put("isAllSelected", step.allSelected)
        jsonArray.put(stepJsonObject)
    }

    jsonObject.put("navigationstates", jsonArray)

    // The whole state is replaced on every call, and nothing from the previous value is merged in.
    setStrForKey(PREF_KEY_NAVIGATION_STATE, jsonObject.toString())
}

/**
 * Stores the list as {"ids":[...]} under the given key, so [3, 7] becomes {"ids":[3,7]}. An empty
 * list still writes {"ids":[]}.
 */
fun Prefs.setIntListForKey(prefKey: String, intList: List<Int>) {
    val jsonObject = JSONObject()

    val jsonArray = JSONArray()
    for (intValue in intList) {
        jsonArray.put(intValue)
    }

    jsonObject.put("ids", jsonArray)
    setStrForKey(prefKey, jsonObject.toString())
}

/**
 * Reverses setIntListForKey. An unset, empty or unparsable entry gives an empty list.
 */
fun Prefs.getIntListForKey(prefKey: String): List<Int> {
    val resultList = ArrayList<Int>()

    val jsonObject = getJsonObjectForPrefString(prefKey)
    if (jsonObject != null) {
        val jsonArray = jsonObject.getJSONArray("ids")
        val count = jsonArray.length()
        for (i in 0 until count) {
            resultList.add(jsonArray.getInt(i))
        }
    }

    return resultList
}

/**
 * Returns 1 when no index has been stored yet.
 */
fun Prefs.getFindValueLastTabIndex(): Int {
    val preferences = mSharedPreferences
    val PREF_KEY_LAST_FIND_VALUE_TAB_INDEX = "PREF_KEY_LAST_FIND_VALUE_TAB_INDEX"
    return preferences.getInt(PREF_KEY_LAST_FIND_VALUE_TAB_INDEX, 1)
}

fun Prefs.setFindValueLastTabIndex(index: Int) {
    val PREF_KEY_LAST_FIND_VALUE_TAB_INDEX = "PREF_KEY_LAST_FIND_VALUE_TAB_INDEX"
    setIntForKey(PREF_KEY_LAST_FIND_VALUE_TAB_INDEX, index)
}

/**
 * pop ups
 */

private const val PREF_KEY_SHOULD_SHOW_ADDAUTO_ONBOARDING_POPUP = "PREF_KEY_SHOULD_SHOW_ADDAUTO_ONBOARDING_POPUP"

/**
 * Defaults to true, so the pop-up counts as due until setShouldShowAddAutoOnboardingPopUp(false)
 * is called.
 */
fun Prefs.getShouldShowAddAutoOnboardingPopUp(): Boolean {
    val preferences = mSharedPreferences
    val PREF_KEY_SHOULD_SHOW_ADDAUTO_ONBOARDING_POPUP = "PREF_KEY_SHOULD_SHOW_ADDAUTO_ONBOARDING_POPUP"
    val defaultValue = true
    return preferences.getBoolean(PREF_KEY_SHOULD_SHOW_ADDAUTO_ONBOARDING_POPUP, defaultValue)
}

fun Prefs.setShouldShowAddAutoOnboardingPopUp(b: Boolean) {
    val PREF_KEY_SHOULD_SHOW_ADDAUTO_ONBOARDING_POPUP = "PREF_KEY_SHOULD_SHOW_ADDAUTO_ONBOARDING_POPUP"
    setBoolForKey(PREF_KEY_SHOULD_SHOW_ADDAUTO_ONBOARDING_POPUP, b)
}

private const val PREF_KEY_SHOULD_SHOW_ADDAUTO_AFTERADDING_POPUP = "PREF_KEY_SHOULD_SHOW_ADDAUTO_AFTERADDING_POPUP"

/**
 * Defaults to true, the same as the onboarding flag, until it is set to false.
 */
fun Prefs.getShouldShowAddAutoAfterAddingPopUp(): Boolean {
    val preferences = mSharedPreferences
    val PREF_KEY_SHOULD_SHOW_ADDAUTO_AFTERADDING_POPUP = "PREF_KEY_SHOULD_SHOW_ADDAUTO_AFTERADDING_POPUP"
    val defaultValue = true
    return preferences.getBoolean(PREF_KEY_SHOULD_SHOW_ADDAUTO_AFTERADDING_POPUP, defaultValue)
}

fun Prefs.setShouldShowAddAutoAfterAddingPopUp(b: Boolean) {
    val PREF_KEY_SHOULD_SHOW_ADDAUTO_AFTERADDING_POPUP = "PREF_KEY_SHOULD_SHOW_ADDAUTO_AFTERADDING_POPUP"
    setBoolForKey(PREF_KEY_SHOULD_SHOW_ADDAUTO_AFTERADDING_POPUP, b)
}

/**
 * Add by barcode
 */

private const val PREF_KEY_LAST_ADD_BY_BARCODE_TAB = "PREF_KEY_LAST_ADD_BY_BARCODE_TAB"

/**
 * Stores the tab as its integer id and maps it back through getTabModeForId, falling back to
 * SubTab.DEFAULT's id when nothing is saved.
 */
fun Prefs.getLastAddByBarcodeTab(): AddByBarcodeFragment.SubTab {
    val preferences = mSharedPreferences
    val PREF_KEY_LAST_ADD_BY_BARCODE_TAB = "PREF_KEY_LAST_ADD_BY_BARCODE_TAB"
    val defaultTabId = AddByBarcodeFragment.SubTab.DEFAULT.id
    val subTabId = preferences.getInt(PREF_KEY_LAST_ADD_BY_BARCODE_TAB, defaultTabId)
    return AddByBarcodeFragment.SubTab.getTabModeForId(subTabId)
}

fun Prefs.setLastAddByBarcodeTab(bookRegion: AddByBarcodeFragment.SubTab) {
    val PREF_KEY_LAST_ADD_BY_BARCODE_TAB = "PREF_KEY_LAST_ADD_BY_BARCODE_TAB"
    setIntForKey(PREF_KEY_LAST_ADD_BY_BARCODE_TAB, bookRegion.id)
}

private const val SHOW_ADDAUTO_ONBOARDING_SCAN_BARCODE = "SHOW_ADDAUTO_ONBOARDING_SCAN_BARCODE"

/**
 * Defaults to true when the flag has never been written.
 */
fun Prefs.getShouldShowAddAutoOnboardingScanBarcode(): Boolean {
    val preferences = mSharedPreferences
    val SHOW_ADDAUTO_ONBOARDING_SCAN_BARCODE = "SHOW_ADDAUTO_ONBOARDING_SCAN_BARCODE"
    val defaultValue = true
    return preferences.getBoolean(SHOW_ADDAUTO_ONBOARDING_SCAN_BARCODE, defaultValue)
}

fun Prefs.setShouldShowAddAutoOnboardingScanBarcode(b: Boolean) {
    val SHOW_ADDAUTO_ONBOARDING_SCAN_BARCODE = "SHOW_ADDAUTO_ONBOARDING_SCAN_BARCODE"
    setBoolForKey(SHOW_ADDAUTO_ONBOARDING_SCAN_BARCODE, b)
}

private const val SHOW_ADDAUTO_ONBOARDING_TYPE_BARCODE = "SHOW_ADDAUTO_ONBOARDING_TYPE_BARCODE"

/**
 * Defaults to true when the flag has never been written.
 */
fun Prefs.getShouldShowAddAutoOnboardingTypeBarcode(): Boolean {
    val preferences = mSharedPreferences
    val SHOW_ADDAUTO_ONBOARDING_TYPE_BARCODE = "SHOW_ADDAUTO_ONBOARDING_TYPE_BARCODE"
    val defaultValue = true
    return preferences.getBoolean(SHOW_ADDAUTO_ONBOARDING_TYPE_BARCODE, defaultValue)
}

fun Prefs.setShouldShowAddAutoOnboardingTypeBarcode(b: Boolean) {
    val SHOW_ADDAUTO_ONBOARDING_TYPE_BARCODE = "SHOW_ADDAUTO_ONBOARDING_TYPE_BARCODE"
    setBoolForKey(SHOW_ADDAUTO_ONBOARDING_TYPE_BARCODE, b)
}

/**
 * Photos
 */
fun Prefs.getUploadImageQuality(): Int {
    // Returns 100 when no quality has been stored.
    val UPLOADIMAGEQUALITY_KEY = "UPLOADIMAGEQUALITY"
    val defaultQualityValue = 100
    return mSharedPreferences.getInt(UPLOADIMAGEQUALITY_KEY, defaultQualityValue)
}

fun Prefs.setUploadImageQuality(quality: Int) {
    val UPLOADIMAGEQUALITY_KEY = "UPLOADIMAGEQUALITY"
    setIntForKey(UPLOADIMAGEQUALITY_KEY, quality)
}

fun Prefs.getUploadImageWidth(): Int {
    val UPLOADIMAGEWIDTH_KEY = "UPLOADIMAGEWIDTH"
    // Returns 600 when no width has been stored.
    val defaultWidth = 600
    return mSharedPreferences.getInt(UPLOADIMAGEWIDTH_KEY, defaultWidth)
}

fun Prefs.setUploadImageWidth(width: Int) {
    val UPLOADIMAGEWIDTH_KEY = "UPLOADIMAGEWIDTH"
    setIntForKey(UPLOADIMAGEWIDTH_KEY, width)
}

/**
 * Secrets
 */
private const val ACCESS_TOKEN = "ACCESS_TOKEN"
/**
 * Returns an empty string both when the token is unset and when getString yields null, so callers
 * never receive null.
 */
fun Prefs.getAccessToken() = mSharedPreferences.getString(ACCESS_TOKEN, "") ?: ""
fun Prefs.setAccessToken(value: String) = setStrForKey(ACCESS_TOKEN, value)

private const val REFRESH_TOKEN = "REFRESH_TOKEN"
fun Prefs.getRefreshToken() = mSharedPreferences.getString(REFRESH_TOKEN, "") ?: ""
fun Prefs.setRefreshToken(value: String) = setStrForKey(REFRESH_TOKEN, value)

/**
 * MULTI LEVEL
 */
private const val PREF_KEY_SAVED_MULTI_LEVEL_FOLDERS = "PREF_KEY_SAVED_MULTI_LEVEL_FOLDERS"

/**
 * Appends the set without checking for an equal one already stored, so the same set can appear
 * twice.
 */
fun Prefs.addMultiLevelFoldersSet(folderSet: List<String>) {
    val jsonObject = getMultiLevelFolderJsonObject(this)
    val multilevelFolderSets = getMultilevelFolderSetsForJsonObject(jsonObject).toMutableList()
    multilevelFolderSets.add(folderSet)
    saveMultiLevelFolderSet(this, multiLevelFolderSetsToJsonObject(multilevelFolderSets))
}

fun Prefs.removeMultiLevelFoldersSet(folderSet: List<String>) {
    val jsonObject = getMultiLevelFolderJsonObject(this)
    // List equality is order-sensitive: removing ["B","A"] leaves a stored ["A","B"] in place.
    // Every equal copy is removed.
    val multilevelFolderSets = getMultilevelFolderSetsForJsonObject(jsonObject).filter { it != folderSet }
    saveMultiLevelFolderSet(this, multiLevelFolderSetsToJsonObject(multilevelFolderSets))
}

fun Prefs.removeMultiLevelFolderSetContaining(folder: String) {
    val jsonObject = getMultiLevelFolderJsonObject(this)
    // Drops each set that names the folder anywhere. With [["A","B"],["C"]] and folder "B", only
    // [["C"]] is saved.
    val multilevelFolderSets = getMultilevelFolderSetsForJsonObject(jsonObject).filter { it.contains(folder).not() }

    saveMultiLevelFolderSet(this, multiLevelFolderSetsToJsonObject(multilevelFolderSets))
}

/**
 * Overwrites the full stored value, which is why each caller first reads every set, edits the list
 * and then writes all of them back.
 */
private fun saveMultiLevelFolderSet(prefs: Prefs, jsonObject: JSONObject) {
    prefs.setStrForKey(PREF_KEY_SAVED_MULTI_LEVEL_FOLDERS, jsonObject.toString())
}

/**
 * Returns an empty JSONObject when nothing is stored or the text fails to parse, so callers always
 * get an object to read from.
 */
private fun getMultiLevelFolderJsonObject(prefs: Prefs): JSONObject {
    val jsonObjectString = prefs.mSharedPreferences.getString(PREF_KEY_SAVED_MULTI_LEVEL_FOLDERS, null)

    var jsonObject = JSONObject()
    if (jsonObjectString != null && jsonObjectString.isNotEmpty()) {
        try {
            jsonObject = JSONObject(jsonObjectString)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    return jsonObject
}

private fun multiLevelFolderSetsToJsonObject(multiLevelFolderNames: List<List<String>>): JSONObject {
    val jsonObject = JSONObject()

    // An empty list produces {} with no "sets" key. The reader then hits a JSONException on the
    // missing key and returns an empty list, so removing the last set reads back as none.
    if (multiLevelFolderNames.isNotEmpty()) {
        val jsonArray = JSONArray()
        multiLevelFolderNames.forEach { multiLevelFolderNameSet ->
            val folderJsonArray = JSONArray().apply {
                multiLevelFolderNameSet.forEach { folderName -> put(folderName) }
            }

            jsonArray.put(folderJsonArray)
        }

        with(jsonObject) {
            put("sets", jsonArray)
        }
    }

    return jsonObject
}

/**
 * Parses {"sets":[["A","B"],["C"]]} into [[A, B], [C]]. Because the catch surrounds the whole
 * loop, a failure partway keeps the sets completed before it.
 */
private fun getMultilevelFolderSetsForJsonObject(jsonObject: JSONObject): List<List<String>> {
    val multiLevelSets = mutableListOf<List<String>>()

    try {
        val jsonArray = jsonObject.getJSONArray("sets")

        for (i in 0 until jsonArray.length()) {
            val folderJsonArray = jsonArray.getJSONArray(i)

            val folderSet: MutableList<String> = mutableListOf<String>().apply {
                for (it in 0 until folderJsonArray.length()) {
                    add(folderJsonArray.getString(it))
                }
            }

            multiLevelSets.add(folderSet)
        }
    } catch (e: JSONException) {
        e.printStackTrace()
    }

    return multiLevelSets
}

fun Prefs.getMultiLevelFolderSets(): List<List<String>> {
    val jsonObject = getMultiLevelFolderJsonObject(this)
    return getMultilevelFolderSetsForJsonObject(jsonObject)
}

/**
 * Gives null for a missing key, an empty string, or text that is not a JSON object.
 * getNavigationState and getIntListForKey treat null as nothing saved.
 */
fun Prefs.getJsonObjectForPrefString(prefString: String): JSONObject? {
    val jsonObjectString = mSharedPreferences.getString(prefString, null)

    var jsonObject: JSONObject? = null
    if (jsonObjectString != null && jsonObjectString.isNotEmpty()) {
        try {
            jsonObject = JSONObject(jsonObjectString)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    return jsonObject
}

/**
 * A null object passes null on to setStrForKey instead of a JSON string.
 */
fun Prefs.setJsonObjectWithPrefString(jsonObject: JSONObject?, prefString: String) {
    setStrForKey(prefString, jsonObject?.toString())
}
