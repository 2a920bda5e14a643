/*
 * Wraps a TextInputEditText in a material TextInputLayout built with the theme's text input style.
 * Values go in and out through the inner edit text, and the field name is kept for getFieldName as
 * well as shown as the hint.
 */
package com.renvinia.android.edit;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.renvinia.R;

/**
 * A one-line text field of the edit screens; the field name is its hint. An empty field has the
 * value null.
 */
public class EditTextField extends TextInputLayout implements Clearable, Validatable
{
  protected final TextInputEditText mEditText;
  private final String mFieldName;

  public EditTextField(Context context, String fieldName)
  {
    super(context, null, R.attr.textInputStyle);
    mFieldName = fieldName;
    mEditText = new TextInputEditText(getContext());
    // Sentence capitalisation is the default; the number and price subclasses replace this input
    // type after construction.
    mEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
    addView(mEditText);
    setHint(fieldName);
  }

  public String getFieldName()
  {
    return mFieldName;
  }

  public String getValue()
  {
    Editable text = mEditText.getText();
    // Only zero-length text yields null, so whitespace-only text comes back as it is.
    return text == null || text.length() == 0 ? null : text.toString();
  }

  public void setValue(String value)
  {
    mEditText.setText(value);
  }

  @Override
  public void clearValue()
  {
    setValue(null);
  }

  @Override
  public void validateValue()
  {
  }
}
