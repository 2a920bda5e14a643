/*
 * Bound service that walks a list of collectible IDs on a private HandlerThread, asking GameUtil
 * to update the values for one ID at a time. updateGames starts a run, and processNext takes the
 * last remaining ID. Each completion callback counts that ID and posts the next step back to the
 * background thread, so only one update is in flight. Start, progress and finish notifications are
 * posted to the main-thread handler. Callers obtain the service through the binder, set a
 * listener, then call updateGames; getCompletedGames and getTotalGames report progress.
 */
package com.renvinia.android.service;

import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

import com.renvinia.android.GameUtil;
import com.renvinia.android.database.GameDatabase;
import com.renvinia.android.util.CLZResponse;
import com.google.inject.Inject;
import com.google.inject.Injector;

import gnu.trove.list.TIntList;
import gnu.trove.list.array.TIntArrayList;

import roboguice.service.RoboService;

/**
 * Updates game values in the background, one collectible ID at a time.
 */
public class GameValueUpdateService extends RoboService
{
	private final IBinder mBinder = new GameValueUpdateServiceBinder();
	public class GameValueUpdateServiceBinder extends Binder 
	{
		public GameValueUpdateService getService()
		{
			return GameValueUpdateService.this;
		}
	}

	@Inject
	private Injector mInjector;
	@Inject
	private GameDatabase mDatabase;
	
	private GameUtil mGameUtil;

	private HandlerThread mBackgroundThread;
	private Handler mBackgroundHandler;

	private GameValueUpdateServiceListener mListener = null;
	public interface GameValueUpdateServiceListener
	{
		void valueUpdaterWillStart(GameValueUpdateService service);
		void valueUpdaterDidUpdateProgress(GameValueUpdateService service, int completedGames);
		void valueUpdaterDidFinish(GameValueUpdateService service);
		void valueUpdaterDidEncounterError(GameValueUpdateService service, Error error);
	}
	public void setListener(GameValueUpdateServiceListener listener)
	{
		mListener = listener;
	}

	private boolean mIsRunning;

	/**
	 * Created while the service object is constructed, which happens on the main thread, so it
	 * posts to the main looper.
	 */
	private Handler mMainThreadHandler = new Handler();// main thread

	private int mTotalGames = 0;
	private int mCompletedGames = 0;

	/**
	 * Holds the caller's own list once updateGames runs; IDs are removed from it as they are
	 * processed.
	 */
	private TIntList mAllCollectibleIDs = new TIntArrayList();
	
	//----------------------------------------------------------------------------------------------
	
	public int getCompletedGames()
	{
		return mCompletedGames;
	}

	public int getTotalGames()
	{
		return mTotalGames;
	}
	
	//----------------------------------------------------------------------------------------------

	@Override
	public void onCreate()
	{
		super.onCreate();
		
		mGameUtil = mInjector.getInstance(GameUtil.class);

		mBackgroundThread = new HandlerThread("GameValueUpdaterHandlerThread");
		mBackgroundThread.start();
		// The handler must exist before updateGames posts to it, which is why the thread is
		// started here.
		mBackgroundHandler = new Handler(mBackgroundThread.getLooper());
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		
		mMainThreadHandler.removeCallbacksAndMessages(null);
		// Dropping queued runnables stops the chain of processNext posts and any pending listener
		// calls before the thread quits.
		mBackgroundHandler.removeCallbacksAndMessages(null);
		
		mBackgroundThread.quit();
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return mBinder;
	}
	
	//----------------------------------------------------------------------------------------------

	public void updateGames(TIntList allCollectibleIDs)
	{
		if (allCollectibleIDs == null) return;
		// A second call while a run is active is ignored rather than queued; the flag is cleared
		// only when processNext finds the list empty.
		if (mIsRunning) return;
		
		mIsRunning = true;
		
		if (mListener != null)
		{
			mMainThreadHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					mListener.valueUpdaterWillStart(GameValueUpdateService.this);
				}
			});
		}

		// No copy is made, so the caller's list is emptied as the run proceeds.
		mAllCollectibleIDs = allCollectibleIDs;

		mTotalGames = mAllCollectibleIDs.size();
		mCompletedGames = 0;
		
		mBackgroundHandler.post(new Runnable()
		{	
			@Override
			public void run()
			{
				processNext();
			}
		});
	}

	//----------------------------------------------------------------------------------------------
	
	private void processNext()
	{
		if (mAllCollectibleIDs.size() > 0)
		{
			// IDs are taken from the end, so [3, 7, 9] is processed as 9, 7, 3; removing the last
			// element avoids shifting the array.
			int collectibleID = mAllCollectibleIDs.get(mAllCollectibleIDs.size() - 1);
			mAllCollectibleIDs.removeAt(mAllCollectibleIDs.size() - 1);
			
			mGameUtil.updateGameValuesForID(collectibleID, false, new GameUtil.GameValueUpdateCompletion()
			{
				@Override
				public void didComplete(CLZResponse aResponse)
				{
					mCompletedGames++;

					mMainThreadHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							if (mListener != null)
							{
								mListener.valueUpdaterDidUpdateProgress(GameValueUpdateService.this, mCompletedGames);
							}
						}
					});
					
					// The next ID starts only after this one completes. Posting through the
					// handler, rather than calling directly, keeps processNext on the background
					// thread.
					mBackgroundHandler.post(new Runnable()
					{	
						@Override
						public void run()
						{
							processNext();
						}
					});
				}
			});
		}
		else
		{
			// An empty input list reaches this branch on the first step, so the listener gets
			// start and finish with no progress calls.
			mIsRunning = false;

			if (mListener != null)
			{
				mMainThreadHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						mListener.valueUpdaterDidFinish(GameValueUpdateService.this);
					}
				});
			}
		}
	}
}
