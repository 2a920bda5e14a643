/*
 * Turns game search and detail responses from the XML web service into result objects, keeps them
 * across process death through versioned Externalizable serialization, and copies their data onto
 * a Game collectible when one is added. The companion parsers walk the XML with VTD-XML navigators
 * and bookmarks, create one instance per match element and call loadFromXML on it, which reads
 * every field from that element's children. A detail search is then built from id, mediaId and
 * coreRegion by generateCoreSearchParametersForDetails. Finally, postProcessCollectible copies the
 * override barcode, media id, region and any override cover onto the game. writeExternal and
 * readExternal must list fields in the same order, with version checks guarding every field added
 * after the first format.
 */
package com.renvinia.android

import android.content.Context
import android.text.TextUtils

import com.renvinia.CLZStringUtils
import com.renvinia.android.entity.Collectible
import com.renvinia.android.entity.Game
import com.renvinia.android.enums.GameCompleteness
import com.renvinia.android.iap.IapHelper
import com.renvinia.android.search.CoreSearchParameters
import com.renvinia.android.search.CoreSearchParametersBase
import com.renvinia.android.search.CoreSearchParametersDetails
import com.renvinia.android.search.GameDetailValues
import com.renvinia.android.search.InstantSearchResultGames
import com.renvinia.android.util.FilePathHelper
import com.renvinia.android.util.Prefs
import com.renvinia.android.util.PriceStringUtils
import com.renvinia.android.util.VTDHelp
import com.renvinia.android.util.downloadCover
import com.ximpleware.BookMark
import com.ximpleware.NavException
import com.ximpleware.VTDNav

import org.apache.commons.lang3.StringEscapeUtils

import java.io.IOException
import java.io.ObjectInput
import java.io.ObjectOutput
import java.math.BigDecimal

import kotlinx.coroutines.runBlocking

import org.apache.commons.collections4.ListUtils

/**
 * One game, or one edition of a game, found by a search; a parent built from several editions
 * holds them as sub results and has hasChildren set.
 */
class CoreSearchResultGames : CoreSearchResult() {
    var id: String? = null
    var mediaId: String? = null
    var title: String? = null
    var upc: String? = null
    var platform: String? = null
    var regionId: String? = null
    var regionClzName: String? = null
    var description: String? = null
    var mediaDescription: String? = null
    /**
     * Kept as the raw tag text; hasCover() counts only the exact string "1" as true.
     */
    var hasCover: String? = null

    var covers: String? = null
    var parentTitle: String? = null
    /**
     * Text of the title tag with the no-break-space dash separator removed, kept apart from the
     * unescaped titleclean value in title.
     */
    var parsedDetailString: String? = null
    var region: String? = null
    var edition: String? = null
    /**
     * Prices are whole cents and stay 0 when the XML has no prices element or an older serialized
     * stream lacks them.
     */
    var priceLooseCents: Int = 0
    var priceCibCents: Int = 0
    var priceNewCents: Int = 0

    var priceBoxOnlyCents: Int = 0
    var priceManualOnlyCents: Int = 0
    var priceGradedCents: Int = 0
    var coverMedium2x: String? = null
    var regionCode: String? = null
    var numMedia: Int = 0
    var overrideFrontCover: String? = null
    var coreRegion: String? = null

    var overrideThumb: String? = null

    var priceChartingId: Int = 0

    var releaseYear: Int = 0

    /**
     * Filled from title on the first read of titleForFiltering and then reused; a later change to
     * title is not picked up unless this is set back to null.
     */
    var mTitleForFiltering: String? = null
    val titleForFiltering: String
        get() {
            if (mTitleForFiltering == null) {
                mTitleForFiltering = CLZStringUtils.normalizeForSearchingNotNull(title)
            }
            return mTitleForFiltering!!
        }

    /**
     * The cast throws ClassCastException for any search that is not a CoreSearchGames.
     */
    override fun setOverrideBarcodeWithSearch(search: CoreSearch) {
        val gameSearch = search as CoreSearchGames
        setOverrideBarcodeWithSearch(gameSearch.barcode)
    }

