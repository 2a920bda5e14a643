/*
 * Maps the columns shared by all collected items to an ORMLite table through @DatabaseField, and
 * leaves type-specific parsing, export and sync to subclasses as abstract methods. The image
 * setters copy a file into the images folder under a new name and then delete the file it
 * replaces; the clear and delete methods remove the files. The join-table helpers read, delete and
 * write links through mDatabase and filter on id, so setDatabase must have run first. copyFrom
 * moves the shared fields and stores copies of the covers as this row's own files.
 */
package com.renvinia.android.entity;

import android.content.Context;
import android.text.TextUtils;

import com.renvinia.XMLStringBuilder;
import com.renvinia.android.add.PrefillData;
import com.renvinia.android.database.Database;
import com.renvinia.android.entity.manytomany.ManyToMany;
import com.renvinia.android.enums.CollectionStatus;
import com.renvinia.android.iap.License;
import com.renvinia.android.search.CoreSearchParameters;
import com.renvinia.android.search.CoreUpdateSettings;
import com.renvinia.android.sync.SyncItem;
import com.renvinia.android.util.FilePathHelper;
import com.renvinia.android.util.Prefs;
import com.renvinia.android.util.VTDHelp;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.ximpleware.BookMark;
import com.ximpleware.NavException;
import com.ximpleware.VTDNav;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Base of the collected item rows: title, index, collection status, quantity, purchase date,
 * covers and the sync state. Rows get their Database from Database when they are loaded or
 * inserted; list lookups go through join tables (ManyToMany).
 */
public abstract class Collectible {

    /**
     * Column names used by the annotations below; the join helpers use those of ManyToMany.
     */
    public static final String COLUMN_NAME_ID = "id";
    public static final String COLUMN_NAME_TITLE = "title";
    public static final String COLUMN_NAME_SORT_TITLE = "sortTitle";
    public static final String COLUMN_NAME_INDEX = "index";
    public static final String COLUMN_NAME_COLLECTION_STATUS = "collectionStatus";
    public static final String COLUMN_NAME_QUANTITY = "quantity";
    public static final String COLUMN_NAME_CLZID = "clzID";
    public static final String COLUMN_NAME_HASH = "hash";
    public static final String COLUMN_NAME_DIRTY = "dirty";
    public static final String COLUMN_NAME_FRONT_COVER_LARGE_PATH = "frontCoverLargePath";
    public static final String COLUMN_NAME_BACK_COVER_PATH = "backCoverPath";
    public static final String COLUMN_NAME_BACKDROP_PATH = "backdropPath";
    public static final String COLUMN_NAME_HAS_CUSTOM_COVER = "hasCustomCover";
    public static final String COLUMN_NAME_HAS_CUSTOM_BACK_COVER = "hasCustomBackCover";
    public static final String COLUMN_NAME_PURCHASE_DATE_YEAR = "purchaseDateYear";
    public static final String COLUMN_NAME_PURCHASE_DATE_MONTH = "purchaseDateMonth";
    public static final String COLUMN_NAME_PURCHASE_DATE_DAY = "purchaseDateDay";
    /**
     * Column of the foreign key that points at the SearchFields row.
     */
    public static final String COLUMN_NAME_SEARCH_FIELDS = "searchFields_id";

    public enum UpdateFromCoreType {
        ADD_FROM_CORE,
        ADD_FROM_SYNC,
        UPDATE_FROM_CORE
    }

    /**
     * Which optional images an update from Core downloads; the front cover is always taken.
     */
    public static class UpdateImageSettings {
        /**
         * Set once in the constructor; front covers are taken regardless.
         */
        final boolean downloadBackCovers;

        public UpdateImageSettings(boolean downloadBackCovers) {
            this.downloadBackCovers = downloadBackCovers;
        }

        public boolean shouldDownloadBackCovers() {
            return downloadBackCovers;
        }
    }

    public static class UpdateResult {
        public boolean mResult;
    }

    /**
     * ORMLite assigns it on insert. storeImage puts it in file names and the join helpers filter
     * on it.
     */
    @DatabaseField(generatedId = true, columnName = COLUMN_NAME_ID)
    protected int id;

    @DatabaseField(columnName = COLUMN_NAME_TITLE)
    private String mTitle;

    @DatabaseField(columnName = COLUMN_NAME_SORT_TITLE)
    private String mSortTitle;

    @DatabaseField(columnName = COLUMN_NAME_INDEX)
    private int mIndex;

