/*
 * Shows a fixed square pop-up that hosts a child barcode scanner and passes each read barcode
 * upward. onViewCreated adds the scanner from getNewBarcodeScanFragment only when none is found
 * under its tag, so a recreated pop-up keeps the restored child instead of stacking a second one.
 * The scanner calls barcodeScanFragmentDidScan, which builds the barcode string and gives it to
 * the set listener or, when none is set, to the activity if it implements Listener.
 */
package com.renvinia.android.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.renvinia.android.add.BarcodeScanFragment
import com.renvinia.android.add.ScanResult
import com.renvinia.android.fragment.PopUpDialogFragment

/**
 * Pop-up with a camera scanner; the first barcode read goes to the listener set, or else to the
 * activity, as [Listener].
 */
abstract class BarcodeScanPopUpFragment : PopUpDialogFragment(), BarcodeScanFragment.Listener {

    interface Listener {
        fun didScanBarcode(barcodeScanPopUpFragment: BarcodeScanPopUpFragment, barcode: String)
    }

    private var listener: Listener? = null
    /**
     * Defaults to true, so an extension is appended unless this is turned off.
     */
    private var extensionSupport = true

    abstract fun getNewBarcodeScanFragment(): BarcodeScanFragment

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    /** Whether an add-on barcode read beside the barcode is appended to it. */
    fun setExtensionSupport(extensionSupport: Boolean) {
        this.extensionSupport = extensionSupport
    }

    fun getCaptureFragment(): BarcodeScanFragment? =
        childFragmentManager.findFragmentByTag(FRAGMENT_TAG_CAPTURE) as BarcodeScanFragment?

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // 300 dp in pixels: at density 2.0 the scanner frame is 600 by 600 px.
        val size = (300 * resources.displayMetrics.density).toInt()
        return FrameLayout(inflater.context).apply {
            addView(FrameLayout(inflater.context).apply { id = com.renvinia.R.id.contentFrameLayout }, size, size)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (getCaptureFragment() == null) {
            // commitNow attaches the scanner synchronously, so getCaptureFragment finds it as soon
            // as this returns.
            childFragmentManager.beginTransaction()
                .add(com.renvinia.R.id.contentFrameLayout, getNewBarcodeScanFragment(), FRAGMENT_TAG_CAPTURE)
                .commitNow()
        }
    }

    override fun barcodeScanFragmentDidScan(fragment: BarcodeScanFragment, results: List<ScanResult>) {
        // first() throws on an empty list, so the scanner must report at least one result; any
        // further results are ignored.
        val result = results.first()
        // Example: barcode "012345" with extension "12" gives "01234512"; with support off, or
        // with no extension, the result is just "012345".
        val barcode = if (extensionSupport && result.extension != null) result.barcode + result.extension else result.barcode
        (listener ?: activity as? Listener)?.didScanBarcode(this, barcode)
    }

    companion object {
        private const val FRAGMENT_TAG_CAPTURE = "FRAGMENT_TAG_CAPTURE"
    }
}
