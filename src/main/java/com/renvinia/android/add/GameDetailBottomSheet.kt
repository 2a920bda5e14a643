/*
 * Shows the details of one game search result in a bottom sheet: cover, title, platform icon and
 * text with release year, edition, UPC and region code, three price values, and a link out to
 * PriceCharting.com. onViewCreated looks up every view, puts a loading drawable in the cover,
 * fills the views from the inherited searchResult if one is set, and builds the underlined link
 * label. updateCellWithSearchResult picks a cover URL by fallback order, hides or shows the
 * optional rows, and wires two clicks: the cover opens a full-image popup and the price row opens
 * a browser intent.
 */
package com.renvinia.android.add

import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.UnderlineSpan
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.renvinia.CLZStringUtils
import com.renvinia.android.CoreSearchResultGames
import com.renvinia.android.enums.PlatformIcon
import com.renvinia.android.util.PriceChartingUrlBuilder
import com.renvinia.android.util.PriceStringUtils
import com.renvinia.javamobile.android.games.R
import com.squareup.picasso.Picasso

import org.apache.commons.lang3.StringUtils

class GameDetailBottomSheet : BaseDetailBottomSheet() {

    /**
     * Layout whose ids onViewCreated looks up; each lateinit view below is assigned from it.
     */
    override fun getLayoutResourceId(): Int = R.layout.addauto_detail_bottomsheet_game

    // views
    private lateinit var coverImageView: ImageView
    private lateinit var titleTextView: TextView
    private lateinit var platformImageView: ImageView
    private lateinit var platformTextView: TextView
    private lateinit var editionTextView: TextView
    private lateinit var regionBarcodeTextView: TextView

    private lateinit var loadingFrameLayout: FrameLayout
    private lateinit var priceChartingLayout: ViewGroup
    private lateinit var looseValueTextView: TextView
    private lateinit var cibValueTextView: TextView
    private lateinit var newValueTextView: TextView
    private lateinit var viewOnCovrPriceLayout: ViewGroup
    private lateinit var checkPriceChartingTextView: TextView

