/*
 * Advertises this device on the local network over multicast DNS with JmDNS while a client is
 * bound. onBind records the port from the intent extras and posts a start message; all JmDNS work
 * runs on one background thread through JmDNSHandler, which registers a service whose properties
 * come from AppConstants. cancel, called from onDestroy, posts a stop message that unregisters and
 * closes JmDNS, stops the service and quits the thread. Both messages share one queue, so a stop
 * is handled after any earlier start.
 */
package com.renvinia.android.service;

import android.app.Service;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BaseBundle;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.util.Log;

import com.renvinia.android.AppConstants;
import com.renvinia.android.CLZApplication;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

public class BonjourService extends Service {

	private final static String LOG = BonjourService.class.getName();
	
	private final IBinder mBinder = new BonjourServiceBinder();

	/**
	 * Port put in the service record; remains 0 if the binding intent carries no port extra.
	 */
	private int mPort;
	
	public class BonjourServiceBinder extends Binder
	{
	    public BonjourService getService()
	    {
	        // Return this service instance so clients can call public methods
	        return BonjourService.this;
	    }
	}
	
    /**
     * Message codes travel in arg1, not what, so handleMessage switches on arg1.
     */
    private final static int START_ZEROCONF = 1;
    private final static int STOP_ZEROCONF = 2;

    private AppConstants mAppConstants;
    
    // ZeroConf (& WiFi) stuff
    private JmDNSHandler mJmDNSHandler;
    private Looper mJmDNSLooper;
    
    private final class JmDNSHandler extends Handler
    {
        /**
         * Used only on the handler thread, so start and stop never touch it concurrently.
         */
        private JmDNS mJmDNS;
        
        public JmDNSHandler(Looper looper) {
            super(looper);
        }
        
        @Override
        public void handleMessage(Message msg) {
        	Log.d(LOG, "JmDNSHander got message: "+msg.arg1);
            switch (msg.arg1)
            {
            	case START_ZEROCONF:
            		initBonjour();
            		break;
            		
            	case STOP_ZEROCONF:
            		if (mJmDNS == null)
            		{
            			Log.d(LOG, "JmDNS got order to stop, but wasn't even running");
            			// Stopping here as well means a stop request still ends the service and
            			// its thread when setup never succeeded.
            			stopSelf();
            			mJmDNSLooper.quit();
            		}
            		else
            		{
	                    mJmDNS.unregisterAllServices();
	                    
	                    try {
	                    	mJmDNS.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
	                    mJmDNS = null;
	                    Log.d(LOG, "JmDNS service stopped!");
	                    
	                    // clean up the service and its handler thread
	                    stopSelf();
	                    mJmDNSLooper.quit();
            		}
                    break;
            }
        }
        
        private void initBonjour()
        {
        	// only do this if JmDNS isn't set up yet
            if (mJmDNS != null) return; 
            
            WifiManager wm = (WifiManager)BonjourService.this.getSystemService(WIFI_SERVICE);
            WifiInfo wi = wm.getConnectionInfo();
            int ip = wi.getIpAddress();
            // Wi-Fi reports the IPv4 address as an int with the first octet in the low byte, so
            // bytes are masked out lowest first; e.g. 0x0101A8C0 becomes 192.168.1.1.
            String ipaddy = (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
            
            try {
				// Binding JmDNS to the Wi-Fi address makes it announce on that interface; on
				// failure mJmDNS stays null so a later start retries.
				mJmDNS = JmDNS.create(InetAddress.getByName(ipaddy));
			} catch (UnknownHostException e) {
				e.printStackTrace();
				return;
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
            
            // Properties published in the TXT record alongside the service name and port, readable
            // by anyone browsing the service.
            Map<String, String> props = new HashMap<String, String>();
            props.put("version", Integer.toString(mAppConstants.getZeroConfVersion()));
            props.put("port", Integer.toString(mPort));
            props.put("type", mAppConstants.getZeroConfType());
            props.put("txtvers", Integer.toString(mAppConstants.getZeroConfTXTVers()));
            props.put("ip", ipaddy);
            props.put("device", "androidhires");
            
			// Registered under the service type with the configured name, the bound port, and
			// weight and priority of 0.
			ServiceInfo info = ServiceInfo.create("_renvinia._tcp.local.", mAppConstants.getZeroConfName(), mPort, 0, 0, props);
            // If registration fails mJmDNS is closed and cleared, so a later START message tries
            // again.
            try {
				mJmDNS.registerService(info);
			} catch (IOException e) {
				e.printStackTrace();
				try {
					mJmDNS.close();
				} catch (IOException e2) {
					e2.printStackTrace();
				}
				mJmDNS = null;
				return;
			}
            
            Log.d(LOG, "Service registered");
        }
    }
	
    @Override
    public IBinder onBind(Intent intent) {
    	
    	// Extras are read only here, so the port must be in the intent used to bind.
    	BaseBundle b = intent.getExtras();
    	if (b != null)
    	{
    		mPort = b.getInt("port");
    	}
        
        // kick off the JmDNS handler thread
        Message m1 = Message.obtain();
        if (m1 != null)
        {
            m1.arg1 = START_ZEROCONF;
        }
        mJmDNSHandler.sendMessage(m1);
    	return mBinder;
    }
    
    @Override
	public void onCreate() {
    	super.onCreate();
    	
    	mAppConstants = CLZApplication.Companion.getInstance().getAppConstants();
    	Log.d(LOG, "onCreate");
        

        HandlerThread jmDnsThread = new HandlerThread("JmDNS HandlerThread",
                Process.THREAD_PRIORITY_BACKGROUND);
        jmDnsThread.start();

        mJmDNSLooper = jmDnsThread.getLooper();
        mJmDNSHandler = new JmDNSHandler(mJmDNSLooper);
    }
    
    @Override
	public void onDestroy() {
    	super.onDestroy();
    	// Stop is queued instead of done here, so JmDNS is closed on its own thread after any
    	// pending start.
    	cancel();
    }
    
    public void cancel()
    {
		Message m1 = Message.obtain();
		m1.arg1 = STOP_ZEROCONF;
		mJmDNSHandler.sendMessage(m1);
		Log.d(LOG, "BonjourService stopped");
    }
    
    @Override
    public boolean onUnbind(Intent intent) {
        // Returning false tells the system not to call onRebind for clients that bind later.
        super.onUnbind(intent);
        // don't allow rebind
        return false;
    }

}
