package com.renvinia.android.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialog;
import androidx.fragment.app.DialogFragment;

import com.renvinia.android.util.ThemeUtilKt;

/**
 * Dialog that fills the screen on phones and is a dialog of the subclass's desired size on
 * tablets (smallest width of 600dp or more). The subclass gives the layout, which is inflated
 * as the content; {@link #bindViews()} is called once it exists.
 */
public abstract class OptionalFullscreenDialogFragment extends DialogFragment
{
	private View mRootView;
	private DialogInterface.OnDismissListener mOnDismissListener;

	protected abstract int getLayoutResourceID();

	@Nullable
	protected abstract String windowTitle();

	/**
	 * @return true when the back press was handled; false lets back close the dialog
	 */
	protected abstract boolean onBackPressed();

	protected abstract boolean dismissOnTouchOutside();

	/**
	 * Width on tablets in dp, or a ViewGroup.LayoutParams size constant.
	 */
	protected abstract int desiredDialogWidthDP();

	/**
	 * Height on tablets in dp, or a ViewGroup.LayoutParams size constant.
	 */
	protected abstract int desiredDialogHeightDP();

	public static float convertDpToPixel(int dp, Context context)
	{
		return dp * context.getResources().getDisplayMetrics().density;
	}

	public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener)
	{
		mOnDismissListener = onDismissListener;
	}

	protected View getViewForID(int id)
	{
		return mRootView.findViewById(id);
	}

	protected void bindViews()
	{
	}

	private boolean isTablet()
	{
		return getResources().getConfiguration().smallestScreenWidthDp >= 600;
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(@Nullable Bundle savedInstanceState)
	{
		AppCompatDialog dialog = new AppCompatDialog(requireContext(), getTheme())
		{
			@Override
			public void onBackPressed()
			{
				if (!OptionalFullscreenDialogFragment.this.onBackPressed())
				{
					super.onBackPressed();
				}
			}
		};
		dialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setTitle(windowTitle());
		dialog.setCanceledOnTouchOutside(dismissOnTouchOutside());

		return dialog;
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		mRootView = inflater.inflate(getLayoutResourceID(), container, false);
		return mRootView;
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		bindViews();
	}

	@Override
	public void onStart()
	{
		super.onStart();

		Window window = requireDialog().getWindow();
		if (isTablet())
		{
			window.setLayout(toPixels(desiredDialogWidthDP()), toPixels(desiredDialogHeightDP()));
		}
		else
		{
			window.setBackgroundDrawable(new ColorDrawable(ThemeUtilKt.getThemedColorForAttr(requireContext(), android.R.attr.colorBackground)));
			window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}
	}

	private int toPixels(int dpOrSizeConstant)
	{
		return dpOrSizeConstant < 0 ? dpOrSizeConstant : (int) convertDpToPixel(dpOrSizeConstant, requireContext());
	}

	@Override
	public void onDismiss(@NonNull DialogInterface dialog)
	{
		super.onDismiss(dialog);

		if (mOnDismissListener != null)
		{
			mOnDismissListener.onDismiss(dialog);
		}
	}
}
