package com.renvinia.android.enums;

import com.renvinia.R;
import com.renvinia.XMLStringBuilder;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Collection status of a collectible. Stored in the database by constant name; the code is the
 * listid of the Connect/cloud XML.
 */
public enum CollectionStatus
{
  IN_COLLECTION(0, "In Collection", 0, R.drawable.ic_status_incollection, R.color.collectionstatus_incollection),
  FOR_SALE(1, "For Sale", 1, R.drawable.ic_status_forsale, R.color.collectionstatus_forsale),
  ON_WISH_LIST(2, "On Wish List", 3, R.drawable.ic_status_wishlist, R.color.collectionstatus_wishlist),
  ON_ORDER(3, "On Order", 2, R.drawable.ic_status_onorder, R.color.collectionstatus_onorder);

  private final int mCode;
  private final String mPrettyName;
  private final int mSortOrderForExistDisplay;
  private final int mResIDForListIcon;
  private final int mListBarColorId;

  CollectionStatus(int code, String prettyName, int sortOrderForExistDisplay, int resIDForListIcon, int listBarColorId)
  {
    mCode = code;
    mPrettyName = prettyName;
    mSortOrderForExistDisplay = sortOrderForExistDisplay;
    mResIDForListIcon = resIDForListIcon;
    mListBarColorId = listBarColorId;
  }

  public int getCode()
  {
    return mCode;
  }

  public String getPrettyName()
  {
    return mPrettyName;
  }

  /**
   * When a collectible is owned in several statuses, the lowest value is the one shown.
   */
  public int getSortOrderForExistDisplay()
  {
    return mSortOrderForExistDisplay;
  }

  public int getResIDForListIcon()
  {
    return mResIDForListIcon;
  }

  public int getListBarColorId()
  {
    return mListBarColorId;
  }

  /**
   * Unknown codes give null.
   */
  public static CollectionStatus getCollectionStatusForCode(int code)
  {
    for (CollectionStatus status : values()) {
      if (status.mCode == code) {
        return status;
      }
    }
    return null;
  }

  /**
   * Unknown codes give IN_COLLECTION.
   */
  public static CollectionStatus statusForCode(int code)
  {
    CollectionStatus status = getCollectionStatusForCode(code);
    return status != null ? status : IN_COLLECTION;
  }

  /**
   * Reads the constant name stored in the database; null or unknown names give null.
   */
  public static CollectionStatus getEnum(String name)
  {
    if (name == null) {
      return null;
    }
    for (CollectionStatus status : values()) {
      if (status.name().equals(name)) {
        return status;
      }
    }
    return null;
  }

  /**
   * A new mutable set on every call.
   */
  public static Set<CollectionStatus> allStatuses()
  {
    return new HashSet<>(Arrays.asList(values()));
  }

  /**
   * The statuses that count as owned: in collection and for sale.
   */
  public static Set<CollectionStatus> getCombinedInCollectionStatuses()
  {
    return new HashSet<>(Arrays.asList(IN_COLLECTION, FOR_SALE));
  }

  /**
   * The statuses in the order they are offered for picking, by code.
   */
  public static CollectionStatus[] orderedCollectionStatus()
  {
    CollectionStatus[] statuses = values();
    Arrays.sort(statuses, (first, second) -> Integer.compare(first.mCode, second.mCode));
    return statuses;
  }

  public static void exportToConnectXML(XMLStringBuilder xml, CollectionStatus collectionStatus)
  {
    if (collectionStatus != null) {
      xml.appendWithTagName(collectionStatus.getPrettyName(), "collectionstatus", "listid", Integer.toString(collectionStatus.getCode()));
    }
  }
}
