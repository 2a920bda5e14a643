/*
 * Shows one toy's details in a bottom sheet: title, series, type and subtype, barcode, release
 * date, loose and new prices, a price link, and a cover image that can switch between front and
 * back. onViewCreated fills the views from the cached detail XML on searchResult if there is any;
 * otherwise it first shows the fields of the toy property, then fetches the detail XML in a
 * coroutine and passes it to updateWithDetailXml. updateWithDetailXml stores the cover URLs that
 * toggleCovers later loads, and coverToDisplay is the state that toggleCovers and
 * updateCoverIndicator share. Set toy and overrideBarcode before the view is created, because
 * onViewCreated reads them.
 */
package com.renvinia.android.add.missingbarcode

import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.UnderlineSpan
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.core.widget.ImageViewCompat
import androidx.lifecycle.lifecycleScope

import com.renvinia.CLZStringUtils
import com.renvinia.android.CLZApplicationGames
import com.renvinia.android.CoreSearch
import com.renvinia.android.add.BaseDetailBottomSheet
import com.renvinia.android.add.PicassoWebImagePopUpFragment
import com.renvinia.android.add.TtlToy
import com.renvinia.android.search.CoreSearchParametersBase
import com.renvinia.android.search.CoreSearchParametersDetails
import com.renvinia.android.search.GameDetailValues
import com.renvinia.android.util.PriceChartingUrlBuilder
import com.renvinia.android.util.PriceStringUtils
import com.renvinia.android.util.QueryExecutor
import com.renvinia.android.util.ThemeUtil
import com.renvinia.android.util.VTDHelp
import com.renvinia.android.util.VTDHelpKt.Companion.getIntForPath
import com.renvinia.android.util.VTDHelpKt.Companion.getPriceCentsForPath
import com.renvinia.android.util.VTDHelpKt.Companion.getStringForPath
import com.renvinia.javamobile.android.games.R
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

import kotlinx.coroutines.launch

class TtlDetailBottomSheet : BaseDetailBottomSheet() {
    /**
     * Which cover side is shown; it starts at FRONT and only toggleCovers changes it.
     */
    private enum class Cover {
        FRONT,
        BACK
    }

    private val iapHelper = CLZApplicationGames.getInstance().iapHelper

    private lateinit var coverImageView: ImageView
    private lateinit var coverLoadingFrameLayout: FrameLayout
    private lateinit var coverIndicatorLayout: ViewGroup
    private lateinit var frontCoverIndicator: ImageView
    private lateinit var backCoverIndicator: ImageView
    private lateinit var titleTextView: TextView
    private lateinit var seriesTextView: TextView
    private lateinit var subTypeTextView: TextView
    private lateinit var barcodeTextView: TextView
    private lateinit var releaseDateTextView: TextView
    private lateinit var loadingFrameLayout: FrameLayout
    private lateinit var priceChartingLayout: ViewGroup
    private lateinit var looseValueTextView: TextView
    private lateinit var newValueTextView: TextView
    private lateinit var viewOnCovrPriceLayout: ViewGroup
    private lateinit var checkPriceChartingTextView: TextView

    /**
     * Cover URLs are set only by updateWithDetailXml and stay null until detail XML is parsed, so
     * an earlier toggle flips the indicator but loads no image.
     */
    private var coverFront: String? = null
    private var coverBack: String? = null

    private var coverToDisplay: Cover = Cover.FRONT

    override fun getLayoutResourceId() = R.layout.addauto_detail_bottomsheet_ttl

    /**
     * When overrideBarcode is non-null, it replaces the barcode from both the toy and the XML.
     */
    var toy: TtlToy? = null
    var overrideBarcode: String? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        coverImageView = view.findViewById(R.id.coverImageView)
        coverLoadingFrameLayout = view.findViewById(R.id.coverLoadingFrameLayout)
        coverIndicatorLayout = view.findViewById(R.id.coverIndicatorLayout)
        frontCoverIndicator = view.findViewById(R.id.frontCoverIndicator)
        backCoverIndicator = view.findViewById(R.id.backCoverIndicator)