    /**
     * All lateinit views are assigned here, so this must run before updateCellWithSearchResult,
     * which writes to them.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // init views
        coverImageView = view.findViewById(R.id.coverImageView)
        titleTextView = view.findViewById(R.id.titleTextView)
        platformImageView = view.findViewById(R.id.platformImageView)
        platformTextView = view.findViewById(R.id.platformTextView)
        editionTextView = view.findViewById(R.id.editionTextView)
        regionBarcodeTextView = view.findViewById(R.id.regionBarcodeTextView)

        loadingFrameLayout = view.findViewById(R.id.loadingFrameLayout)
        priceChartingLayout = view.findViewById(R.id.priceChartingLayout)
        looseValueTextView = view.findViewById(R.id.looseValueTextView)
        cibValueTextView = view.findViewById(R.id.cibValueTextView)
        newValueTextView = view.findViewById(R.id.newValueTextView)
        viewOnCovrPriceLayout = view.findViewById(R.id.viewOnCovrPriceLayout)
        checkPriceChartingTextView = view.findViewById(R.id.checkPriceChartingTextView)

        // The loading drawable shows first; when a search result is present, the next call cancels
        // this request and loads the real cover.
        Picasso.get().load(com.renvinia.R.drawable.cover_loading).into(coverImageView)
        // With no search result the sheet keeps the loading cover and the layout's default texts.
        if (searchResult != null) {
            updateCellWithSearchResult()
        }

        // The builder starts empty, so start is 0 and the underline spans the whole label.
        val checkOnPcClozzSpannableStringBuilder = SpannableStringBuilder()
        val underlineSpan = UnderlineSpan()
        val start = checkOnPcClozzSpannableStringBuilder.length
        checkOnPcClozzSpannableStringBuilder.append("Check on PriceCharting.com")
        checkOnPcClozzSpannableStringBuilder.setSpan(underlineSpan, start, checkOnPcClozzSpannableStringBuilder.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        checkPriceChartingTextView.text = checkOnPcClozzSpannableStringBuilder
    }

    private fun updateCellWithSearchResult() {
        // Local copy of the property, so the null check holds for the rest of the method.
        val searchResult = this.searchResult ?: return

        // Fallback order: overrideFrontCover, then coverMedium2x, then coverLargeUrl, which is
        // used even if it is null or empty.
        val searchImageUrl =
            if (!searchResult.overrideFrontCover.isNullOrEmpty()) {
                searchResult.overrideFrontCover
            } else if (!searchResult.coverMedium2x.isNullOrEmpty()) {
                searchResult.coverMedium2x
            } else {
                searchResult.coverLargeUrl
            }

        // cover image
        Picasso.get().cancelRequest(coverImageView)
        // A blank URL is turned into null; Picasso then skips the request and shows the
        // placeholder.
        Picasso
                .get()
                .load(searchImageUrl?.takeIf { it.isNotBlank() })
                .placeholder(com.renvinia.R.drawable.thumb_placeholder)
                .into(coverImageView)

        // title & platform icon
        titleTextView.text = searchResult.title
        // A null platform becomes an empty string, so the icon lookup is skipped and the icon is
        // hidden.
        val platform = searchResult.platform ?: ""
        val platformIcon =
            if (StringUtils.isNotEmpty(platform)) {
                PlatformIcon.iconForFormatName(platform)
            } else {
                null
            }
        // -1 means no icon, either because the platform is empty or because iconForFormatName
        // found no match.
        val platformIconId = platformIcon?.resourceID ?: -1
        if (platformIconId != -1) {
            platformImageView.setImageResource(platformIconId)
            platformImageView.visibility = View.VISIBLE
        } else {
            platformImageView.visibility = View.GONE
        }
        // A releaseYear of 1998 gives "(1998)"; 0 or a negative year gives an empty string.
        val yearString = if (searchResult.releaseYear > 0) "(${searchResult.releaseYear})" else ""

        // full image
        val frontCoverUrl = searchResult.displayFrontCover
        // The popup listener is attached only when a front cover URL exists; the click reads
        // displayFrontCover again at the time of the tap.
        if (!frontCoverUrl.isNullOrEmpty()) {
            coverImageView.setOnClickListener {
                val picassoWebImagePopUpFragment = PicassoWebImagePopUpFragment()
                picassoWebImagePopUpFragment.setCustomDimAmount(myDimAmount)
                picassoWebImagePopUpFragment.setImageUrlString(searchResult.displayFrontCover)
                picassoWebImagePopUpFragment.show(childFragmentManager, "popup")
            }
        }

        // platform / year
        platformTextView.text = CLZStringUtils.concatWithSeparator(searchResult.platform, yearString, " ")

        // edition
        if (!searchResult.edition.isNullOrEmpty()) {
            editionTextView.text = searchResult.edition
            editionTextView.visibility = View.VISIBLE
        } else {
            editionTextView.visibility = View.GONE
        }

        // upc / region code
        val upcRegionCodeString = CLZStringUtils.concatWithSeparator(searchResult.upc, searchResult.regionCode, " | ")
        if (!upcRegionCodeString.isNullOrEmpty()) {
            regionBarcodeTextView.text = upcRegionCodeString
            regionBarcodeTextView.visibility = View.VISIBLE
        } else {
            regionBarcodeTextView.visibility = View.GONE
        }

        // price charting
        if (searchResult.looseCentsValue > 0 || searchResult.cibCentsValue > 0 || searchResult.newCentsValue > 0) {
            priceChartingLayout.visibility = View.VISIBLE
            looseValueTextView.text = PriceStringUtils.toPriceStringWithCurrency(searchResult.looseCentsValue, prefs.currentClzCurrency)
            cibValueTextView.text = PriceStringUtils.toPriceStringWithCurrency(searchResult.cibCentsValue, prefs.currentClzCurrency)
            newValueTextView.text = PriceStringUtils.toPriceStringWithCurrency(searchResult.newCentsValue, prefs.currentClzCurrency)
        } else {
            priceChartingLayout.visibility = View.INVISIBLE
        }

        // view prices on pc
        val priceChartingId = searchResult.priceChartingId
        // Only a positive id gets a click listener; otherwise any earlier listener is cleared.
        if (priceChartingId > 0) {
            viewOnCovrPriceLayout.setOnClickListener {
                val intent = Intent(Intent.ACTION_VIEW, PriceChartingUrlBuilder.getPriceChartingUrl(priceChartingId.toString()))
                // If no app can handle the view intent, the ActivityNotFoundException is caught
                // and only its stack trace is printed.
                try {
                    startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    e.printStackTrace()
                }
            }
        } else {
            viewOnCovrPriceLayout.setOnClickListener(null)
        }
    }
}
