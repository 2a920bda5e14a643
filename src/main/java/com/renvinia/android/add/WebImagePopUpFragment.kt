/*
 * Shows an image fetched from a URL in a dimmed pop-up dialog. The caller sets imageUrlString
 * before the dialog is shown. onAttach caps the size at 90% of the window, onViewCreated binds the
 * views and shows the loading panel, and onResume starts one OkHttp request. The callback decodes
 * the response bytes into a Bitmap, then posts to the UI thread to size the ImageView and swap the
 * loading panel for the image panel. A failed request, an error status, missing data or a failed
 * decode each show a toast and dismiss the dialog, and tapping the pop-up also dismisses it.
 */
package com.renvinia.android.add

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Toast
import com.renvinia.CLZUtils
import com.renvinia.R
import com.renvinia.android.fragment.PopUpDialogFragment
import com.renvinia.android.view.MaxWidthFrameLayout
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

class WebImagePopUpFragment : PopUpDialogFragment() {
    /**
     * Each fragment instance builds its own client, which onResume uses for its single image
     * request.
     */
    private val okHttpClient = OkHttpClient()

    private lateinit var parentFrameLayout: MaxWidthFrameLayout
    private lateinit var imageView: ImageView
    private lateinit var loadingFrameLayout: FrameLayout
    private lateinit var imageFrameLayout: FrameLayout

    /**
     * Must be set before the dialog resumes; a null or empty value makes onResume show an error
     * and dismiss.
     */
    var imageUrlString: String? = null

    var maxHeight: Int = 0
    var maxWidth: Int = 0

    /**
     * Set on the first onResume so that later resumes, such as returning from the background, do
     * not start a second download.
     */
    var imageStartedLoading: Boolean = false

    override fun onAttach(context: Context) {
        super.onAttach(context)

        val currentActivity  = this.activity ?: return

        // Limit the popup to 90% of the window size
        val decorView = currentActivity.window.decorView
        // For example, a decor view 1000 px wide gives maxWidth 900. If no activity is attached,
        // both limits stay 0.
        val duiW = decorView.width.toDouble()
        maxWidth = (duiW * 0.9).toInt()

        val duiH = decorView.height.toDouble()
        maxHeight = (duiH * 0.9).toInt()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        setDimAmount(0.4f)

        return inflater.inflate(R.layout.webimagepopup, container, false)
    }

    override fun onResume() {
        super.onResume()

        // This guard runs before the URL check, so the error path also runs only once.
        if (imageStartedLoading) {
            return
        }
        imageStartedLoading = true

        if (imageUrlString.isNullOrEmpty()) {
            Toast.makeText(context, "Error: empty image url", Toast.LENGTH_LONG).show()
            dismiss()
            return
        }

        val request = Request.Builder().url(imageUrlString!!).build()

        okHttpClient.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()

                // The network callback runs off the main thread, so the toast is posted to the
                // fragment's view; if the view is already gone, no toast appears.
                this@WebImagePopUpFragment.view?.post {
                    Toast.makeText(context, "Error loading image", Toast.LENGTH_LONG).show()
                }
                dismiss()
            }

            // Runs on the UI thread through imageView.post, so touching the views here is allowed.
            private fun showDecodedImage(bm: Bitmap, fragment: WebImagePopUpFragment) {
                val bmWidth: Int = bm.width
                val bmHeight: Int = bm.height

                // Both dimensions pass through CLZUtils.convertDpToPixel before they are compared
                // with the pixel limits from onAttach.
                var width: Int = CLZUtils.convertDpToPixel(bmWidth)
                var height: Int = CLZUtils.convertDpToPixel(bmHeight)

                // Scale down proportionally to fit within the maximum bounds
                if (width > maxWidth) {
                    // Take maxWidth 900 and an image of 1800×1200: the ratio is 2, so it becomes
                    // 900×600.
                    val _ratio = width.toDouble() / maxWidth.toDouble()
                    width = maxWidth
                    val dHeight = height.toDouble()
                    height = (dHeight / _ratio).toInt()
                }

                // The width is fitted first, so a result that is still too tall is shrunk again.
                // For example, 400×2000 with maxHeight 1600 gives a ratio of 1.25 and becomes
                // 320×1600.
                if (height > maxHeight) {
                    val _ratio = height.toDouble() / maxHeight.toDouble()
                    height = maxHeight
                    val dWidth = width.toDouble()
                    width = (dWidth / _ratio).toInt()
                }

                val layoutParams = FrameLayout.LayoutParams(width, height)
                imageView.layoutParams = layoutParams

                imageView.setImageBitmap(bm)

                loadingFrameLayout.visibility = View.GONE
                imageFrameLayout.visibility = View.VISIBLE

                parentFrameLayout.invalidate()
            }

            override fun onResponse(call: Call, response: Response) {
                if (response.isSuccessful) {
                    // The body is read fully into memory before decoding.
                    val bytes = response.body?.bytes()

                    if (bytes != null) {
                        // decodeByteArray returns null when the bytes are not a supported image
                        // format, which leads to the decode error branch.
                        val bm = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                        if (bm != null) {
                            imageView.post {
                                showDecodedImage(bm, this@WebImagePopUpFragment)
                            }
                        } else {
                            this@WebImagePopUpFragment.view?.post {
                                Toast.makeText(
                                    context,
                                    "Error: unable to decode image",
                                    Toast.LENGTH_LONG
                                ).show()
                            }
                            dismiss()
                        }
                    } else {
                        this@WebImagePopUpFragment.view?.post {
                            Toast.makeText(context, "Error no data received", Toast.LENGTH_LONG)
                                .show()
                        }
                        dismiss()
                    }
                } else {
                    this@WebImagePopUpFragment.view?.post {
                        Toast.makeText(context, "Unable to load image: Error code: ${response.code}", Toast.LENGTH_LONG)
                            .show()
                    }
                    dismiss()
                }

                // Closes the response on every branch after the body has been handled.
                response.close()
            }
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        parentFrameLayout = view.findViewById(R.id.parentFrameLayout)
        imageView = view.findViewById(R.id.imageView)
        loadingFrameLayout = view.findViewById(R.id.loadingFrameLayout)
        imageFrameLayout = view.findViewById(R.id.imageFrameLayout)

        // The loading panel stays visible until showDecodedImage swaps it for the image panel.
        loadingFrameLayout.visibility = View.VISIBLE
        imageFrameLayout.visibility = View.GONE

        // A tap anywhere on the pop-up closes it, including while the image is still loading.
        parentFrameLayout.setOnClickListener { dismiss() }
    }

    /**
     * Left empty so the base class does not reposition the dialog.
     */
    override fun setDialogPosition() {
        // nothing to do here
    }
}
