package com.renvinia.android.edit;

import android.content.Context;

/**
 * A price field with a lock button at its end; a locked value is kept when prices are looked up.
 */
public class EditLockablePriceField extends EditPriceField
{
  private boolean mLocked;

  public EditLockablePriceField(Context context, String fieldName)
  {
    super(context, fieldName);
    setEndIconMode(END_ICON_CUSTOM);
    setEndIconOnClickListener(v -> setLocked(!mLocked));
    setLocked(false);
  }

  public boolean isLocked()
  {
    return mLocked;
  }

  public void setLocked(boolean locked)
  {
    mLocked = locked;
    setEndIconDrawable(locked ? android.R.drawable.ic_lock_lock : android.R.drawable.ic_lock_idle_lock);
    setEndIconContentDescription(locked ? "Unlock value" : "Lock value");
  }

  @Override
  public void clearValue()
  {
    super.clearValue();
    setLocked(false);
  }
}
