package com.renvinia.android.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

/**
 * Borderless pop-up of the size of its content, on a transparent window over a dimmed screen,
 * centred unless the subclass positions it in {@link #setDialogPosition()}.
 */
public class PopUpDialogFragment extends DialogFragment
{
	@Nullable
	private Float mDimAmount;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, 0);
	}

	@Override
	public void onStart()
	{
		super.onStart();

		Window window = requireDialog().getWindow();
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		if (mDimAmount != null)
		{
			window.setDimAmount(mDimAmount);
		}

		setDialogPosition();
	}

	/**
	 * How much the screen behind the pop-up is dimmed, from 0 (not) to 1 (black).
	 */
	public void setDimAmount(float dimAmount)
	{
		mDimAmount = dimAmount;
	}

	protected void setDialogPosition()
	{
		requireDialog().getWindow().setGravity(Gravity.CENTER);
	}
}
