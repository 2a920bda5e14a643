package com.renvinia.android.add;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renvinia.android.fragment.PopUpDialogFragment;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

/**
 * Pop-up showing the image at an URL through Picasso, at most 90% of the screen in either
 * direction. A tap closes it.
 */
public class PicassoWebImagePopUpFragment extends PopUpDialogFragment {
	private String mImageUrlString;
	private float mCustomDimAmount = 0.4f;

	public String getImageUrlString() {
		return mImageUrlString;
	}

	public void setImageUrlString(String imageUrlString) {
		mImageUrlString = imageUrlString;
	}

	public float getCustomDimAmount() {
		return mCustomDimAmount;
	}

	public void setCustomDimAmount(float customDimAmount) {
		mCustomDimAmount = customDimAmount;
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		setDimAmount(mCustomDimAmount);
		FrameLayout root = new FrameLayout(inflater.getContext());
		root.setOnClickListener(v -> dismissAllowingStateLoss());
		ProgressBar progressBar = new ProgressBar(inflater.getContext());
		root.addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		ImageView imageView = new ImageView(inflater.getContext());
		imageView.setAdjustViewBounds(true);
		root.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

		if (mImageUrlString == null || mImageUrlString.isEmpty()) {
			Toast.makeText(inflater.getContext(), "Error: empty image url", Toast.LENGTH_LONG).show();
			dismissAllowingStateLoss();
			return root;
		}
		View decorView = requireActivity().getWindow().getDecorView();
		int maxWidth = (int) (decorView.getWidth() * 0.9);
		int maxHeight = (int) (decorView.getHeight() * 0.9);
		RequestCreator request = Picasso.get().load(mImageUrlString);
		if (maxWidth > 0 && maxHeight > 0) {
			request = request.resize(maxWidth, maxHeight).centerInside().onlyScaleDown();
		}
		request.into(imageView, new Callback() {
			@Override
			public void onSuccess() {
				progressBar.setVisibility(View.GONE);
			}

			@Override
			public void onError(Exception e) {
				Toast.makeText(root.getContext(), "Error loading image", Toast.LENGTH_LONG).show();
				dismissAllowingStateLoss();
			}
		});
		return root;
	}
}