    override fun getXMLListTagName(): String {
        return "gamelist"
    }

    override fun getXMLCollectibleTagName(): String {
        return "game"
    }

    override fun getPrimaryDetailsString(): String? {
        // A parent with editions shows the game title, while a single edition shows its own media
        // description.
        return if (hasChildren()) title else mediaDescription
    }

    override fun getSecondaryDetailsString(): String? {
        return platform
    }

    /**
     * parentTitle, when not null, takes the place of title so that an edition reports the title of
     * the game it belongs to.
     */
    override fun getAddAutoProgressString(): String {
        return CLZStringUtils.concatWithSeparatorNotNull(
            parentTitle ?: title,
            platform,
            " - "
        )
    }

    override fun updateAfterDetailSearch() {
    }

    override fun generateCoreSearchParametersForDetails(
        context: Context,
        iapHelper: IapHelper,
        prefs: Prefs
    ): CoreSearchParameters {
        // An empty or null coreRegion sends no region; otherwise it is looked up by its id.
        val region: CoreRegion? = when {
            TextUtils.isEmpty(coreRegion) -> null
            else -> CoreRegion.getRegionForId(coreRegion!!)
        }
        val params =
            CoreSearchParametersBase(context, iapHelper, prefs)

        // id must already be set by setCombinedID, loadFromXML or a factory method, or the !!
        // throws NullPointerException; mediaId may be null.
        val values =
            GameDetailValues(id!!, mediaId, prefs.currentClzCurrency.currencyCode, region)
        return CoreSearchParametersDetails(params, values)
    }

    /**
     * The superclass runs first, then only non-empty values overwrite the game's own barcode,
     * media id and region, so empty result fields leave the game unchanged.
     */
    override fun postProcessCollectible(collectible: Collectible, filePathHelper: FilePathHelper) {
        super.postProcessCollectible(collectible, filePathHelper)
        val game = collectible as Game
        if (!TextUtils.isEmpty(getOverrideBarcode())) {
            game.setBarcode(getOverrideBarcode())
        }
        if (!TextUtils.isEmpty(mediaId)) {
            game.setCLZMediaID(mediaId!!)
        }
        if (!TextUtils.isEmpty(coreRegion)) {
            game.setCoreRegion(CoreRegion.getRegionForId(coreRegion!!))
        }
        val frontCoverToDownload = overrideFrontCover
        if (frontCoverToDownload?.isNotEmpty() == true) {
            // runBlocking holds the calling thread until the cover download finishes, so the file
            // is in place before the game is marked as having a custom cover.
            runBlocking {
                val tempFile = downloadCover(frontCoverToDownload, filePathHelper)
                game.setFrontCoverFile(tempFile, false, 0, filePathHelper)
                game.setHasCustomCover(true)
            }
        }
    }

    fun hasCover(): Boolean {
        return "1" == hasCover
    }

    /**
     * Each field's position in the stream is its identity: new fields go only at the end, and
     * SERIALIZED_VERSION is raised so readExternal can guard them.
     */
    @Throws(IOException::class)
    override fun writeExternal(output: ObjectOutput) {
        super.writeExternal(output)
        // The version follows the superclass data and is read back at the same point in
        // readExternal.
        output.writeInt(SERIALIZED_VERSION)
        output.writeObject(id)
        output.writeObject(mediaId)
        output.writeObject(title)
        output.writeObject(upc)
        output.writeObject(platform)
        output.writeObject(regionId)
        output.writeObject(regionClzName)
        output.writeObject(description)
        output.writeObject(mediaDescription)
        output.writeObject(hasCover)
        output.writeObject(covers)
        output.writeObject(parentTitle)
        output.writeObject(parsedDetailString)
        output.writeObject(region)
        output.writeObject(edition)
        output.writeInt(priceLooseCents)
        output.writeInt(priceCibCents)
        output.writeInt(priceNewCents)
        output.writeInt(priceBoxOnlyCents)
        output.writeInt(priceManualOnlyCents)
        output.writeInt(priceGradedCents)
        output.writeObject(coverMedium2x)
        output.writeObject(regionCode)
        output.writeInt(numMedia)
        output.writeObject(overrideFrontCover)
        output.writeObject(coreRegion)
        output.writeObject(overrideThumb)
        // coverLargeUrl is written between overrideThumb and releaseYear because readExternal
        // reads it at that position inside the version 4 block.
        output.writeObject(coverLargeUrl)
        output.writeInt(releaseYear)
        output.writeInt(priceChartingId)
    }

