/*
 * Shows a statistics cell with up to nine text rows summarizing the collection: item counts, total
 * value and total purchase price, each for games, hardware items and Toys. Every constructor calls
 * init, which inflates the statistics_totals layout once and keeps its nine TextViews in lateinit
 * fields, so updateWithStatisticsHelper may only run after construction. That method can run
 * repeatedly, rebuilding every row from a GameStatisticsHelper and the currency in GamePrefs. Each
 * row is a spannable string with its numbers in bold, shown only when its total is above zero and
 * set to GONE otherwise.
 */
package com.renvinia.android.statistics

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.renvinia.android.GamePrefs
import com.renvinia.android.util.PriceStringUtils
import com.renvinia.javamobile.android.games.R

internal class TotalsView : StatisticsCell {

	/**
	 * Root of the inflated statistics_totals layout; it is added to contentView rather than to
	 * this view directly.
	 */
	private lateinit var totalsContent: View

	/**
	 * Count rows for games, hardware items and Toys.
	 */
	private lateinit var totalGamesTextView: TextView
	private lateinit var hardwareItemsTextView: TextView
	private lateinit var ttlItemsTextView: TextView

	/**
	 * Value rows, filled with formatted currency amounts.
	 */
	private lateinit var totalGameValueTextView: TextView
	private lateinit var totalHardwareValueTextView: TextView
	private lateinit var totalTtlValueTextView: TextView

	/**
	 * Purchase price rows, fed from the helper's purchase-price totals.
	 */
	private lateinit var gamePurchasePriceTextView: TextView
	private lateinit var hardwarePurchasePriceTextView: TextView
	private lateinit var ttlPurchasePriceTextView: TextView

	override fun topBarTitleText(): String {
		return "Totals"
	}

	override fun topBarDetailText(): String {
		return ""
	}

	override fun noDataTextText(): String {
		return ""
	}

	constructor(context: Context) : super(context) {
		init()
	}

	constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
		init()
	}

	constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
		init()
	}

	/**
	 * Runs from every constructor, so the lateinit fields below are set before any update call;
	 * calling it twice would add a second copy of the layout.
	 */
	private fun init() {
		val inflater = LayoutInflater.from(getContext())
		// Passing this as the root with attachToRoot false lets the layout params resolve against
		// this view, while the view itself is attached to contentView below.
		totalsContent = inflater.inflate(R.layout.statistics_totals, this, false)

		totalGamesTextView = totalsContent.findViewById<View>(R.id.totalGamesTextView) as TextView
		hardwareItemsTextView = totalsContent.findViewById<View>(R.id.hardwareItemsTextView) as TextView
		ttlItemsTextView = totalsContent.findViewById<View>(R.id.ttlItemsTextView) as TextView

		totalGameValueTextView = totalsContent.findViewById<View>(R.id.totalGameValueTextView) as TextView
		totalHardwareValueTextView = totalsContent.findViewById<View>(R.id.totalHardwareValueTextView) as TextView
		totalTtlValueTextView = totalsContent.findViewById<View>(R.id.totalTtlValueTextView) as TextView

		gamePurchasePriceTextView = totalsContent.findViewById<View>(R.id.gamePurchasePriceTextView) as TextView
		hardwarePurchasePriceTextView = totalsContent.findViewById<View>(R.id.hardwarePurchasePriceTextView) as TextView
		ttlPurchasePriceTextView = totalsContent.findViewById<View>(R.id.ttlPurchasePriceTextView) as TextView

		contentView.addView(totalsContent)
	}

	/**
	 * Each of the nine rows is handled by its own independent block with its own zero check, so
	 * one hidden row never affects the others.
	 */
	fun updateWithStatisticsHelper(statisticsHelper: GameStatisticsHelper, prefs: GamePrefs) {
		if (statisticsHelper.totalGames > 0) {
			val spannableBuilder = SpannableStringBuilder()
			val boldSpanStyle = StyleSpan(Typeface.BOLD)

			// The start offset is captured before the number is appended, so the bold span covers
			// exactly the digits.
			var start = spannableBuilder.length
			spannableBuilder.append("" + statisticsHelper.totalGames)
			// SPAN_INCLUSIVE_EXCLUSIVE leaves text appended at the span's end outside it, so "
			// game" that follows stays in plain weight.
			spannableBuilder.setSpan(boldSpanStyle, start, spannableBuilder.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
			spannableBuilder.append(" game")
			// Plural only when the count is not 1: a count of 1 gives "1 game", a count of 3 gives
			// "3 games".
			if (statisticsHelper.totalGames != 1) {
				spannableBuilder.append("s")
			}

			// only platforms that actually contain games are counted
			val folderList = ArrayList<FolderStats>()
			// If no folder reports hasGames, numPlatforms is 0 and the text reads "in 0
			// platforms", because the plural rule treats 0 as plural.
			for (folder in statisticsHelper.platformFolder) {
				if (folder.hasGames) {
					folderList.add(folder)
				}
			}
			val numPlatforms = folderList.size
			spannableBuilder.append(" in ")
			start = spannableBuilder.length
			spannableBuilder.append("" + numPlatforms)
			// A fresh StyleSpan is needed here; setting the already attached boldSpanStyle again
			// would move it onto this range and drop the bold from the game count.
			spannableBuilder.setSpan(StyleSpan(Typeface.BOLD), start, spannableBuilder.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
			spannableBuilder.append(" platform")
			if (numPlatforms != 1) {
				spannableBuilder.append("s")
			}

			totalGamesTextView.text = spannableBuilder
			totalGamesTextView.visibility = View.VISIBLE
		} else {
			// Only visibility changes; the previous text remains in the view and is replaced the
			// next time the count is positive.
			totalGamesTextView.visibility = View.GONE
		}

		// Same pattern as the game row, without a platform clause, e.g. "2 hardware items".
		if (statisticsHelper.totalHardwareItems > 0) {
			val spannableBuilder = SpannableStringBuilder()
			val boldSpanStyle = StyleSpan(Typeface.BOLD)

			var start = spannableBuilder.length
			spannableBuilder.append("" + statisticsHelper.totalHardwareItems)
			spannableBuilder.setSpan(boldSpanStyle, start, spannableBuilder.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
			spannableBuilder.append(" hardware item")
			if (statisticsHelper.totalHardwareItems != 1) {
				spannableBuilder.append("s")
			}

			hardwareItemsTextView.text = spannableBuilder
			hardwareItemsTextView.visibility = View.VISIBLE
		} else {
			hardwareItemsTextView.visibility = View.GONE
		}

		// Label is " Toy", pluralized to " Toys" by the same not-1 rule.
		if (statisticsHelper.totalTtlItems > 0) {
			val spannableBuilder = SpannableStringBuilder()
			val boldSpanStyle = StyleSpan(Typeface.BOLD)

			var start = spannableBuilder.length
			spannableBuilder.append("" + statisticsHelper.totalTtlItems)
			spannableBuilder.setSpan(boldSpanStyle, start, spannableBuilder.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
			spannableBuilder.append(" Toy")
			if (statisticsHelper.totalTtlItems != 1) {
				spannableBuilder.append("s")
			}

			ttlItemsTextView.text = spannableBuilder
			ttlItemsTextView.visibility = View.VISIBLE
		} else {
			ttlItemsTextView.visibility = View.GONE
		}

		// The row is shown based on the summed value, but the "based on" count comes from
		// numGamesWithValue, so it can be smaller than totalGames, e.g. "Value: <price> based on 4
		// games".
		if (statisticsHelper.totalGameValue > 0) {
			val spannableBuilder = SpannableStringBuilder()
			val boldSpanStyle = StyleSpan(Typeface.BOLD)

			spannableBuilder.append("Value: ")
			var start = spannableBuilder.length
			// The currency is read from prefs on each call, so a currency change appears the next
			// time this method runs.
			spannableBuilder.append(PriceStringUtils.toPriceStringWithCurrency(statisticsHelper.totalGameValue, prefs.currentClzCurrency))
			spannableBuilder.setSpan(boldSpanStyle, start, spannableBuilder.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
			spannableBuilder.append(" based on ")
			start = spannableBuilder.length
			spannableBuilder.append("" + statisticsHelper.numGamesWithValue)
			spannableBuilder.setSpan(StyleSpan(Typeface.BOLD), start, spannableBuilder.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
			spannableBuilder.append(" game")
			if (statisticsHelper.numGamesWithValue != 1) {
				spannableBuilder.append("s")
			}

			totalGameValueTextView.text = spannableBuilder
			totalGameValueTextView.visibility = View.VISIBLE
		} else {
			totalGameValueTextView.visibility = View.GONE
		}

		// Hardware value row, counted through numHardwareWithValue.
		if (statisticsHelper.totalHardwareValue > 0) {
			val spannableBuilder = SpannableStringBuilder()
			val boldSpanStyle = StyleSpan(Typeface.BOLD)

			spannableBuilder.append("Value: ")
			var start = spannableBuilder.length
			spannableBuilder.append(PriceStringUtils.toPriceStringWithCurrency(statisticsHelper.totalHardwareValue, prefs.currentClzCurrency))
			spannableBuilder.setSpan(boldSpanStyle, start, spannableBuilder.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
			spannableBuilder.append(" based on ")
			start = spannableBuilder.length
			spannableBuilder.append("" + statisticsHelper.numHardwareWithValue)
			spannableBuilder.setSpan(StyleSpan(Typeface.BOLD), start, spannableBuilder.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
			spannableBuilder.append(" hardware item")
			if (statisticsHelper.numHardwareWithValue != 1) {
				spannableBuilder.append("s")
			}

			totalHardwareValueTextView.text = spannableBuilder
			totalHardwareValueTextView.visibility = View.VISIBLE
		} else {
			totalHardwareValueTextView.visibility = View.GONE
		}

		// Toy value row, counted through numTtlWithValue.
		if (statisticsHelper.totalTtlValue > 0) {
			val spannableBuilder = SpannableStringBuilder()
			val boldSpanStyle = StyleSpan(Typeface.BOLD)

			spannableBuilder.append("Value: ")
			var start = spannableBuilder.length
			spannableBuilder.append(PriceStringUtils.toPriceStringWithCurrency(statisticsHelper.totalTtlValue, prefs.currentClzCurrency))
			spannableBuilder.setSpan(boldSpanStyle, start, spannableBuilder.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
			spannableBuilder.append(" based on ")
			start = spannableBuilder.length
			spannableBuilder.append("" + statisticsHelper.numTtlWithValue)
			spannableBuilder.setSpan(StyleSpan(Typeface.BOLD), start, spannableBuilder.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
			spannableBuilder.append(" Toy")
			if (statisticsHelper.numTtlWithValue != 1) {
				spannableBuilder.append("s")
			}

			totalTtlValueTextView.text = spannableBuilder
			totalTtlValueTextView.visibility = View.VISIBLE
		} else {
			totalTtlValueTextView.visibility = View.GONE
		}

		// Purchase price rows read both the amount and the count from the helper's purchase-price
		// object instead of from the value fields.
		if (statisticsHelper.totalGamePurchasePrice.totalValue > 0) {
			val spannableBuilder = SpannableStringBuilder()
			val boldSpanStyle = StyleSpan(Typeface.BOLD)

			spannableBuilder.append("Price Purchased: ")
			var start = spannableBuilder.length
			spannableBuilder.append(PriceStringUtils.toPriceStringWithCurrency(statisticsHelper.totalGamePurchasePrice.totalValue, prefs.currentClzCurrency))
			spannableBuilder.setSpan(boldSpanStyle, start, spannableBuilder.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
			spannableBuilder.append(" based on ")
			start = spannableBuilder.length
			spannableBuilder.append("" + statisticsHelper.totalGamePurchasePrice.totalGames)
			spannableBuilder.setSpan(StyleSpan(Typeface.BOLD), start, spannableBuilder.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
			spannableBuilder.append(" game")
			if (statisticsHelper.totalGamePurchasePrice.totalGames != 1) {
				spannableBuilder.append("s")
			}

			gamePurchasePriceTextView.text = spannableBuilder
			gamePurchasePriceTextView.visibility = View.VISIBLE
		} else {
			gamePurchasePriceTextView.visibility = View.GONE
		}

		// The hardware row also takes its item count from the totalGames field of its
		// purchase-price object, labelled "hardware item".
		if (statisticsHelper.totalHardwarePurchasePrice.totalValue > 0) {
			val spannableBuilder = SpannableStringBuilder()
			val boldSpanStyle = StyleSpan(Typeface.BOLD)

			spannableBuilder.append("Price Purchased: ")
			var start = spannableBuilder.length
			spannableBuilder.append(PriceStringUtils.toPriceStringWithCurrency(statisticsHelper.totalHardwarePurchasePrice.totalValue, prefs.currentClzCurrency))
			spannableBuilder.setSpan(boldSpanStyle, start, spannableBuilder.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
			spannableBuilder.append(" based on ")
			start = spannableBuilder.length
			spannableBuilder.append("" + statisticsHelper.totalHardwarePurchasePrice.totalGames)
			spannableBuilder.setSpan(StyleSpan(Typeface.BOLD), start, spannableBuilder.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
			spannableBuilder.append(" hardware item")
			if (statisticsHelper.totalHardwarePurchasePrice.totalGames != 1) {
				spannableBuilder.append("s")
			}

			hardwarePurchasePriceTextView.text = spannableBuilder
			hardwarePurchasePriceTextView.visibility = View.VISIBLE
		} else {
			hardwarePurchasePriceTextView.visibility = View.GONE
		}

		// Toy purchase row, counted through the totalGames field of totalTtlPurchasePrice and
		// labelled " Toy".
		if (statisticsHelper.totalTtlPurchasePrice.totalValue > 0) {
			val spannableBuilder = SpannableStringBuilder()
			val boldSpanStyle = StyleSpan(Typeface.BOLD)

			spannableBuilder.append("Price Purchased: ")
			var start = spannableBuilder.length
			spannableBuilder.append(PriceStringUtils.toPriceStringWithCurrency(statisticsHelper.totalTtlPurchasePrice.totalValue, prefs.currentClzCurrency))
			spannableBuilder.setSpan(boldSpanStyle, start, spannableBuilder.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
			spannableBuilder.append(" based on ")
			start = spannableBuilder.length
			spannableBuilder.append("" + statisticsHelper.totalTtlPurchasePrice.totalGames)
			spannableBuilder.setSpan(StyleSpan(Typeface.BOLD), start, spannableBuilder.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
			spannableBuilder.append(" Toy")
			if (statisticsHelper.totalTtlPurchasePrice.totalGames != 1) {
				spannableBuilder.append("s")
			}

			ttlPurchasePriceTextView.text = spannableBuilder
			ttlPurchasePriceTextView.visibility = View.VISIBLE
		} else {
			ttlPurchasePriceTextView.visibility = View.GONE
		}
	}
}
