/*
 * Shows up to six prices as a bar chart, one bar per condition, and reports bar taps and taps on a
 * link line to a listener. init inflates the layout and configures the chart, so constructor
 * arguments must be stored before it runs. setValues either rebuilds the chart or replaces it with
 * the no-data view, and setEditPriceChartEntry highlights a bar from outside without reporting
 * back. showHasBoxManual chooses six or four bars, and every mapping between bar position and
 * EditPriceChartEntry here depends on it.
 */
package com.renvinia.android.edit

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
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

class EditPriceChartView : LinearLayout, Clearable, Validatable {

    private lateinit var barChart: BarChart
    private lateinit var noDataView: TextView
    private lateinit var priceChartingTextView: TextView
    private lateinit var priceChartingView: LinearLayout
    private lateinit var titleTextView: TextView

    var fieldTitle: String = ""
    var showHasBoxManual: Boolean = true

    /**
     * These hold the last values passed to setValues, and clearValue resets all of them to zero.
     */
    private var valueLoose: BigDecimal = BigDecimal.ZERO
    private var valueCib: BigDecimal = BigDecimal.ZERO
    private var valueNew: BigDecimal = BigDecimal.ZERO
    private var valueGraded: BigDecimal = BigDecimal.ZERO
    private var valueLoosePlusBox: BigDecimal = BigDecimal.ZERO
    private var valueLoosePlusManual: BigDecimal = BigDecimal.ZERO

    /**
     * Bar taps arrive here from the chart and are turned into EditPriceChartEntry values for the
     * listener.
     */
    private val onChartValueSelectedListener: OnChartValueSelectedListener =
        object : OnChartValueSelectedListener {
            override fun onValueSelected(entry: Entry?, h: Highlight?) {
                entry?.let {
                    // Bar x positions are whole numbers from 0. With six bars truncating gives the list
                    // index used to look up ordered; with four bars, CIB, New and Graded skip box and manual.
                    val index = if (showHasBoxManual || it.x.toInt() == 0) it.x.toInt() else it.x.toInt() + 2
                    listener?.editPriceChartViewDidSelectEditPriceChartEntry(
                        this@EditPriceChartView,
                        EditPriceChartEntry.ordered[index]
                    )
                }
            }

            // When a tapped bar is deselected, the listener receives null, so it can clear its own
            // selection.
            override fun onNothingSelected() {
                listener?.editPriceChartViewDidSelectEditPriceChartEntry(
                    this@EditPriceChartView,
                    null
                )
            }
        }

