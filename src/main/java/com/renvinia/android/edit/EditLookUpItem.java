package com.renvinia.android.edit;

import android.content.Context;

/**
 * A pick-list value: the field cannot be typed in; a tap tells the listener, which opens the
 * picker, and the button at its end clears the value.
 */
public class EditLookUpItem extends EditTextField
{
  public interface LookUpItemFieldListener
  {
    void onLookUpItemFieldClicked(EditLookUpItem lookUpItemField);
  }

  public EditLookUpItem(Context context, String fieldName, LookUpItemFieldListener listener)
  {
    super(context, fieldName);
    mEditText.setFocusable(false);
    mEditText.setOnClickListener(v -> listener.onLookUpItemFieldClicked(this));
    setEndIconMode(END_ICON_CUSTOM);
    setEndIconDrawable(android.R.drawable.ic_menu_close_clear_cancel);
    setEndIconContentDescription("Clear");
    setEndIconOnClickListener(v -> clearValue());
  }
}