        titleTextView = view.findViewById(R.id.titleTextView)
        seriesTextView = view.findViewById(R.id.seriesTextView)
        subTypeTextView = view.findViewById(R.id.subTypeTextView)
        barcodeTextView = view.findViewById(R.id.barcodeTextView)
        releaseDateTextView = view.findViewById(R.id.releaseDateTextView)

        loadingFrameLayout = view.findViewById(R.id.loadingFrameLayout)
        priceChartingLayout = view.findViewById(R.id.priceChartingLayout)
        looseValueTextView = view.findViewById(R.id.looseValueTextView)
        newValueTextView = view.findViewById(R.id.newValueTextView)
        viewOnCovrPriceLayout = view.findViewById(R.id.viewOnCovrPriceLayout)
        checkPriceChartingTextView = view.findViewById(R.id.checkPriceChartingTextView)

        // INVISIBLE rather than GONE keeps the space for the price block and the indicator until
        // the XML shows them. The loading overlay starts fully transparent.
        priceChartingLayout.visibility = View.INVISIBLE
        coverIndicatorLayout.visibility = View.INVISIBLE
        coverLoadingFrameLayout.alpha = 0f

        // The missing-cover drawable stays until updateWithToy or updateWithDetailXml loads a real
        // cover.
        val picassoImage = Picasso.get().load(R.drawable.toysearch_missing_cover)
        picassoImage.into(coverImageView)

        val resultXML = searchResult?.resultXML
        // The local copy lets the mutable property be smart-cast after the null check.
        val toy = toy

        // Cached detail XML skips the network fetch entirely.
        if (!resultXML.isNullOrEmpty()) {
            updateWithDetailXml(resultXML)
        } else {
            if (toy != null) {
                updateWithToy(toy)
            }

            // With no cached XML but a result id, the details are fetched. The toy fields shown
            // above stay visible until the response arrives, or for good if it fails.
            if (!searchResult?.id.isNullOrEmpty()) {
                val searchParametersBase = CoreSearchParametersBase(requireContext(), iapHelper, prefs)
                val queryValues = GameDetailValues(
                    searchResult!!.id!!,
                    null,
                    prefs.currentClzCurrency.currencyCode,
                    null
                )
                val gameDetailParams = CoreSearchParametersDetails(searchParametersBase, queryValues)
                // lifecycleScope cancels this query if the fragment is destroyed. The result is
                // written back to searchResult.resultXML, so a later sheet for the same result
                // takes the cached path. An error result changes nothing.
                lifecycleScope.launch {
                    val queryResult = QueryExecutor.mangledQuery(view.context, "game", prefs, gameDetailParams.searchUrlString, gameDetailParams.xmlQueryString, CoreSearch.CoreSearchResponseParser())
                    if (!queryResult.isError) {
                        val result = queryResult.result
                        searchResult?.resultXML = result
                        if (!result.isNullOrEmpty()) {
                            updateWithDetailXml(result)
                        }
                    }
                }
            }
        }

        // The underline span covers the whole label, from index 0 to its end.
        val ssb = SpannableStringBuilder()
        val us = UnderlineSpan()
        var isegmentStart = ssb.length
        ssb.append("Check on PriceCharting.com")
        ssb.setSpan(us, isegmentStart, ssb.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        checkPriceChartingTextView.setText(ssb)

        // Taps toggle the side, but the indicator is only made visible once both cover URLs exist.
        coverIndicatorLayout.setOnClickListener {
            toggleCovers()
        }
        // Gives the initial FRONT tinting before any toggle.
        updateCoverIndicator()
    }