    /**
     * Indexed, so queries that filter by status can use the index.
     */
    @DatabaseField(columnName = COLUMN_NAME_COLLECTION_STATUS, index = true)
    protected CollectionStatus collectionStatus;

    @DatabaseField(columnName = COLUMN_NAME_QUANTITY)
    private int mQuantity;

    /**
     * Stored as text; getCLZIDInt gives a number.
     */
    @DatabaseField(columnName = COLUMN_NAME_CLZID)
    private String mClzID;

    /**
     * The GUID that identifies the row in cloud sync.
     */
    @DatabaseField(columnName = COLUMN_NAME_HASH, index = true)
    private String mConnectHash;

    /**
     * Set when the row has changes that were not synced yet.
     */
    @DatabaseField(columnName = COLUMN_NAME_DIRTY)
    private boolean mDirty;

    @DatabaseField(columnName = COLUMN_NAME_FRONT_COVER_LARGE_PATH)
    protected String frontCoverLargePath;

    @DatabaseField(columnName = COLUMN_NAME_BACK_COVER_PATH)
    protected String mBackCoverPath;

    @DatabaseField(columnName = COLUMN_NAME_BACKDROP_PATH)
    private String mBackdropPath;

    @DatabaseField(columnName = COLUMN_NAME_HAS_CUSTOM_COVER)
    private boolean mHasCustomCover;

    @DatabaseField(columnName = COLUMN_NAME_HAS_CUSTOM_BACK_COVER)
    private boolean mHasCustomBackCover;

    @DatabaseField(columnName = COLUMN_NAME_PURCHASE_DATE_YEAR)
    protected int purchaseDateYear;

    @DatabaseField(columnName = COLUMN_NAME_PURCHASE_DATE_MONTH)
    protected int purchaseDateMonth;

    @DatabaseField(columnName = COLUMN_NAME_PURCHASE_DATE_DAY)
    protected int purchaseDateDay;

