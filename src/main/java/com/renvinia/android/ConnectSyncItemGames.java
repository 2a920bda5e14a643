/*
 * Holds one game or hardware record read from a Connect sync XML element and compares it with a
 * local Game to decide whether the local copy differs. init fills every field from the bookmarked
 * element through VTDHelp readers and must run before any other method. equalsCollectible then
 * records each difference in the inherited mChangeList and decides whether the custom front cover
 * must be downloaded. readDisplayStringsFromCollectible can overwrite the fields used by
 * getDisplayName and getDetailsString with the local item's values. The rest are plain getters
 * over the parsed values.
 */
package com.renvinia.android;

import android.util.Log;

import com.renvinia.CLZStringUtils;
import com.renvinia.android.entity.Collectible;
import com.renvinia.android.entity.Game;
import com.renvinia.android.util.VTDHelp;
import com.ximpleware.BookMark;
import com.ximpleware.NavException;
import com.ximpleware.VTDNav;

import java.io.File;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

@Deprecated
public class ConnectSyncItemGames extends ConnectSyncItem
{
    /**
     * Tag for the debug line that equalsCollectible logs with the cover sizes.
     */
    private static final String LOG = "ConnectSyncItemGames";

    /**
     * Raw hardware flag text: "1" means hardware and "0" means game; isHardware and the hardware
     * check in equalsCollectible rely on this.
     */
    private String mHardware;
    private List<String> mGenres;
    private int mMyRating;
    /**
     * Each date is kept as a plain string for comparison and as year, month and day ints, all
     * taken from one VTDHelp.ParsedDate.
     */
    private String mReleaseDate;
    private int mReleaseDateYear = 0, mReleaseDateMonth = 0, mReleaseDateDay = 0;
    private String mNotes;
    private String mBarcode;
    private String mPlatform;
    private int mQuantity = 0;
    private String mPurchaseDate;
    private int mPurchaseDateYear = 0, mPurchaseDateMonth = 0, mPurchaseDateDay = 0;
    /**
     * Raw boolvalue attribute of the completed element; only "1" reads as true in
     * getCompletedBoolean.
     */
    private String mCompleted;
    private String mCompleteDate;
    private int mCompleteDateYear = 0, mCompleteDateMonth = 0, mCompleteDateDay = 0;

    private String mTitle;
    private String mFormat;
    private String mLocation;
    private String mOwner;
    private String mCondition;
    private String mStore;
    private String mCurrentPrice;
    private String mPurchasePrice;
    private List<String> mTags;
    /**
     * The listid attribute of collectionstatus as text, compared against the local status code
     * rendered with Integer.toString.
     */
    private String mCollectionStatus;
    private int mIndex = 0;
    private String mCLZID;
    private String mHardwareType;
    private String mCLZMediaID;
    private String mStorageDevice;
    private String mStorageSlot;
    private String mSerialNumber;
    private String mSortTitle;

    /**
     * The cover URL and its two byte sizes; equalsCollectible compares both sizes with the local
     * large cover file to decide on a download.
     */
    private String mOriginalCustomFrontCoverURL;
    private int mOriginalCustomFrontCoverSize;
    private int mLargeCustomFrontCoverSize;


