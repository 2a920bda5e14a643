/*
 * Maps the collection filters a user can choose to a stored preference string, display text and
 * menu icon, and expands each filter into the set of CollectionStatus values it matches.
 */
package com.renvinia.android.enums;

import com.renvinia.R;

import java.util.HashSet;
import java.util.Set;

public enum CollectionStatusFilter
{
  ALL("ALL", "All", R.drawable.ic_status_all),
  IN_COLLECTION("IN_COLLECTION", "In Collection", R.drawable.ic_status_incollection),
  ON_WISH_LIST("ON_WISH_LIST", "On Wish List", R.drawable.ic_status_wishlist);
  
  private String mPreferenceString;
  private String mDisplayString;
  private int mMenuIconResource;

  private CollectionStatusFilter(String preferenceString, String displayString, int iconResource)
  {
    mPreferenceString = preferenceString;
    mDisplayString = displayString;
    mMenuIconResource = iconResource;
  }

  public String getPreferenceString()
  {
    return mPreferenceString;
  }

  public String getDisplayString()
  {
    return mDisplayString;
  }
  
  public int getMenuIconResource()
  {
    return mMenuIconResource;
  }

  public static CollectionStatusFilter getCollectionStatusFilterForPreferenceString(String preferenceString)
  {
    // Any string that matches no filter falls back to ALL; a null string throws
    // NullPointerException at the first equals call.
    CollectionStatusFilter filter = ALL; 

    if (preferenceString.equals(ALL.getPreferenceString())) {
      filter = ALL;
    }
    else if (preferenceString.equals(IN_COLLECTION.getPreferenceString())) {
      filter = IN_COLLECTION;
    }
    else if (preferenceString.equals(ON_WISH_LIST.getPreferenceString())) {
      filter = ON_WISH_LIST;
    }
    
    return filter;
  }
  
  /**
   * IN_COLLECTION also matches items for sale, and ON_WISH_LIST also matches items on order.
   */
  public Set<CollectionStatus> getStatusesToFilter() {
    Set<CollectionStatus> statuses = new HashSet<CollectionStatus>();
    
    if (this == IN_COLLECTION) {
      statuses.add(CollectionStatus.IN_COLLECTION);
      statuses.add(CollectionStatus.FOR_SALE);
    }
    else if (this == ON_WISH_LIST) {
      statuses.add(CollectionStatus.ON_WISH_LIST);
      statuses.add(CollectionStatus.ON_ORDER);
    }
    else if (this == ALL) {
      // For ALL the new empty set is replaced by the set returned from
      // CollectionStatus.allStatuses().
      statuses = CollectionStatus.allStatuses();
    }
    
    return statuses;
  }
}
