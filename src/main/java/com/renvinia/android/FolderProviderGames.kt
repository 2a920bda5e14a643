/*
 * Defines the folders by which the games collection can be grouped. Each folder is bound to a
 * database column, a lookup entity or a dedicated folder type. All folder instances live in the
 * companion object, so they are built once when the class loads and every provider instance shares
 * them. The provider exposes them through three views: the full ordered list, two sort sets that
 * are empty here, and a short list of most popular folders. Both lists refer to the same companion
 * objects, so a folder in the popular list is the same instance found in the full list.
 */
package com.renvinia.android

import com.renvinia.android.database.DateFolderMode
import com.renvinia.android.entity.AudienceRating
import com.renvinia.android.entity.Condition
import com.renvinia.android.entity.Developer
import com.renvinia.android.entity.Edition
import com.renvinia.android.entity.Format
import com.renvinia.android.entity.Genre
import com.renvinia.android.entity.HardwareType
import com.renvinia.android.entity.Loan
import com.renvinia.android.entity.Loaner
import com.renvinia.android.entity.Location
import com.renvinia.android.entity.Multiplayer
import com.renvinia.android.entity.Owner
import com.renvinia.android.entity.Platform
import com.renvinia.android.entity.Publisher
import com.renvinia.android.entity.Region
import com.renvinia.android.entity.Series
import com.renvinia.android.entity.StorageDevice
import com.renvinia.android.entity.Store
import com.renvinia.android.entity.Tag
import com.renvinia.android.entity.TtlSubType
import com.renvinia.android.entity.manytomany.GameDeveloper
import com.renvinia.android.entity.manytomany.GameGenre
import com.renvinia.android.entity.manytomany.GameMultiplayer
import com.renvinia.android.entity.manytomany.GamePublisher
import com.renvinia.android.entity.manytomany.GameTag
import com.renvinia.android.folder.CollectionStatusFolder
import com.renvinia.android.folder.DBFieldBooleanFolder
import com.renvinia.android.folder.DBFieldDateFolder
import com.renvinia.android.folder.DBFieldIntegerFolder
import com.renvinia.android.folder.DBFieldTimestampDateFolder
import com.renvinia.android.folder.Folder
import com.renvinia.android.folder.GameCompletenessFolder
import com.renvinia.android.folder.GameItemTypeFolder
import com.renvinia.android.folder.LookupItemFolder
import com.renvinia.android.folder.TtlTypeFolder
import com.renvinia.android.roboguice.FolderProvider

/**
 * This subclass of FolderProvider only supplies data: it overrides the three folder collections
 * and adds no methods of its own.
 */
class FolderProviderGames : FolderProvider() {
    /**
     * Holds each of the 37 folders declared in the companion exactly once, in the order written.
     * The companion is initialized when the class loads, so every entry already exists when this
     * list is built. A folder added to the companion appears in neither list unless it is also
     * added here.
     */
    public override val allFolders: List<Folder> = listOf(
        itemTypeFolder /* combined games and ttl */,
        platformFolder,
        releaseYearFolder,
        releaseMonthFolder,
        releaseDateFolder,
        completenessFolder,
        genreFolder,
        developerFolder,
        publisherFolder,
        seriesFolder,
        completedFolder,
        myRatingFolder,
        collectionStatusFolder,
        formatFolder,
        loanerFolder,
        audienceRatingFolder,
        locationFolder,
        storageDeviceFolder,
        tagFolder,
        conditionFolder,
        regionFolder,
        ownerFolder,
        storeFolder,
        multiplayerFolder,
        editionFolder,
        hardwareTypeFolder /* hardware */,
        purchaseYearFolder,
        purchaseMonthFolder,
        purchaseDateFolder,
        completedYearFolder,
        completedMonthFolder,
        completedDateFolder,
        addedYearFolder,
        addedMonthFolder,
        addedDateFolder,
        typeFolder /* ttl */,
        subTypeFolder /* ttl */
    )

    /**
     * No folder is put in this set, so none of these folders is marked for title sorting.
     */
    public override val sortTitleFolders: Set<Folder> = emptySet()

    /**
     * Also empty, so no folder here is marked for name sorting.
     */
    public override val sortNameFolders: Set<Folder> = emptySet()

    /**
     * Holds four entries, all of which are also in allFolders. The order differs here, with
     * platform placed ahead of the item type folder.
     */
    public override val mostPopularFolders: List<Folder> = listOf(
        platformFolder,
        itemTypeFolder,
        completenessFolder,
        genreFolder
    )

