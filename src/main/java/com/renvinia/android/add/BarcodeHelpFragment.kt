/*
 * Replaces the camera with a single centred message in 16 sp text with 16 dp padding, built in
 * code with no layout file.
 */
package com.renvinia.android.add

import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.renvinia.CLZUtils

/**
 * Shown by a barcode tab in place of the camera on a device that has none.
 */
class BarcodeHelpFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val padding = CLZUtils.convertDpToPixel(16)
        // The returned view is the TextView itself, with no container around it.
        return TextView(inflater.context).apply {
            text = "This device has no camera to scan barcodes with. Add by title instead."
            gravity = Gravity.CENTER
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            setPadding(padding, padding, padding, padding)
        }
    }
}
