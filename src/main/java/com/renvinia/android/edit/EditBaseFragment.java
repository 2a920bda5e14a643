package com.renvinia.android.edit;

import androidx.fragment.app.Fragment;

import com.renvinia.android.add.PrefillData;
import com.renvinia.android.entity.Collectible;

import java.util.List;

/**
 * One tab of an {@link EditActivity}: it shows fields of the item and writes them back into it.
 */
public abstract class EditBaseFragment extends Fragment
{
  public abstract String getTabTitle();

  public abstract void loadFromCollectible(Collectible collectible);

  public abstract void clearViews();

  public abstract void saveToCollectible(Collectible collectible);

  public void configureForAddManually()
  {
  }

  public abstract void validateInputs();

  /**
   * Why the item can't be saved; empty when this tab can be saved.
   */
  public abstract List<String> getCantSaveMessages();

  /**
   * The names of the fields changed since the tab was filled.
   */
  public abstract List<String> getModifiedFieldNames();

  public void applyPrefill(PrefillData inPrefillData)
  {
  }

  /**
   * Values handed in by the screen that started the manual add, e.g. a title and a barcode.
   */
  public void prefillWithAddAutoValues(EditPrefillValues values)
  {
  }

  /**
   * Fills the tab when its views are first made: from the item when editing; when adding, from the
   * pre-fill values and the defaults of a manual add.
   */
  protected void fillViews()
  {
    EditActivity activity = (EditActivity) requireActivity();
    if (activity.getEditMode() == EditActivity.EditMode.EDIT) {
      loadFromCollectible(activity.getCollectible());
    } else {
      clearViews();
      applyPrefill(activity.getPrefillData());
      if (activity.getPrefillValues() != null) {
        prefillWithAddAutoValues(activity.getPrefillValues());
      }
      configureForAddManually();
    }
  }
}
