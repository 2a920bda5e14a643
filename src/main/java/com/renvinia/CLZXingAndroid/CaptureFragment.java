package com.renvinia.CLZXingAndroid;

import android.media.Image;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.renvinia.android.camera2.CameraFragment;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.nio.ByteBuffer;
import java.util.Collections;

/**
 * Camera scanner of the older add screens: zxing decodes the camera's frames, and each barcode
 * read goes, on the main thread, to the target fragment, or else the activity, as
 * BarcodeCaptureListener. A barcode read in several frames in a row is told once.
 */
public class CaptureFragment extends CameraFragment {

	public interface BarcodeCaptureListener {
		void onBarcodeRead(CaptureFragment captureFragment, String value, BarcodeFormat format, String suggested_errorcorrection_level, BarcodeFormat errorCorrectionFormat);
	}

	private final MultiFormatReader mReader = new MultiFormatReader();
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private volatile String mLastValue;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setDecoders(Collections.singletonList(this::decode));
	}

	/**
	 * Runs on the camera's thread; the frame's luminance plane is what zxing reads.
	 */
	private boolean decode(Image image, int rotationCompensation) {
		try {
			Image.Plane plane = image.getPlanes()[0];
			ByteBuffer buffer = plane.getBuffer();
			byte[] luminance = new byte[buffer.remaining()];
			buffer.get(luminance);
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(luminance, plane.getRowStride(), image.getHeight(), 0, 0, image.getWidth(), image.getHeight(), false);
			Result result = mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
			mMainHandler.post(() -> didRead(result.getText(), result.getBarcodeFormat()));
		} catch (NotFoundException e) {
			mLastValue = null;
		} finally {
			image.close();
		}
		return true;
	}

	@SuppressWarnings("deprecation")
	private void didRead(String value, BarcodeFormat format) {
		if (value.equals(mLastValue)) {
			return;
		}
		mLastValue = value;
		Fragment target = getTargetFragment();
		BarcodeCaptureListener listener = target instanceof BarcodeCaptureListener ? (BarcodeCaptureListener) target
				: getActivity() instanceof BarcodeCaptureListener ? (BarcodeCaptureListener) getActivity() : null;
		if (listener != null) {
			listener.onBarcodeRead(this, value, format, null, null);
		}
	}
}
