package com.renvinia.android.enums;

/**
 * Type of a stored game link, stored in link.typeID by constant name. The code is the urltype of
 * Core and template XML.
 */
public enum LinkType
{
  OTHER("Other"),
  TRAILERURL("TrailerURL"),
  PRICECHARTING("PriceCharting");

  private final String mCode;

  LinkType(String code)
  {
    mCode = code;
  }

  public String getCode()
  {
    return mCode;
  }

  /**
   * Matches the code or the constant name, ignoring case; anything else, null included, is OTHER.
   */
  public static LinkType linkTypeFromIDString(String idString)
  {
    if (idString != null) {
      for (LinkType linkType : values()) {
        if (linkType.mCode.equalsIgnoreCase(idString) || linkType.name().equalsIgnoreCase(idString)) {
          return linkType;
        }
      }
    }
    return OTHER;
  }
}
