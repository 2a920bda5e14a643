package com.renvinia.android.edit;

import android.content.Context;
import android.text.InputType;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * A field for an amount of money; a comma is read as the decimal separator too.
 */
public class EditPriceField extends EditTextField
{
  public EditPriceField(Context context, String fieldName)
  {
    super(context, fieldName);
    mEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
  }

  /**
   * Null for an empty field or an entry that is no amount.
   */
  public BigDecimal getDecimalValue()
  {
    String value = getValue();
    if (value == null) {
      return null;
    }
    try {
      return new BigDecimal(value.trim().replace(',', '.'));
    } catch (NumberFormatException e) {
      return null;
    }
  }

  public void setDecimalValue(BigDecimal value)
  {
    setValue(value == null ? null : value.setScale(2, RoundingMode.HALF_UP).toPlainString());
  }

  @Override
  public void validateValue()
  {
    setError(getValue() != null && getDecimalValue() == null ? "Not an amount" : null);
  }
}
