package com.renvinia.android.camera2

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.view.View

/** Overlay over the camera preview that outlines the barcode found last, for a moment. */
class BarcodeTrackingView(context: Context) : View(context) {

    private var trackingRect: RectF? = null

    private val paint = Paint().apply {
        style = Paint.Style.STROKE
        color = Color.GREEN
        strokeWidth = 3 * resources.displayMetrics.density
    }

    private val clearRect = Runnable {
        trackingRect = null
        invalidate()
    }

    fun setTrackingRect(rect: RectF) {
        trackingRect = rect
        removeCallbacks(clearRect)
        postDelayed(clearRect, 500)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        trackingRect?.let { canvas.drawRect(it, paint) }
    }
}