    @Throws(IOException::class, ClassNotFoundException::class)
    override fun readExternal(`in`: ObjectInput) {
        super.readExternal(`in`)
        // Fields newer than the stream's version are not read and keep their defaults, null for
        // strings and 0 for ints.
        val version = `in`.readInt()
        id = `in`.readObject() as String?
        mediaId = `in`.readObject() as String?
        title = `in`.readObject() as String?
        upc = `in`.readObject() as String?
        platform = `in`.readObject() as String?
        regionId = `in`.readObject() as String?
        regionClzName = `in`.readObject() as String?
        description = `in`.readObject() as String?
        mediaDescription = `in`.readObject() as String?
        hasCover = `in`.readObject() as String?
        covers = `in`.readObject() as String?
        parentTitle = `in`.readObject() as String?
        parsedDetailString = `in`.readObject() as String?

        if (version >= 2) {
            // Version 2 added region, edition and the loose, CIB and new prices.
            region = `in`.readObject() as String?
            edition = `in`.readObject() as String?
            priceLooseCents = `in`.readInt()
            priceCibCents = `in`.readInt()
            priceNewCents = `in`.readInt()
        }

        // Version 3 added the box-only, manual-only and graded prices.
        if (version >= 3) {
            priceBoxOnlyCents = `in`.readInt()
            priceManualOnlyCents = `in`.readInt()
            priceGradedCents = `in`.readInt()
        }
        // Version 4 fields must follow the same order as the write calls from coverMedium2x
        // through releaseYear.
        if (version >= 4) {
            coverMedium2x = `in`.readObject() as String?
            regionCode = `in`.readObject() as String?
            numMedia = `in`.readInt()
            overrideFrontCover = `in`.readObject() as String?
            coreRegion = `in`.readObject() as String?
            overrideThumb = `in`.readObject() as String?
            coverLargeUrl = `in`.readObject() as String?
            releaseYear = `in`.readInt()
        }
        // Version 5 added only priceChartingId, the last value written.
        if (version >= 5) {
            priceChartingId = `in`.readInt()
        }
    }

    /**
     * Splits on a literal "|": "123|456" sets id "123" and mediaId "456"; "123" or "123|" set only
     * id, since trailing empty parts are dropped; extra parts are ignored. A null or empty input
     * changes nothing.
     */
    fun setCombinedID(combinedID: String?) {
        if (!TextUtils.isEmpty(combinedID)) {
            val dontTrimMyString = combinedID!!.split("|").dropLastWhile { it.isEmpty() }
                .toTypedArray()
            if (dontTrimMyString.size >= 1) {
                id = dontTrimMyString[0]
            }
            if (dontTrimMyString.size >= 2) {
                mediaId = dontTrimMyString[1]
            }
        }
    }

