/*
 * Decodes camera frames into retail barcodes (EAN-13, EAN-8, UPC-A, UPC-E) with ML Kit and passes
 * each decoded value and its bounding box to the listener. Only one frame is processed at a time.
 * onImageAvailable sets currentJob, and the scanner task's completion callback closes the image
 * and clears currentJob. Only after that is the next frame accepted.
 */
package com.renvinia.android.add

import android.media.Image
import android.util.Log
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.renvinia.android.camera2.CameraFragment
import com.google.mlkit.vision.barcode.BarcodeScanner
import com.google.mlkit.vision.barcode.BarcodeScannerOptions
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class MlKitBarcodeDetectorGames(val activity: FragmentActivity) : CameraFragment.Decoder {

	interface Listener {
		fun didFindBarcode(result: MlKitBarcodeResult)
	}

	var listener: Listener? = null

	/**
	 * Stays non-null until the scan task completes, not just until the coroutine returns. The
	 * coroutine ends as soon as the listeners are attached.
	 */
	private var currentJob: Job? = null

	private val scanner: BarcodeScanner

	init {
		val opts = BarcodeScannerOptions.Builder().setBarcodeFormats(
			Barcode.FORMAT_EAN_13,
			Barcode.FORMAT_EAN_8,
			Barcode.FORMAT_UPC_A,
			Barcode.FORMAT_UPC_E
		).build()

		scanner = BarcodeScanning.getClient(opts)
	}

	override fun onImageAvailable(image: Image, rotationCompensation: Int): Boolean {
		// While a scan is still running the frame is refused and false is returned without closing
		// this image.
		if (currentJob != null) {
			return false
		}

		currentJob = activity.lifecycleScope.launch(Dispatchers.IO) {
			val inputImg = InputImage.fromMediaImage(image, rotationCompensation)

			val task = scanner.process(inputImg)

			task.addOnSuccessListener { handleBarcodes(it) }
				.addOnFailureListener { Log.e("MlkitBC", it.toString()) }


			// Runs after both success and failure, so the image is always closed and the detector
			// never stays blocked after an error.
			task.addOnCompleteListener{
				image.close()
				currentJob = null
			}
		}

		return true
	}

	/**
	 * Calls the listener once per barcode that has a raw value, so one frame may produce several
	 * callbacks and a frame with no barcodes produces none.
	 */
	private fun handleBarcodes(barcodes: List<Barcode>) {
		for (barcode in barcodes) {
			val bounds = barcode.boundingBox
			val rawValue = barcode.rawValue

			rawValue?.let {
				listener?.didFindBarcode(MlKitBarcodeResult(it, bounds))
			}
		}
	}
}
