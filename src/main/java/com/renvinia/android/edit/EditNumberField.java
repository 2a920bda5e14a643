package com.renvinia.android.edit;

import android.content.Context;
import android.text.InputType;

/**
 * A field for a whole number; 0 shows as an empty field.
 */
public class EditNumberField extends EditTextField
{
  public EditNumberField(Context context, String fieldName)
  {
    super(context, fieldName);
    mEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
  }

  /**
   * 0 for an empty field or an entry that is no number.
   */
  public int getIntValue()
  {
    try {
      return getValue() == null ? 0 : Integer.parseInt(getValue().trim());
    } catch (NumberFormatException e) {
      return 0;
    }
  }

  public void setValue(int value)
  {
    setValue(value == 0 ? null : String.valueOf(value));
  }

  @Override
  public void validateValue()
  {
    setError(getValue() != null && getIntValue() == 0 && !getValue().trim().matches("0+") ? "Not a number" : null);
  }
}
