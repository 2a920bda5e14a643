package com.renvinia.android.edit;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * A date field that takes a whole or partial date typed as year-month-day ("2020", "2020-05",
 * "2020-05-17") or picked with the calendar button at its end. A missing part is 0.
 */
public class EditDateView extends EditTextField
{
  public interface EditDateViewListener
  {
    void pickDateButtonPushed();
  }

  private int mDateYear;
  private int mDateMonth;
  private int mDateDay;
  private boolean mValid = true;
  private boolean mUpdatingText;

  public EditDateView(Context context, String fieldName, EditDateViewListener listener)
  {
    super(context, fieldName);
    mEditText.setInputType(InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE);
    setPlaceholderText("YYYY-MM-DD");
    setEndIconMode(END_ICON_CUSTOM);
    setEndIconDrawable(android.R.drawable.ic_menu_my_calendar);
    setEndIconContentDescription("Pick date");
    setEndIconOnClickListener(v -> listener.pickDateButtonPushed());
    mEditText.addTextChangedListener(new TextWatcher()
    {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after)
      {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count)
      {
      }

      @Override
      public void afterTextChanged(Editable s)
      {
        if (!mUpdatingText) {
          parse(s.toString().trim());
        }
      }
    });
  }

  private void parse(String text)
  {
    mDateYear = 0;
    mDateMonth = 0;
    mDateDay = 0;
    if (!text.matches("\\d{1,4}([-/.]\\d{1,2}){0,2}")) {
      mValid = text.isEmpty();
      return;
    }
    String[] parts = text.split("[-/.]");
    mDateYear = Integer.parseInt(parts[0]);
    mDateMonth = parts.length > 1 ? Integer.parseInt(parts[1]) : 0;
    mDateDay = parts.length > 2 ? Integer.parseInt(parts[2]) : 0;
    mValid = partsAreValid();
  }

  private boolean partsAreValid()
  {
    if (mDateYear == 0) {
      return mDateMonth == 0 && mDateDay == 0;
    }
    if (mDateMonth < 0 || mDateMonth > 12 || mDateDay < 0 || (mDateDay > 0 && mDateMonth == 0)) {
      return false;
    }
    return mDateDay == 0 || mDateDay <= new GregorianCalendar(mDateYear, mDateMonth - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
  }

  private void updateText()
  {
    mValid = partsAreValid();
    String text = null;
    if (mDateYear > 0) {
      text = String.format(Locale.US, "%04d", mDateYear);
      if (mDateMonth > 0) {
        text += String.format(Locale.US, "-%02d", mDateMonth);
        if (mDateDay > 0) {
          text += String.format(Locale.US, "-%02d", mDateDay);
        }
      }
    }
    mUpdatingText = true;
    setValue(text);
    mUpdatingText = false;
  }

  public int getDateYear()
  {
    return mDateYear;
  }

  public void setDateYear(int year)
  {
    mDateYear = year;
    updateText();
  }

  public int getDateMonth()
  {
    return mDateMonth;
  }

  public void setDateMonth(int month)
  {
    mDateMonth = month;
    updateText();
  }

  public int getDateDay()
  {
    return mDateDay;
  }

  public void setDateDay(int day)
  {
    mDateDay = day;
    updateText();
  }

  public void setDate(int year, int month, int day)
  {
    mDateYear = year;
    mDateMonth = month;
    mDateDay = day;
    updateText();
  }

  /**
   * False while the typed text is no date, e.g. "2021-02-30" or "May".
   */
  public boolean enteredDateIsValid()
  {
    return mValid;
  }

  @Override
  public void clearValue()
  {
    setDate(0, 0, 0);
  }

  @Override
  public void validateValue()
  {
    setError(mValid ? null : "Invalid date");
  }
}
