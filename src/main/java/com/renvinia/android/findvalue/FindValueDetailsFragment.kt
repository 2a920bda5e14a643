/*
 * Shows the detail sheet for one game found during a value lookup: cover, backdrop, title,
 * edition, barcode, platform and PriceCharting values. Callers hand over data through
 * setSearchResultAndParsedGame, and that call, the hideBackButton setter and onViewCreated all end
 * in updateUi. updateUi picks one source in a fixed order: the parsed detail game first, then the
 * bare search result, then a "no results" message for a barcode, and otherwise it hides the whole
 * sheet. Data set before the view exists is stored and drawn once onViewCreated runs. The class
 * also serves as a ResizableController with a fixed minimum size.
 */
package com.renvinia.android.findvalue

import android.content.Intent
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.UnderlineSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.renvinia.R
import com.renvinia.android.CLZApplicationGames
import com.renvinia.android.CoreSearchResultGames
import com.renvinia.android.GamePrefs
import com.renvinia.android.add.ParsedDetailXmlGame
import com.renvinia.android.add.PicassoWebImagePopUpFragment
import com.renvinia.android.database.GameDatabase
import com.renvinia.android.enums.PlatformIcon
import com.renvinia.android.fragment.RoboORMSherlockFragment
import com.renvinia.android.util.CLZCurrency
import com.renvinia.android.util.PriceChartingUrlBuilder
import com.renvinia.android.util.PriceStringUtils
import com.renvinia.android.view.ResizableController
import com.renvinia.android.view.Size
import com.squareup.picasso.Picasso

class FindValueDetailsFragment : RoboORMSherlockFragment(), ResizableController {

    /**
     * Receives back button taps. The fragment only forwards the click, and the host decides what
     * going back means.
     */
    interface Listener {
        fun didPushBackButton()
    }

    private lateinit var prefs: GamePrefs
    private lateinit var database: GameDatabase
    private var searchResult: CoreSearchResultGames? = null
    private var parsedGame: ParsedDetailXmlGame? = null
    /**
     * Barcode that produced no match. It is read only when both parsedGame and searchResult are
     * null, and only if it is non-empty.
     */
    private var cantFindBarcode: String? = null

    private lateinit var rootLayout: ViewGroup
    private lateinit var topBar: LinearLayout
    private lateinit var backButton: ImageButton
    private lateinit var topBarTextView: TextView
    private lateinit var topBarSeparator: View
    private lateinit var contentFrameLayout: FrameLayout
    private lateinit var backdropImageView: ImageView
    private lateinit var translucentBackgroundView: View
    private lateinit var rootContentView: ConstraintLayout
    private lateinit var coverImageView: ImageView
    private lateinit var titleTextView: TextView
    private lateinit var editionTextView: TextView
    private lateinit var barcodeLayout: ViewGroup
    private lateinit var barcodeTextView: TextView
    private lateinit var platformImageView: ImageView
    private lateinit var platformTextView: TextView
    private lateinit var priceChartingBlock: ViewGroup
    private lateinit var looseValueTextView: TextView
    private lateinit var cibValueTextView: TextView
    private lateinit var newValueTextView: TextView
    private lateinit var gradedValueTextView: TextView
    private lateinit var viewOnCovrPriceLayout: FrameLayout
    private lateinit var viewOnCovrPriceTextView: TextView
    private lateinit var noValueTextView: TextView

    /**
     * Taps on the back button are dropped while no listener is set.
     */
    var listener: Listener? = null

    /**
     * The setter redraws right away, so toggling takes effect on a visible sheet. When true, the
     * top bar is hidden too, unless the "no results" message forces it on.
     */
    var hideBackButton = false
        set(value) {
            field = value
            updateUi()
        }

