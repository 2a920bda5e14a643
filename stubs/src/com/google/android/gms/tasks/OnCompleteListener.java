package com.google.android.gms.tasks;

/** Stand-in for the Play services listener: told when a task is done, succeeded or not. */
public interface OnCompleteListener<TResult>
{
	void onComplete(Task<TResult> task);
}
