/*
 * A labelled row with a title and a RatingBar whose value is kept in points, two per star, so each
 * half-star step is one point and the stored value stays a whole number.
 */
package com.renvinia.android.edit;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.renvinia.CLZUtils;

/**
 * A rating from 0 to 10, shown as five stars in half-star steps; 0 is no rating.
 */
public class EditRatingView extends LinearLayout implements Clearable, Validatable
{
  private final RatingBar mRatingBar;

  public EditRatingView(Context context, String fieldName)
  {
    super(context);
    setOrientation(HORIZONTAL);
    setGravity(Gravity.CENTER_VERTICAL);
    TextView titleTextView = new TextView(context);
    titleTextView.setText(fieldName);
    titleTextView.setPadding(CLZUtils.convertDpToPixel(12), 0, CLZUtils.convertDpToPixel(12), 0);
    addView(titleTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    mRatingBar = new RatingBar(context);
    mRatingBar.setNumStars(5);
    // Half steps over five stars give eleven positions, 0 to 5 stars, which map to the values 0 to
    // 10.
    mRatingBar.setStepSize(0.5f);
    addView(mRatingBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
  }

  public int getValue()
  {
    // Doubling and rounding turns stars into points. For example, 3.5 stars give 7, and rounding
    // absorbs float error in the bar's rating.
    return Math.round(mRatingBar.getRating() * 2);
  }

  public void setValue(int value)
  {
    // Dividing by 2f keeps the half, so 7 shows as 3.5 stars; integer division would drop it to 3.
    mRatingBar.setRating(value / 2f);
  }

  @Override
  public void clearValue()
  {
    setValue(0);
  }

  @Override
  public void validateValue()
  {
  }
}