    /**
     * Binds every view field, wires the click handlers, then calls updateUi so data supplied
     * before the view existed is shown.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        rootLayout = view.findViewById(R.id.rootLayout)
        topBar = view.findViewById(R.id.topBar)
        backButton = view.findViewById(R.id.backButton)
        topBarTextView = view.findViewById(R.id.topBarTextView)
        topBarSeparator = view.findViewById(R.id.topBarSeparator)
        contentFrameLayout = view.findViewById(R.id.contentFrameLayout)
        backdropImageView = view.findViewById(R.id.backdropImageView)
        translucentBackgroundView = view.findViewById(R.id.translucentBackgroundView)
        rootContentView = view.findViewById(R.id.rootContentView)
        coverImageView = view.findViewById(R.id.coverImageView)
        titleTextView = view.findViewById(R.id.titleTextView)
        editionTextView = view.findViewById(R.id.editionTextView)
        barcodeLayout = view.findViewById(R.id.barcodeLayout)
        barcodeTextView = view.findViewById(R.id.barcodeTextView)
        platformImageView = view.findViewById(R.id.platformImageView)
        platformTextView = view.findViewById(R.id.platformTextView)
        priceChartingBlock = view.findViewById(R.id.priceChartingBlock)
        looseValueTextView = view.findViewById(R.id.looseValueTextView)
        cibValueTextView = view.findViewById(R.id.cibValueTextView)
        newValueTextView = view.findViewById(R.id.newValueTextView)
        gradedValueTextView = view.findViewById(R.id.gradedValueTextView)
        viewOnCovrPriceLayout = view.findViewById(R.id.viewOnCovrPriceLayout)
        // Reads parsedGame when the tap happens, not when the handler is bound, so it always
        // follows the latest data. A missing PriceCharting block or an id of 0 means there is no
        // page, and the tap does nothing.
        viewOnCovrPriceLayout.setOnClickListener {
            val parsedPriceCharting = parsedGame?.parsedPriceCharting
            val priceChartingId = parsedPriceCharting?.priceChartingId ?: 0
            if (priceChartingId == 0) { return@setOnClickListener }

            val uri = PriceChartingUrlBuilder.getPriceChartingUrl(priceChartingId)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            startActivity(intent)
        }
        viewOnCovrPriceTextView = view.findViewById(R.id.viewOnCovrPriceTextView)
        val spannableStringBuilder = SpannableStringBuilder()
        val underlineSpan = UnderlineSpan()
        // The builder is empty here, so startIndex is 0 and the underline spans the whole appended
        // sentence.
        val startIndex = spannableStringBuilder.length
        spannableStringBuilder.append("Check historical values on PriceCharting.com")
        spannableStringBuilder.setSpan(underlineSpan, startIndex, spannableStringBuilder.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        viewOnCovrPriceTextView.text = spannableStringBuilder
        noValueTextView = view.findViewById(R.id.noValueTextView)

        // The placeholder stays until updateWithParsedGame or updateWithCoreSearchResult loads a
        // real cover.
        coverImageView.setImageResource(R.drawable.cover_placeholder)

        backButton.setOnClickListener { listener?.didPushBackButton() }

        updateUi()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Both lateinit fields are read by updateUi and the update methods, and reading one before
        // it is assigned would throw. Setting them here puts them in place before the view is
        // created and drawn.
        prefs = CLZApplicationGames.getInstance().prefs
        database = CLZApplicationGames.getInstance().database

        super.onCreate(savedInstanceState)
    }

    /**
     * Inflates without attaching, since the fragment machinery adds the returned view to the
     * container itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.fragment_find_value_detail_sheet, container, false)

    /**
     * Stores all three inputs and redraws. Passing null for both games and a null or empty barcode
     * hides the sheet.
     */
    fun setSearchResultAndParsedGame(searchResult: CoreSearchResultGames?, parsedGame: ParsedDetailXmlGame?, cantFindBarcode: String?) {
        this.searchResult = searchResult
        this.parsedGame = parsedGame
        this.cantFindBarcode = cantFindBarcode
        updateUi()
    }

