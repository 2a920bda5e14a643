/*
 * Declares the pick lists for games. Each companion value joins an entity class with a singular
 * label, a plural label, a lowercase key, the list fragment class and the detail fragment class.
 * picklistInfoList gathers all seventeen entries in a fixed order. managePickListFolders links
 * each folder from FolderProviderGames to its matching entry, and removeUnusedExceptions is empty.
 * A new pick list needs its companion value plus an entry in both the list and the map, or it will
 * show up in only one of them.
 */
package com.renvinia.android.picklists

import com.renvinia.android.FolderProviderGames
import com.renvinia.android.entity.AudienceRating
import com.renvinia.android.entity.Condition
import com.renvinia.android.entity.Developer
import com.renvinia.android.entity.Edition
import com.renvinia.android.entity.Format
import com.renvinia.android.entity.Genre
import com.renvinia.android.entity.HardwareType
import com.renvinia.android.entity.Location
import com.renvinia.android.entity.Owner
import com.renvinia.android.entity.Platform
import com.renvinia.android.entity.Publisher
import com.renvinia.android.entity.Region
import com.renvinia.android.entity.Series
import com.renvinia.android.entity.StorageDevice
import com.renvinia.android.entity.Store
import com.renvinia.android.entity.Tag
import com.renvinia.android.entity.TtlSubType
import com.renvinia.android.folder.Folder
import com.renvinia.android.fragment.ManagePickListDetailDisplayNameFragment
import com.renvinia.android.fragment.ManagePickListFragment
import com.renvinia.android.lookupitempicker.PlatformLookUpItemCellProvider
import com.renvinia.android.pojo.ManagePickListInfo

class PickListInfoProviderGames : PickListInfoProvider() {

    /**
     * These values live in the companion, so they are built once and shared by every instance. The
     * list and the map therefore hold the same objects rather than equal copies.
     */
    companion object {
        val developerPickListInfo = ManagePickListInfo(Developer::class.java, "Developer", "Developers", "developer",
            ManagePickListFragment::class.java, ManagePickListDetailDisplayNameFragment::class.java)
        val publisherPickListInfo = ManagePickListInfo(Publisher::class.java, "Publisher", "Publishers", "publisher",
            ManagePickListFragment::class.java, ManagePickListDetailDisplayNameFragment::class.java)
        val formatPickListInfo = ManagePickListInfo(Format::class.java, "Format", "Formats", "format",
            ManagePickListFragment::class.java, ManagePickListDetailDisplayNameFragment::class.java)
        /**
         * Platform is the only entry that uses ManagePickListFragmentPlatform and the only one
         * that passes a PlatformLookUpItemCellProvider as a seventh argument; every other entry
         * relies on the constructor's default for that slot.
         */
        val platformPickListInfo = ManagePickListInfo(Platform::class.java, "Platform", "Platforms", "platform",
            ManagePickListFragmentPlatform::class.java, ManagePickListDetailDisplayNameFragment::class.java, PlatformLookUpItemCellProvider())
        val genrePickListInfo = ManagePickListInfo(Genre::class.java, "Genre", "Genres", "genre",
            ManagePickListFragment::class.java, ManagePickListDetailDisplayNameFragment::class.java)
        val ownerPickListInfo = ManagePickListInfo(Owner::class.java, "Owner", "Owners", "owner",
            ManagePickListFragment::class.java, ManagePickListDetailDisplayNameFragment::class.java)
        val locationPickListInfo = ManagePickListInfo(Location::class.java, "Location", "Locations", "location",
            ManagePickListFragment::class.java, ManagePickListDetailDisplayNameFragment::class.java)
        /**
         * Multi-word labels keep their space, while the key drops it and is lowercased: "Storage
         * Device" becomes "storagedevice", and likewise "hardwaretype" and "audiencerating".
         */
        val storageDevicePickListInfo = ManagePickListInfo(StorageDevice::class.java, "Storage Device", "Storage Devices", "storagedevice",
            ManagePickListFragment::class.java, ManagePickListDetailDisplayNameFragment::class.java)
        val conditionPickListInfo = ManagePickListInfo(Condition::class.java, "Condition", "Conditions", "condition",
            ManagePickListFragment::class.java, ManagePickListDetailDisplayNameFragment::class.java)
        val storePickListInfo = ManagePickListInfo(Store::class.java, "Store", "Stores", "store",
            ManagePickListFragment::class.java, ManagePickListDetailDisplayNameFragment::class.java)
        val tagPickListInfo = ManagePickListInfo(Tag::class.java, "Tag", "Tags", "tag",
            ManagePickListFragment::class.java, ManagePickListDetailDisplayNameFragment::class.java)
        val hardwareTypePickListInfo = ManagePickListInfo(HardwareType::class.java, "Hardware Type", "Hardware Types", "hardwaretype",
            ManagePickListFragment::class.java, ManagePickListDetailDisplayNameFragment::class.java)
        val regionPickListInfo = ManagePickListInfo(Region::class.java, "Region", "Regions", "region",
            ManagePickListFragment::class.java, ManagePickListDetailDisplayNameFragment::class.java)
        val editionPickListInfo = ManagePickListInfo(Edition::class.java, "Edition", "Editions", "edition",
            ManagePickListFragment::class.java, ManagePickListDetailDisplayNameFragment::class.java)
        /**
         * Series uses the same text for both labels, so singular and plural read alike.
         */
        val seriesPickListInfo = ManagePickListInfo(Series::class.java, "Series", "Series", "series",
            ManagePickListFragment::class.java, ManagePickListDetailDisplayNameFragment::class.java)
        val audienceRatingPickListInfo = ManagePickListInfo(AudienceRating::class.java, "Audience Rating", "Audience Ratings", "audiencerating",
            ManagePickListFragment::class.java, ManagePickListDetailDisplayNameFragment::class.java)
        /**
         * The class is TtlSubType and its folder is subTypeFolder, but the labels and key say
         * "Subtype" and "subtype", so searching by one spelling will not find the others.
         */
        val ttlSubTypePickListInfo = ManagePickListInfo(TtlSubType::class.java, "Subtype", "Subtypes", "subtype",
            ManagePickListFragment::class.java, ManagePickListDetailDisplayNameFragment::class.java)
    }

