package com.renvinia.android.edit;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.renvinia.CLZUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Several pick-list values, shown as chips under the field name. A tap on a chip or on the add
 * chip tells the listener, which opens the picker; a chip's close icon removes its value.
 */
public class EditMultipleLookUpItem extends LinearLayout implements Clearable, Validatable
{
  public interface MultipleLookUpItemFieldListener
  {
    void onEditRowClick(EditMultipleLookUpItem editMultipleLookUpItem, int index);

    void onAddChipClicked(EditMultipleLookUpItem multipleLookUpItemField);
  }

  private final String mFieldName;
  private final MultipleLookUpItemFieldListener mListener;
  private final ChipGroup mChipGroup;
  private final List<String> mValues = new ArrayList<>();

  /**
   * singleLine keeps the chips on one scrolling line.
   */
  public EditMultipleLookUpItem(Context context, String fieldName, boolean singleLine, MultipleLookUpItemFieldListener listener)
  {
    super(context);
    mFieldName = fieldName;
    mListener = listener;
    setOrientation(VERTICAL);
    int padding = CLZUtils.convertDpToPixel(12);
    setPadding(padding, padding / 2, padding, 0);
    TextView titleTextView = new TextView(context);
    titleTextView.setText(fieldName);
    addView(titleTextView);
    mChipGroup = new ChipGroup(context);
    mChipGroup.setSingleLine(singleLine);
    addView(mChipGroup, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    updateChips();
  }

  public String getFieldName()
  {
    return mFieldName;
  }

  public List<String> getValues()
  {
    return new ArrayList<>(mValues);
  }

  public void setValues(List<String> values)
  {
    mValues.clear();
    mValues.addAll(values);
    updateChips();
  }

  public void replaceValueAt(int index, String value)
  {
    mValues.set(index, value);
    updateChips();
  }

  private void updateChips()
  {
    mChipGroup.removeAllViews();
    for (int i = 0; i < mValues.size(); i++) {
      int index = i;
      Chip chip = new Chip(getContext());
      chip.setText(mValues.get(i));
      chip.setCloseIconVisible(true);
      chip.setOnClickListener(v -> mListener.onEditRowClick(this, index));
      chip.setOnCloseIconClickListener(v -> {
        mValues.remove(index);
        updateChips();
      });
      mChipGroup.addView(chip);
    }
    Chip addChip = new Chip(getContext());
    addChip.setText("+ Add");
    addChip.setOnClickListener(v -> mListener.onAddChipClicked(this));
    mChipGroup.addView(addChip);
  }

  @Override
  public void clearValue()
  {
    setValues(new ArrayList<>());
  }

  @Override
  public void validateValue()
  {
  }
}
