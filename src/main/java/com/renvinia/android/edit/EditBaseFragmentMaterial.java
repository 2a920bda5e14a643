package com.renvinia.android.edit;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;

import com.renvinia.android.CLZApplication;
import com.renvinia.android.entity.LookUpItem;
import com.renvinia.android.lookupitempicker.LookUpItemPickerFragment;

import java.util.Collections;
import java.util.List;

/**
 * A tab of edit fields built in code. The same field views are placed into a phone or a tablet
 * layout; their values are kept in the activity's view models while the views are rebuilt.
 */
public abstract class EditBaseFragmentMaterial extends EditBaseFragment
{
  private static final String FRAGMENT_TAG_PICKER = "FRAGMENT_TAG_PICKER";

  public abstract View getViewHierarchyForPhone(Context context);

  public abstract View getViewHierarchyForTablet(Context context);

  public abstract void saveCurrentValuesToViewModel();

  public abstract void loadValuesFromViewModel();

  /**
   * Takes the values getModifiedFieldNames compares with.
   */
  public abstract void recordInitialValues();

  public abstract void removeEditViewsFromParent();

  /**
   * Subclasses make their field views first, then call this.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    removeEditViewsFromParent();
    Context context = inflater.getContext();
    View view = getResources().getConfiguration().smallestScreenWidthDp >= 600 ? getViewHierarchyForTablet(context) : getViewHierarchyForPhone(context);
    if (savedInstanceState == null) {
      fillViews();
      recordInitialValues();
    } else {
      loadValuesFromViewModel();
    }
    return view;
  }

  @Override
  public void onDestroyView()
  {
    saveCurrentValuesToViewModel();
    super.onDestroyView();
  }

  /**
   * A new full-width row with the standard margins on each read, as a layout can't be shared.
   */
  public LinearLayout.LayoutParams getStandardMarginParams()
  {
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    SetMarginsDpKt.setMarginsDp(params, 4, 2);
    return params;
  }

  protected void setMarginsDp(ViewGroup.MarginLayoutParams params, int horizontal, int vertical)
  {
    SetMarginsDpKt.setMarginsDp(params, horizontal, vertical);
  }

  protected void setMarginsDp(ViewGroup.MarginLayoutParams params, int left, int top, int right, int bottom)
  {
    SetMarginsDpKt.setMarginsDp(params, left, top, right, bottom);
  }

  private static void showPicker(View field, Class<? extends LookUpItem> lookUpItemClass, String title, List<String> existingValues, boolean allowsMultiple, LookUpItemPickerFragment.Listener listener)
  {
    LookUpItemPickerFragment picker = LookUpItemPickerFragment.Companion.newInstance(
        CLZApplication.Companion.getInstance().getPickListInfoProvider().getPickListInfoForClass(lookUpItemClass), title, existingValues, allowsMultiple);
    picker.setListener(listener);
    picker.show(FragmentManager.findFragment(field).getChildFragmentManager(), FRAGMENT_TAG_PICKER);
  }

  /**
   * Opens the picker of the pick list of a class; the picked value goes into the field.
   */
  public static class LookUpItemListenerImpl<T extends LookUpItem> implements EditLookUpItem.LookUpItemFieldListener
  {
    private final Class<T> mLookUpItemClass;

    public LookUpItemListenerImpl(Class<T> lookUpItemClass)
    {
      mLookUpItemClass = lookUpItemClass;
    }

    @Override
    public void onLookUpItemFieldClicked(EditLookUpItem lookUpItemField)
    {
      String value = lookUpItemField.getValue();
      showPicker(lookUpItemField, mLookUpItemClass, lookUpItemField.getFieldName(), value == null ? Collections.emptyList() : Collections.singletonList(value), false,
          (fragment, values) -> lookUpItemField.setValue(values.isEmpty() ? null : values.get(0)));
    }
  }

  /**
   * Opens the pickers of the pick list of a class for a multiple-value field: the add chip picks
   * the field's values, a tapped value is replaced by the one picked.
   */
  public static class MultipleLookUpItemFieldListenerImpl implements EditMultipleLookUpItem.MultipleLookUpItemFieldListener
  {
    private final Class<? extends LookUpItem> mLookUpItemClass;

    public MultipleLookUpItemFieldListenerImpl(Class<? extends LookUpItem> lookUpItemClass)
    {
      mLookUpItemClass = lookUpItemClass;
    }

    @Override
    public void onEditRowClick(EditMultipleLookUpItem editMultipleLookUpItem, int index)
    {
      showPicker(editMultipleLookUpItem, mLookUpItemClass, editMultipleLookUpItem.getFieldName(), Collections.singletonList(editMultipleLookUpItem.getValues().get(index)), false, (fragment, values) -> {
        if (!values.isEmpty()) {
          editMultipleLookUpItem.replaceValueAt(index, values.get(0));
        }
      });
    }

    @Override
    public void onAddChipClicked(EditMultipleLookUpItem multipleLookUpItemField)
    {
      showPicker(multipleLookUpItemField, mLookUpItemClass, multipleLookUpItemField.getFieldName(), multipleLookUpItemField.getValues(), true,
          (fragment, values) -> multipleLookUpItemField.setValues(values));
    }
  }
}
