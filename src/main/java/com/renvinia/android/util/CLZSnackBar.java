package com.renvinia.android.util;

import android.app.Activity;

import com.google.android.material.snackbar.Snackbar;

/**
 * Shows a snackbar at the bottom of an activity's content.
 */
public class CLZSnackBar
{
	public static void showSnackBar(Activity activity, String message, int duration)
	{
		Snackbar.make(activity.findViewById(android.R.id.content), message, duration).show();
	}
}
