/*
 * Base for bound services that run one subclass-defined job on a dedicated background thread.
 * onCreate starts a HandlerThread and wraps its looper in BackgroundHandler; startBackgroundAction
 * queues a message that makes the handler run backgroundAction off the main thread, one request at
 * a time. mMainThreadHandler lets subclasses post back to the UI thread, and a volatile flag
 * implements Cancelable.
 */
package com.renvinia.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.util.Log;

import com.renvinia.android.util.Cancelable;

public abstract class BackgroundRoboService extends Service implements Cancelable {

    private final static String LOG = "BackgroundRoboService";

	/**
	 * The only message code BackgroundHandler acts on; messages with other codes are ignored.
	 */
	private final static int START_THREAD = 1238;

    protected BackgroundHandler mBackgroundHandler;

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

    protected final IBinder mBinder = new BackgroundServiceBinder();

    protected Handler mMainThreadHandler = new Handler(Looper.getMainLooper());

	public class BackgroundServiceBinder extends Binder {
	    public BackgroundRoboService getService() {
	        // Return this service instance so clients can call public methods
	        return BackgroundRoboService.this;
	    }
	}

	public final class BackgroundHandler extends Handler
	{
        public BackgroundHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what)
            {
                case START_THREAD:
                    backgroundAction();
                    break;
            }
        }
	}

    protected abstract void backgroundAction();

    @Override
	public void onCreate()
    {
        super.onCreate();
		HandlerThread thread = new HandlerThread("ServiceStartArguments",
                Process.THREAD_PRIORITY_BACKGROUND);
      // The thread must be running before getLooper is called, or no looper is available for the
      // handler.
      thread.start();

      mBackgroundHandler = new BackgroundHandler(thread.getLooper());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
    	// service is being started w/ flags specified
    	Log.i("ConnectResponseParser", "Received start id " + startId + ": " + intent);

        // If we get killed, after returning from here, restart
        return START_STICKY;
    }

    /**
     * Requests queue on the single worker thread, so a call made while a job runs waits until it
     * ends; calling before onCreate fails because the handler is unset.
     */
    public void startBackgroundAction()
    {
        Message m = Message.obtain();
        m.what = START_THREAD;
        mBackgroundHandler.sendMessage(m);
    }

    @Override
	public void onDestroy() {
    	// Quitting the looper ends the worker thread and drops any requests still queued.
    	mBackgroundHandler.getLooper().quit();
    	super.onDestroy();
    }

	/**
	 * Volatile so a cancel from the main thread is seen by backgroundAction running on the worker
	 * thread.
	 */
	protected volatile boolean mIsCancelled = false;

	@Override
	public void cancel()
	{
		mIsCancelled = true;
	}
	
	@Override
	public boolean isCancelled()
	{
		return mIsCancelled;
	}

	@Override
	public void resetCancelled()
	{
		mIsCancelled = false;
	}
}
