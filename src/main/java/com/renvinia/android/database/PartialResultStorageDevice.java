/*
 * Adds a storage device name, its sort key and a slot string to a game row. Its two comparators
 * order rows by sort key and by slot, both through ALPHA_NUM_COMPARATOR.
 */
package com.renvinia.android.database;

import android.text.TextUtils;

import com.renvinia.CLZStringUtils;

import java.util.Comparator;

public class PartialResultStorageDevice extends PartialResultGame
{
  public static final Comparator<PartialResultStorageDevice> COMPARATOR_STORAGE_DEVICE = new Comparator<PartialResultStorageDevice>()
  {
    @Override
    public int compare(PartialResultStorageDevice object1, PartialResultStorageDevice object2)
    {
      return ALPHA_NUM_COMPARATOR.compare(object1.getStorageDeviceSort(), object2.getStorageDeviceSort());
    }
  };

  public static final Comparator<PartialResultStorageDevice> COMPARATOR_STORAGE_SLOT = new Comparator<PartialResultStorageDevice>()
  {
    @Override
    public int compare(PartialResultStorageDevice object1, PartialResultStorageDevice object2)
    {
      // Slots are compared as the raw strings passed to setSlot, without normalizing.
      return ALPHA_NUM_COMPARATOR.compare(object1.getSlot(), object2.getSlot());
    }
  };

  //----------

  private String mStorageDeviceSort;
  private String mStorageDevice;
  private String mSlot;

  public PartialResultStorageDevice(int collectibleId)
  {
    super(collectibleId);
  }

  public String getStorageDeviceSort()
  {
    return mStorageDeviceSort;
  }

  /**
   * A non-empty key is stored as given, while the fallback normalizes getStorageDevice;
   * setStorageDevice therefore has to run first whenever the key may be empty.
   */
  public void setStorageDeviceSort(String storageDeviceSort)
  {
    if (!TextUtils.isEmpty(storageDeviceSort)) {
      mStorageDeviceSort = storageDeviceSort;
    } else {
      mStorageDeviceSort = CLZStringUtils.normalizeForSorting(getStorageDevice());
    }
  }

  public String getStorageDevice()
  {
    return mStorageDevice;
  }

  public void setStorageDevice(String storageDevice)
  {
    mStorageDevice = storageDevice;
  }

  public String getSlot()
  {
    return mSlot;
  }

  public void setSlot(String slot)
  {
    mSlot = slot;
  }
}
