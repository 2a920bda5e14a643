/*
 * Shows a price as a two-bar chart, loose at x 0 and new at x 1, and lets the user pick a bar or
 * open a link to PriceCharting.com. init inflates the layout, finds the child views and configures
 * the axes, formatters and click handling, so any field it reads must be set before it runs.
 * setValues fills the chart or swaps in the no-data view, and setEditPriceChartEntry highlights a
 * bar from code. Both bar taps and link taps are reported through the Listener.
 */
package com.renvinia.android.edit

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.renvinia.android.util.CLZCurrency
import com.renvinia.android.util.PriceStringUtils
import com.renvinia.javamobile.android.games.R
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet
import com.github.mikephil.charting.listener.OnChartValueSelectedListener

import java.math.BigDecimal

class EditTtlPriceChartView : LinearLayout, Clearable, Validatable {

    var fieldTitle = ""

    var currency: CLZCurrency? = null

    var showHasBoxManual = true

    /**
     * All three values start at zero, which matches the no-data state of setValues.
     */
    private var valueLoose = BigDecimal.ZERO
    private var valueNew = BigDecimal.ZERO
    private var valueLoosePlusBox = BigDecimal.ZERO

    private lateinit var barChart: BarChart
    private lateinit var noDataView: TextView
    private lateinit var priceChartingView: LinearLayout
    private lateinit var priceChartingTextView: TextView
    private lateinit var titleTextView: TextView

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    /**
     * Called by every constructor after its own fields are assigned, so fieldTitle, currency,
     * showHasBoxManual and listener must be set before this runs.
     */
    fun init() {
        LayoutInflater.from(getContext()).inflate(R.layout.edit_price_charting, this, true)

        // background drawable resource
        setBackgroundResource(R.drawable.edit_layout_selector)

        orientation = VERTICAL

        barChart = findViewById<View>(R.id.barchart) as BarChart
        noDataView = findViewById(R.id.noDataView)
        priceChartingView = findViewById(R.id.priceChartingView)
        titleTextView = findViewById(R.id.titleTextView)
        // The title is read once here, so it shows only what fieldTitle held when init ran, which
        // is empty for the XML constructors.
        titleTextView.text = fieldTitle

        val colorTextPrimary = TypedValue()
        getContext().theme.resolveAttribute(android.R.attr.textColorPrimary, colorTextPrimary, true)
        val textColor = colorTextPrimary.data

        val xAxis = barChart.xAxis
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.labelRotationAngle = 315f
        // Granularity 1 keeps labels on whole x values, which GradeValueFormatter maps to Loose
        // and New.
        xAxis.granularity = 1f
        xAxis.labelCount = 23
        xAxis.valueFormatter = GradeValueFormatter(showHasBoxManual)
        xAxis.textColor = textColor
        // The same listener object is detached and reattached by setEditPriceChartEntry.
        barChart.setOnChartValueSelectedListener(onChartValueSelectedListener)

        barChart.setDrawBarShadow(false)
        barChart.setDrawValueAboveBar(false)
        barChart.isHighlightPerDragEnabled = false
        barChart.setDoubleTapToZoomEnabled(false)
        barChart.setScaleYEnabled(false)
        barChart.description.isEnabled = false

        val leftYAxis = barChart.axisLeft
        leftYAxis.axisMinimum = 0f
        leftYAxis.valueFormatter = PriceValueFormatter()
        leftYAxis.textColor = textColor

        val rightYAxis = barChart.axisRight
        rightYAxis.isEnabled = false

        val legend = barChart.legend
        legend.isEnabled = false

        priceChartingTextView = findViewById<View>(R.id.priceChartingTextView) as TextView
        val ss = SpannableString(PRICE_CHARTING_LINK_TEXT)
        // The span covers the whole link text, so a tap anywhere on it notifies the listener.
        val clickableSpan = object : ClickableSpan() {
            override fun onClick(view: View) {
                listener?.editPriceChartViewDidSelectPriceChartingView(this@EditTtlPriceChartView)
            }
        }
        ss.setSpan(clickableSpan, 0, PRICE_CHARTING_LINK_TEXT.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        priceChartingTextView.text = ss
        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpan.
        priceChartingTextView.movementMethod = LinkMovementMethod.getInstance()
    }

    interface Listener {
        fun editPriceChartViewDidSelectPriceChartingView(view: EditTtlPriceChartView)

        fun editPriceChartViewDidSelectEditPriceChartEntry(view: EditTtlPriceChartView,
                                                                    priceChartEntry: EditPriceChartEntry?)
    }

    var listener: Listener? = null

    constructor(
        context: Context,
        fieldTitle: String,
        currency: CLZCurrency,
        listener: Listener) : super(context) {
        this.fieldTitle = fieldTitle
        this.listener = listener

        this.currency = currency

        this.showHasBoxManual = showHasBoxManual
        init()
    }

    fun setValues(valueLoose: BigDecimal, valueNew: BigDecimal, valueLoosePlusBox: BigDecimal) {
        this.valueLoose = valueLoose
        this.valueNew = valueNew
        this.valueLoosePlusBox = valueLoosePlusBox

        // signum compares values regardless of scale, so 0.00 counts as zero as well.
        val valuesAreZero = valueLoose.signum() == 0 &&
                valueNew.signum() == 0 &&
                valueLoosePlusBox.signum() == 0
        // With all three values at zero the chart, and the link to PriceCharting.com, are hidden
        // in favour of the no-data view.
        if (valuesAreZero) {
            barChart.data = null
            barChart.visibility = View.GONE
            noDataView.visibility = View.VISIBLE
            priceChartingView.visibility = View.GONE
        } else {
            // Only loose and new get bars, at x 0 and 1. For example, setValues(10, 25, 0) draws
            // bars of 10 and 25.
            val barEntries = ArrayList<BarEntry>()
            barEntries.add(BarEntry(0f, valueLoose.toFloat()))
            barEntries.add(BarEntry(1f, valueNew.toFloat()))

            val dataSet = BarDataSet(barEntries, "Prices")
            dataSet.setDrawValues(false)
            val colorAttr = TypedValue()
            val theme = context.theme
            // One TypedValue is reused, so each colour is read right after its own
            // resolveAttribute call, before the next call overwrites it.
            theme.resolveAttribute(com.renvinia.R.attr.themedChartBarColor, colorAttr, true)
            dataSet.setColor(colorAttr.data)
            theme.resolveAttribute(com.renvinia.R.attr.themedChartBarColorSelected, colorAttr, true)
            dataSet.setHighLightColor(colorAttr.data)
            dataSet.setHighLightAlpha(255)
            val dataSets = ArrayList<IBarDataSet>()
            dataSets.add(dataSet)

            val barData = BarData(dataSets)
            // Bar width is in x units, so 0.5 leaves a gap between the bars at 0 and 1.
            barData.barWidth = 0.5f

            barChart.data = barData
            barChart.visibility = View.VISIBLE
            noDataView.visibility = View.GONE
            priceChartingView.visibility = View.VISIBLE
        }

        barChart.requestLayout()
    }

    private val onChartValueSelectedListener: OnChartValueSelectedListener = object : OnChartValueSelectedListener {
        override fun onValueSelected(entry: Entry?, h: Highlight?) {
            entry?.let {
                // Maps the bar's x position back to its entry, so 0 is loose and 1 is new. A null
                // entry or any other x reports nothing.
                when (it.x.toInt()) {
                    0 -> listener?.editPriceChartViewDidSelectEditPriceChartEntry(
                        this@EditTtlPriceChartView,
                        EditPriceChartEntry.LOOSE)
                    1 -> listener?.editPriceChartViewDidSelectEditPriceChartEntry(
                        this@EditTtlPriceChartView,
                        EditPriceChartEntry.NEW)
                    else -> return
                }
            } ?: return

        }

        override fun onNothingSelected() {
            listener?.editPriceChartViewDidSelectEditPriceChartEntry(this@EditTtlPriceChartView, null)
        }
    }

    fun setEditPriceChartEntry(editPriceChartEntry: EditPriceChartEntry?) {
        // The listener is detached while highlighting from code, so this call does not echo a
        // selection back to the listener.
        barChart.setOnChartValueSelectedListener(null)
        // Highlighting only runs when setValues has put data in the chart.
        if (barChart.data != null && barChart.data.entryCount > 0) {
            if (editPriceChartEntry != null) {
                // The x positions assigned in setValues: New at 1, loose (with or without box) at 0.
                barChart.highlightValue(if (editPriceChartEntry == EditPriceChartEntry.NEW) 1f else 0f, 0)
            } else {
                // A data set index below zero makes the chart clear its highlight.
                barChart.highlightValue(0f, -1)
            }
        }
        barChart.setOnChartValueSelectedListener(onChartValueSelectedListener)
    }

    /**
     * Resetting to zeros takes the no-data path of setValues.
     */
    override fun clearValue() {
        setValues(BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO)
    }

    override fun validateValue() {
    }

    private inner class GradeValueFormatter(private val showHasBoxManual: Boolean) : ValueFormatter() {
        override fun getFormattedValue(value: Float): String {
            when (value.toInt()) {
                0 -> return "Loose"
                1 -> return "New"
                else -> return "N/A"
            }
        }
    }

    private inner class PriceValueFormatter : ValueFormatter() {
        override fun getFormattedValue(value: Float): String {
            // The axis value is cut to a whole number before formatting, so 12.7 is shown as the
            // price 12.
            val bd = BigDecimal(value.toInt().toString())
            // Gives an empty label while no currency is set, or when the formatter returns null.
            val currency = this@EditTtlPriceChartView.currency ?: return ""
            return PriceStringUtils.toPriceStringWithCurrency(bd,
                currency
            ) ?: ""
        }
    }

    companion object {
        const val PRICE_CHARTING_LINK_TEXT = "Check historical values at PriceCharting.com"
    }
}
