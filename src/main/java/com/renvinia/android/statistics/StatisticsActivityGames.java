/*
 * Hosts the game statistics fragment and runs a refresh of stored game values through a bound
 * service. When the fragment asks for an update, the activity starts and binds the service. Once
 * connected, it registers itself as the service listener and passes every collectible ID from the
 * database. The listener callbacks show, advance and close a progress dialog while keeping the
 * screen on. endUpdate then unbinds and stops the service and shows a result dialog whose OK
 * button makes the fragment reload its statistics from the database.
 */
package com.renvinia.android.statistics;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import androidx.fragment.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.renvinia.android.database.GameDatabase;
import com.renvinia.android.fragment.ProgressDialogFragment;
import com.renvinia.android.fragment.ThreeButtonDialogFragment;
import com.renvinia.android.interf.LoadingListener;
import com.renvinia.android.service.GameValueUpdateService;
import com.renvinia.javamobile.android.games.R;
import com.google.inject.Inject;
import com.google.inject.Injector;

import roboguice.inject.InjectView;

public class StatisticsActivityGames extends StatisticsActivity implements GameValueUpdateService.GameValueUpdateServiceListener,StatisticsFragmentGames.StatisticsFragmentGamesListener
{
	/**
	 * The tag lets onCreate find the retained fragment after recreation instead of adding a second
	 * copy.
	 */
	private static final String FRAGMENT_TAG_STATISTICS = "FRAGMENT_TAG_STATISTICS";
	private static final String FRAGMENT_TAG_UPDATE_VALUE_PROGRESS = "FRAGMENT_TAG_UPDATE_VALUE_PROGRESS";
	private static final String FRAGMENT_TAG_UPDATE_DIALOG_COMPLETE = "FRAGMENT_TAG_UPDATE_DIALOG_COMPLETE";

	@Inject private GameDatabase mDatabase;
	@Inject private Injector mInjector;
	/**
	 * Overlay toggled by mLoadingListener while statistics load; the touch listener set in
	 * onCreate consumes every touch so views underneath can't be used meanwhile.
	 */
	@InjectView(tag="loading") private FrameLayout mLoadingFrameLayout;
	
	private StatisticsFragmentGames mStatisticsFragmentGames;
	private GameValueUpdateService mGameValueUpdateService;
	private Intent mGameValueUpdateServiceIntent;
	/**
	 * Non-null only between valueUpdaterWillStart and endUpdate; progress callbacks check it so
	 * updates that arrive without a dialog are ignored.
	 */
	private ProgressDialogFragment mUpdateValuesProgressFragment;
	
	private final ProgressDialogFragment.OnCancelListener mOnCancelListener = new ProgressDialogFragment.OnCancelListener()
	{
		@Override
		public void onProgressFragmentCancel(ProgressDialogFragment dialog)
		{
		
		}
	};
	
	private final ThreeButtonDialogFragment.OnOKClickListener mOnOKClickListener = new ThreeButtonDialogFragment.OnOKClickListener()
	{
		@Override
		public void onOKClicked(ThreeButtonDialogFragment dialog)
		{
			// Clearing first is required because updateGameStatistics does nothing while cached
			// statistics exist; without it the list would keep showing the values from before the
			// update.
			if(mStatisticsFragmentGames != null) {
				mStatisticsFragmentGames.clearGameStatistics();
				mStatisticsFragmentGames.updateGameStatistics();
			}
		}
	};
	
	private final ServiceConnection mGameValueUpdateServiceConnection = new ServiceConnection()
	{
		public void onServiceConnected(ComponentName className, IBinder binder)
		{
			// The listener is set before updateGames is called so that the service's start
			// callback already reaches this activity.
			mGameValueUpdateService = ((GameValueUpdateService.GameValueUpdateServiceBinder)binder).getService();
			mGameValueUpdateService.setListener(StatisticsActivityGames.this);
			mGameValueUpdateService.updateGames(mDatabase.getAllCollectibleIDs());
		}
		
		public void onServiceDisconnected(ComponentName className)
		{
			// Clearing the reference makes endUpdate and onDestroy skip unbinding a connection
			// that is already gone.
			mGameValueUpdateService = null;
		}
	};
	
