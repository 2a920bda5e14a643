package com.renvinia.android.camera2

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.graphics.RectF
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CaptureRequest
import android.media.Image
import android.media.ImageReader
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.util.Size
import android.view.LayoutInflater
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import kotlin.math.max

/**
 * Shows the back camera's preview, filling the view, and hands each frame (YUV_420_888) to its
 * decoders while scanning. Without a camera, or without the permission, it shows nothing.
 */
open class CameraFragment : Fragment() {

    /** Takes a frame: false leaves it (the fragment closes it), true keeps it and the decoder closes it. */
    interface Decoder {
        fun onImageAvailable(image: Image, rotationCompensation: Int): Boolean
    }

    lateinit var rootFrameLayout: FrameLayout
        private set
    private lateinit var textureView: TextureView

    private var targetSizes: List<Size> = emptyList()
    @Volatile private var decoders: List<Decoder> = emptyList()
    @Volatile private var decodingPaused = false
    private var scanning = true
    private var permissionRequested = false

    private var outputSize: Size? = null
    private var rotation = 0
    private var camera: CameraDevice? = null
    private var cameraThread: HandlerThread? = null

    private val permissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted -> if (granted) openCamera() }

    /** Capture sizes wanted, best first; a camera that offers none of them gets its first size. */
    fun setTargetSizes(sizes: List<Size>) {
        targetSizes = sizes
    }

    fun setDecoders(decoders: List<Decoder>) {
        this.decoders = decoders
    }

    fun startScanning() {
        scanning = true
        openCamera()
    }

    fun stopScanning() {
        scanning = false
        closeCamera()
    }

    fun pauseDecoding() {
        decodingPaused = true
    }

    fun resumeDecoding() {
        decodingPaused = false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        textureView = TextureView(inflater.context)
        textureView.surfaceTextureListener = object : TextureView.SurfaceTextureListener {
            override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) = openCamera()
            override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) = updateTransform()
            override fun onSurfaceTextureDestroyed(surface: SurfaceTexture) = true
            override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {}
        }
        rootFrameLayout = FrameLayout(inflater.context)
        rootFrameLayout.addView(textureView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        return rootFrameLayout
    }

    override fun onResume() {
        super.onResume()
        openCamera()
    }

    override fun onPause() {
        closeCamera()
        super.onPause()
    }

    /** Hands a frame to the first decoder that takes it, unless decoding is paused; a frame no one takes is closed. */
    fun decodeFrame(image: Image) {
        if (decodingPaused || decoders.none { it.onImageAvailable(image, rotation) }) image.close()
    }

    /**
     * Maps a rect of the upright frame (the decoders' coordinates) onto this fragment's view; null
     * while the camera or the view has no size.
     */
    fun convertOutputRectToViewRect(rect: RectF): RectF? {
        val matrix = outputToViewMatrix() ?: return null
        val viewRect = RectF()
        matrix.mapRect(viewRect, rect)
        return viewRect
    }

    private fun outputToViewMatrix(): Matrix? {
        val size = outputSize ?: return null
        val viewWidth = rootFrameLayout.width.toFloat()
        val viewHeight = rootFrameLayout.height.toFloat()
        if (viewWidth == 0f || viewHeight == 0f) return null
        val turned = rotation % 180 != 0
        val width = (if (turned) size.height else size.width).toFloat()
        val height = (if (turned) size.width else size.height).toFloat()
        val scale = max(viewWidth / width, viewHeight / height)
        return Matrix().apply {
            setScale(scale, scale)
            postTranslate((viewWidth - width * scale) / 2, (viewHeight - height * scale) / 2)
        }
    }

    /** The preview stretches the frame over the view; this scales it back so it fills the view uncut in shape. */
    private fun updateTransform() {
        val size = outputSize ?: return
        val viewWidth = textureView.width.toFloat()
        val viewHeight = textureView.height.toFloat()
        val turned = rotation % 180 != 0
        val width = (if (turned) size.height else size.width).toFloat()
        val height = (if (turned) size.width else size.height).toFloat()
        val scale = max(viewWidth / width, viewHeight / height)
        textureView.setTransform(Matrix().apply {
            setScale(width * scale / viewWidth, height * scale / viewHeight, viewWidth / 2, viewHeight / 2)
        })
    }

    private fun openCamera() {
        if (!scanning || !isResumed || cameraThread != null || !textureView.isAvailable) return
        val context = requireContext()
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (!permissionRequested) {
                permissionRequested = true
                permissionLauncher.launch(Manifest.permission.CAMERA)
            }
            return
        }
        val manager = context.getSystemService(CameraManager::class.java)
        val cameraId = manager.cameraIdList.firstOrNull {
            manager.getCameraCharacteristics(it).get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_BACK
        } ?: manager.cameraIdList.firstOrNull() ?: return
        val characteristics = manager.getCameraCharacteristics(cameraId)
        val sizes = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)!!.getOutputSizes(ImageFormat.YUV_420_888)
        val size = targetSizes.firstOrNull { it in sizes } ?: sizes[0]
        val displayRotation = requireActivity().windowManager.defaultDisplay.rotation * 90
        rotation = (characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION)!! - displayRotation + 360) % 360
        outputSize = size
        updateTransform()

        val thread = HandlerThread("camera").apply { start() }
        cameraThread = thread
        val handler = Handler(thread.looper)
        val reader = ImageReader.newInstance(size.width, size.height, ImageFormat.YUV_420_888, 3)
        reader.setOnImageAvailableListener({ it.acquireLatestImage()?.let(::decodeFrame) }, handler)

        manager.openCamera(cameraId, object : CameraDevice.StateCallback() {
            override fun onOpened(device: CameraDevice) {
                if (cameraThread !== thread) {
                    device.close()
                    return
                }
                camera = device
                val texture = textureView.surfaceTexture!!
                texture.setDefaultBufferSize(size.width, size.height)
                val preview = Surface(texture)
                val request = device.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW).apply {
                    addTarget(preview)
                    addTarget(reader.surface)
                    set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE)
                }.build()
                device.createCaptureSession(listOf(preview, reader.surface), object : CameraCaptureSession.StateCallback() {
                    override fun onConfigured(session: CameraCaptureSession) {
                        if (camera === device) session.setRepeatingRequest(request, null, handler)
                    }

                    override fun onConfigureFailed(session: CameraCaptureSession) {}
                }, null)
            }

            override fun onDisconnected(device: CameraDevice) = device.close()

            override fun onError(device: CameraDevice, error: Int) = device.close()
        }, null)
    }

    /**
     * The image reader is left to the garbage collector rather than closed: a decoder may still be
     * reading a frame of it.
     */
    private fun closeCamera() {
        camera?.close()
        camera = null
        cameraThread?.quitSafely()
        cameraThread = null
    }
}