    /**
     * Each val is one shared instance. None of these folders refers to another, so their
     * declaration order does not affect initialization.
     */
    companion object {

        // The singular and plural titles are the same text, because the label already names all
        // three item kinds.
        val itemTypeFolder = GameItemTypeFolder("itemtype",
            folderTitle = "Games/Hardware/TTL",
            folderTitlePlural = "Games/Hardware/TTL")

        // Platform is grouped through the Platform entity with no mapping class, unlike the genre,
        // developer, publisher, tag, multiplayer and loaner folders.
        val platformFolder = LookupItemFolder("platform",
            resIdName = "Platform",
            resIdPluralName = "Platforms",
            dbField = "platform",
            itemClass = Platform::class.java)

        // The three release folders read the same year, month and day columns. They differ only in
        // the DateFolderMode passed, which steps from YEAR through YEAR_MONTH to YEAR_MONTH_DAY.
        val releaseYearFolder = DBFieldDateFolder("releaseyear", "Release Year","Release Years", "releaseyear", "releaseDateMonth", "releaseDateDay", DateFolderMode.YEAR)
        val releaseMonthFolder = DBFieldDateFolder("releasemonth", "Release Month","Release Months", "releaseyear", "releaseDateMonth", "releaseDateDay", DateFolderMode.YEAR_MONTH)
        val releaseDateFolder = DBFieldDateFolder("releasedate", "Release Date", "Release Dates", "releaseyear", "releaseDateMonth", "releaseDateDay", DateFolderMode.YEAR_MONTH_DAY)

        val completenessFolder = GameCompletenessFolder("completeness", "Completeness", "Completeness")

        // Passes GameGenre from the manytomany package as its mapping class, linking games to
        // genres through that join entity. The developer, publisher, tag and multiplayer folders
        // follow the same pattern with their own join entities.
        val genreFolder = LookupItemFolder("genre",
            resIdName = "Genre",
            resIdPluralName = "Genres",
            dbField = "genre",
            itemClass = Genre::class.java,
            mappingClass = GameGenre::class.java)

        val developerFolder = LookupItemFolder("developer",
            resIdName = "Developer",
            resIdPluralName = "Developers",
            dbField = "developer",
            itemClass = Developer::class.java,
            mappingClass = GameDeveloper::class.java)

        val publisherFolder = LookupItemFolder("publisher",
            resIdName = "Publisher",
            resIdPluralName = "Publishers",
            dbField = "publisher",
            itemClass = Publisher::class.java,
            mappingClass = GamePublisher::class.java)

        // Series uses the same word for its singular and plural labels and takes no mapping class.
        val seriesFolder = LookupItemFolder("series",
            resIdName = "Series",
            resIdPluralName = "Series",
            dbField = "series",
            itemClass = Series::class.java)

        // Supplies a text identifier and an image identifier for each of the two states of the
        // completed column.
        val completedFolder = DBFieldBooleanFolder("completed",
            resIdName = "Completed",
            resIdPluralName = "Completed",
            dbField = "completed",
            trueValueTextIdentifier = "Completed",
            trueValueImageIdentifier = "a",
            falseValueTextIdentifier = "Not Completed",
            falseValueImageIdentifier = "b")

        // Ratings are grouped by the myrating integer column. Here showNoneValue is false, and
        // Unrated is the label given for the none value.
        val myRatingFolder = DBFieldIntegerFolder("myrating",
            resIdName = "My Rating",
            resIdPluralName = "My Ratings",
            dbField = "myrating",
            showNoneValue = false,
            noneValueTextIdentifier = "Unrated")

        val collectionStatusFolder = CollectionStatusFolder("collectionStatus", "Collection Status", "Collection Statuses")

        val formatFolder = LookupItemFolder("format",
            resIdName = "Format",
            resIdPluralName = "Formats",
            dbField = "format",
            itemClass = Format::class.java)

        // Loaner uses Loan as its mapping class, an entity from the main entity package rather
        // than the manytomany one.
        val loanerFolder = LookupItemFolder("loaner",
            resIdName = "Loaner",
            resIdPluralName = "Loaners",
            dbField = "loaner",
            itemClass = Loaner::class.java,
            mappingClass = Loan::class.java)

        val audienceRatingFolder = LookupItemFolder("audiencerating",
            resIdName = "Audience Rating",
            resIdPluralName = "Audience Ratings",
            dbField = "audiencerating",
            itemClass = AudienceRating::class.java)

        val locationFolder = LookupItemFolder("location",
            resIdName = "Location",
            resIdPluralName = "Locations",
            dbField = "location",
            itemClass = Location::class.java)

        val storageDeviceFolder = LookupItemFolder("storagedevice",
            resIdName = "Storage Device",
            resIdPluralName = "Storage Devices",
            dbField = "storagedevice",
            itemClass = StorageDevice::class.java)

        val tagFolder = LookupItemFolder("tag",
            resIdName = "Tag",
            resIdPluralName = "Tags",
            dbField = "tag",
            itemClass = Tag::class.java,
            mappingClass = GameTag::class.java)

        val conditionFolder = LookupItemFolder("condition",
            resIdName = "Condition",
            resIdPluralName = "Conditions",
            dbField = "condition",
            itemClass = Condition::class.java)

        val regionFolder = LookupItemFolder("region",
            resIdName = "Region",
            resIdPluralName = "Regions",
            dbField = "region",
            itemClass = Region::class.java)

        val ownerFolder = LookupItemFolder("owner",
            resIdName = "Owner",
            resIdPluralName = "Owners",
            dbField = "owner",
            itemClass = Owner::class.java)

        val storeFolder = LookupItemFolder("store",
            resIdName = "Store",
            resIdPluralName = "Stores",
            dbField = "store",
            itemClass = Store::class.java)

        val multiplayerFolder = LookupItemFolder("multiplayer",
            resIdName = "Multiplayer",
            resIdPluralName = "Mulitiplayer",
            dbField = "multiplayer",
            itemClass = Multiplayer::class.java,
            mappingClass = GameMultiplayer::class.java)

        val editionFolder = LookupItemFolder("edition",
            resIdName = "Edition",
            resIdPluralName = "Editions",
            dbField = "edition",
            itemClass = Edition::class.java)

        // Hardware type is a plain lookup on the hardwaretype column. In allFolders it sits just
        // before the first of the date folders.
        val hardwareTypeFolder = LookupItemFolder("hardwaretype",
            resIdName = "Hardware Type",
            resIdPluralName = "Hardware Types",
            dbField = "hardwaretype",
            itemClass = HardwareType::class.java)

        // The purchase folders repeat the release pattern over the purchaseDateYear,
        // purchaseDateMonth and purchaseDateDay columns. The day-level label reads Date Purchased
        // rather than Purchase Date.
        val purchaseYearFolder = DBFieldDateFolder("purchaseyear","Purchase Year","Purchase Years","purchaseDateYear", "purchaseDateMonth", "purchaseDateDay",DateFolderMode.YEAR)
        val purchaseMonthFolder = DBFieldDateFolder("purchasemonth","Purchase Month","Purchase Months","purchaseDateYear", "purchaseDateMonth", "purchaseDateDay",DateFolderMode.YEAR_MONTH)
        val purchaseDateFolder = DBFieldDateFolder("purchasedate","Date Purchased","Dates Purchased","purchaseDateYear", "purchaseDateMonth", "purchaseDateDay",DateFolderMode.YEAR_MONTH_DAY)

        // The completion date folders follow the same three-mode pattern over the
        // completeDateYear, completeDateMonth and completeDateDay columns.
        val completedYearFolder = DBFieldDateFolder("compledtedyear","Completed Year","Completed Years","completeDateYear", "completeDateMonth", "completeDateDay",DateFolderMode.YEAR)
        val completedMonthFolder = DBFieldDateFolder("compledtedmonth","Completed Month","Completed Months","completeDateYear", "completeDateMonth", "completeDateDay",DateFolderMode.YEAR_MONTH)
        val completedDateFolder = DBFieldDateFolder("compledteddate","Completed Date","Completed Dates","completeDateYear", "completeDateMonth", "completeDateDay",DateFolderMode.YEAR_MONTH_DAY)

        // The added folders use DBFieldTimestampDateFolder on the single dateAdded column instead
        // of separate year, month and day columns. They use the same three modes.
        val addedYearFolder = DBFieldTimestampDateFolder("addedyear","Added Year","Added Years","dateAdded",DateFolderMode.YEAR)
        val addedMonthFolder = DBFieldTimestampDateFolder("addedmonth","Added Month","Added Months","dateAdded",DateFolderMode.YEAR_MONTH)
        val addedDateFolder = DBFieldTimestampDateFolder("addeddate","Added Date","Added Dates","dateAdded",DateFolderMode.YEAR_MONTH_DAY)


        // TtlTypeFolder receives only an identifier and two labels, with no column or entity
        // argument in this call.
        val typeFolder = TtlTypeFolder("ttltype", "Toy Type", "Toy Types")
        // Toy subtypes are grouped through the TtlSubType lookup entity on the ttlsubtype column,
        // with no mapping class.
        val subTypeFolder = LookupItemFolder("ttlsubtype",
            resIdName = "Toy Subtype",
            resIdPluralName = "Toy Subtypes",
            dbField = "ttlsubtype",
            itemClass = TtlSubType::class.java)
    }
}
