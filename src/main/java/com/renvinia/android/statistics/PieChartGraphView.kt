package com.renvinia.android.statistics

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.text.TextPaint
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.formatter.ValueFormatter
import com.renvinia.android.util.ThemeUtil

/**
 * A statistics card with a pie chart: one slice per entry, and beside it a legend of the labels
 * with their formatted values and shares. An empty list shows the no-data text.
 */
abstract class PieChartGraphView : StatisticsCell {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    private val pieView = PieView(context).also {
        contentView.addView(it, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT))
    }

    fun setGraphValues(values: List<PieEntry>) {
        setGraphValues(values, object : ValueFormatter() {
            override fun getFormattedValue(value: Float): String = "${value.toInt()}"
        })
    }

    fun setGraphValues(values: List<PieEntry>, valueFormatter: ValueFormatter) {
        noDataTextView.visibility = if (values.isEmpty()) VISIBLE else GONE
        pieView.entries = values
        pieView.formatter = valueFormatter
        pieView.requestLayout()
        pieView.invalidate()
    }

    private class PieView(context: Context) : View(context) {
        var entries: List<PieEntry> = emptyList()
        lateinit var formatter: ValueFormatter
        private val density = resources.displayMetrics.density
        private val pieSize = 140 * density
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        private val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            textSize = 13 * resources.displayMetrics.scaledDensity
            color = ThemeUtil.getTextColorPrimary(context)
        }
        private val lineHeight = textPaint.fontSpacing * 1.3f

        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            val height = if (entries.isEmpty()) 0f else maxOf(pieSize, entries.size * lineHeight) + 16 * density
            setMeasuredDimension(getDefaultSize(suggestedMinimumWidth, widthMeasureSpec), height.toInt())
        }

        override fun onDraw(canvas: Canvas) {
            val total = entries.sumOf { it.value.toDouble() }.toFloat()
            val oval = RectF(16 * density, 8 * density, 16 * density + pieSize, 8 * density + pieSize)
            val legendX = oval.right + 16 * density
            var startAngle = -90f
            entries.forEachIndexed { index, entry ->
                paint.color = COLORS[index % COLORS.size]
                val sweep = if (total > 0) entry.value / total * 360f else 0f
                canvas.drawArc(oval, startAngle, sweep, true, paint)
                startAngle += sweep
                val top = 8 * density + index * lineHeight
                canvas.drawRect(legendX, top + lineHeight * 0.25f, legendX + lineHeight * 0.5f, top + lineHeight * 0.75f, paint)
                val share = if (total > 0) Math.round(entry.value / total * 100) else 0
                val text = "${entry.label}: ${formatter.getFormattedValue(entry.value)} ($share%)"
                canvas.drawText(text, legendX + lineHeight * 0.8f, top + lineHeight / 2 - (textPaint.descent() + textPaint.ascent()) / 2, textPaint)
            }
        }
    }

    companion object {
        private val COLORS = intArrayOf(
            Color.rgb(66, 133, 244), Color.rgb(219, 68, 55), Color.rgb(244, 180, 0), Color.rgb(15, 157, 88),
            Color.rgb(171, 71, 188), Color.rgb(0, 172, 193), Color.rgb(255, 112, 67), Color.rgb(158, 157, 36)
        )
    }
}
