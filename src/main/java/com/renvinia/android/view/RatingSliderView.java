/*
 * Makes a seek bar's progress a rating from 0 to 10. The constructor fixes the maximum and
 * installs the only seek bar listener. That listener forwards just the changes the user makes, so
 * setCurrentRating never reaches the rating listener.
 */
package com.renvinia.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * A rating from 0 to 10 picked with a slider; 0 is no rating. The listener hears of the ratings
 * the user slides to.
 */
public class RatingSliderView extends AppCompatSeekBar
{
	public interface OnRatingChangedListener
	{
		void onRatingChanged(RatingSliderView ratingSliderView, int rating);
	}

	private static final int MAX_RATING = 10;

	private OnRatingChangedListener mListener;

	public RatingSliderView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setMax(MAX_RATING);
		setOnSeekBarChangeListener(new OnSeekBarChangeListener()
		{
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				// Changes made in code arrive with fromUser false and are dropped.
				if (fromUser && mListener != null) {
					mListener.onRatingChanged(RatingSliderView.this, progress);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
			}
		});
	}

	public void setListener(OnRatingChangedListener listener)
	{
		mListener = listener;
	}

	public int getCurrentRating()
	{
		return getProgress();
	}

	public void setCurrentRating(int rating)
	{
		// Out-of-range ratings are clamped: 12 becomes 10 and -3 becomes 0.
		setProgress(Math.max(0, Math.min(MAX_RATING, rating)));
	}
}
