/*
 * Shows the platform date dialog opened on the date passed to newInstance, and hands the picked
 * date to the listener with a 1-based month. The start date lives in the arguments bundle. The
 * listener is only a field that newInstance sets, so the callback checks it for null before
 * calling it.
 */
package com.renvinia.android.fragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.renvinia.CLZUtils;

/**
 * A date picker dialog. Months are 1-based, as in the edit fields. A date without a year opens on
 * today, and a missing month or day opens on the first.
 */
public class DatePickerFragment extends DialogFragment
{
  private static final String ARG_YEAR = "ARG_YEAR";
  private static final String ARG_MONTH = "ARG_MONTH";
  private static final String ARG_DAY = "ARG_DAY";

  private DatePickerDialog.OnDateSetListener mListener;

  public static DatePickerFragment newInstance(int year, int month, int day, DatePickerDialog.OnDateSetListener listener)
  {
    DatePickerFragment fragment = new DatePickerFragment();
    Bundle args = new Bundle();
    args.putInt(ARG_YEAR, year);
    args.putInt(ARG_MONTH, month);
    args.putInt(ARG_DAY, day);
    fragment.setArguments(args);
    fragment.mListener = listener;
    return fragment;
  }

  @NonNull
  @Override
  public Dialog onCreateDialog(@Nullable Bundle savedInstanceState)
  {
    Bundle args = requireArguments();
    int year = args.getInt(ARG_YEAR);
    // Zero or negative values are raised to 1, so a missing month or day opens on the first: month
    // 0 becomes 1, which the dialog receives as 0, January.
    int month = Math.max(args.getInt(ARG_MONTH), 1);
    int day = Math.max(args.getInt(ARG_DAY), 1);
    // A year of 0 or less replaces all three values with today's date, discarding any month or day
    // that was given: (0, 5, 10) opens on today.
    if (year <= 0) {
      year = CLZUtils.todayYear();
      month = CLZUtils.todayMonth();
      day = CLZUtils.todayDayOfMonth();
    }
    // The dialog works with 0-based months, hence month - 1 in its arguments.
    return new DatePickerDialog(requireContext(), (view, pickedYear, pickedMonth, pickedDay) -> {
      if (mListener != null) {
        // The dialog reports 0-based months, so March arrives as 2 and is passed on as 3.
        mListener.onDateSet(view, pickedYear, pickedMonth + 1, pickedDay);
      }
    }, year, month - 1, day);
  }
}
