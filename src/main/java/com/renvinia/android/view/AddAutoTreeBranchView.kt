package com.renvinia.android.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.renvinia.android.util.getThemedColorForAttr

/**
 * The branch of a tree drawn left of a child row: a line down from the top to the middle, then
 * right to the row's content. With [drawBottomBranch] the line goes on down to the next child.
 */
class AddAutoTreeBranchView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = context.getThemedColorForAttr(android.R.attr.textColorSecondary)
        strokeWidth = resources.displayMetrics.density
    }

    var drawBottomBranch: Boolean = true
        set(value) {
            field = value
            invalidate()
        }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val x = width / 2f
        val middle = height / 2f
        canvas.drawLine(x, 0f, x, middle, paint)
        canvas.drawLine(x, middle, width.toFloat(), middle, paint)
        if (drawBottomBranch) {
            canvas.drawLine(x, middle, x, height.toFloat(), paint)
        }
    }
}
