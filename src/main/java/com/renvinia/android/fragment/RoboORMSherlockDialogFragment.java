package com.renvinia.android.fragment;

import androidx.fragment.app.DialogFragment;

/**
 * Common base of the app's dialog fragments.
 */
public class RoboORMSherlockDialogFragment extends DialogFragment
{
}
