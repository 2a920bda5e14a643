package com.renvinia.android.fragment;

import androidx.fragment.app.Fragment;

/**
 * Common base of the app's fragments.
 */
public class RoboORMSherlockFragment extends Fragment
{
}
