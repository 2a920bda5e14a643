/*
 * Edit-multiple field that shows an EditDateView and reads and writes its year, month and day.
 * Validation, validity and the shown view all come from the wrapped view.
 */
package com.renvinia.android.edit;

import android.content.Context;
import android.view.View;

/**
 * Edit-multiple row around an EditDateView. A listener set with setListener is told when the
 * pick-date button is pushed.
 */
public abstract class EMEditDateView<T> extends EditMultipleField<T>
{
  private final EditDateView dateView;
  private EditDateView.EditDateViewListener listener;

  public EMEditDateView(Context context, String title)
  {
    super(title);
    // The callback reads listener when the button is pushed, so setListener may be called after
    // construction; with none set, the push is ignored.
    dateView = new EditDateView(context, title, () -> {
      if (listener != null) {
        listener.pickDateButtonPushed();
      }
    });
  }

  public void setListener(EditDateView.EditDateViewListener listener)
  {
    this.listener = listener;
  }

  public int getYear()
  {
    return dateView.getDateYear();
  }

  public void setYear(int year)
  {
    dateView.setDateYear(year);
  }

  public int getMonth()
  {
    return dateView.getDateMonth();
  }

  public void setMonth(int month)
  {
    dateView.setDateMonth(month);
  }

  public int getDay()
  {
    return dateView.getDateDay();
  }

  public void setDay(int day)
  {
    dateView.setDateDay(day);
  }

  @Override
  public View getViewFor(Context context)
  {
    return dateView;
  }

  @Override
  public void validateValue()
  {
    dateView.validateValue();
  }

  @Override
  public boolean hasContent()
  {
    // Only the year counts: a date whose year is 0 or less is treated as empty, whatever its month
    // and day.
    return getYear() > 0;
  }

  @Override
  public boolean valueIsValid()
  {
    return dateView.enteredDateIsValid();
  }
}
