/*
 * Reports whether the device has a connected network, through a context that the injector sets
 * into its field.
 */
package com.renvinia.android.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.inject.Inject;

/**
 * Tells whether the device currently has a network connection.
 */
public class ConnectivityTester {
	@Inject
	private Context mContext;

	public boolean isConnected() {
		ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// Without an active network the info is null, which counts as not connected.
		return networkInfo != null && networkInfo.isConnected();
	}
}
