package com.renvinia.android.add

import com.renvinia.android.camera2.CameraFragment

/**
 * Camera screen of the barcode scanners; its subclass sets the decoders. What they read goes to
 * the hosting fragment, or else the activity, as [Listener].
 */
abstract class BarcodeScanFragment : CameraFragment() {

    interface Listener {
        fun barcodeScanFragmentDidScan(fragment: BarcodeScanFragment, results: List<ScanResult>)
    }

    fun didScan(results: List<ScanResult>) {
        (parentFragment as? Listener ?: activity as? Listener)?.barcodeScanFragmentDidScan(this, results)
    }
}
