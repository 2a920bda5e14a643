/*
 * A SwitchCompat that shows the field name as its own text and serves as a yes/no field of the
 * edit screens, cleared to off.
 */
package com.renvinia.android.edit;

import android.content.Context;

import androidx.appcompat.widget.SwitchCompat;

import com.renvinia.CLZUtils;

/**
 * A yes/no field: a switch labelled with the field name.
 */
public class EditSwitchView extends SwitchCompat implements Clearable, Validatable
{
  public EditSwitchView(Context context, String fieldName)
  {
    super(context);
    setText(fieldName);
    // The same 12 dp side inset as the title of EditRatingView, converted to pixels.
    int padding = CLZUtils.convertDpToPixel(12);
    setPadding(padding, 0, padding, 0);
  }

  public boolean getValue()
  {
    return isChecked();
  }

  public void setValue(boolean value)
  {
    setChecked(value);
  }

  @Override
  public void clearValue()
  {
    setChecked(false);
  }

  @Override
  public void validateValue()
  {
  }
}
