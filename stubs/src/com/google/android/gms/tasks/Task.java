package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Play services task, written for this app's scanner: a task that has already
 * succeeded when it is handed out, so failure listeners are never called. Each listener runs on
 * the main thread, in the order it was added.
 */
public final class Task<TResult>
{
	private final TResult mResult;
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	public Task(TResult result)
	{
		mResult = result;
	}

	public Task<TResult> addOnSuccessListener(OnSuccessListener<TResult> listener)
	{
		mMainHandler.post(() -> listener.onSuccess(mResult));
		return this;
	}

	public Task<TResult> addOnFailureListener(OnFailureListener listener)
	{
		return this;
	}

	public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener)
	{
		mMainHandler.post(() -> listener.onComplete(this));
		return this;
	}
}
