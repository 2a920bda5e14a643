/*
 * Holds pairs of a type id and a string, and converts lists of them to and from JSON array text.
 * Each entry becomes an object with the keys ttlTypeId and ownedString. A list written by
 * serializeToJsonString reads back the same through deserializeFromJsonString.
 */
package com.renvinia.android.add

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

data class CachedOwned(
    val ttlTypeId: Int,
    val ownedString: String
) {
    companion object {
        /**
         * Returns an empty string if building the JSON fails, and the reader below turns that into
         * an empty list.
         */
        fun serializeToJsonString(cachedOwned: List<CachedOwned>): String {
            try {
                val myJsonArray = JSONArray()
                for (c in cachedOwned) {
                    val myJsonObject = JSONObject()
                    myJsonObject.put("ttlTypeId", c.ttlTypeId)
                    myJsonObject.put("ownedString", c.ownedString)

                    myJsonArray.put(myJsonObject)
                }

                return myJsonArray.toString()
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            return ""
        }

        fun deserializeFromJsonString(jsonString: String?): List<CachedOwned> {
            if (jsonString == null || jsonString.isEmpty()) {
                return ArrayList()
            }

            // Any malformed entry or missing key aborts the whole parse and yields an empty list,
            // not the entries read so far. For example, an array holding one object with ttlTypeId
            // 3 and ownedString "x" yields a single CachedOwned(3, "x").
            try {
                val myJsonArray = JSONArray(jsonString)
                val cachedOwnedList: MutableList<CachedOwned> = ArrayList()

                for (i in 0 until myJsonArray.length()) {
                    val myJsonObject = myJsonArray.getJSONObject(i)
                    val ttlTypeId = myJsonObject.getInt("ttlTypeId")
                    val ownedString = myJsonObject.getString("ownedString")

                    cachedOwnedList.add(CachedOwned(ttlTypeId, ownedString))
                }

                return cachedOwnedList
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            return ArrayList()
        }
    }
}
