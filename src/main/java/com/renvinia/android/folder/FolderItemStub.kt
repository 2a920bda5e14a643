package com.renvinia.android.folder

import org.json.JSONObject

/**
 * The names of a picked folder item, kept in the saved navigation state.
 */
class FolderItemStub(val displayName: String, val sortName: String) {

    fun toJsonObject(): JSONObject {
        val jsonObject = JSONObject()
        jsonObject.put("displayName", displayName)
        jsonObject.put("sortName", sortName)
        return jsonObject
    }
}
