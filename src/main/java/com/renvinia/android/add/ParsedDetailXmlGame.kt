/*
 * Parses a game detail XML document into one game record using VTD-XML navigation. The entry point
 * walks from the root to gamelist and then its first game child, and bookmarks that element. Each
 * field is read relative to it. The nested parsers descend into child elements and then put the
 * shared cursor back at the bookmark, so later reads still start at the game element.
 */
package com.renvinia.android.add

import com.renvinia.android.util.VTDHelp
import com.ximpleware.BookMark
import com.ximpleware.VTDNav
import org.apache.commons.lang3.StringUtils

data class ParsedDetailXmlGame(
  val coreId: String,
  val mediaId: String?,
  val title: String?,
  val frontCoverUrl: String?,
  val backdropUrlLarge: String?,
  val coverMedium2x: String?,
  val platform: String?,
  val edition: String?,
  val region: String?,
  val barcode: String?,
  val releaseDate: VTDHelp.ParsedDate?,
  val parsedPriceCharting: ParsedPriceCharting?
) {

  companion object {
    /**
     * Returns null when no root bookmark can be made or the gamelist/game path is absent; only the
     * first game child is parsed.
     */
    fun getParsedGameForDetailXml(xmlString: String?): ParsedDetailXmlGame? {
      val rootStartBookmark = VTDHelp.rootBookmarkForXMLString(xmlString) ?: return null
      val vn = rootStartBookmark.nav
      return if (VTDHelp.toFC(vn, "gamelist") && VTDHelp.toFC(vn, "game")) {
        // Parse relative to the <game> element
        parseGame(BookMark(vn))
      } else null
    }

    private fun parseGame(startBookMarkLevel: BookMark): ParsedDetailXmlGame {
      val vn = startBookMarkLevel.nav
      // Arguments are evaluated in order on one shared navigator. The helper parsers reset it to
      // the bookmark before returning. A missing bpgameid becomes "0" rather than null.
      return ParsedDetailXmlGame(
        VTDHelp.textForTag(vn, "bpgameid") ?: "0",
        VTDHelp.textForTag(vn, "bpmediaid"),
        VTDHelp.textForTag(vn, "title"),
        VTDHelp.textForTag(vn, "coverfront"),
        parseBackdropLarge(startBookMarkLevel),
        parseCoverMedium2x(startBookMarkLevel),
        VTDHelp.parseConnectLookUpItemForTag(vn, "platform"),
        VTDHelp.textForTag(vn, "edition"),
        VTDHelp.parseConnectLookUpItemForTag(vn, "region"),
        VTDHelp.textForTag(vn, "upc"),
        VTDHelp.parseDateForTag(vn, "releasedate"),
        parsePriceCharting(startBookMarkLevel)
      )
    }

    private fun parsePriceCharting(bookMark: BookMark): ParsedPriceCharting? {
      val vn = bookMark.nav
      // The id is read at game level, before descending into prices.
      val pcId = VTDHelp.intForTag(vn, "pricechartingid")
      // With no prices child there is no price record, even if an id is present.
      val pricecharting = if (VTDHelp.toFC(vn, "prices")) {
        ParsedPriceCharting(
          priceChartingId = pcId,
          currencyCode = VTDHelp.textForTag(vn, "currency") ?: "",
          currencySymbol = VTDHelp.textForTag(vn, "symbol") ?: "",
          looseCents = VTDHelp.getCentsForDecimalString(vn, "priceloose"),
          cibCents = VTDHelp.getCentsForDecimalString(vn, "pricecib"),
          newCents = VTDHelp.getCentsForDecimalString(vn, "pricenew"),
          boxOnlyCents = VTDHelp.getCentsForDecimalString(vn, "priceboxonly"),
          manualOnlyCents = VTDHelp.getCentsForDecimalString(vn, "pricemanualonly"),
          gradedCents = VTDHelp.getCentsForDecimalString(vn, "pricegraded")
        )
      } else {
        null
      }

      // Return the cursor to the game element whether or not it moved into prices.
      bookMark.setCursorPosition()
      return pricecharting
    }

    private fun parseBackdropLarge(bookMark: BookMark): String? {
      val vn = bookMark.nav
      var largeImageUrl: String? = null

      if (VTDHelp.toFC(vn, "backdropimage") &&
        VTDHelp.toFC(vn, "url")
      ) {
        // Checks the first url element and each following sibling; if several have size="large",
        // the last one read wins.
        do {
          val sizeAttribute = VTDHelp.attributeForNameAtCurrentPosition(vn, "size")
          if (StringUtils.equals(sizeAttribute, "large")) {
            largeImageUrl = VTDHelp.text(vn)
          }
        } while (vn.toElement(VTDNav.NS))
      }

      bookMark.setCursorPosition()
      return largeImageUrl
    }

    private fun parseCoverMedium2x(bookMark: BookMark): String? {
      val vn = bookMark.nav
      val coverMedium2x = if (VTDHelp.toFC(vn, "match")) {
        VTDHelp.textForTag(vn, "covermedium2x")
      } else {
        null
      }

      bookMark.setCursorPosition()
      return coverMedium2x
    }
  }
}
