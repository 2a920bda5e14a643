/*
 * Measures its height from the number of rows and draws each row on the canvas. A row has an
 * ellipsized label in the left 35% of the width, a bar scaled against the largest value, and that
 * value's text after the bar. setGraphValues replaces the rows and asks for a new measure and
 * draw.
 */
package com.renvinia.android.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.text.TextUtils
import android.text.TextPaint
import android.view.View
import com.renvinia.android.util.ThemeUtil
import com.renvinia.android.util.getThemedColorForAttr

/**
 * Horizontal bars, one row each: the label on the left, a bar as long as the value relative to the
 * largest one, and the value text after the bar.
 */
class HorizontalBarGraphic(context: Context) : View(context) {
    private var values: List<HorizontalBarGraphicValue> = emptyList()
    private val density = resources.displayMetrics.density
    /**
     * Each row is 28 dp tall; at density 2 that is 56 pixels.
     */
    private val rowHeight = 28 * density
    private val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        textSize = 13 * resources.displayMetrics.scaledDensity
        color = ThemeUtil.getTextColorPrimary(context)
    }
    private val barPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = context.getThemedColorForAttr(com.renvinia.R.attr.themedChartBarColor)
    }

    fun setGraphValues(values: List<HorizontalBarGraphicValue>) {
        this.values = values
        requestLayout()
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The width comes from the parent's spec; the height is rows times row height plus
        // vertical padding, so 3 rows at density 2 give 168 pixels plus padding.
        setMeasuredDimension(
            getDefaultSize(suggestedMinimumWidth, widthMeasureSpec),
            (values.size * rowHeight).toInt() + paddingTop + paddingBottom
        )
    }

    override fun onDraw(canvas: Canvas) {
        val labelWidth = (width - paddingLeft - paddingRight) * 0.35f
        val barStart = paddingLeft + labelWidth + 8 * density
        // With no values, or when the largest value is 0 or less, 1 is used so the division below
        // never divides by zero.
        val maxValue = values.maxOfOrNull { it.value }?.takeIf { it > 0 } ?: 1
        val maxValueTextWidth = values.maxOfOrNull { textPaint.measureText(it.valueText) } ?: 0f
        // Room is left after the longest bar for the widest value text and its gap.
        val barSpace = width - paddingRight - barStart - maxValueTextWidth - 8 * density
        values.forEachIndexed { index, value ->
            val top = paddingTop + index * rowHeight
            // The baseline is set so the text is centred vertically in the row.
            val baseline = top + rowHeight / 2 - (textPaint.descent() + textPaint.ascent()) / 2
            val label = TextUtils.ellipsize(value.label, textPaint, labelWidth, TextUtils.TruncateAt.END)
            canvas.drawText(label, 0, label.length, paddingLeft.toFloat(), baseline, textPaint)
            // With barSpace 200, a value of 5 and a largest value of 10, the bar is 100 pixels
            // long.
            val barEnd = barStart + barSpace * value.value / maxValue
            canvas.drawRect(barStart, top + rowHeight * 0.2f, barEnd, top + rowHeight * 0.8f, barPaint)
            canvas.drawText(value.valueText, barEnd + 4 * density, baseline, textPaint)
        }
    }
}
