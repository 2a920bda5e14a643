package com.renvinia.android.camera2

import android.content.Context
import android.view.View

/** Overlay over the camera preview for outlines of recognised text; the barcode scanners draw none. */
class OcrTrackingView(context: Context) : View(context)