    @Override
    public void init(BookMark bm)
    {
        VTDNav vn = bm.getNav();

        try
        {
            mHardware = VTDHelp.textForTag(vn, "hardware");
            mTitle = VTDHelp.textForTag(vn, "title");
            mSortTitle = VTDHelp.textForTag(vn, "sorttitle");

            VTDHelp.ParsedDate date = VTDHelp.parseConnectSyncDateForTag(vn, "releasedate");
            mReleaseDate = date.getPlainDate();
            mReleaseDateYear = date.getYearInt();
            mReleaseDateMonth = date.getMonthInt();
            mReleaseDateDay = date.getDayInt();

            mBarcode = VTDHelp.textForTag(vn, "upc");

            mFormat = VTDHelp.parseConnectLookUpItemForTag(vn, "format");
            mPlatform = VTDHelp.parseConnectLookUpItemForTag(vn, "platform");
            mGenres = VTDHelp.parseConnectLookUpItemListForTag(vn, "genres", "genre");

            mIndex = VTDHelp.intForTag(vn, "index");

            // toElement moves the navigator into the child, so the bookmark must restore the
            // cursor to the record element before the next lookup, or later tags would be searched
            // under collectionstatus.
            if (vn.toElement(VTDNav.FIRST_CHILD, "collectionstatus") == true)
            {
                int attrVal = vn.getAttrVal("listid");
                // getAttrVal returns -1 when the attribute is absent, which leaves
                // mCollectionStatus null.
                if (attrVal != -1)
                {
                    mCollectionStatus = vn.toString(attrVal);
                }
            }
            // Restores the cursor whether or not the child was found, so the following reads start
            // from the record element.
            bm.setCursorPosition();

            mOwner = VTDHelp.parseConnectLookUpItemForTag(vn, "owner");
            mQuantity = VTDHelp.intForTag(vn, "quantity");
            mLocation = VTDHelp.parseConnectLookUpItemForTag(vn, "location");
            mMyRating = VTDHelp.intForTag(vn, "myrating");

            mStorageDevice = VTDHelp.parseConnectLookUpItemForTag(vn, "storagedevice");
            mStorageSlot = VTDHelp.textForTag(vn, "storageslot");

            date = VTDHelp.parseConnectSyncDateForTag(vn, "purchasedate");
            mPurchaseDate = date.getPlainDate();
            mPurchaseDateYear = date.getYearInt();
            mPurchaseDateMonth = date.getMonthInt();
            mPurchaseDateDay = date.getDayInt();
            mCondition = VTDHelp.parseConnectLookUpItemForTag(vn, "condition");
            mCurrentPrice = VTDHelp.textForTag(vn, "currentvalue");
            mPurchasePrice = VTDHelp.textForTag(vn, "purchaseprice");
            mStore = VTDHelp.parseConnectLookUpItemForTag(vn, "store");

            // Same descend-then-restore pattern as collectionstatus; without the restore on the
            // next line the completion date and later tags would be looked up inside completed.
            if (vn.toElement(VTDNav.FIRST_CHILD, "completed") == true)
            {
                int attrVal = vn.getAttrVal("boolvalue");
                if (attrVal != -1)
                {
                    mCompleted = vn.toString(attrVal);
                }
            }
            bm.setCursorPosition();

            date = VTDHelp.parseConnectSyncDateForTag(vn, "completiondate");
            mCompleteDate = date.getPlainDate();
            mCompleteDateYear = date.getYearInt();
            mCompleteDateMonth = date.getMonthInt();
            mCompleteDateDay = date.getDayInt();

            mNotes = VTDHelp.textForTag(vn, "notes");
            mTags = VTDHelp.parseConnectLookUpItemListForTag(vn, "tags", "tag");
            mHardwareType = VTDHelp.parseConnectLookUpItemForTag(vn, "hardwarecategory");
            mSerialNumber = VTDHelp.textForTag(vn, "serialnumber");

            // Resets the cursor to the bookmarked record again before reading hash, ids and cover
            // data.
            bm.setCursorPosition();

            mConnectHash = VTDHelp.textForTag(vn, "hash");
            mCLZID = VTDHelp.textForTag(vn, "bpgameid");
            mCLZMediaID = VTDHelp.textForTag(vn, "bpmediaid");

            mOriginalCustomFrontCoverURL = VTDHelp.textForTag(vn, "coverfront");
            mOriginalCustomFrontCoverSize = VTDHelp.intForTag(vn, "coverfrontfilesize");
            mLargeCustomFrontCoverSize = VTDHelp.intForTag(vn, "coverfrontfilesizelarge");

            // see if we need to download it
            if (StringUtils.isNotEmpty(mOriginalCustomFrontCoverURL) )
            {
                // Provisional value only; equalsCollectible replaces it after comparing file
                // sizes.
                mShouldDownloadCustomCover = true;
            }

            // An empty or missing title is replaced with a placeholder, so display and sort names
            // are never empty.
            if (StringUtils.isEmpty(mTitle))
            {
                mTitle = "[None]";
            }
        }
        catch (NavException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public String getSortName()
    {
        String s = mSortTitle;
        if (StringUtils.isNotEmpty(s) == true)
        {
            return s;
        }
        else
        {
            return mTitle;
        }
    }

    @Override
    public String getDisplayName()
    {
        String displayName = CLZStringUtils.concatWithSeparator(mTitle,
                                                                mReleaseDateYear > 0 ? "(" + Integer.toString(mReleaseDateYear) + ")" : null,
                                                                " ");
        return displayName;
    }

    @Override
    public void setDisplayName(String name)
    {
        mTitle = name;
    }

    @Override
    public String getDetailsString()
    {
        return CLZStringUtils.concatWithSeparator(mPlatform, mBarcode, " - ");
    }

    @Override
    public boolean equalsCollectible(Collectible item)
    {
        Game g = (Game)item;

        eq(g.getClzID(), mCLZID, "clzid", mChangeList);
        eq(g.getCLZMediaID(), mCLZMediaID, "clz media id", mChangeList);

        eq(g.getTitle(), mTitle, "title", mChangeList);

        // The sort title is compared against the raw local value with CLZStringUtils.equals and
        // recorded directly rather than through eq.
        String itemSortTitle = g.getRawSortTitle();
        String connectSortTitle = mSortTitle;
        if (CLZStringUtils.equals(itemSortTitle, connectSortTitle) == false)
        {
            mChangeList.add(new ConnectSyncChange("sort title", itemSortTitle, connectSortTitle));
        }

        // The local year, month and day are turned into a string with connectDateString so it can
        // be compared with the plain date text parsed from Connect.
        eq(connectDateString(g.getReleaseYear(), g.getReleaseDateMonth(), g.getReleaseDateDay()), mReleaseDate, "release date", mChangeList);
        eq(g.getBarcode(), mBarcode, "barcode", mChangeList);
        eq(g.getFormatString(), mFormat, "format", mChangeList);
        eq(g.getPlatformString(), mPlatform, "platform", mChangeList);
        eq(g.getGenreStrings(), mGenres, "genre", mChangeList);

        eq(g.getIndex(), mIndex, "index", mChangeList);
        eq(Integer.toString(g.getCollectionStatus().getCode()), mCollectionStatus, "collection status", mChangeList);
        eq(g.getOwnerString(), mOwner, "owner", mChangeList);
        eq(g.getQuantity(), mQuantity, "quantity", mChangeList);
        eq(g.getLocationString(), mLocation, "location", mChangeList);
        // Ratings are compared as strings, so 0 on both sides counts as equal.
        eq("" + g.getMyRating(), "" + mMyRating, "my rating", mChangeList);
        eq(g.getStorageDeviceString(), mStorageDevice, "storage device", mChangeList);
        eq(g.getStorageSlot(), mStorageSlot, "storage slot", mChangeList);
        eq(connectDateString(g.getPurchaseDateYear(), g.getPurchaseDateMonth(), g.getPurchaseDateDay()), mPurchaseDate, "purchase date", mChangeList);
        eq(g.getConditionString(), mCondition, "condition", mChangeList);
        eq(g.getCurrentValue(), mCurrentPrice, "current value", mChangeList);
        eq(g.getPurchasePrice(), mPurchasePrice, "purchase price", mChangeList);
        eq(g.getStoreString(), mStore, "store", mChangeList);
        eq(g.getCompleted(), getCompletedBoolean(), "completed", mChangeList);
        eq(connectDateString(g.getCompleteDateYear(), g.getCompleteDateMonth(), g.getCompleteDateDay()), mCompleteDate, "complete date", mChangeList);
        eq(g.getNotes(), mNotes, "notes", mChangeList);
        eq(g.getTagStrings(), mTags, "tags", mChangeList);
        eq(g.getHardwareTypeString(), mHardwareType, "hardware type", mChangeList);
        eq(g.getSerialNumber(), mSerialNumber, "serial number", mChangeList);

        // A change is recorded only for an explicit "0" or "1" that disagrees with the local flag;
        // a missing or other hardware value never adds an entry.
        if ( (g.isHardware() == true && "0".equals(mHardware) == true) ||
             (g.isHardware() == false && "1".equals(mHardware) == true) )
        {
            mChangeList.add(new ConnectSyncChange("hardware", g.isHardware() ? "hardware" : "game", "1".equals(mHardware) ? "hardware" : "game"));
        }

        //
        // for the front cover, check if the file size matches the one send by connect. If we have a front cover at all
        // in the first place that is.
        //
        long localImageSize = 0L;
        // Without a local cover path the size stays 0; File.length also returns 0 for a path whose
        // file does not exist.
        if (StringUtils.isNotEmpty(g.getFrontCoverLargePath()) == true)
        {
            File f = new File(g.getFrontCoverLargePath());
            localImageSize = f.length();
        }

        Log.d(LOG, "local: " + localImageSize + " orig: " + mOriginalCustomFrontCoverSize + " large: " + mLargeCustomFrontCoverSize);

        // Order matters. With original 0 and large 120000 and no local file, the first test fails,
        // but original 0 equals local 0, so no download is scheduled. With original 250000, large
        // 80000 and a local file of 80000 bytes, the third branch matches. A download happens only
        // when a size is known and neither size matches the local file.
        if ((mOriginalCustomFrontCoverSize > 0) == false && (mLargeCustomFrontCoverSize > 0) == false)
        {
            // we don't even have a frontcover, so don't download form connect
            mShouldDownloadCustomCover = false;
        }
        else if (mOriginalCustomFrontCoverSize == localImageSize)
        {
            // we already have this image, so don't download it from connect
            mShouldDownloadCustomCover = false;
        }
        else if (mLargeCustomFrontCoverSize == localImageSize)
        {
            // again, we already have this image (although this is the file size of the resized large front cover)
            mShouldDownloadCustomCover = false;
        }
        else
        {
            // we have an entry for a front cover from connect, but it's not the same file size as out local file so download it
            mShouldDownloadCustomCover = true;
            // The cover change carries no old or new values; it only makes the item count as
            // changed.
            mChangeList.add(new ConnectSyncChange("Cover", null, null));
        }

        // Count of every entry in mChangeList, including the cover entry added just above.
        int changes = mChangeList.size();

        return changes == 0;
    }

    @Override
    public String getCustomFrontCoverURLLarge()
    {
        // Derived from the original URL by the inherited converter; this follows whatever URL init
        // read, even when it is null or empty.
        return convertOriginalImageURLToLarge(mOriginalCustomFrontCoverURL);
    }

    @Override
    public void readDisplayStringsFromCollectible(Collectible item)
    {
        Game g = (Game)item;

        mTitle = g.getTitle();
        mReleaseDateYear = g.getReleaseYear();
        mPlatform = g.getPlatformString();
        mBarcode = g.getBarcode();
    }

    public String getHardware()
    {
        return mHardware;
    }

    public String getCLZID()
    {
        return mCLZID;
    }

    public String getTitle()
    {
        return mTitle;
    }

    public String getSortTitle()
    {
        return mSortTitle;
    }

    public List<String> getGenres()
    {
        return mGenres;
    }

    public int getMyRating()
    {
        return mMyRating;
    }

    public String getHardwareType()
    {
        return mHardwareType;
    }

    public String getNotes()
    {
        return mNotes;
    }

    public int getQuantity()
    {
        return mQuantity;
    }

    public int getPurchaseDateMonth()
    {
        return mPurchaseDateMonth;
    }

    public int getPurchaseDateYear()
    {
        return mPurchaseDateYear;
    }

    public int getPurchaseDateDay()
    {
        return mPurchaseDateDay;
    }

    public int getCompleteDateMonth()
    {
        return mCompleteDateMonth;
    }

    public int getCompleteDateYear()
    {
        return mCompleteDateYear;
    }

    public int getCompleteDateDay()
    {
        return mCompleteDateDay;
    }

    public String getFormat()
    {
        return mFormat;
    }

    public String getLocation()
    {
        return mLocation;
    }

    public String getOwner()
    {
        return mOwner;
    }

    public String getCondition()
    {
        return mCondition;
    }

    public int getIndex()
    {
        return mIndex;
    }

    public String getStore()
    {
        return mStore;
    }

    public String getCurrentPrice()
    {
        return mCurrentPrice;
    }

    public String getCollectionStatus()
    {
        return mCollectionStatus;
    }

    public String getPurchasePrice()
    {
        return mPurchasePrice;
    }

    public List<String> getTags()
    {
        return mTags;
    }

    public String getOriginalCustomFrontCoverURL()
    {
        return mOriginalCustomFrontCoverURL;
    }

    public int getOriginalCustomFrontCoverSize()
    {
        return mOriginalCustomFrontCoverSize;
    }

    public int getLargeCustomFrontCoverSize()
    {
        return mLargeCustomFrontCoverSize;
    }

    /**
     * True only for the exact string "1"; null or any other value gives false.
     */
    public boolean getCompletedBoolean()
    {
        return "1".equals(mCompleted);
    }

    /**
     * Uses the same "1" rule as the hardware check in equalsCollectible, so null or "0" means a
     * game.
     */
    public boolean isHardware()
    {
        return "1".equals(mHardware);
    }

    public String getReleaseDate()
    {
        return mReleaseDate;
    }

    public int getReleaseDateYear()
    {
        return mReleaseDateYear;
    }

    public int getReleaseDateMonth()
    {
        return mReleaseDateMonth;
    }

    public int getReleaseDateDay()
    {
        return mReleaseDateDay;
    }

    public String getBarcode()
    {
        return mBarcode;
    }

    public String getPlatform()
    {
        return mPlatform;
    }

    public String getCLZMediaID()
    {
        return mCLZMediaID;
    }

    public String getStorageDevice()
    {
        return mStorageDevice;
    }

    public String getStorageSlot()
    {
        return mStorageSlot;
    }

    /**
     * Raw attribute text; use getCompletedBoolean for the parsed flag.
     */
    public String getCompleted()
    {
        return mCompleted;
    }

    public String getCompleteDate()
    {
        return mCompleteDate;
    }

    public String getPurchaseDate()
    {
        return mPurchaseDate;
    }

    public String getSerialNumber()
    {
        return mSerialNumber;
    }
}
