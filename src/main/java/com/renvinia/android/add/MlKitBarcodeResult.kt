package com.renvinia.android.add

import android.graphics.Rect

/** A barcode found in a camera frame and its box in the upright frame. */
data class MlKitBarcodeResult(val barcode: String, val boundingBox: Rect?)
