package com.google.android.gms.tasks;

/** Stand-in for the Play services listener: gets the exception of a task that failed. */
public interface OnFailureListener
{
	void onFailure(Exception exception);
}
