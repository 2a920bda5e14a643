package com.renvinia.android.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

/**
 * Common base of the app's dialog fragments.
 */
public class RoboORMSherlockDialogFragment extends DialogFragment
{
  /**
   * Told when the dialog has gone away, however it was closed.
   */
  public interface OnDismissListener
  {
    void dialogDidDismiss(RoboORMSherlockDialogFragment dialogFragment);
  }

  private OnDismissListener mOnDismissListener;

  public void setOnDismissListener(OnDismissListener onDismissListener)
  {
    mOnDismissListener = onDismissListener;
  }

  @Override
  public void onDismiss(@NonNull DialogInterface dialog)
  {
    super.onDismiss(dialog);
    if (mOnDismissListener != null) {
      mOnDismissListener.dialogDidDismiss(this);
    }
  }

  /**
   * Hides the soft keyboard that a field of this dialog brought up.
   */
  public void dismissKeyboardFromDialog()
  {
    Dialog dialog = getDialog();
    View view = dialog != null && dialog.getWindow() != null ? dialog.getWindow().getDecorView() : getView();
    if (view == null) {
      return;
    }
    InputMethodManager inputMethodManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
  }
}
