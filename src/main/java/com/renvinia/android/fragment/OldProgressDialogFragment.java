/*
 * Holds a title and message in the fragment arguments: newInstance writes them, and onCreateDialog
 * reads them back into an inflated layout wrapped in an AlertDialog. Because the texts live in
 * arguments rather than fields, a dialog the system recreates still shows them.
 */
package com.renvinia.android.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.renvinia.R;

/**
 * Loading dialog with a title, a message and an indeterminate progress bar. It cannot be
 * cancelled; the caller dismisses it.
 */
public class OldProgressDialogFragment extends RoboORMSherlockDialogFragment
{
	private static final String ARG_TITLE = "ARG_TITLE";
	private static final String ARG_MESSAGE = "ARG_MESSAGE";

	public static OldProgressDialogFragment newInstance(String title, String message)
	{
		OldProgressDialogFragment fragment = new OldProgressDialogFragment();

		Bundle args = new Bundle();
		args.putString(ARG_TITLE, title);
		args.putString(ARG_MESSAGE, message);
		fragment.setArguments(args);

		fragment.setCancelable(false);

		return fragment;
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(@Nullable Bundle savedInstanceState)
	{
		Bundle args = requireArguments();

		// Inflated with a null parent because the AlertDialog supplies the container through
		// setView.
		View view = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_determinate_progress, null);
		TextView messageTextView = view.findViewById(R.id.progress_message);
		ProgressBar progressBar = view.findViewById(R.id.progress_bar);

		messageTextView.setText(args.getString(ARG_MESSAGE));
		// The bar only spins; nothing here ever sets a progress value.
		progressBar.setIndeterminate(true);

		return new AlertDialog.Builder(requireContext())
				.setTitle(args.getString(ARG_TITLE))
				.setView(view)
				.create();
	}
}
