/*
 * Tracks Wi-Fi state as one of three Status values and notifies a single listener on the main
 * thread when it changes. Wi-Fi and connectivity broadcasts, an initial check in onCreate and lazy
 * reads all call updateConnection, which recomputes the status from WifiManager and
 * ConnectivityManager and posts a callback only when the value differs from the stored one. The
 * base class job is empty, so only its thread, binder and main-thread handler are used.
 */
package com.renvinia.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class ConnectivityMonitorService extends BackgroundRoboService {

	private final static String LOG = "ConnectivityMonitorService";

	private ConnectivityManager mConnectivityManager;
	private WifiManager mWifiManager;

	@Override
	protected void backgroundAction() {
		// intentionally empty
	}
	
	public enum Status {
		WIFI_OFF,
		WIFI_ON_NOT_CONNECTED,
		WIFI_ON_CONNECTED
	}
	
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateConnection();
		}
	};
	
	@Override
	public void onCreate() {
        // Both managers are fetched before the receiver is registered and the first update runs,
        // since updateConnection needs them.
        mConnectivityManager =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		mWifiManager = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		
		super.onCreate();
		
		IntentFilter filter = new IntentFilter();
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(mBroadcastReceiver, filter);
		
		// Sets the initial status; because the stored value starts null, a listener already set
		// would be notified too.
		updateConnection();
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		unregisterReceiver(mBroadcastReceiver);
	}
	
	private Status mCurrentStatus;
	public Status getCurrentStatus()
	{
		// Null only before any update has run, so this fills it on demand.
		if (mCurrentStatus == null)
		{
			updateConnection();
		}
		return mCurrentStatus;
	}
	
	public String getSSID()
	{
		WifiInfo wi = mWifiManager.getConnectionInfo();
		if (wi.getSSID() != null)
		{
			return wi.getSSID();
		}
		return null;
	}
	
	private void updateConnection()
	{
		Status newStatus;
		
		if (!mWifiManager.isWifiEnabled())
		{
			newStatus = Status.WIFI_OFF;
		}
		else
		{
			// Enabled Wi-Fi counts as not connected unless the Wi-Fi network reports CONNECTED, so
			// states such as CONNECTING stay WIFI_ON_NOT_CONNECTED.
			newStatus = Status.WIFI_ON_NOT_CONNECTED;
			NetworkInfo ni = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (ni != null)
			{
				if (ni.getState() == NetworkInfo.State.CONNECTED)
				{
					newStatus = Status.WIFI_ON_CONNECTED;
				}
			}
		}
		
		// Status is recomputed on every broadcast, but the listener hears only real changes, e.g.
		// WIFI_OFF to WIFI_ON_NOT_CONNECTED.
		if ((newStatus != mCurrentStatus) && (mOnConnectivityDidChangeListener != null))
		{
			// Copied to a final local for the posted Runnable; the callback runs later on the main
			// thread while mCurrentStatus is updated at once.
			final Status status = newStatus;
			mMainThreadHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					mOnConnectivityDidChangeListener.connectivityDidChange(status);
				}
			});
		}
		
		mCurrentStatus = newStatus;
	}
	
	public interface OnConnectivityDidChangeListener {
		public void connectivityDidChange(Status status);
	}
	/**
	 * Only one listener is kept; setting another replaces it, and null disables notifications.
	 */
	private OnConnectivityDidChangeListener mOnConnectivityDidChangeListener;
	
	public void setOnConnectivityDidChangeListener(OnConnectivityDidChangeListener listener)
	{
		mOnConnectivityDidChangeListener = listener;
	}
}