    /**
     * The navigator starts at the bookmarked match element, and each tag is read relative to it.
     */
    fun loadFromXML(resultBookMark: BookMark, searchType: CoreSearchGames.QueryType?) {
        val nav = VTDHelp.getNavigatorAtBookMark(resultBookMark)

        setCombinedID(VTDHelp.textForTag(nav, "id"))
        // Title, description and media description are HTML-unescaped, while the other text tags
        // are stored as read.
        title = StringEscapeUtils.unescapeHtml4(VTDHelp.textForTag(nav, "titleclean"))
        upc = VTDHelp.textForTag(nav, "upc")
        platform = VTDHelp.textForTag(nav, "platform")
        regionId = VTDHelp.textForTag(nav, "regionid")
        regionClzName = VTDHelp.textForTag(nav, "regionclzname")
        description = StringEscapeUtils.unescapeHtml4(VTDHelp.textForTag(nav, "description"))
        mediaDescription =
            StringEscapeUtils.unescapeHtml4(VTDHelp.textForTag(nav, "mediadescription"))
        hasCover = VTDHelp.textForTag(nav, "hascover")
        covers = VTDHelp.textForTag(nav, "covers")
        setThumbURLString(VTDHelp.textForTag(nav, "thumb"))
        region = VTDHelp.textForTag(nav, "region")
        edition = VTDHelp.textForTag(nav, "edition")

        // Comes from the title tag, not titleclean, and is unescaped before the separator is
        // removed.
        parsedDetailString =
            StringEscapeUtils.unescapeHtml4(VTDHelp.textForTag(nav, "title"))
        if (!TextUtils.isEmpty(parsedDetailString)) {
            // Separator made of no-break spaces around a dash
            val noBreakSpaceSeparator = "\u00A0\u00A0\u00A0-\u00A0"
            parsedDetailString = parsedDetailString!!.replace(noBreakSpaceSeparator, "")
        }
        // Puts the cursor back on the match element so the descent into prices starts from it.
        resultBookMark.setCursorPosition()

        // Prices are read only when a prices child is present; otherwise the fields keep their
        // current values.
        if (VTDHelp.toFC(nav, "prices")) {
            priceLooseCents = VTDHelp.getCentsForDecimalString(nav, "priceloose")
            priceCibCents = VTDHelp.getCentsForDecimalString(nav, "pricecib")
            priceNewCents = VTDHelp.getCentsForDecimalString(nav, "pricenew")
            priceBoxOnlyCents = VTDHelp.getCentsForDecimalString(nav, "priceboxonly")
            priceManualOnlyCents = VTDHelp.getCentsForDecimalString(nav, "pricemanualonly")
            priceGradedCents = VTDHelp.getCentsForDecimalString(nav, "pricegraded")
        }
        // Back on the match element after the prices descent, so the remaining tags are read from
        // the match itself.
        resultBookMark.setCursorPosition()
        priceChartingId = VTDHelp.intForTag(nav, "pricechartingid")

        coverLargeUrl = VTDHelp.textForTag(nav, "coverlarge")
        coverMedium2x = VTDHelp.textForTag(nav, "covermedium2x")
        // Both region code and default core region are attributes of the region child, not text.
        regionCode = VTDHelp.attributeForNameAtChild(nav, "region", "code")
        numMedia = VTDHelp.intForTag(nav, "nummedia")
        coreRegion = VTDHelp.attributeForNameAtChild(nav, "region", "default-coreregion")
        // releaseYear comes from a year tag inside releasedate; the cursor is restored afterwards
        // so it is left on the match element.
        if (VTDHelp.toFC(nav, "releasedate")) {
            releaseYear = VTDHelp.intForTag(nav, "year")
        }
        resultBookMark.setCursorPosition()
    }

    /**
     * Replaces the sub results with an empty list and clears the children flag, so the primary
     * details string falls back to the media description.
     */
    fun dropChildren() {
        setSubResults(ArrayList())
        setHasChildren(false)
    }

    /**
     * Loose price adds the box-only and manual-only prices when the item has those parts: with
     * loose 1000, box 500 and manual 200 and both flags set, 1700 cents is converted. NA uses the
     * CIB price, and a null or any other completeness returns null.
     */
    fun getPriceForCompleteness(
        completeness: GameCompleteness?,
        itemHasGradedBoxCondition: Boolean,
        itemHasManualCondition: Boolean
    ): BigDecimal? {
        if (completeness == GameCompleteness.LOOSE) {
            var completenessValue = priceLooseCents
            if (itemHasGradedBoxCondition) {
                completenessValue += priceBoxOnlyCents
            }
            if (itemHasManualCondition) {
                completenessValue += priceManualOnlyCents
            }
            return PriceStringUtils.getDecimalForCents(completenessValue)
        } else if (completeness == GameCompleteness.CIB) {
            return PriceStringUtils.getDecimalForCents(priceCibCents)
        } else if (completeness == GameCompleteness.NEW) {
            return PriceStringUtils.getDecimalForCents(priceNewCents)
        } else if (completeness == GameCompleteness.GRADED) {
            return PriceStringUtils.getDecimalForCents(priceGradedCents)
        } else if (completeness == GameCompleteness.NA) {
            return PriceStringUtils.getDecimalForCents(priceCibCents)
        }

        return null
    }