    private fun updateUi() {
        // Until onViewCreated has run, the lateinit view fields are unassigned and touching them
        // would throw. This early return lets setters run safely at any point in the lifecycle.
        if (view == null) { return }

        val parsedGame = this.parsedGame
        val searchResult = this.searchResult
        val cantFindBarcode = this.cantFindBarcode

        // Both views start hidden on every pass, so each branch only switches on what it needs and
        // nothing left from an earlier source stays visible.
        noValueTextView.visibility = View.GONE
        contentFrameLayout.visibility = View.GONE

        // The top bar exists to hold the back button, so by default it is shown only when that
        // button is.
        var showTopBar = !hideBackButton

        topBarTextView.visibility = View.GONE

        // Here updateWithParsedGame decides between the price block and the no-value text on its
        // own.
        if (parsedGame != null) {
            val currency = prefs.currentClzCurrency
            updateWithParsedGame(parsedGame, currency)
            rootLayout.visibility = View.VISIBLE
            contentFrameLayout.visibility = View.VISIBLE
        }
        else if (searchResult != null) {
            updateWithCoreSearchResult(searchResult)
            // A bare search result carries no values, so the price block is hidden.
            // noValueTextView stays GONE from the reset above.
            priceChartingBlock.visibility = View.GONE
            rootLayout.visibility = View.VISIBLE
            contentFrameLayout.visibility = View.VISIBLE
        }
        else {
            // The content frame stays hidden, and the top bar is forced on just to show the
            // message. Example: hideBackButton true and cantFindBarcode "123" give a visible top
            // bar reading "No results found for '123'" with no back button.
            if (cantFindBarcode != null && cantFindBarcode.isNotEmpty()) {
                showTopBar = true
                rootLayout.visibility = View.VISIBLE

                topBarTextView.visibility = View.VISIBLE
                topBarTextView.text = "No results found for '$cantFindBarcode'"
            }
            else {
                // Nothing to show, so the whole sheet collapses.
                rootLayout.visibility = View.GONE
                priceChartingBlock.visibility = View.GONE
            }
        }

        if (showTopBar) {
            topBar.visibility = View.VISIBLE
        }
        else {
            topBar.visibility = View.GONE
        }

        if (hideBackButton) {
            backButton.visibility = View.GONE
        }
        else{
            backButton.visibility = View.VISIBLE
        }
    }


    /**
     * Fills every content view from the parsed game, loading images with Picasso and formatting
     * prices in the given currency. The cover URL only takes the search result's URL when the
     * game's is null, because the elvis check ignores empty strings. Example: game cover "" with a
     * search result cover set falls through to frontCoverUrl, not to the search result's URL.
     */
    fun updateWithParsedGame(game: ParsedDetailXmlGame, currency: CLZCurrency) {
        var coverUrl = game.coverMedium2x ?: searchResult?.coverMedium2x

        // The backdrop uses the large backdrop image, or the front cover if there is none.
        var backgroundUrl = game.backdropUrlLarge
        val frontCoverUrl = game.frontCoverUrl

        if (coverUrl.isNullOrEmpty()) {
            coverUrl = frontCoverUrl
        }

        if (backgroundUrl.isNullOrEmpty()) {
            backgroundUrl = frontCoverUrl
        }

        if (!coverUrl.isNullOrEmpty()) {
            Picasso.get().load(coverUrl).placeholder(R.drawable.cover_placeholder).into(coverImageView)
        }
        else {
            coverImageView.setImageResource(R.drawable.cover_placeholder)
        }

        if (!backgroundUrl.isNullOrEmpty()) {
            Picasso.get().load(backgroundUrl).into(backdropImageView)
        }
        else {
            // Resource id 0 clears any image left from an earlier game.
            backdropImageView.setImageResource(0)
        }

        // The full-size popup is offered only when a front cover URL exists. Otherwise the
        // listener is removed, so an earlier game's popup cannot be opened.
        if (!frontCoverUrl.isNullOrEmpty()) {
            coverImageView.setOnClickListener {
                val fragment = PicassoWebImagePopUpFragment()
                fragment.setImageUrlString(frontCoverUrl)
                fragment.show(childFragmentManager, "popup")
            }
        }
        else {
            coverImageView.setOnClickListener(null)
        }

        titleTextView.text = game.title

        if (!game.edition.isNullOrEmpty()) {
            editionTextView.visibility = View.VISIBLE
            editionTextView.text = game.edition
        }
        else {
            editionTextView.visibility = View.GONE
        }

        if (!game.barcode.isNullOrEmpty()) {
            barcodeLayout.visibility = View.VISIBLE
            barcodeTextView.text = game.barcode
        }
        else {
            barcodeLayout.visibility = View.GONE
        }

        platformTextView.text = game.platform

        // The icon is looked up by platform name. When no icon matches, the image is cleared and
        // hidden while the platform text still shows.
        val platformIcon = PlatformIcon.iconForFormatName(game.platform)
        if (platformIcon != null) {
            platformImageView.setImageResource(platformIcon.resourceID)
            platformImageView.visibility = View.VISIBLE
        }
        else {
            platformImageView.setImageResource(0)
            platformImageView.visibility = View.GONE
        }

        val parsedPriceCharting = game.parsedPriceCharting

        val priceChartingId = parsedPriceCharting?.priceChartingId ?: 0
        // Uses the same nonzero-id rule as the PriceCharting click handler, so the values and the
        // link show up under the same condition. Each of the four prices is formatted from its
        // cents field in the chosen currency.
        if (parsedPriceCharting != null && priceChartingId != 0) {
            looseValueTextView.text = PriceStringUtils.toPriceStringWithCurrency(parsedPriceCharting.looseCents, currency)
            cibValueTextView.text = PriceStringUtils.toPriceStringWithCurrency(parsedPriceCharting.cibCents, currency)
            newValueTextView.text = PriceStringUtils.toPriceStringWithCurrency(parsedPriceCharting.newCents, currency)
            gradedValueTextView.text = PriceStringUtils.toPriceStringWithCurrency(parsedPriceCharting.gradedCents, currency)
            priceChartingBlock.visibility = View.VISIBLE
            noValueTextView.visibility = View.GONE
        }
        else {
            priceChartingBlock.visibility = View.GONE
            noValueTextView.visibility = View.VISIBLE
        }

        /* set title color */
        val view = view
        // The title color is resolved only while the fragment has a view and a context.
        val context = view?.context
        if (context != null) {
            val typedValue = TypedValue()
            context.theme.resolveAttribute(android.R.attr.textColorPrimary, typedValue, true)
            // The theme's primary text color is the default when the game has no collection
            // status.
            var titleColor = typedValue.data

            // The status comes from searchResult, not from the parsed game, so without a search
            // result the title keeps the theme color.
            val existsStatus = searchResult?.getExistsStatus(database, true, prefs.currentCollectionHash)
            if (existsStatus != null) {
                // When the game has a status in the current collection, the title takes that
                // status's list bar color.
                titleColor = ContextCompat.getColor(context, existsStatus.getListBarColorId())
            }

            titleTextView.setTextColor(titleColor)
        }
    }

