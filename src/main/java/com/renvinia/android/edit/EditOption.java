package com.renvinia.android.edit;

import java.util.ArrayList;
import java.util.List;

/**
 * One kind of item the older edit screen edits, e.g. a game: the title of adding one and its tabs
 * in order.
 */
public class EditOption
{
  public final List<EditTab> mEditTabList = new ArrayList<>();
  public String mEditOptionTitle;
}
