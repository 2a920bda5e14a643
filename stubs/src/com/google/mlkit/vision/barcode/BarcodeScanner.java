/*
 * The constructor turns the ML Kit format codes into zxing hints once, and process reuses that one
 * reader for every frame.
 */
package com.google.mlkit.vision.barcode;

import android.graphics.Rect;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for ML Kit's barcode scanner, written for this app's scanner: zxing decodes the frame,
 * on the calling thread, and the task hands over the barcode found, or none.
 */
public final class BarcodeScanner
{
	private final MultiFormatReader mReader = new MultiFormatReader();

	BarcodeScanner(BarcodeScannerOptions options)
	{
		List<BarcodeFormat> formats = new ArrayList<>();
		for (int format : options.mFormats)
		{
			// Format codes other than these four are silently dropped here, while ML Kit would
			// also scan the other formats it supports.
			switch (format)
			{
				case Barcode.FORMAT_EAN_13:
					formats.add(BarcodeFormat.EAN_13);
					break;
				case Barcode.FORMAT_EAN_8:
					formats.add(BarcodeFormat.EAN_8);
					break;
				case Barcode.FORMAT_UPC_A:
					formats.add(BarcodeFormat.UPC_A);
					break;
				case Barcode.FORMAT_UPC_E:
					formats.add(BarcodeFormat.UPC_E);
					break;
			}
		}
		Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		mReader.setHints(hints);
	}

	public Task<List<Barcode>> process(InputImage image)
	{
		List<Barcode> barcodes = new ArrayList<>();
		try
		{
			Result result = mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(image.getLuminanceSource())));
			Rect box = null;
			for (ResultPoint point : result.getResultPoints())
			{
				int x = (int) point.getX();
				int y = (int) point.getY();
				if (box == null)
				{
					box = new Rect(x, y, x, y);
				}
				box.union(x, y);
			}
			barcodes.add(new Barcode(result.getText(), box));
		}
		catch (NotFoundException e)
		{
			// no barcode in this frame
		}
		return new Task<>(barcodes);
	}
}