    /**
     * Fills the sheet from a plain search result, which has less data than a parsed game. The
     * cover falls back from coverMedium2x to the front cover URL, and then to the placeholder.
     */
    fun updateWithCoreSearchResult(searchResult: CoreSearchResultGames) {
        var coverArtUrl = searchResult.coverMedium2x
        if (coverArtUrl.isNullOrEmpty()) {
            coverArtUrl = searchResult.getFrontCoverUrl()
        }

        if (!coverArtUrl.isNullOrEmpty()) {
            Picasso.get().load(coverArtUrl).placeholder(R.drawable.cover_placeholder).into(coverImageView)
        }
        else {
            coverImageView.setImageResource(R.drawable.cover_placeholder)
        }

        // This path has no backdrop or front cover popup, so anything left from a parsed game is cleared.
        Picasso.get().cancelRequest(backdropImageView)
        backdropImageView.setImageResource(0)
        coverImageView.setOnClickListener(null)

        titleTextView.text = searchResult.title

        if (!searchResult.edition.isNullOrEmpty()) {
            editionTextView.text = searchResult.edition
            editionTextView.visibility = View.VISIBLE
        }
        else {
            editionTextView.visibility = View.GONE
        }

        // In this path the barcode shown is the result's UPC.
        if (!searchResult.upc.isNullOrEmpty()) {
            barcodeLayout.visibility = View.VISIBLE
            barcodeTextView.text = searchResult.upc
        }
        else {
            barcodeLayout.visibility = View.GONE
        }

        platformTextView.text = searchResult.platform

        // Uses the same platform icon rule as the parsed game path, so switching between the two
        // sources leaves no stale icon.
        val platformIcon = PlatformIcon.iconForFormatName(searchResult.platform)
        if (platformIcon != null) {
            platformImageView.setImageResource(platformIcon.resourceID)
            platformImageView.visibility = View.VISIBLE
        }
        else {
            platformImageView.setImageResource(0)
            platformImageView.visibility = View.GONE
        }

        /* set title color */
        val view = view
        val context = view?.context
        if (context != null) {
            val typedValue = TypedValue()
            context.theme.resolveAttribute(android.R.attr.textColorPrimary, typedValue, true)
            var titleColor = typedValue.data

            // searchResult is non-null here, so the status is always checked and can override the
            // theme color.
            val existsStatus = searchResult.getExistsStatus(database, true, prefs.currentCollectionHash)
            if (existsStatus != null) {
                titleColor = ContextCompat.getColor(context, existsStatus.getListBarColorId())
            }

            titleTextView.setTextColor(titleColor)
        }
    }

    /*
        ResizableController
     */

    override fun getResizableView() = view

    /**
     * The smallest size, in dp, the resizing host may shrink this sheet to.
     */
    override fun getMinimumSizeDp() = Size(200, 200)
}
