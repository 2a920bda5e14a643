package com.google.android.gms.tasks;

/** Stand-in for the Play services listener: gets the result of a task that succeeded. */
public interface OnSuccessListener<TResult>
{
	void onSuccess(TResult result);
}
