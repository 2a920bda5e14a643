package com.google.mlkit.vision.barcode.common;

import android.graphics.Rect;

/**
 * Stand-in for ML Kit's barcode, written for this app's scanner: the decoded value and where it
 * lies in the upright frame.
 */
public final class Barcode
{
	public static final int FORMAT_EAN_13 = 1;
	public static final int FORMAT_EAN_8 = 2;
	public static final int FORMAT_UPC_A = 3;
	public static final int FORMAT_UPC_E = 4;

	private final String mRawValue;
	private final Rect mBoundingBox;

	public Barcode(String rawValue, Rect boundingBox)
	{
		mRawValue = rawValue;
		mBoundingBox = boundingBox;
	}

	public String getRawValue()
	{
		return mRawValue;
	}

	public Rect getBoundingBox()
	{
		return mBoundingBox;
	}
}
