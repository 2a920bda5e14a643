/*
 * Builds a fixed set of pick-list descriptions for the games app and hands them out both one at a
 * time and as an ordered list. The constructor creates sixteen ManagePickListInfo objects, each
 * tying an entity class to a title, a lowercase key, and the list and detail fragment classes that
 * manage it. It then gathers those same objects into picklistInfoList. Because the getters and
 * getPicklistInfoList return those very instances, a caller can compare a getter's result with a
 * list element by identity. Nothing is built lazily, so every entry exists as soon as the provider
 * is constructed.
 */
package com.renvinia.android.piclists;

import com.renvinia.android.entity.AudienceRating;
import com.renvinia.android.entity.Condition;
import com.renvinia.android.entity.Developer;
import com.renvinia.android.entity.Edition;
import com.renvinia.android.entity.Format;
import com.renvinia.android.entity.Genre;
import com.renvinia.android.entity.HardwareType;
import com.renvinia.android.entity.Location;
import com.renvinia.android.entity.Owner;
import com.renvinia.android.entity.Platform;
import com.renvinia.android.entity.Publisher;
import com.renvinia.android.entity.Region;
import com.renvinia.android.entity.Series;
import com.renvinia.android.entity.StorageDevice;
import com.renvinia.android.entity.Store;
import com.renvinia.android.entity.Tag;
import com.renvinia.android.fragment.ManagePickListDetailDisplayNameFragment;
import com.renvinia.android.fragment.ManagePickListFragment;
import com.renvinia.android.lookupitemlist.PlatformLookupItemListCellConfig;
import com.renvinia.android.picklists.PickListInfoProvider;
import com.renvinia.android.pojo.ManagePickListInfo;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class PickListInfoProviderGames extends PickListInfoProvider
{
    /**
     * Set once in the constructor and never reassigned. The matching getter returns this object,
     * and the same instance sits in picklistInfoList.
     */
    private final ManagePickListInfo developerPickListInfo;
    private final ManagePickListInfo publisherPickListInfo;
    private final ManagePickListInfo formatPickListInfo;
    private final ManagePickListInfo platformPickListInfo;
    private final ManagePickListInfo genrePickListInfo;
    private final ManagePickListInfo ownerPickListInfo;
    private final ManagePickListInfo locationPickListInfo;
    private final ManagePickListInfo storageDevicePickListInfo;
    private final ManagePickListInfo conditionPickListInfo;
    private final ManagePickListInfo storePickListInfo;
    private final ManagePickListInfo tagPickListInfo;
    private final ManagePickListInfo hardwareTypePickListInfo;
    private final ManagePickListInfo regionPickListInfo;
    private final ManagePickListInfo editionPickListInfo;
    private final ManagePickListInfo seriesPickListInfo;
    private final ManagePickListInfo audienceRatingPickListInfo;

    /**
     * Holds all sixteen entries in the order they are passed to listOf, which is the order
     * getPicklistInfoList reports them.
     */
    private final List<ManagePickListInfo> picklistInfoList;

    /**
     * All sixteen fields must be assigned before the listOf call reads them, since Java's
     * definite-assignment rules reject reading a blank final field any earlier.
     */
    public PickListInfoProviderGames() {
        // Every entry except platform uses the five-argument form, with ManagePickListFragment for
        // the list and ManagePickListDetailDisplayNameFragment for the detail screen, so they all
        // share the same management screens.
        developerPickListInfo = new ManagePickListInfo(Developer.class, "Developer", "developer", ManagePickListFragment.class, ManagePickListDetailDisplayNameFragment.class);
        publisherPickListInfo = new ManagePickListInfo(Publisher.class, "Publisher", "publisher", ManagePickListFragment.class, ManagePickListDetailDisplayNameFragment.class);
        formatPickListInfo = new ManagePickListInfo(Format.class, "Format", "format", ManagePickListFragment.class, ManagePickListDetailDisplayNameFragment.class);
        // Platform alone adds a PlatformLookupItemListCellConfig, whose rows show an icon matched
        // from each item's display name. The other fifteen entries pass no cell config.
        platformPickListInfo = new ManagePickListInfo(Platform.class, "Platform", "platform", ManagePickListFragment.class, ManagePickListDetailDisplayNameFragment.class, new PlatformLookupItemListCellConfig());
        genrePickListInfo = new ManagePickListInfo(Genre.class, "Genre", "genre", ManagePickListFragment.class, ManagePickListDetailDisplayNameFragment.class);
        ownerPickListInfo = new ManagePickListInfo(Owner.class, "Owner", "owner", ManagePickListFragment.class, ManagePickListDetailDisplayNameFragment.class);
        locationPickListInfo = new ManagePickListInfo(Location.class, "Location", "location", ManagePickListFragment.class, ManagePickListDetailDisplayNameFragment.class);
        // Multi-word titles pair with keys that are lowercased with the space removed, as "Storage
        // Device" with "storagedevice" here and "Hardware Type" with "hardwaretype" below.
        storageDevicePickListInfo = new ManagePickListInfo(StorageDevice.class, "Storage Device", "storagedevice", ManagePickListFragment.class, ManagePickListDetailDisplayNameFragment.class);
        conditionPickListInfo = new ManagePickListInfo(Condition.class, "Condition", "condition", ManagePickListFragment.class, ManagePickListDetailDisplayNameFragment.class);
        storePickListInfo = new ManagePickListInfo(Store.class, "Store", "store", ManagePickListFragment.class, ManagePickListDetailDisplayNameFragment.class);
        tagPickListInfo = new ManagePickListInfo(Tag.class, "Tag", "tag", ManagePickListFragment.class, ManagePickListDetailDisplayNameFragment.class);
        hardwareTypePickListInfo = new ManagePickListInfo(HardwareType.class, "Hardware Type", "hardwaretype", ManagePickListFragment.class, ManagePickListDetailDisplayNameFragment.class);

        // Region, edition, series and audience rating follow the same five-argument pattern and
        // come last in the list.
        regionPickListInfo = new ManagePickListInfo(Region.class, "Region", "region", ManagePickListFragment.class, ManagePickListDetailDisplayNameFragment.class);
        editionPickListInfo = new ManagePickListInfo(Edition.class, "Edition", "edition", ManagePickListFragment.class, ManagePickListDetailDisplayNameFragment.class);
        seriesPickListInfo = new ManagePickListInfo(Series.class, "Series", "series", ManagePickListFragment.class, ManagePickListDetailDisplayNameFragment.class);
        audienceRatingPickListInfo = new ManagePickListInfo(AudienceRating.class, "Audience Rating", "audiencerating", ManagePickListFragment.class, ManagePickListDetailDisplayNameFragment.class);

        // A new pick list needs a field, a constructor line and an entry here. An entry left out
        // of this call is reachable only through its getter.
        picklistInfoList = CollectionsKt.listOf(developerPickListInfo,
                publisherPickListInfo,
                formatPickListInfo,
                platformPickListInfo,
                genrePickListInfo,
                ownerPickListInfo,
                locationPickListInfo,
                storageDevicePickListInfo,
                conditionPickListInfo,
                storePickListInfo,
                tagPickListInfo,
                hardwareTypePickListInfo,
                regionPickListInfo,
                editionPickListInfo,
                seriesPickListInfo,
                audienceRatingPickListInfo);
    }

    /**
     * Like every getter here, returns the instance built in the constructor rather than a new one,
     * so repeated calls yield the same object.
     */
    public final ManagePickListInfo getAudienceRatingPickListInfo() {
        return audienceRatingPickListInfo;
    }

    public final ManagePickListInfo getConditionPickListInfo() {
        return conditionPickListInfo;
    }

    public final ManagePickListInfo getDeveloperPickListInfo() {
        return developerPickListInfo;
    }

    public final ManagePickListInfo getEditionPickListInfo() {
        return editionPickListInfo;
    }

    public final ManagePickListInfo getFormatPickListInfo() {
        return formatPickListInfo;
    }

    public final ManagePickListInfo getGenrePickListInfo() {
        return genrePickListInfo;
    }

    public final ManagePickListInfo getHardwareTypePickListInfo() {
        return hardwareTypePickListInfo;
    }

    public final ManagePickListInfo getLocationPickListInfo() {
        return locationPickListInfo;
    }

    public final ManagePickListInfo getOwnerPickListInfo() {
        return ownerPickListInfo;
    }

    /**
     * Returns the stored list on every call without copying it.
     */
    @Override
    public List<ManagePickListInfo> getPicklistInfoList() {
        return picklistInfoList;
    }

    public final ManagePickListInfo getPlatformPickListInfo() {
        return platformPickListInfo;
    }

    public final ManagePickListInfo getPublisherPickListInfo() {
        return publisherPickListInfo;
    }

    public final ManagePickListInfo getRegionPickListInfo() {
        return regionPickListInfo;
    }

    public final ManagePickListInfo getSeriesPickListInfo() {
        return seriesPickListInfo;
    }

    public final ManagePickListInfo getStorageDevicePickListInfo() {
        return storageDevicePickListInfo;
    }

    public final ManagePickListInfo getStorePickListInfo() {
        return storePickListInfo;
    }

    public final ManagePickListInfo getTagPickListInfo() {
        return tagPickListInfo;
    }
}
