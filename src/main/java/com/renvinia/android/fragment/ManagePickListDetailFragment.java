package com.renvinia.android.fragment;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.renvinia.android.CLZApplication;
import com.renvinia.android.entity.LookUpItem;
import com.renvinia.android.pojo.ManagePickListInfo;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Dialog that creates or edits one value of a pick list. What it edits is kept in its arguments,
 * so a recreated dialog edits the same value. After a save it asks its listener to close it, or
 * closes itself when it has none.
 */
public class ManagePickListDetailFragment extends RoboORMSherlockDialogFragment
{
  public interface ManagePickListDetailFragmentListener
  {
    void requestClose(ManagePickListDetailFragment managePickListDetailFragment);
  }

  public interface Listener extends ManagePickListDetailFragmentListener
  {
  }

  private static final String ARG_PICKLIST = "ARG_PICKLIST";
  private static final String ARG_LOOKUPITEM_ID = "ARG_LOOKUPITEM_ID";
  private static final String ARG_QUERY = "ARG_QUERY";
  private static final String ARG_HIDE_WARNING = "ARG_HIDE_WARNING";

  private ManagePickListInfo mManagePickListInfo;
  private LookUpItem mLookUpItem;
  private List<LookUpItem> mExistingLookupItems = new ArrayList<>();
  private ManagePickListDetailFragmentListener mListener;
  private boolean mDidChange = false;

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    Bundle args = requireArguments();
    mManagePickListInfo = CLZApplication.Companion.getInstance().getPickListInfoProvider().getPickListInfoForIdentifier(args.getString(ARG_PICKLIST));
    int lookUpItemId = args.getInt(ARG_LOOKUPITEM_ID, -1);
    if (lookUpItemId >= 0) {
      try {
        mLookUpItem = CLZApplication.Companion.getInstance().getDatabase().getDaoForClass(mManagePickListInfo.getItemClass()).queryForId(lookUpItemId);
      } catch (SQLException e) {
        e.printStackTrace();
      }
    }
  }

  private Bundle args()
  {
    Bundle args = getArguments();
    if (args == null) {
      args = new Bundle();
      setArguments(args);
    }
    return args;
  }

  public ManagePickListInfo getManagePickListInfo()
  {
    return mManagePickListInfo;
  }

  public void setManagePickListInfo(ManagePickListInfo managePickListInfo)
  {
    mManagePickListInfo = managePickListInfo;
    args().putString(ARG_PICKLIST, managePickListInfo.getIdentifier());
  }

  /**
   * The value being edited; null when adding one.
   */
  public LookUpItem getLookUpItem()
  {
    return mLookUpItem;
  }

  public void setLookUpItem(LookUpItem lookUpItem)
  {
    mLookUpItem = lookUpItem;
    args().putInt(ARG_LOOKUPITEM_ID, lookUpItem != null ? lookUpItem.getId() : -1);
  }

  /**
   * The text a new value starts from, e.g. what was typed into a picker's search field.
   */
  public void setQueryString(String queryString)
  {
    args().putString(ARG_QUERY, queryString);
  }

  protected String getQueryString()
  {
    return args().getString(ARG_QUERY);
  }

  /**
   * Hides the warning that editing a value changes it for every item that has it.
   */
  public void setHideWarning(boolean hideWarning)
  {
    args().putBoolean(ARG_HIDE_WARNING, hideWarning);
  }

  protected boolean shouldShowWarning()
  {
    return mLookUpItem != null && !args().getBoolean(ARG_HIDE_WARNING);
  }

  /**
   * The other values of the field being edited; none of them may take the name of another.
   */
  public void setExistingLookupItems(List<LookUpItem> existingLookupItems)
  {
    mExistingLookupItems = existingLookupItems;
  }

  protected boolean isNameOfOtherExistingItem(String displayName)
  {
    for (LookUpItem item : mExistingLookupItems) {
      if (item != mLookUpItem && (mLookUpItem == null || item.getId() != mLookUpItem.getId()) && displayName.equalsIgnoreCase(item.getDisplayName())) {
        return true;
      }
    }
    return false;
  }

  public void setManagePickListDetailFragmentListener(ManagePickListDetailFragmentListener listener)
  {
    mListener = listener;
  }

  /**
   * Whether a value was saved through this dialog.
   */
  public boolean didChange()
  {
    return mDidChange;
  }

  /**
   * Called by a subclass once it has saved the value.
   */
  protected void didSave(LookUpItem savedLookUpItem)
  {
    mLookUpItem = savedLookUpItem;
    mDidChange = true;
    if (mListener != null) {
      mListener.requestClose(this);
    } else {
      dismiss();
    }
  }
}
