package com.renvinia.android.edit;

import android.content.Context;
import android.widget.PopupMenu;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.renvinia.R;
import com.renvinia.android.enums.CollectionStatus;

/**
 * The collection status of an item; a tap opens a menu of the statuses.
 */
public class EditCollectionStatusView extends TextInputLayout implements Clearable, Validatable
{
  private final TextInputEditText mEditText;
  private CollectionStatus mValue;

  public EditCollectionStatusView(Context context, String fieldName)
  {
    super(context, null, R.attr.textInputStyle);
    mEditText = new TextInputEditText(getContext());
    mEditText.setFocusable(false);
    mEditText.setOnClickListener(v -> {
      PopupMenu menu = new PopupMenu(getContext(), mEditText);
      for (CollectionStatus status : CollectionStatus.values()) {
        menu.getMenu().add(0, status.ordinal(), status.ordinal(), status.getPrettyName());
      }
      menu.setOnMenuItemClickListener(item -> {
        setValue(CollectionStatus.values()[item.getItemId()]);
        return true;
      });
      menu.show();
    });
    addView(mEditText);
    setHint(fieldName);
    setValue(CollectionStatus.IN_COLLECTION);
  }

  public CollectionStatus getValue()
  {
    return mValue;
  }

  public void setValue(CollectionStatus value)
  {
    mValue = value;
    mEditText.setText(value.getPrettyName());
  }

  @Override
  public void clearValue()
  {
    setValue(CollectionStatus.IN_COLLECTION);
  }

  @Override
  public void validateValue()
  {
  }
}