    /**
     * Reads gamelist/game/coverfront from the stored result XML and leaves the shared navigator at
     * the root for later readers; returns null when there is no navigator or the path is missing.
     */
    fun getFrontCoverUrl(): String? {
        var coverUrl: String? = null
        val nav = xmlNav
        if (nav != null) {
            VTDHelp.toRoot(nav)
            if (VTDHelp.toFC(nav, "gamelist")) {
                if (VTDHelp.toFC(nav, "game")) {
                    coverUrl = VTDHelp.textForTag(nav, "coverfront")
                }
            }
            VTDHelp.toRoot(nav)
        }
        return coverUrl
    }

    /**
     * Same path as getFrontCoverUrl but reads coverback, and it also resets the navigator to the
     * root.
     */
    fun getBackCoverUrl(): String? {
        var coverUrl: String? = null
        val nav = xmlNav
        if (nav != null) {
            VTDHelp.toRoot(nav)
            if (VTDHelp.toFC(nav, "gamelist")) {
                if (VTDHelp.toFC(nav, "game")) {
                    coverUrl = VTDHelp.textForTag(nav, "coverback")
                }
            }
            VTDHelp.toRoot(nav)
        }
        return coverUrl
    }

    /**
     * A non-empty override thumb wins over the thumb URL from the search.
     */
    val displayThumbCover: String?
        get() = when {
            !TextUtils.isEmpty(overrideThumb) -> overrideThumb
            else -> thumbURLString
        }

    /**
     * A non-empty override front cover wins over the large cover URL.
     */
    val displayFrontCover: String?
        get() = when {
            !TextUtils.isEmpty(overrideFrontCover) -> overrideFrontCover
            else -> coverLargeUrl
        }

    val cibCentsValue: Int
        get() = priceCibCents

    val looseCentsValue: Int
        get() = priceLooseCents

    val newCentsValue: Int
        get() = priceNewCents

