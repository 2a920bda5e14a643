/*
 * Sets up the games variant of the barcode scan pop-up. Once the view exists, it builds an ML Kit
 * games detector for the hosting activity, registers a listener on it and hands it to the capture
 * fragment as its only decoder. Each barcode the detector reports is wrapped in a ScanResult with
 * a null second value and passed to that capture fragment's didScan.
 */
package com.renvinia.android.main

import android.os.Bundle
import android.view.View
import com.renvinia.android.add.BarcodeScanFragment
import com.renvinia.android.add.BarcodeScanFragmentGame
import com.renvinia.android.add.MlKitBarcodeDetectorGames
import com.renvinia.android.add.MlKitBarcodeResult
import com.renvinia.android.add.ScanResult

class BarcodeScanPopUpFragmentGames : BarcodeScanPopUpFragment() {

    /**
     * Reading this before onViewCreated assigns it throws UninitializedPropertyAccessException.
     */
    private lateinit var mlKitBarcodeDetector: MlKitBarcodeDetectorGames

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val activity = requireActivity()
        mlKitBarcodeDetector = MlKitBarcodeDetectorGames(activity)
        mlKitBarcodeDetector.listener = mlKitBarcodeDetectorListener
        getCaptureFragment()?.setDecoders(listOf(mlKitBarcodeDetector))
    }

    override fun getNewBarcodeScanFragment(): BarcodeScanFragment {
        return BarcodeScanFragmentGame()
    }

    private val mlKitBarcodeDetectorListener = object : MlKitBarcodeDetectorGames.Listener {
        override fun didFindBarcode(result: MlKitBarcodeResult) {
            getCaptureFragment()?.didScan(listOf(ScanResult(result.barcode, null)))
        }
    }
}
