package com.renvinia.android.edit;

/**
 * One tab of an edit option: an edit section and the title of its tab.
 */
public class EditTab
{
  public final EditSectionFragment mFragment;
  public final String mTitle;

  public EditTab(EditSectionFragment fragment, String title)
  {
    mFragment = fragment;
    mTitle = title;
  }
}