    /**
     * ORMLite creates the SearchFields row when this row is created without one, and fills it in
     * when this row is loaded.
     */
    @DatabaseField(columnName = COLUMN_NAME_SEARCH_FIELDS, foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    protected SearchFields searchFields;

    /**
     * No annotation, so not a column; it is null until setDatabase, and the join helpers fail
     * without it.
     */
    protected Database mDatabase;

    /**
     * Called by Database for every row it loads or inserts.
     */
    public void setDatabase(Database database) {
        mDatabase = database;
    }

    public int getId() {
        return id;
    }

    public String getClzID() {
        return mClzID;
    }

    public void setClzID(String clzID) {
        mClzID = clzID;
    }

    /**
     * 0 for an empty or non-numeric id.
     */
    public int getCLZIDInt() {
        // "123" gives 123; "12a" and a value too large for an int throw NumberFormatException and
        // give 0, as does null.
        try {
            if (!TextUtils.isEmpty(mClzID)) {
                return Integer.parseInt(mClzID);
            }
        } catch (NumberFormatException e) { /* not a number */ }
        return 0;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    /**
     * The stored sort title, which may be empty.
     */
    public String getRawSortTitle() {
        return mSortTitle;
    }

    /**
     * The sort title, or the title when no sort title is stored.
     */
    public String getSortTitle() {
        // Sort title "" with title "The Wall" gives "The Wall"; a null sort title also falls back
        // to the title.
        return TextUtils.isEmpty(mSortTitle) ? mTitle : mSortTitle;
    }

    public void setSortTitle(String sortTitle) {
        mSortTitle = sortTitle;
    }

    public int getIndex() {
        return mIndex;
    }

    public void setIndex(int index) {
        mIndex = index;
    }

    public int getQuantity() {
        return mQuantity;
    }

    public void setQuantity(int quantity) {
        mQuantity = quantity;
    }

    public String getConnectHash() {
        return mConnectHash;
    }

    public void setConnectHash(String connectHash) {
        mConnectHash = connectHash;
    }

    public CollectionStatus getCollectionStatus() {
        return collectionStatus;
    }

    public void setCollectionStatus(CollectionStatus collectionStatus) {
        this.collectionStatus = collectionStatus;
    }

    public int getPurchaseDateYear() {
        return purchaseDateYear;
    }

    public void setPurchaseDateYear(int purchaseDateYear) {
        this.purchaseDateYear = purchaseDateYear;
    }

    public int getPurchaseDateMonth() {
        return purchaseDateMonth;
    }

    public void setPurchaseDateMonth(int purchaseDateMonth) {
        this.purchaseDateMonth = purchaseDateMonth;
    }

    public int getPurchaseDateDay() {
        return purchaseDateDay;
    }

    public void setPurchaseDateDay(int purchaseDateDay) {
        this.purchaseDateDay = purchaseDateDay;
    }

    public boolean isDirty() {
        return mDirty;
    }

    public void setDirty(boolean dirty) {
        mDirty = dirty;
    }

    public SearchFields getSearchFields() {
        return searchFields;
    }

    public void setSearchFields(SearchFields searchFields) {
        this.searchFields = searchFields;
    }

    // ==========
    // = Covers =
    // ==========

    public String getFrontCoverLargePath() {
        return frontCoverLargePath;
    }

    public void setFrontCoverLargePath(String frontCoverLargePath) {
        this.frontCoverLargePath = frontCoverLargePath;
    }

    public String getBackCoverPath() {
        return mBackCoverPath;
    }

    public String getBackdropPath() {
        return mBackdropPath;
    }

    public boolean hasFrontCover() {
        // True only when the path is set and the file is on disk; a path to a deleted file gives
        // false.
        return fileExists(frontCoverLargePath);
    }

    public boolean hasBackCover() {
        return fileExists(mBackCoverPath);
    }

    public boolean hasBackdrop() {
        return fileExists(mBackdropPath);
    }

    public boolean hasCustomCover() {
        return mHasCustomCover;
    }

    public void setHasCustomCover(boolean hasCustomCover) {
        mHasCustomCover = hasCustomCover;
    }

    public boolean hasCustomBackCover() {
        return mHasCustomBackCover;
    }

    public void setHasCustomBackCover(boolean hasCustomBackCover) {
        mHasCustomBackCover = hasCustomBackCover;
    }

    /**
     * The image the lists and details show for this collectible.
     */
    public String getDisplayImagePath() {
        return frontCoverLargePath;
    }

    /**
     * Copies the file into the app's image folder and makes it the front cover. A cover that does
     * not come from Core counts as custom.
     */
    public void setFrontCoverFile(File coverFile, boolean isFromCore, long coreFrontCoverTimeStamp, FilePathHelper filePathHelper) {
        // The old front path is passed so storeImage can delete that file once the copy succeeds.
        String path = storeImage(coverFile, "front", frontCoverLargePath, filePathHelper);
        // On a failed copy the path and the custom flag stay as they were.
        if (path != null) {
            setFrontCoverLargePath(path);
            // A cover from the user is custom; one from Core is not.
            mHasCustomCover = !isFromCore;
        }
    }

    public void setBackCoverFile(File coverFile, boolean isFromCore, FilePathHelper filePathHelper) {
        // Same steps as the front cover, with the back-cover fields.
        String path = storeImage(coverFile, "back", mBackCoverPath, filePathHelper);
        if (path != null) {
            mBackCoverPath = path;
            mHasCustomBackCover = !isFromCore;
        }
    }

    public void setBackdrop(File backdropFile, boolean isFromCore, FilePathHelper filePathHelper) {
        // Only the path changes; backdrops keep no custom flag.
        String path = storeImage(backdropFile, "backdrop", mBackdropPath, filePathHelper);
        if (path != null) {
            mBackdropPath = path;
        }
    }

    /**
     * Deletes the front cover file and clears the path.
     */
    public void clearFrontCovers() {
        // The file goes first, while the path is still known.
        deleteFile(frontCoverLargePath);
        setFrontCoverLargePath(null);
        mHasCustomCover = false;
    }

    /**
     * Deletes the back cover file and clears the path.
     */
    public void clearBackCover() {
        // Same order as clearFrontCovers: the file, then the path and flag.
        deleteFile(mBackCoverPath);
        mBackCoverPath = null;
        mHasCustomBackCover = false;
    }

    /**
     * Each stored image gets a new file name, so views that cache by path show the new image.
     * The previous file of the same kind is deleted. Returns null when the copy fails.
     */
    private String storeImage(File sourceFile, String kind, String previousPath, FilePathHelper filePathHelper) {
        File folder = new File(filePathHelper.getFilesPath(), "images");
        // For id 7 and kind "front" the file is images/collectible_7_front_<current millis>.jpg
        // under the files path.
        File target = new File(folder, "collectible_" + id + "_" + kind + "_" + System.currentTimeMillis() + ".jpg");
        try {
            // Commons IO creates the images folder if it is missing.
            FileUtils.copyFile(sourceFile, target);
        } catch (IOException e) {
            e.printStackTrace();
            // The previous file is left alone when the copy fails.
            return null;
        }

        // The old file is deleted only after the copy, and never when it is the file just written.
        if (previousPath != null && !previousPath.equals(target.getPath())) {
            deleteFile(previousPath);
        }
        return target.getPath();
    }

    private static boolean fileExists(String path) {
        // A null or empty path counts as no file.
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    private static void deleteFile(String path) {
        if (!TextUtils.isEmpty(path)) {
            // The result of delete is ignored; a missing file is no error.
            new File(path).delete();
        }
    }

    // ================
    // = Many to many =
    // ================

    /**
     * The lookup values linked to this collectible through the join table, in sortorder.
     */
    protected <M extends ManyToMany, L extends LookUpItem> List<L> getManyToManyFor(Class<M> joinClass, String joinTable, Class<L> lookupClass, String lookupTable) {
        List<L> lookUpItems = new ArrayList<>();
        try {
            // Join rows are limited to this collectible and sorted by sortorder.
            Dao<M, Integer> joinDao = mDatabase.getDaoForClass(joinClass);
            QueryBuilder<M, Integer> joinQueryBuilder = joinDao.queryBuilder();
            joinQueryBuilder.where().eq(ManyToMany.COLUMN_NAME_COLLECTIBLE, id);
            joinQueryBuilder.orderBy(ManyToMany.COLUMN_NAME_SORTORDER, true);

            QueryBuilder<L, Integer> lookupQueryBuilder = mDatabase.getDaoForClass(lookupClass).queryBuilder();
            // ORMLite joins the lookup query with the join query, so the where and order above
            // shape the result.
            lookupQueryBuilder.join(joinQueryBuilder);
            lookUpItems = lookupQueryBuilder.query();
        } catch (SQLException e) {
            // On a database error the empty list is returned.
            e.printStackTrace();
        }
        return lookUpItems;
    }

    /**
     * Deletes this collectible's rows of the join table.
     */
    protected void clearManyToManyFor(Class<? extends ManyToMany> joinClass) {
        try {
            // Removes every link row of this id, whatever lookup items they point at.
            DeleteBuilder<? extends ManyToMany, Integer> deleteBuilder = mDatabase.getDaoForClass(joinClass).deleteBuilder();
            deleteBuilder.where().eq(ManyToMany.COLUMN_NAME_COLLECTIBLE, id);
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds or inserts a lookup value for each name and links it in list order, a repeated name
     * once. Empty names are skipped.
     */
    @SuppressWarnings("unchecked")
    protected <L extends LookUpItem, M extends ManyToMany> void addManyToMany(Class<L> lookupClass, Class<M> joinClass, List<String> displayNames) {
        // A null list leaves the links as they are; an empty list still goes to
        // insertLookUpItemList with no items.
        if (displayNames == null) {
            return;
        }

        List<L> lookUpItems = new ArrayList<>();
        // A LinkedHashSet drops repeats and keeps the first position: "A", "B", "A" gives A, B.
        for (String displayName : new java.util.LinkedHashSet<>(displayNames)) {
            L lookUpItem = mDatabase.getOrInsertLookUpItem(lookupClass, displayName);
            // Names for which no item comes back are left out, so the list can be shorter than the
            // names.
            if (lookUpItem != null) {
                lookUpItems.add(lookUpItem);
            }
        }
        // Writes the links of this row for the collected items, in list order.
        mDatabase.insertLookUpItemList(this, lookUpItems, lookupClass, joinClass);
    }

    protected static String safeGetDisplayName(LookUpItem lookUpItem) {
        // Null-safe: a missing item gives a null name.
        return lookUpItem != null ? lookUpItem.getDisplayName() : null;
    }

    // ==============================
    // = Common data and life cycle =
    // ==============================

    public void prepareDelayedInsertsBuffers() {
    }

    public abstract void performDelayedInserts();

    /**
     * Reads the fields common to all collectibles from a desktop XML item element.
     */
    public void loadFromXML(BookMark bookMark) throws NavException {
        // The navigator is moved to the bookmarked element before the child tags are read.
        VTDNav vn = VTDHelp.getNavigatorAtBookMark(bookMark);

        mIndex = VTDHelp.intForTag(vn, "index");
        mQuantity = VTDHelp.intForTag(vn, "quantity");
        // The status comes from the listid attribute of the collectionstatus child.
        collectionStatus = CollectionStatus.statusForCode(VTDHelp.attributeIntForNameAtChild(vn, "collectionstatus", "listid"));

        // Puts the navigator back at the bookmark, so callers keep reading from the same element.
        bookMark.setCursorPosition();
    }

    /**
     * Deletes the image files of this collectible.
     */
    public void prepareForDelete() {
        // Only the files are deleted; the row and its paths are left to the caller.
        deleteFile(frontCoverLargePath);
        deleteFile(mBackCoverPath);
        deleteFile(mBackdropPath);
    }

    public void finalizeAddFromCore() {
    }

    public abstract void setDefaultValues();

    public void applyQuickFillDataForInitialAdd(PrefillData prefillData) {
    }

    public void applyQuickFillDataForCollectionStatusChange(PrefillData prefillData) {
    }

    /**
     * Copies the common fields and the cover images; the sync hash and id stay this row's own.
     */
    public void copyFrom(Collectible copyFrom, FilePathHelper filePathHelper) {
        // The hash, dirty flag and id are not copied, so this row keeps its own sync identity.
        mTitle = copyFrom.mTitle;
        mSortTitle = copyFrom.mSortTitle;
        mIndex = copyFrom.mIndex;
        collectionStatus = copyFrom.collectionStatus;
        mQuantity = copyFrom.mQuantity;
        mClzID = copyFrom.mClzID;
        purchaseDateYear = copyFrom.purchaseDateYear;
        purchaseDateMonth = copyFrom.purchaseDateMonth;
        purchaseDateDay = copyFrom.purchaseDateDay;

        // The cover goes through setFrontCoverFile, so this row gets its own copy. isFromCore is
        // the source's custom flag inverted, so a custom source cover stays custom here.
        if (copyFrom.hasFrontCover()) {
            setFrontCoverFile(new File(copyFrom.frontCoverLargePath), !copyFrom.mHasCustomCover, 0, filePathHelper);
        }
        // The back cover keeps its custom flag the same way.
        if (copyFrom.hasBackCover()) {
            setBackCoverFile(new File(copyFrom.mBackCoverPath), !copyFrom.mHasCustomBackCover, filePathHelper);
        }
    }

    public abstract void setDateAdded(Date date, int year, int month, int day);

    public abstract void setDateModified(Date date, int year, int month, int day);

    /**
     * Recomputes stored columns derived from other fields.
     */
    public abstract void syncDuplicateFields();

    public abstract void updateSearchFields(boolean updateCases);

    public abstract XMLStringBuilder toTemplateXML(XMLStringBuilder xmlStringBuilder, Prefs prefs, License licensor, FilePathHelper filePathHelper);

    public abstract boolean updateWithCoreXml(Context context, BookMark bookMark, CoreUpdateSettings updateSettings, CoreSearchParameters searchParameters, Prefs prefs, FilePathHelper filePathHelper);

    public abstract boolean updateDataWithCollectibleInfoXml(Context context, BookMark bookMark, CoreUpdateSettings updateSettings, CoreSearchParameters searchParameters, Prefs prefs, FilePathHelper filePathHelper);

    public abstract boolean updateCoversWithCoreXml(BookMark bookMark, UpdateImageSettings updateImageSettings, Prefs prefs, FilePathHelper filePathHelper);

    public abstract boolean updateCoversWithCollectibleInfoXml(BookMark bookMark, UpdateImageSettings updateImageSettings, Prefs prefs, FilePathHelper filePathHelper);

    public abstract String generateConnectXML(FilePathHelper filePathHelper);

    public abstract void updateWithConnectSyncXml(BookMark bookMark, FilePathHelper filePathHelper, Prefs prefs);

    public abstract void updateConflictWithWithSyncItem(SyncItem syncItem);

    public abstract String exportToSubmitToCoreXml();

    public abstract boolean isLinked();

    public abstract boolean isBackdropStillUsed();

    public abstract <T extends PlotNoteBase> void setPlotNote(T plotNote);

    public abstract PlotNoteBase getPlotNote();

    public abstract void setSubCollection(SubCollectionBase subCollection);

    public abstract SubCollectionBase getSubCollection();

    public abstract void clearClzCoreIds();

    public abstract String getProgressString();

    public abstract String getUpdateAutoProgressString();

    public abstract boolean getCloudV2HasCustomBoxSetCover();

    public abstract boolean getCloudV2HasCustomBoxSetBackCover();
}
