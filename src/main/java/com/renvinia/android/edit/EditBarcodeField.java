package com.renvinia.android.edit;

import android.content.Context;

/**
 * A barcode field with a scan button at its end.
 */
public class EditBarcodeField extends EditTextField
{
  public interface Listener
  {
    void barcodeButtonClicked();
  }

  private Listener mListener;

  public EditBarcodeField(Context context, String fieldName)
  {
    super(context, fieldName);
    setEndIconMode(END_ICON_CUSTOM);
    setEndIconDrawable(android.R.drawable.ic_menu_camera);
    setEndIconContentDescription("Scan barcode");
    setEndIconOnClickListener(v -> {
      if (mListener != null) {
        mListener.barcodeButtonClicked();
      }
    });
  }

  public Listener getListener()
  {
    return mListener;
  }

  public void setListener(Listener listener)
  {
    mListener = listener;
  }
}