    /**
     * Tints the current side's indicator with the primary text color and the other with the
     * secondary. It does nothing when the fragment is detached, since no context means no theme
     * colors.
     */
    private fun updateCoverIndicator() {
        val ctx = context ?: return

        val textColorPrimary = ThemeUtil.getTextColorPrimary(ctx)
        val textColorSecondary = ThemeUtil.getTextColorSecondary(ctx)

        if (coverToDisplay == Cover.FRONT) {
            ImageViewCompat.setImageTintList(frontCoverIndicator, ColorStateList.valueOf(textColorPrimary))
            ImageViewCompat.setImageTintList(backCoverIndicator, ColorStateList.valueOf(textColorSecondary))
        } else {
            ImageViewCompat.setImageTintList(frontCoverIndicator, ColorStateList.valueOf(textColorSecondary))
            ImageViewCompat.setImageTintList(backCoverIndicator, ColorStateList.valueOf(textColorPrimary))
        }
    }

    /**
     * Flips the side, then rebinds the cover's click listener so a tap opens a pop-up of that
     * side's URL. Before the first toggle, the cover has no click listener.
     */
    private fun toggleCovers() {
        val coverPath: String?
        if (coverToDisplay == Cover.FRONT) {
            coverToDisplay = Cover.BACK
            coverPath = coverBack
            coverImageView.setOnClickListener {
                val fragment = PicassoWebImagePopUpFragment()
                fragment.customDimAmount = myDimAmount
                fragment.imageUrlString = coverPath
                fragment.show(childFragmentManager, "popup")
            }
        } else {
            coverToDisplay = Cover.FRONT
            coverPath = coverFront
            coverImageView.setOnClickListener {
                val fragment = PicassoWebImagePopUpFragment()
                fragment.customDimAmount = myDimAmount
                fragment.imageUrlString = coverFront
                fragment.show(childFragmentManager, "popup")
            }
        }

        // The overlay fades in only when there is a URL and a context. A null path still swaps the
        // side and the indicator but leaves the old image.
        val resources = context?.resources
        if (coverPath != null && resources != null) {
            coverLoadingFrameLayout.animate()
                .alpha(1f)
                .setListener(null)
                .setDuration(resources.getInteger(android.R.integer.config_shortAnimTime).toLong())

            // noPlaceholder keeps the previous image under the overlay while the other side loads.
            val picassoImage = Picasso.get().load(coverPath).noPlaceholder()

            // The overlay fades out in both onSuccess and onError.
            picassoImage.into(coverImageView, object : Callback {
                override fun onSuccess() {
                    coverLoadingFrameLayout.animate()
                        .alpha(0f)
                        .setListener(null)
                        .setDuration(resources.getInteger(android.R.integer.config_shortAnimTime).toLong())
                }

                override fun onError(e: Exception?) {
                    coverLoadingFrameLayout.animate()
                        .alpha(0f)
                        .setListener(null)
                        .setDuration(resources.getInteger(android.R.integer.config_shortAnimTime).toLong())
                }
            })
        }

        // Runs even when no image was loaded, so the indicator always matches coverToDisplay.
        updateCoverIndicator()
    }

    /**
     * Cancelling first stops an earlier pending load into coverImageView from finishing later and
     * overwriting this cover.
     */
    private fun updateWithToy(toy: TtlToy) {
        val covermedium2x = toy.coverMedium2x

        Picasso.get().cancelRequest(coverImageView)
        val picassoImage = Picasso.get().load(covermedium2x).placeholder(R.drawable.toysearch_missing_loading_cover)
        picassoImage.into(coverImageView)

        titleTextView.text = toy.title
        seriesTextView.text = toy.series
        // Joins the type's display name and the subtype with one space, for example "Figure" and
        // "Deluxe" give "Figure Deluxe".
        subTypeTextView.text = "${toy.type.displayName} ${toy.subType}"
        // An empty barcodes list gives null, which leaves the text empty.
        barcodeTextView.text = overrideBarcode ?: toy.barcodes.firstOrNull()
    }

