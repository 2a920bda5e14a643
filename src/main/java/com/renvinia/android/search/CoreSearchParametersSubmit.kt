/*
 * Submits one Game to the server. The body nests the XML exported by the game inside gamelist,
 * inside gameinfo. The endpoint is the submitUrlString given by the caller instead of the base
 * default.
 */
package com.renvinia.android.search

import com.renvinia.XMLStringBuilder
import com.renvinia.android.CoreSearchResult
import com.renvinia.android.entity.Game

class CoreSearchParametersSubmit(baseParameters: CoreSearchParameters, private val submitUrlString: String, private val game: Game) : CoreSearchParametersGame(baseParameters) {
	override fun parseSearchResultsFromXml(xml: String): ArrayList<CoreSearchResult> {
		return arrayListOf()
	}

	override val action: String
		get() {
			return "submit"
		}

	override val dataSection: String
		get() {
			val xmlBuilder = XMLStringBuilder()
			xmlBuilder.appendOpenTag("gameinfo")
			xmlBuilder.appendOpenTag("gamelist")
			// The exported game XML is appended as given, with no tag or escaping added around it
			// here.
			xmlBuilder.append(game.exportToSubmitToCoreXml())
			xmlBuilder.appendCloseTag("gamelist")
			xmlBuilder.appendCloseTag("gameinfo")
			return xmlBuilder.toString()
		}
	override val searchUrlString: String
		get() {
			return submitUrlString
		}
	override val revision: Int
		get() {
			return 5
		}
}