    /**
     * Any caller that iterates this list gets the entries in exactly the order written here.
     */
    override val picklistInfoList = listOf(developerPickListInfo, publisherPickListInfo, formatPickListInfo, platformPickListInfo, genrePickListInfo,
        ownerPickListInfo, locationPickListInfo, storageDevicePickListInfo, conditionPickListInfo, storePickListInfo,
        tagPickListInfo, hardwareTypePickListInfo, regionPickListInfo, editionPickListInfo, seriesPickListInfo, audienceRatingPickListInfo, ttlSubTypePickListInfo
    )

    /**
     * mapOf keeps insertion order, so iteration follows this sequence. Lookups depend on Folder's
     * equals and hashCode, and if two keys were equal the later pair would silently replace the
     * earlier one.
     */
    override val managePickListFolders: Map<Folder, ManagePickListInfo> = mapOf(
        Pair(FolderProviderGames.developerFolder, developerPickListInfo),
        Pair(FolderProviderGames.publisherFolder, publisherPickListInfo),
        Pair(FolderProviderGames.formatFolder, formatPickListInfo),
        Pair(FolderProviderGames.platformFolder, platformPickListInfo),
        Pair(FolderProviderGames.genreFolder, genrePickListInfo),
        Pair(FolderProviderGames.ownerFolder, ownerPickListInfo),
        Pair(FolderProviderGames.locationFolder, locationPickListInfo),
        Pair(FolderProviderGames.storageDeviceFolder, storageDevicePickListInfo),
        Pair(FolderProviderGames.conditionFolder, conditionPickListInfo),
        Pair(FolderProviderGames.storeFolder, storePickListInfo),
        Pair(FolderProviderGames.tagFolder, tagPickListInfo),
        Pair(FolderProviderGames.hardwareTypeFolder, hardwareTypePickListInfo),
        Pair(FolderProviderGames.regionFolder, regionPickListInfo),
        Pair(FolderProviderGames.editionFolder, editionPickListInfo),
        Pair(FolderProviderGames.seriesFolder, seriesPickListInfo),
        Pair(FolderProviderGames.audienceRatingFolder, audienceRatingPickListInfo),
        Pair(FolderProviderGames.subTypeFolder, ttlSubTypePickListInfo)
    )

    /**
     * An empty list means no pick list is exempted. The explicit type argument is required because
     * emptyList cannot infer its element type here.
     */
    override val removeUnusedExceptions = emptyList<ManagePickListInfo>()

}
