/*
 * Game search query that records what to look up (title, platform, barcode, language and ids) and
 * whether it is a search or a detail lookup, and serialises these fields after the base class's
 * own data.
 */
package com.renvinia.android

import android.text.TextUtils
import java.io.IOException
import java.io.ObjectInput
import java.io.ObjectOutput

class CoreSearchGames : CoreSearch() {
	enum class QueryType {
		GAME_SEARCH,
		GAME_DETAILS,
		GAME_RESULT
	}

	var queryType: QueryType? = null
	var title: String? = ""
	var platform: String? = ""
	var barcode: String? = ""
	var language: String? = ""
	var platformId: String? = ""
	var clzId: String? = ""
	var clzMediaId: String? = ""

	override fun isDetailSearch(): Boolean {
		return queryType == QueryType.GAME_DETAILS
	}

	/**
	 * Submittable only with a non-empty barcode and while no results are held yet.
	 */
	override fun canSubmit(): Boolean {
		return !TextUtils.isEmpty(barcode) && getCoreSearchResults().size == 0
	}

	/**
	 * Order must match readExternal: base data, version int, then the fields, with queryType last.
	 */
	@Throws(IOException::class)
	override fun writeExternal(out: ObjectOutput) {
		super.writeExternal(out)
		out.writeInt(SERIALIZED_VERSION)
		out.writeObject(title)
		out.writeObject(platform)
		out.writeObject(barcode)
		out.writeObject(language)
		out.writeObject(platformId)
		out.writeObject(clzId)
		out.writeObject(clzMediaId)
		out.writeObject(queryType)
	}

	@Throws(IOException::class, ClassNotFoundException::class)
	override fun readExternal(input: ObjectInput) {
		super.readExternal(input)
		// The version is read only to advance the stream and is not checked.
		input.readInt()
		title = input.readObject() as String?
		platform = input.readObject() as String?
		barcode = input.readObject() as String?
		language = input.readObject() as String?
		platformId = input.readObject() as String?
		clzId = input.readObject() as String?
		clzMediaId = input.readObject() as String?
		queryType = input.readObject() as QueryType?
	}

	companion object {
		private const val serialVersionUID = 4259376950069504880L
		private const val SERIALIZED_VERSION = 1
	}
}