    companion object {
        /**
         * Fixed so Java serialization accepts earlier streams; format changes go through
         * SERIALIZED_VERSION instead.
         */
        private const val serialVersionUID = 4064617829713618495L

        /**
         * Raise this together with each new guarded block in readExternal.
         */
        private const val SERIALIZED_VERSION = 5

        /**
         * Source that yields no root bookmark, a query type outside the three handled, or a
         * NavException all give an empty list. GAME_SEARCH and GAME_RESULT take the same path.
         */
        fun parseSearchResults(
            source: String?,
            queryType: CoreSearchGames.QueryType?
        ): ArrayList<CoreSearchResultGames> {
            val searchResults = ArrayList<CoreSearchResultGames>()
            val resultBookMark =
                VTDHelp.rootBookmarkForXMLString(source) ?: return searchResults
            if (queryType == CoreSearchGames.QueryType.GAME_SEARCH) {
                try {
                    return parseGameSearchXML(resultBookMark, source)
                } catch (e: NavException) {
                    e.printStackTrace()
                    return searchResults
                }

            } else if (queryType == CoreSearchGames.QueryType.GAME_DETAILS) {
                try {
                    return parseGameDetailXml(resultBookMark, source)
                } catch (e: NavException) {
                    e.printStackTrace()
                    return searchResults
                }

            } else if (queryType == CoreSearchGames.QueryType.GAME_RESULT) {
                try {
                    return parseGameSearchXML(resultBookMark, source)
                } catch (e: NavException) {
                    e.printStackTrace()
                    return searchResults
                }

            }
            return searchResults
        }

        /**
         * Handles two shapes: gamelist/game elements each holding a match, or match elements
         * directly under the bookmarked node. A game whose script text is "details" is parsed as a
         * detail response, and if none of the nested paths are found, parsing falls through to the
         * direct-match shape.
         */
        private fun parseGameSearchXML(
            resultBookMark: BookMark,
            source: String?
        ): ArrayList<CoreSearchResultGames> {
            val searchResults = ArrayList<CoreSearchResultGames>()
            var nav = VTDHelp.getNavigatorAtBookMark(resultBookMark)
            if (nav.toElement(VTDNav.FC, "gamelist")) {
                if (nav.toElement(VTDNav.FC, "game")) {
                    // A game search may return a gamelist with one game and a script node
                    // holding detail info. If that script node is present, parse the xml
                    // as details, otherwise treat it as result xml.
                    val potentialScriptNode = VTDHelp.textForTag(nav, "script")
                    if ("details" == potentialScriptNode) {
                        // Walks again from the document root to confirm that gamelist/game/match
                        // exists before parsing it as details.
                        nav.toElement(VTDNav.ROOT)
                        if (nav.toElement(VTDNav.FC, "gamelist")) {
                            if (nav.toElement(VTDNav.FC, "game")) {
                                if (nav.toElement(VTDNav.FC, "match")) {
                                    // The walk above only checks the path; the cursor goes back to
                                    // the bookmark because parseGameDetailXml walks the same path
                                    // again from there.
                                    resultBookMark.setCursorPosition()
                                    val results =
                                        parseGameDetailXml(resultBookMark, source)
                                    if (results.size > 0) {
                                        // The single detail result is marked selected.
                                        results[0].setSelected(true)
                                    }
                                    return results
                                }
                            }
                        }
                    } else {
                        // Each game is bookmarked so the cursor can return to it after moving into
                        // its match, and toNextSibling then moves on to the next game; a game
                        // without a match adds nothing.
                        do {
                            val gameBookMark = BookMark(nav)
                            if (VTDHelp.toFC(nav, "match")) {
                                // This local bookmark shadows the method's parameter and points at
                                // the match element that loadFromXML reads.
                                val resultBookMark = BookMark(nav)
                                val currentSearchResult =
                                    CoreSearchResultGames()
                                currentSearchResult.loadFromXML(
                                    resultBookMark,
                                    CoreSearchGames.QueryType.GAME_DETAILS
                                )
                                searchResults.add(currentSearchResult)
                            }
                            gameBookMark.setCursorPosition()
                        } while (VTDHelp.toNextSibling(nav))
                        return searchResults
                    }
                }
            }
            // Fallback shape: the cursor returns to the bookmarked node and its direct match
            // children are parsed one by one.
            resultBookMark.setCursorPosition()
            if (VTDHelp.toFC(nav, "match")) {
                do {
                    val gameBookMark = BookMark(nav)
                    val currentSearchResult =
                        CoreSearchResultGames()
                    currentSearchResult.loadFromXML(
                        gameBookMark,
                        CoreSearchGames.QueryType.GAME_DETAILS
                    )
                    searchResults.add(currentSearchResult)
                    gameBookMark.setCursorPosition()
                } while (VTDHelp.toNextSibling(nav))
            }
            return searchResults
        }

        /**
         * Parses match elements directly under the root in document order; each match is
         * bookmarked so the cursor can return to it before moving to the next sibling.
         */
        fun parseGameResultQuery(source: String?): ArrayList<CoreSearchResultGames> {
            val searchResults = ArrayList<CoreSearchResultGames>()
            val resultBookMark =
                VTDHelp.rootBookmarkForXMLString(source) ?: return searchResults
            val nav = resultBookMark.nav
            if (VTDHelp.toFC(nav, "match")) {
                do {
                    val gameBookMark = BookMark(nav)
                    val currentSearchResult =
                        CoreSearchResultGames()
                    currentSearchResult.loadFromXML(
                        gameBookMark,
                        CoreSearchGames.QueryType.GAME_DETAILS
                    )
                    searchResults.add(currentSearchResult)
                    gameBookMark.setCursorPosition()
                } while (VTDHelp.toNextSibling(nav))
            }
            return searchResults
        }

        /**
         * Builds at most one result, from the first match of the first game, and stores the whole
         * source on it as its loaded result XML.
         */
        fun parseGameDetailXml(
            bookMark: BookMark,
            source: String?
        ): ArrayList<CoreSearchResultGames> {
            val searchResults = ArrayList<CoreSearchResultGames>()
            var nav = VTDHelp.getNavigatorAtBookMark(bookMark)

            if (nav.toElement(VTDNav.FC, "gamelist")) {
                if (nav.toElement(VTDNav.FC, "game")) {
                    if (nav.toElement(VTDNav.FC, "match")) {
                        val gameBookMark = BookMark(nav)
                        val searchResult = CoreSearchResultGames()
                        searchResult.loadFromXML(gameBookMark, CoreSearchGames.QueryType.GAME_DETAILS)
                        searchResult.setResultXML(source)
                        searchResult.setIsLoaded(true)

                        searchResults.add(searchResult)

                        // Back to the bookmark to reach gamelist/game again, where bpmediaid
                        // replaces the mediaId that loadFromXML took from the id tag.
                        bookMark.setCursorPosition()

                        if (nav.toElement(VTDNav.FC, "gamelist")) {
                            if (nav.toElement(VTDNav.FC, "game")) {
                                searchResult.mediaId = VTDHelp.textForTag(nav, "bpmediaid")
                            }
                        }
                    }
                }
            }
            return searchResults
        }

        /**
         * Builds light results holding only ids and titles; the title is stored as read, without
         * the HTML unescaping that loadFromXML applies.
         */
        fun parseSearchByPlatformXml(source: String?): ArrayList<CoreSearchResultGames> {
            val searchResults = ArrayList<CoreSearchResultGames>()
            val xmlNav =
                VTDHelp.navigatorInRootForXMLString(source) ?: return searchResults
            if (VTDHelp.toFC(xmlNav, "match")) {
                do {
                    val gameBookMark = BookMark(xmlNav)
                    val currentSearchResult = CoreSearchResultGames()
                    currentSearchResult.setCombinedID(VTDHelp.textForTag(xmlNav, "id"))
                    currentSearchResult.title = VTDHelp.textForTag(xmlNav, "title")

                    searchResults.add(currentSearchResult)

                    gameBookMark.setCursorPosition()
                } while (VTDHelp.toNextSibling(xmlNav))
            }
            return searchResults
        }

        /**
         * A null or empty list gives null. The parent takes id, title, platform and covers from
         * the first edition, sets numMedia to the edition count and holds the same edition objects
         * as its children, so three editions give numMedia 3.
         */
        fun createParentResultForEditionsResults(editionResults: List<CoreSearchResultGames>): CoreSearchResultGames? {
            if (ListUtils.emptyIfNull(editionResults).isEmpty()) return null
            val parent = CoreSearchResultGames()
            val firstResult = editionResults[0]
            parent.id = firstResult.id
            parent.title = firstResult.title
            parent.platform = firstResult.platform
            parent.numMedia = editionResults.size
            parent.coverLargeUrl = firstResult.coverLargeUrl
            parent.setThumbURLString(firstResult.getThumbURLString())
            val children = ArrayList<CoreSearchResult>()
            children.addAll(editionResults)
            parent.setSubResults(children)
            return parent
        }

        /**
         * Only id, title, platform and thumb are copied; mediaId stays null, so a detail search
         * built from this result sends the game id alone.
         */
        fun createSearchResultFromInstantSearchResult(result: InstantSearchResultGames): CoreSearchResultGames {
            val parent = CoreSearchResultGames()
            parent.id = result.id
            parent.title = result.title
            parent.platform = result.platform
            parent.setThumbURLString(result.displayCoverURL)
            return parent
        }
    }
}
