/*
 * Lets a fragment raise and drop a loading dialog in its child fragment manager, with one fixed
 * tag as the only shared state.
 */
package com.renvinia.android.fragment;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

/**
 * Common base of the app's fragments.
 */
public class RoboORMSherlockFragment extends Fragment
{
  private static final String FRAGMENT_TAG_LOADING = "FRAGMENT_TAG_LOADING";

  /**
   * Shows a loading dialog until hideLoadingDialog; one at a time.
   */
  public void showLoadingDialog(String title, String message)
  {
    // Runs queued transactions first, because show commits asynchronously; without this, two quick
    // calls could both miss the tag and stack two dialogs.
    getChildFragmentManager().executePendingTransactions();
    if (getChildFragmentManager().findFragmentByTag(FRAGMENT_TAG_LOADING) == null) {
      OldProgressDialogFragment.newInstance(title, message).show(getChildFragmentManager(), FRAGMENT_TAG_LOADING);
    }
  }

  public void hideLoadingDialog()
  {
    getChildFragmentManager().executePendingTransactions();
    DialogFragment loadingDialog = (DialogFragment) getChildFragmentManager().findFragmentByTag(FRAGMENT_TAG_LOADING);
    if (loadingDialog != null) {
      // Allows state loss, so hiding still works after the host has saved its state.
      loadingDialog.dismissAllowingStateLoss();
    }
  }
}
