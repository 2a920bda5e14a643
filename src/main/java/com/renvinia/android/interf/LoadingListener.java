package com.renvinia.android.interf;

/**
 * Shows a screen's loading overlay while at least one load that asked for it is still running.
 * Loads may overlap: the overlay goes away when the last of them has finished.
 */
public abstract class LoadingListener {

	private int mRunningLoads = 0;

	public void shouldShowLoading() {
		mRunningLoads++;
		if (mRunningLoads == 1) {
			showLoadingScreen();
		}
	}

	public void shouldHideLoading() {
		if (mRunningLoads == 0) {
			return;
		}
		mRunningLoads--;
		if (mRunningLoads == 0) {
			hideLoadingScreen();
		}
	}

	protected abstract void showLoadingScreen();

	protected abstract void hideLoadingScreen();
}
