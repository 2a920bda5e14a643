package com.google.mlkit.vision.common;

import android.media.Image;

import com.google.zxing.LuminanceSource;
import com.google.zxing.PlanarYUVLuminanceSource;

import java.nio.ByteBuffer;

/**
 * Stand-in for ML Kit's input image, written for this app's scanner: it copies the brightness of
 * a camera frame (the first plane, the Y plane of a YUV frame) turned upright by the given
 * clockwise rotation, for zxing to decode.
 */
public final class InputImage
{
	private final byte[] mLuminance;
	private final int mWidth;
	private final int mHeight;

	private InputImage(byte[] luminance, int width, int height)
	{
		mLuminance = luminance;
		mWidth = width;
		mHeight = height;
	}

	public static InputImage fromMediaImage(Image image, int rotationDegrees)
	{
		Image.Plane plane = image.getPlanes()[0];
		ByteBuffer buffer = plane.getBuffer();
		int rowStride = plane.getRowStride();
		int pixelStride = plane.getPixelStride();
		int width = image.getWidth();
		int height = image.getHeight();
		boolean turned = rotationDegrees % 180 != 0;
		int uprightWidth = turned ? height : width;
		int uprightHeight = turned ? width : height;
		byte[] luminance = new byte[uprightWidth * uprightHeight];
		for (int y = 0; y < uprightHeight; y++)
		{
			for (int x = 0; x < uprightWidth; x++)
			{
				int sourceX = x;
				int sourceY = y;
				switch (rotationDegrees)
				{
					case 90:
						sourceX = y;
						sourceY = height - 1 - x;
						break;
					case 180:
						sourceX = width - 1 - x;
						sourceY = height - 1 - y;
						break;
					case 270:
						sourceX = width - 1 - y;
						sourceY = x;
						break;
				}
				luminance[y * uprightWidth + x] = buffer.get(sourceY * rowStride + sourceX * pixelStride);
			}
		}
		return new InputImage(luminance, uprightWidth, uprightHeight);
	}

	/** The upright frame's brightness, for the stand-in scanner. */
	public LuminanceSource getLuminanceSource()
	{
		return new PlanarYUVLuminanceSource(mLuminance, mWidth, mHeight, 0, 0, mWidth, mHeight, false);
	}
}
