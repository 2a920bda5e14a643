/*
 * Scans barcodes with an MlKitBarcodeDetectorGames set as the only decoder, reports each hit to
 * the base scan flow and outlines it on screen. onCreate sets the camera target sizes and attaches
 * the detector's listener before passing the detector to setDecoders, so the listener is in place
 * first. onViewCreated then stacks two full-size overlay views on the root frame layout. The
 * listener writes to barcodeTrackingView, which is only assigned in onViewCreated.
 */
package com.renvinia.android.add

import android.graphics.RectF
import android.os.Bundle
import android.util.Size
import android.view.View
import android.widget.FrameLayout
import com.renvinia.android.AnalyticsHelper
import com.renvinia.android.camera2.BarcodeTrackingView
import com.renvinia.android.camera2.OcrTrackingView

class BarcodeScanFragmentGame : BarcodeScanFragment() {

    private lateinit var mlkitBarcodeDetector: MlKitBarcodeDetectorGames
    private lateinit var ocrTrackingView: OcrTrackingView
    private lateinit var barcodeTrackingView: BarcodeTrackingView

    private val mlKitBarcodeDetectorListener: MlKitBarcodeDetectorGames.Listener =
        object : MlKitBarcodeDetectorGames.Listener {
            // Each detection is passed on as a one-item list with a null second value and then
            // logged. When the detection carries a bounding box, the box is mapped from camera
            // output coordinates to view coordinates. If that conversion returns null, the
            // tracking rectangle is left as it was.
            override fun didFindBarcode(result: MlKitBarcodeResult) {
                didScan(listOf(ScanResult(result.barcode, null)))
                AnalyticsHelper.logEvent("scanned_barcode", null)
                val boundingBox = result.boundingBox
                if (boundingBox != null) {
                    val outputRect = RectF(boundingBox)
                    val rect = convertOutputRectToViewRect(outputRect)
                    if (rect != null) {
                        barcodeTrackingView.setTrackingRect(rect)
                    }
                }
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTargetSizes(listOf(Size(1920, 1080), Size(1280, 720)))
        mlkitBarcodeDetector = MlKitBarcodeDetectorGames(requireActivity())
        mlkitBarcodeDetector.listener = mlKitBarcodeDetectorListener
        setDecoders(listOf(mlkitBarcodeDetector))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        ocrTrackingView = OcrTrackingView(view.context).apply {
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT
            )
            rootFrameLayout.addView(this)
        }
        // This view is added after the OCR overlay, so the FrameLayout draws it on top of that
        // overlay.
        barcodeTrackingView = BarcodeTrackingView(view.context).apply {
            layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT
            )
            rootFrameLayout.addView(this)
        }
    }

}
