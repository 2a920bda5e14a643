package com.renvinia.android.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * Alert dialog with a title, an optional message and up to three buttons (positive, neutral,
 * negative); a button whose text is null is not shown. A tap on a button closes the dialog and
 * tells the listener. The texts are kept in the arguments; the listener is a plain field, so a
 * dialog recreated by the system only closes.
 */
public class ThreeButtonDialogFragment extends DialogFragment
{
	private static final String FRAGMENT_TAG = "ThreeButtonDialogFragment";

	private static final String ARG_TITLE = "ARG_TITLE";
	private static final String ARG_MESSAGE = "ARG_MESSAGE";
	private static final String ARG_POSITIVE = "ARG_POSITIVE";
	private static final String ARG_NEUTRAL = "ARG_NEUTRAL";
	private static final String ARG_NEGATIVE = "ARG_NEGATIVE";

	private Listener mListener;

	/**
	 * A message with a single OK button.
	 */
	public static ThreeButtonDialogFragment newInstance(String title, String message)
	{
		return newInstance(title, message, "OK", null, null, null);
	}

	/**
	 * A message with a single OK button that tells the listener when tapped.
	 */
	public static ThreeButtonDialogFragment newInstance(String title, String message, OnPositiveButtonClickListener listener)
	{
		return newInstance(title, message, "OK", null, null, listener);
	}

	/**
	 * A message with a single OK button that tells the listener when tapped.
	 */
	public static ThreeButtonDialogFragment newInstance(String title, String message, OnOKClickListener listener)
	{
		return newInstance(title, message, "OK", null, null, listener);
	}

	/**
	 * Gives a dialog that the system recreated under the tag its listener again; no dialog under
	 * the tag, nothing happens.
	 */
	public static void bindListener(FragmentManager fragmentManager, String tag, Listener listener)
	{
		Fragment fragment = fragmentManager.findFragmentByTag(tag);
		if (fragment instanceof ThreeButtonDialogFragment) {
			((ThreeButtonDialogFragment) fragment).mListener = listener;
		}
	}

	public static ThreeButtonDialogFragment newInstance(String title, String message, String positiveText, String neutralText, String negativeText, Listener listener)
	{
		return newInstance(title, message, positiveText, neutralText, negativeText, listener, true);
	}

	public static ThreeButtonDialogFragment newInstance(String title, String message, String positiveText, String neutralText, String negativeText, Listener listener, boolean cancelable)
	{
		ThreeButtonDialogFragment fragment = new ThreeButtonDialogFragment();

		Bundle args = new Bundle();
		args.putString(ARG_TITLE, title);
		args.putString(ARG_MESSAGE, message);
		args.putString(ARG_POSITIVE, positiveText);
		args.putString(ARG_NEUTRAL, neutralText);
		args.putString(ARG_NEGATIVE, negativeText);
		fragment.setArguments(args);

		fragment.mListener = listener;
		fragment.setCancelable(cancelable);

		return fragment;
	}

	public void show(FragmentManager fragmentManager)
	{
		show(fragmentManager, FRAGMENT_TAG);
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(@Nullable Bundle savedInstanceState)
	{
		Bundle args = requireArguments();

		AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
		builder.setTitle(args.getString(ARG_TITLE));
		builder.setMessage(args.getString(ARG_MESSAGE));

		String positiveText = args.getString(ARG_POSITIVE);
		if (positiveText != null)
		{
			builder.setPositiveButton(positiveText, mButtonClickListener);
		}

		String neutralText = args.getString(ARG_NEUTRAL);
		if (neutralText != null)
		{
			builder.setNeutralButton(neutralText, mButtonClickListener);
		}

		String negativeText = args.getString(ARG_NEGATIVE);
		if (negativeText != null)
		{
			builder.setNegativeButton(negativeText, mButtonClickListener);
		}

		return builder.create();
	}

	private final DialogInterface.OnClickListener mButtonClickListener = new DialogInterface.OnClickListener()
	{
		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			switch (which)
			{
				case DialogInterface.BUTTON_POSITIVE:
					if (mListener instanceof OnPositiveButtonClickListener)
					{
						((OnPositiveButtonClickListener) mListener).onPositiveButtonClicked(ThreeButtonDialogFragment.this);
					}
					else if (mListener instanceof OnButtonClickListener)
					{
						((OnButtonClickListener) mListener).onPositiveButtonClicked(ThreeButtonDialogFragment.this);
					}
					else if (mListener instanceof OnYesNoClickListener)
					{
						((OnYesNoClickListener) mListener).onYesClicked(ThreeButtonDialogFragment.this);
					}
					else if (mListener instanceof OnOKClickListener)
					{
						((OnOKClickListener) mListener).onOKClicked(ThreeButtonDialogFragment.this);
					}
					break;

				case DialogInterface.BUTTON_NEUTRAL:
					if (mListener instanceof OnButtonClickListener)
					{
						((OnButtonClickListener) mListener).onNeutralButtonClicked(ThreeButtonDialogFragment.this);
					}
					break;

				case DialogInterface.BUTTON_NEGATIVE:
					if (mListener instanceof OnButtonClickListener)
					{
						((OnButtonClickListener) mListener).onNegativeButtonClicked(ThreeButtonDialogFragment.this);
					}
					else if (mListener instanceof OnYesNoClickListener)
					{
						((OnYesNoClickListener) mListener).onNoClicked(ThreeButtonDialogFragment.this);
					}
					break;
			}
		}
	};

	//--------------------------------------------------------------------------------------------

	/**
	 * Common type of the listeners below.
	 */
	public interface Listener
	{
	}

	public interface OnPositiveButtonClickListener extends Listener
	{
		void onPositiveButtonClicked(ThreeButtonDialogFragment dialogFragment);
	}

	public interface OnOKClickListener extends Listener
	{
		void onOKClicked(ThreeButtonDialogFragment dialogFragment);
	}

	public interface OnButtonClickListener extends Listener
	{
		void onPositiveButtonClicked(ThreeButtonDialogFragment dialogFragment);

		void onNegativeButtonClicked(ThreeButtonDialogFragment dialogFragment);

		void onNeutralButtonClicked(ThreeButtonDialogFragment dialogFragment);
	}

	/**
	 * Yes is the positive button, no the negative one.
	 */
	public interface OnYesNoClickListener extends Listener
	{
		void onYesClicked(ThreeButtonDialogFragment dialogFragment);

		void onNoClicked(ThreeButtonDialogFragment dialogFragment);
	}
}
