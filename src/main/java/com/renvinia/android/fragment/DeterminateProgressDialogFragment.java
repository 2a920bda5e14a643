/*
 * A host builds the dialog with newInstance, shows it, and then drives it through setProgress,
 * setMaxProgress and setMessage while its work runs. Each setter first writes the arguments bundle
 * and then, if the views exist, updates them. Calls made before onCreateDialog, or while the
 * dialog is being recreated, therefore still show up: onCreateDialog rebuilds the views from the
 * bundle. onCancel forwards a cancel to the optional listener.
 */
package com.renvinia.android.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.renvinia.R;

/**
 * Progress dialog with a title, a fixed message, a progress bar (progress out of maxProgress) and
 * a progress text below it that {@link #setMessage} changes. When cancelable, back cancels it and
 * the cancel listener is told. Texts and progress are kept in the arguments so a recreated
 * dialog shows the latest state; the listener is a plain field.
 */
public class DeterminateProgressDialogFragment extends DialogFragment
{
	private static final String ARG_TITLE = "ARG_TITLE";
	private static final String ARG_MESSAGE = "ARG_MESSAGE";
	private static final String ARG_PROGRESS_TEXT = "ARG_PROGRESS_TEXT";
	private static final String ARG_MAX_PROGRESS = "ARG_MAX_PROGRESS";
	private static final String ARG_PROGRESS = "ARG_PROGRESS";

	private TextView mProgressTextView;
	private ProgressBar mProgressBar;

	private OnCancelListener mOnCancelListener;

	/**
	 * Without a listener, back still cancels a cancelable dialog, but no one is told.
	 */
	public static DeterminateProgressDialogFragment newInstance(String title, String message, String progressText, int maxProgress, boolean cancelable)
	{
		return newInstance(title, message, progressText, maxProgress, cancelable, null);
	}

	public static DeterminateProgressDialogFragment newInstance(String title, String message, String progressText, int maxProgress, boolean cancelable, OnCancelListener onCancelListener)
	{
		DeterminateProgressDialogFragment fragment = new DeterminateProgressDialogFragment();

		Bundle args = new Bundle();
		args.putString(ARG_TITLE, title);
		args.putString(ARG_MESSAGE, message);
		args.putString(ARG_PROGRESS_TEXT, progressText);
		// ARG_PROGRESS is not stored here, so getInt returns 0 and a new dialog starts empty.
		args.putInt(ARG_MAX_PROGRESS, maxProgress);
		fragment.setArguments(args);

		// This governs the back key only; onCreateDialog separately turns off cancelling by an
		// outside touch.
		fragment.setCancelable(cancelable);
		fragment.mOnCancelListener = onCancelListener;

		return fragment;
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(@Nullable Bundle savedInstanceState)
	{
		Bundle args = requireArguments();

		View view = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_determinate_progress, null);
		// The views are kept in fields so the setters can update a dialog that is already on
		// screen.
		mProgressTextView = view.findViewById(R.id.progress_message);
		mProgressBar = view.findViewById(R.id.progress_bar);

		mProgressTextView.setText(args.getString(ARG_PROGRESS_TEXT));
		// Max is set before progress because ProgressBar clamps progress to the current max. With
		// a max of 500 and progress of 300, setting progress first would clip it to the default
		// max of 100.
		mProgressBar.setMax(args.getInt(ARG_MAX_PROGRESS));
		mProgressBar.setProgress(args.getInt(ARG_PROGRESS));

		AlertDialog dialog = new AlertDialog.Builder(requireContext())
				.setTitle(args.getString(ARG_TITLE))
				.setMessage(args.getString(ARG_MESSAGE))
				.setView(view)
				.create();
		// An outside tap does nothing even when the dialog is cancelable, so only back cancels it.
		dialog.setCanceledOnTouchOutside(false);

		return dialog;
	}

	@Override
	public void onCancel(@NonNull DialogInterface dialog)
	{
		super.onCancel(dialog);

		if (mOnCancelListener != null)
		{
			// Runs after the framework's own cancel handling and passes this fragment, so one
			// listener can serve several dialogs.
			mOnCancelListener.onProgressFragmentCancel(this);
		}
	}

	public void setMessage(String message)
	{
		// requireArguments throws if there is no bundle. Instances made by newInstance always have
		// one.
		requireArguments().putString(ARG_PROGRESS_TEXT, message);

		if (mProgressTextView != null)
		{
			mProgressTextView.setText(message);
		}
	}

	public int getProgress()
	{
		// Read from the bundle, so this returns the last set value even when no view exists.
		return requireArguments().getInt(ARG_PROGRESS);
	}

	public void setProgress(int progress)
	{
		requireArguments().putInt(ARG_PROGRESS, progress);

		if (mProgressBar != null)
		{
			mProgressBar.setProgress(progress);
		}
	}

	public int getMaxProgress()
	{
		return requireArguments().getInt(ARG_MAX_PROGRESS);
	}

	public void setMaxProgress(int maxProgress)
	{
		// Progress is not rescaled. Progress 50 with a max of 100 becomes 50 of 200, and the bar
		// drops from half to a quarter.
		requireArguments().putInt(ARG_MAX_PROGRESS, maxProgress);

		if (mProgressBar != null)
		{
			mProgressBar.setMax(maxProgress);
		}
	}

	//--------------------------------------------------------------------------------------------

	public interface OnCancelListener
	{
		void onProgressFragmentCancel(DeterminateProgressDialogFragment fragment);
	}
}
