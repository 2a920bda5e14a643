package com.renvinia.android.edit;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.renvinia.android.entity.Collectible;
import com.renvinia.android.entity.LookUpItem;
import com.renvinia.android.fragment.DatePickerFragment;
import com.renvinia.android.util.Prefs;
import com.renvinia.android.util.TagViewInjector;
import com.renvinia.android.view.EditDateView;
import com.renvinia.android.view.MultipleValueAutoComplete;
import com.renvinia.android.view.SingleValueAutoComplete;

/**
 * One section of the older edit screen, built from a layout: its fields marked @InjectView are
 * the layout's views with those tags, set up in initViews. A section loads its fields from a
 * collectible, saves them to it and compares them with it, and fills the defaults of a manual add.
 */
public abstract class EditSectionFragment extends Fragment
{
  private static final String FRAGMENT_TAG_DATE = "FRAGMENT_TAG_DATE";

  protected abstract int getLayoutResourceID();

  /**
   * Runs once the fields are found, before any value is put in them.
   */
  protected abstract void initViews();

  protected abstract void loadFromCollectible(Collectible collectible);

  protected abstract void clearViews();

  public abstract void configureForAddManually();

  public abstract boolean dataEquals(Collectible collectible);

  public abstract void saveToCollectible(Collectible collectible);

  public abstract boolean hasUnsavedAddManuallyChanges(Prefs prefs);

  /**
   * A manual add starts from empty fields; sections put their defaults in after this.
   */
  public void fillAddManualDefaults(Prefs prefs)
  {
    clearViews();
  }

  /**
   * Why the section can't be saved, or null when it can; a section checks nothing by default.
   */
  public String cantSaveMessage()
  {
    return null;
  }

  /**
   * Takes the values a manual add started with; a section whose fields have none takes nothing.
   */
  public void prefillWithValues(EditPrefillValues prefillValues)
  {
  }

  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
  {
    return inflater.inflate(getLayoutResourceID(), container, false);
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);
    TagViewInjector.injectViews(this, view);
    initViews();
  }

  /**
   * A tap on a filled field selects its text, so that typing replaces it.
   */
  protected void init(EditText editText)
  {
    editText.setSelectAllOnFocus(true);
  }

  /**
   * The calendar button opens a date picker on the field's date.
   */
  protected void init(EditDateView editDateView)
  {
    editDateView.setOnPickDateListener(dateView -> DatePickerFragment.newInstance(dateView.getDateYear(), dateView.getDateMonth(), dateView.getDateDay(),
        (picker, year, month, day) -> dateView.setDate(year, month, day)).show(getChildFragmentManager(), FRAGMENT_TAG_DATE));
  }

  protected void init(SingleValueAutoComplete singleValueAutoComplete, String name, Class<? extends LookUpItem> lookUpItemClass)
  {
    singleValueAutoComplete.initialize(name, new SingleValueAutoCompletePicker(this, lookUpItemClass, null));
  }

  protected void init(MultipleValueAutoComplete multipleValueAutoComplete, String name, Class<? extends LookUpItem> lookUpItemClass)
  {
    multipleValueAutoComplete.initialize(name, new MultipleValueAutoCompletePicker(this, lookUpItemClass));
  }
}
