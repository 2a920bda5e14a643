/*
 * Builds one radio button per option inside a segmented group and reads the choice back by child
 * position, so the index matches the option's place in the list. The default index is resolved
 * once at construction, and clearing returns to it.
 */
package com.renvinia.android.edit;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.List;

import info.hoang8f.android.segmented.SegmentedGroup;

/**
 * A choice of one of a few options, shown as segmented buttons; the field name is its content
 * description.
 */
public class EditSingleSelectView extends SegmentedGroup implements Clearable, Validatable
{
  private final int mDefaultIndex;

  public EditSingleSelectView(Context context, String fieldName, List<String> options, String defaultValue)
  {
    super(context);
    setOrientation(HORIZONTAL);
    setGravity(Gravity.CENTER_VERTICAL);
    setContentDescription(fieldName);
    for (String option : options) {
      RadioButton button = new RadioButton(context, null, 0, info.hoang8f.android.segmented.R.style.RadioButton);
      // Each button needs its own id, because both checking and reading the selection go through
      // ids.
      button.setId(View.generateViewId());
      button.setClickable(true);
      button.setText(option);
      // Width 0 with weight 1 gives every option an equal share of the row.
      addView(button, new RadioGroup.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }
    updateBackground();
    // A default that is not among the options gives -1 from indexOf and falls back to the first
    // option. For example, with options [Loose, New] and default "Used", Loose is selected.
    mDefaultIndex = Math.max(options.indexOf(defaultValue), 0);
    setSelectedIndex(mDefaultIndex);
  }

  public int getSelectedIndex()
  {
    // With no button checked, the id finds no view and indexOfChild yields -1.
    return indexOfChild(findViewById(getCheckedRadioButtonId()));
  }

  public void setSelectedIndex(int index)
  {
    check(getChildAt(index).getId());
  }

  @Override
  public void clearValue()
  {
    setSelectedIndex(mDefaultIndex);
  }

  @Override
  public void validateValue()
  {
  }
}
