/*
 * Shows a modal dialog with an optional title, a message and a progress bar whose visibility,
 * maximum and value come from the fragment arguments. newInstance stores the settings in a Bundle,
 * and onCreateDialog reads them back to build the AlertDialog. setMessage and setProgress update
 * both the arguments and the live views, so a rebuilt dialog shows the latest state. When created
 * as cancellable, two back presses are needed: the first only shows a hint, and the second
 * dismisses the dialog and notifies the OnCancelListener.
 */
package com.renvinia.android.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renvinia.R;
import com.renvinia.android.util.CLZSnackBar;

import org.apache.commons.lang3.StringUtils;

public class ProgressDialogFragment extends RoboORMSherlockDialogFragment
{
	private static final String LOG = ProgressDialogFragment.class.getSimpleName();

	private static final String ARG_TITLE = "ARG_TITLE";
	private static final String ARG_MESSAGE = "ARG_MESSAGE";
	private static final String ARG_CANCELABLE = "ARG_CANCELABLE";
	private static final String ARG_DETERMINATE = "ARG_DETERMINATE";
	private static final String ARG_MAXPROGRESS = "ARG_MAXPROGRESS";
	private static final String ARG_PROGRESS = "ARG_PROGRESS";
	
	private TextView mMessageTextView;
	private ProgressBar mProgressBar;

	private OnCancelListener mOnCancelListener;

	public static ProgressDialogFragment newInstance(String titleText, String messageText) 
	{
		// Convenience form: maximum 0, not cancellable, progress bar hidden and no cancel
		// listener.
		return newInstance(titleText, messageText, 0, false, false, null);
	}

	public static ProgressDialogFragment newInstance(String titleText, String messageText, int maxProgress, boolean cancellable, boolean determinate, OnCancelListener onCancelListener)
	{
		ProgressDialogFragment dialog = new ProgressDialogFragment();
		// The listener lives only in a field, not in the arguments, so a fragment recreated by the
		// framework has none until setOnCancelListener is called again.
		dialog.setOnCancelListener(onCancelListener);
		
		// Supply input as an argument.
		Bundle args = new Bundle();
		args.putString(ARG_TITLE, titleText);
		args.putString(ARG_MESSAGE, messageText);
		args.putInt(ARG_MAXPROGRESS, maxProgress);
		args.putBoolean(ARG_CANCELABLE, cancellable);
		args.putBoolean(ARG_DETERMINATE, determinate);

		dialog.setArguments(args);

		return dialog;
	}
	
	public void setOnCancelListener(OnCancelListener onCancelListener)
	{
		mOnCancelListener = onCancelListener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) 
	{
		String titleText = getArguments().getString(ARG_TITLE);
		String messageText = getArguments().getString(ARG_MESSAGE);
		boolean cancellable = getArguments().getBoolean(ARG_CANCELABLE);
		boolean determinate = getArguments().getBoolean(ARG_DETERMINATE);
		// newInstance never writes ARG_PROGRESS, so this reads 0 until setProgress has stored a
		// value.
		int progress = getArguments().getInt(ARG_PROGRESS);
		int maxProgress = getArguments().getInt(ARG_MAXPROGRESS);
		
		LayoutInflater layoutInflater = getActivity().getLayoutInflater();
		LinearLayout dialogLayout = (LinearLayout)layoutInflater.inflate(R.layout.dialog_determinate_progress, null);

		mMessageTextView =  (TextView)dialogLayout.findViewById(R.id.progress_message);
		mProgressBar =  (ProgressBar)dialogLayout.findViewById(R.id.progress_bar);
		
		mProgressBar.setMax(maxProgress);
		mProgressBar.setProgress(progress);

		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
		dialogBuilder.setView(dialogLayout);
		
		if (StringUtils.isNotEmpty(titleText)) 
		{
			dialogBuilder.setTitle(titleText); 
		}
		
		if (StringUtils.isNotEmpty(messageText))
		{
			mMessageTextView.setText(messageText);
		}
		else
		{
			// Clears any text from the layout when the message is null or empty.
			mMessageTextView.setText(null);
		}
		
		if (determinate) 
		{
			mProgressBar.setVisibility(View.VISIBLE); 
		}
		else 
		{
			// GONE removes the bar from the layout, so a non-determinate dialog shows just the
			// title and message.
			mProgressBar.setVisibility(View.GONE); 
		}
		
		if (cancellable)
		{
			dialogBuilder.setOnKeyListener(new DialogInterface.OnKeyListener()
			{
				// Never reset, so once the hint has been shown, any later back release dismisses
				// the dialog.
				private boolean backPressed = false;
				
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
				{
					// Only the key release counts; the down event falls through to return false.
					if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP))
					{
						if (backPressed == false)
						{
							backPressed = true;
							CLZSnackBar.showSnackBar(getActivity(),"Press the back button again to abort", 0);
							
							// Consuming the first release keeps the dialog open. For example,
							// release one shows the hint, and release two dismisses the dialog and
							// calls the listener.
							return true;
						}
						
						dismiss();
						
						if (mOnCancelListener != null) mOnCancelListener.onProgressFragmentCancel(ProgressDialogFragment.this);
					}
					
					return false;
				}
			});
		}
				
		// Both the fragment and the AlertDialog are non-cancelable, so back presses and outside
		// touches never close it on their own. With cancellable false there is no back-key route
		// out, and the caller must dismiss it.
		setCancelable(false);
		dialogBuilder.setCancelable(false);

		return dialogBuilder.create();
	}

	public void setMessage(String message)
	{
		// getArguments is non-null only for instances built through newInstance; the stored value
		// is what onCreateDialog shows if the dialog is rebuilt.
		getArguments().putString(ARG_MESSAGE, message);
		
		// The view is null before onCreateDialog has run, in which case only the argument is
		// updated.
		if (mMessageTextView != null)
		{
			mMessageTextView.setText(message);
		}
	}

	public void setProgress(int value)
	{
		getArguments().putInt(ARG_PROGRESS, value);
		
		if (mProgressBar != null)
		{
			mProgressBar.setProgress(value);
		}
	}

	//--------------------------------------------------------------------------------------------
	
	public interface OnCancelListener
	{
		void onProgressFragmentCancel(ProgressDialogFragment progressDialogFragment);
	}
}