	private LoadingListener mLoadingListener = new LoadingListener()
	{
		@Override
		protected void showLoadingScreen()
		{
			// While loading, a tap outside a dialog-styled window must not finish the activity;
			// hideLoadingScreen restores the default.
			setFinishOnTouchOutside(false);
			mLoadingFrameLayout.setVisibility(View.VISIBLE);
		}
		
		@Override
		protected void hideLoadingScreen()
		{
			setFinishOnTouchOutside(true);
			mLoadingFrameLayout.setVisibility(View.GONE);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		mLoadingFrameLayout.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent)
			{
				return true;
			}
		});
		mLoadingFrameLayout.setVisibility(View.GONE);

		// The fragment retains its instance, so after recreation this lookup returns the existing
		// one; its listeners are set again below because the old ones point at the destroyed
		// activity.
		mStatisticsFragmentGames = (StatisticsFragmentGames) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_STATISTICS);
		if(mStatisticsFragmentGames == null) {
			mStatisticsFragmentGames = mInjector.getInstance(StatisticsFragmentGames.class);
			getSupportFragmentManager().beginTransaction().add(R.id.root_framelayout,mStatisticsFragmentGames,FRAGMENT_TAG_STATISTICS).commit();
		}
		mStatisticsFragmentGames.setListener(this);
		mStatisticsFragmentGames.setLoadingListener(mLoadingListener);
		
		mGameValueUpdateServiceIntent = new Intent(this,GameValueUpdateService.class);
		
		// A completion dialog can survive recreation, so its OK listener is re-attached to this
		// activity's instance.
		ThreeButtonDialogFragment.bindListener(getSupportFragmentManager(), FRAGMENT_TAG_UPDATE_DIALOG_COMPLETE, mOnOKClickListener);
		
	}
	
	@Override
	public void shouldUpdateGameValues(StatisticsFragmentGames statisticsFragmentGames)
	{
		// Starting before binding keeps the service alive after unbinding; binding with
		// BIND_AUTO_CREATE triggers onServiceConnected, which begins the update.
		startService(mGameValueUpdateServiceIntent);
        bindService(mGameValueUpdateServiceIntent, mGameValueUpdateServiceConnection, Context.BIND_AUTO_CREATE);
	}
	
	// From GameValueUpdateServiceListener
	@Override
	public void valueUpdaterWillStart(GameValueUpdateService gameValueUpdateService)
	{
		setFinishOnTouchOutside(false);
		// The message reads completed over total, for example "0 / 25", and the total is also
		// passed to the dialog with the progress options.
		mUpdateValuesProgressFragment = ProgressDialogFragment.newInstance("Updating game values", gameValueUpdateService.getCompletedGames() + " / " + gameValueUpdateService.getTotalGames(), gameValueUpdateService.getTotalGames(), false, true,mOnCancelListener);
		mUpdateValuesProgressFragment.show(getSupportFragmentManager(), FRAGMENT_TAG_UPDATE_VALUE_PROGRESS);
		
		if (getWindow() != null)
		{
			// The screen stays on for the whole update; endUpdate clears the flag again.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}
	
	@Override
	public void valueUpdaterDidUpdateProgress(GameValueUpdateService gameValueUpdateService, int progress)
	{
		if(mUpdateValuesProgressFragment != null) {
			mUpdateValuesProgressFragment.setProgress(progress);
			mUpdateValuesProgressFragment.setMessage(gameValueUpdateService.getCompletedGames() + " / " + gameValueUpdateService.getTotalGames());
		}
	}
	
	@Override
	public void valueUpdaterDidFinish(GameValueUpdateService gameValueUpdateService)
	{
		endUpdate("Done", "Game values successfully updated from CLZ Core");
	}
	
	@Override
	public void valueUpdaterDidEncounterError(GameValueUpdateService gameValueUpdateService, Error error)
	{
		endUpdate("Error", "Game values could not be updated");
	}
	
	/**
	 * Closes the progress, ends the service and the screen-on flag, then tells the user how the
	 * update ended.
	 */
	private void endUpdate(String title, String message)
	{
		setFinishOnTouchOutside(true);
		
		if(mUpdateValuesProgressFragment != null) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			// commitAllowingStateLoss is used because this callback can arrive after the activity
			// saved its state, where a plain commit would throw.
			ft.remove(mUpdateValuesProgressFragment).commitAllowingStateLoss();
			mUpdateValuesProgressFragment = null;
		}
		
		if(mGameValueUpdateService != null) {
			// A service that is both started and bound runs until it is unbound and stopped, so
			// both calls are needed to end it.
			unbindService(mGameValueUpdateServiceConnection);
			stopService(mGameValueUpdateServiceIntent);
			mGameValueUpdateService = null;
		}
		
		if (getWindow() != null)
		{
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		
		// No dialog is shown while the activity is finishing; otherwise OK on it reloads
		// statistics through mOnOKClickListener.
		if(isFinishing() == false && getSupportFragmentManager() != null) {
			ThreeButtonDialogFragment dialogFragment = ThreeButtonDialogFragment.newInstance(title, message, mOnOKClickListener);
			dialogFragment.show(getSupportFragmentManager(), FRAGMENT_TAG_UPDATE_DIALOG_COMPLETE);
		}
	}
	
	@Override
	protected void onDestroy()
	{
		// Only the listener and binding are dropped here, not the service, so a started update
		// keeps running without calling back into the destroyed activity.
		if(mGameValueUpdateService != null) {
			mGameValueUpdateService.setListener(null);
			unbindService(mGameValueUpdateServiceConnection);
			mGameValueUpdateService = null;
		}
		super.onDestroy();
	}
}