    /**
     * This may stay null, and every callback reaches it through a safe call, so with no listener
     * set the taps do nothing.
     */
    var listener: EditPriceChartViewListener? = null
    var currency: CLZCurrency? = null

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init()
    }

    /**
     * The fields are assigned before init() because init reads fieldTitle for the title and
     * showHasBoxManual for the axis labels. The two XML constructors instead run init with an
     * empty title and six bars.
     */
    constructor(
        context: Context,
        fieldTitle: String,
        currency: CLZCurrency,
        showHasBoxManual: Boolean,
        listener: EditPriceChartViewListener?
    ) : super(context) {
        this.fieldTitle = fieldTitle
        this.listener = listener
        this.currency = currency
        this.showHasBoxManual = showHasBoxManual
        init()
    }

    fun init() {
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.edit_price_charting, this, true)

        setBackgroundResource(R.drawable.edit_layout_selector)
        orientation = VERTICAL

        barChart = findViewById(R.id.barchart)
        noDataView = findViewById(R.id.noDataView)
        priceChartingView = findViewById(R.id.priceChartingView)

        titleTextView = findViewById(R.id.titleTextView)
        titleTextView.text = fieldTitle

        // The theme's primary text color is resolved once here and applied to both axes, so the
        // labels follow the theme.
        val typedValue = TypedValue()
        context.theme.resolveAttribute(android.R.attr.textColorPrimary, typedValue, true)
        val textColor = typedValue.data

        val xAxis = barChart.xAxis
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.labelRotationAngle = 315f
        // A granularity of 1 keeps the x labels on whole positions, so GradeValueFormatter
        // receives the same integers the bars use.
        xAxis.granularity = 1f
        xAxis.labelCount = 23
        // The formatter keeps its own copy of showHasBoxManual taken at this point. Assigning the
        // property later does not change the labels.
        xAxis.valueFormatter = GradeValueFormatter(showHasBoxManual)
        xAxis.textColor = textColor

        // This listener is the one that setEditPriceChartEntry detaches and reattaches around its
        // programmatic highlights.
        barChart.setOnChartValueSelectedListener(onChartValueSelectedListener)

        barChart.setDrawBarShadow(false)
        barChart.setDrawValueAboveBar(false)
        barChart.isHighlightPerDragEnabled = false
        barChart.isDoubleTapToZoomEnabled = false
        barChart.isScaleYEnabled = false
        barChart.description.isEnabled = false

        val yAxis = barChart.axisLeft
        // With the y axis starting at 0, zero-priced bars have no height rather than shifting the
        // scale.
        yAxis.axisMinimum = 0f
        yAxis.valueFormatter = PriceValueFormatter()
        yAxis.textColor = textColor

        val rightAxis = barChart.axisRight
        rightAxis.isEnabled = false
        barChart.legend.isEnabled = false

        priceChartingTextView = findViewById(R.id.priceChartingTextView)

        val label = PRICE_CHARTING_LINK_TEXT
        val labelWithClickableSpan = SpannableString(label)

        val clickableSpan: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                listener?.editPriceChartViewDidSelectPriceChartingView(this@EditPriceChartView)
            }
        }

        // The span covers the whole label, so a tap anywhere on the text reaches the listener.
        labelWithClickableSpan.setSpan(clickableSpan, 0, label.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        priceChartingTextView.text = labelWithClickableSpan
        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpan.
        priceChartingTextView.movementMethod = LinkMovementMethod.getInstance()
    }

    companion object {
        const val PRICE_CHARTING_LINK_TEXT = "Check historical values at PriceCharting.com"
    }

    /**
     * When all six values are zero, the chart data is dropped and the no-data view is shown.
     * Otherwise a single data set is built whose bar positions match the index mapping used for
     * taps and highlights.
     */
    fun setValues(
        valueLoose: BigDecimal,
        valueCib: BigDecimal,
        valueNew: BigDecimal,
        valueGraded: BigDecimal,
        valueLoosePlusBox: BigDecimal,
        valueLoosePlusManual: BigDecimal
    ) {
        this.valueLoose = valueLoose
        this.valueCib = valueCib
        this.valueNew = valueNew
        this.valueGraded = valueGraded
        this.valueLoosePlusBox = valueLoosePlusBox
        this.valueLoosePlusManual = valueLoosePlusManual

        // signum ignores scale, so 0.00 counts as zero too.
        if ((valueLoose.signum() == 0)
            && (valueCib.signum() == 0)
            && (valueNew.signum() == 0)
            && (valueGraded.signum() == 0)
            && (valueLoosePlusBox.signum() == 0)
            && (valueLoosePlusManual.signum() == 0)
        ) {
            /* No prices: show the no-data view instead of the chart */
            barChart.data = null
            barChart.visibility = GONE
            noDataView.visibility = VISIBLE
            priceChartingView.visibility = GONE
        } else {
            val values: MutableList<BarEntry> = ArrayList()

            // With six bars, the x positions follow EditPriceChartEntry.ordered. With four bars,
            // positions 0 to 3 hold Loose, CIB, New and Graded, and the box and manual values are
            // left out of the chart.
            if (showHasBoxManual) {
                values.add(BarEntry(0f, valueLoose.toFloat()))
                values.add(BarEntry(1f, valueLoosePlusBox.toFloat()))
                values.add(BarEntry(2f, valueLoosePlusManual.toFloat()))
                values.add(BarEntry(3f, valueCib.toFloat()))
                values.add(BarEntry(4f, valueNew.toFloat()))
                values.add(BarEntry(5f, valueGraded.toFloat()))
            } else {
                values.add(BarEntry(0f, valueLoose.toFloat()))
                values.add(BarEntry(1f, valueCib.toFloat()))
                values.add(BarEntry(2f, valueNew.toFloat()))
                values.add(BarEntry(3f, valueGraded.toFloat()))
            }

            val barDataSet = BarDataSet(values, "Prices")
            barDataSet.setDrawValues(false)

            // A single TypedValue is reused for both attributes, because each resolveAttribute
            // call overwrites it.
            val typedValue = TypedValue()
            val theme = context.theme
            theme.resolveAttribute(com.renvinia.R.attr.themedChartBarColor, typedValue, true)
            barDataSet.color = typedValue.data

            theme.resolveAttribute(com.renvinia.R.attr.themedChartBarColorSelected, typedValue, true)
            barDataSet.highLightColor = typedValue.data
            // An alpha of 255 draws the selected bar fully opaque in the selected color instead of
            // blending it.
            barDataSet.highLightAlpha = 255

            val dataSets: MutableList<IBarDataSet> = ArrayList()
            dataSets.add(barDataSet)

            val data = BarData(dataSets)
            // A width of 0.5 on bars spaced 1 apart leaves a gap half a bar wide between
            // neighbours.
            data.barWidth = 0.5f

            barChart.data = data

            barChart.visibility = VISIBLE
            noDataView.visibility = GONE
            priceChartingView.visibility = VISIBLE
        }

        // A new layout pass is requested because the visibility of the chart, the no-data view and
        // the link may all have changed.
        barChart.requestLayout()
    }

    /**
     * This highlights the bar for an entry without notifying the listener, which is detached for
     * the duration. Example with four bars: NEW (index 4) maps to position 2, while LOOSE_BOX
     * (index 1) maps to -1 and clears the highlight.
     */
    fun setEditPriceChartEntry(edit: EditPriceChartEntry?) {
        barChart.setOnChartValueSelectedListener(null)
        // The highlight is only changed when the chart holds entries. After an all-zero setValues
        // the data is null and nothing is touched.
        if (barChart.data != null && (barChart.data as BarData).entryCount > 0) {
            if (edit != null) {
                val position = when {
                    showHasBoxManual || edit.index == 0 -> edit.index
                    edit.index > 2 -> edit.index - 2
                    else -> -1
                }
                if (position >= 0) {
                    barChart.highlightValue(position.toFloat(), 0)
                } else {
                    // A data set index of -1 makes the chart clear its highlight instead of
                    // selecting a bar.
                    barChart.highlightValue(0f, -1)
                }
            } else {
                barChart.highlightValue(0f, -1)
            }
        }
        barChart.setOnChartValueSelectedListener(onChartValueSelectedListener)
    }

    /**
     * This goes through setValues, so clearing also hides the chart and shows the no-data view.
     */
    override fun clearValue() {
        setValues(
            BigDecimal.ZERO,
            BigDecimal.ZERO,
            BigDecimal.ZERO,
            BigDecimal.ZERO,
            BigDecimal.ZERO,
            BigDecimal.ZERO
        )
    }

    override fun validateValue() {
    }

    private inner class PriceValueFormatter : ValueFormatter() {
        override fun getFormattedValue(value: Float): String {
            // The axis value is truncated to whole units before formatting, so 12.75f is labelled
            // as 12. With no currency set, the labels are empty.
            val bigDecimal = BigDecimal(value.toInt().toString())
            return currency?.let { PriceStringUtils.toPriceStringWithCurrency(bigDecimal, it) } ?: ""
        }
    }

    private inner class GradeValueFormatter constructor(private val showHasBoxManual: Boolean) :
        ValueFormatter() {
        /**
         * The labels must match the bar order in setValues. Any position outside 0 to 5, or
         * outside 0 to 3 with four bars, is shown as "N/A".
         */
        override fun getFormattedValue(value: Float): String {
            if (showHasBoxManual) {
                return when (value.toInt()) {
                    0 -> "Loose"
                    1 -> "Loose + Box"
                    2 -> "Loose + Manual"
                    3 -> "CIB"
                    4 -> "New"
                    5 -> "Graded"
                    else -> "N/A"
                }
            }

            return when (value.toInt()) {
                0 -> "Loose"
                1 -> "CIB"
                2 -> "New"
                3 -> "Graded"
                else -> "N/A"
            }
        }
    }

    /**
     * One callback reports the selected entry, or null when nothing is selected, and the other
     * reports a tap on the link text.
     */
    interface EditPriceChartViewListener {
        fun editPriceChartViewDidSelectEditPriceChartEntry(
            editPriceChartView: EditPriceChartView,
            edit: EditPriceChartEntry?
        )

        fun editPriceChartViewDidSelectPriceChartingView(editPriceChartView: EditPriceChartView)
    }
}