    /**
     * Returns without touching the views if the XML can't be parsed or the navigator can't step to
     * gamelist and then game. It is called from onViewCreated with cached XML or after the fetch.
     */
    internal fun updateWithDetailXml(resultXML: String) {
        val vnavRoot = VTDHelp.navigatorInRootForXMLString(resultXML) ?: return
        if (VTDHelp.toFC(vnavRoot, "gamelist") && VTDHelp.toFC(vnavRoot, "game")) {
            titleTextView.text = getStringForPath(vnavRoot, "title")
            seriesTextView.text = getStringForPath(vnavRoot, "series/displayname")
            subTypeTextView.text = getStringForPath(vnavRoot, "toytype") + " " + getStringForPath(vnavRoot, "toysubtype/displayname")
            barcodeTextView.text = overrideBarcode ?: getStringForPath(vnavRoot, "upc")

            // A missing date part becomes 0. When the formatted date is null or empty, the label
            // is cleared instead of showing "Release: ".
            val year = getIntForPath(vnavRoot, "releasedate/year") ?: 0
            val month = getIntForPath(vnavRoot, "releasedate/month") ?: 0
            val day = getIntForPath(vnavRoot, "releasedate/day") ?: 0
            val date = CLZStringUtils.localizedDate(year, month, day, true)
            if (!date.isNullOrEmpty()) {
                releaseDateTextView.text = "Release: $date"
            } else {
                releaseDateTextView.text = ""
            }

            // Values are in cents, and missing ones count as 0. The CIB price only decides whether
            // the block is visible and is never shown, so with cib 1299 and loose and new at 0 the
            // block appears with only the loose and new values.
            val looseValue = getPriceCentsForPath(vnavRoot, "prices/priceloose") ?: 0
            val cibValue = getPriceCentsForPath(vnavRoot, "prices/pricecib") ?: 0
            val newValue = getPriceCentsForPath(vnavRoot, "prices/pricenew") ?: 0

            // we show loose and new price
            if (looseValue > 0 || cibValue > 0 || newValue > 0) {
                priceChartingLayout.visibility = View.VISIBLE

                // "-" is shown only when formatting returns null.
                looseValueTextView.text = PriceStringUtils.toPriceStringWithCurrency(looseValue, prefs.currentClzCurrency) ?: "-"
                newValueTextView.text = PriceStringUtils.toPriceStringWithCurrency(newValue, prefs.currentClzCurrency) ?: "-"
            } else {
                priceChartingLayout.visibility = View.INVISIBLE
            }

            // The link is set only for a positive id. Otherwise the listener is cleared so no link
            // from an earlier XML stays active.
            val pricechartingid = VTDHelp.intForTag(vnavRoot, "pricechartingid")
            if (pricechartingid > 0) {
                viewOnCovrPriceLayout.setOnClickListener {
                    val priceChartingUrl = PriceChartingUrlBuilder.getPriceChartingUrl(pricechartingid.toString())
                    val priceChartingIntent = Intent(Intent.ACTION_VIEW, priceChartingUrl)
                    // If no app can handle the URL, the exception is only printed and the tap does
                    // nothing.
                    try {
                        startActivity(priceChartingIntent)
                    } catch (e: ActivityNotFoundException) {
                        e.printStackTrace()
                    }
                }

            } else {
                viewOnCovrPriceLayout.setOnClickListener(null)
            }

            coverFront = VTDHelp.textForTag(vnavRoot, "coverfront")
            coverBack = VTDHelp.textForTag(vnavRoot, "coverback")

            // The indicator appears only when both URLs are non-empty, and nothing in this method
            // hides it again.
            if (!coverFront.isNullOrEmpty() && !coverBack.isNullOrEmpty()) {
                coverIndicatorLayout.visibility = View.VISIBLE
            }

            // update small image
            val covermedium2x = getStringForPath(vnavRoot, "match/covermedium2x")
            // Replaces whichever cover is shown with the medium image but leaves coverToDisplay as
            // it is. An empty value keeps the current image.
            if (!covermedium2x.isNullOrEmpty()) {
                Picasso.get().cancelRequest(coverImageView)
                val picassoImage = Picasso.get().load(covermedium2x).placeholder(R.drawable.toysearch_missing_loading_cover)
                picassoImage.into(coverImageView)
            }
        }
    }

    /**
     * Forwards the dismissal to the listener after the base class handles it.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        listener?.onDismiss(dialog)
    }
}
