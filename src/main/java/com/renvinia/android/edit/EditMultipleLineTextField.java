package com.renvinia.android.edit;

import android.content.Context;
import android.text.InputType;

/**
 * A text field that grows to several lines, for notes and descriptions.
 */
public class EditMultipleLineTextField extends EditTextField
{
  public EditMultipleLineTextField(Context context, String fieldName)
  {
    super(context, fieldName);
    mEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
    mEditText.setMinLines(3);
  }
}
