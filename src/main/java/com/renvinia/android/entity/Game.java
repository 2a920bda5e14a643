/*
 * Maps one game, hardware or toy item to the game table through ORMLite and moves it between that
 * table and several XML formats. Plain values and single look-up items live in columns of the game
 * row. Lists such as genres, tags, devices, multiplayer modes, developers and publishers live in
 * join tables; their getters read them lazily into cached lists, and their setters clear and
 * refill them. XML is read with a VTD navigator that is positioned by bookmarks. loadFromXML
 * buffers join rows and loans for performDelayedInserts to write later, the Connect sync reader
 * overwrites every field, and the Core reader fills only empty fields unless personal fields may
 * be overwritten. XML is written for Connect sync, display templates and Core submission, and
 * finalizeAddFromCore derives the current value from the stored price levels.
 */
package com.renvinia.android.entity;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.renvinia.CLZStringUtils;
import com.renvinia.CLZUtils;
import com.renvinia.XMLStringBuilder;
import com.renvinia.android.CoreRegion;
import com.renvinia.android.GamePrefs;
import com.renvinia.android.XMLExport;
import com.renvinia.android.XMLImport;
import com.renvinia.android.add.PreFillDataGames;
import com.renvinia.android.add.PrefillData;
import com.renvinia.android.add.TtlType;
import com.renvinia.android.database.CoreUpdateSetting;
import com.renvinia.android.entity.manytomany.GameDeveloper;
import com.renvinia.android.entity.manytomany.GameDevice;
import com.renvinia.android.entity.manytomany.GameGenre;
import com.renvinia.android.entity.manytomany.GameMultiplayer;
import com.renvinia.android.entity.manytomany.GamePublisher;
import com.renvinia.android.entity.manytomany.GameTag;
import com.renvinia.android.enums.CollectionStatus;
import com.renvinia.android.enums.GameCompleteness;
import com.renvinia.android.enums.GameItemType;
import com.renvinia.android.enums.LinkType;
import com.renvinia.android.enums.PlatformIcon;
import com.renvinia.android.iap.License;
import com.renvinia.android.search.CoreSearchParameters;
import com.renvinia.android.search.CoreUpdateSettings;
import com.renvinia.android.sync.SyncItem;
import com.renvinia.android.util.CLZCurrency;
import com.renvinia.android.util.CoverDownloader;
import com.renvinia.android.util.FilePathHelper;
import com.renvinia.android.util.ListUtil;
import com.renvinia.android.util.Prefs;
import com.renvinia.android.util.PriceChartingUrlBuilder;
import com.renvinia.android.util.PriceStringUtils;
import com.renvinia.android.util.VTDHelp;
import com.renvinia.android.util.VTDHelpKt;
import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.DatabaseTable;
import com.ximpleware.BookMark;
import com.ximpleware.NavException;
import com.ximpleware.VTDNav;

import org.apache.commons.lang3.StringUtils;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@DatabaseTable(tableName = Game.TABLE_NAME)
public class Game extends Collectible {

	private static final String LOG = Game.class.getSimpleName();
	public final static String TABLE_NAME = "game";

	/**
	 * Each constant is the column name its annotated field maps to. Changing one points the field
	 * at a different column, so an existing table would no longer line up with the entity.
	 */
	public static final String COLUMN_NAME_GAME_ITEM_TYPE              = "gameItemType";
	
	public final static String COLUMN_NAME_AUDIENCERATING               = "audienceRating_id";
	public final static String COLUMN_NAME_CONDITION                           = "condition_id";
	public final static String COLUMN_NAME_EDITION                       = "edition_id";
	public static final String COLUMN_NAME_FORMAT                              = "format_id";
	public final static String COLUMN_NAME_LOCATION                          = "location_id";
	public final static String COLUMN_NAME_MY_RATING                        = "myrating";
	public final static String COLUMN_NAME_OWNER = "owner_id";
	public static final String COLUMN_NAME_PLATFORM                            = "platform_id";
	
	@Deprecated public static final String COLUMN_NAME_PUBLISHER                         = "publisher_id";
	@Deprecated public static final String COLUMN_NAME_DEVELOPER                         = "developer_id";
	
	public static final String COLUMN_NAME_PLOTNOTE                   = "plotNote_id";
	public static final String COLUMN_NAME_QUICKSEARCH_TITLE                    = "quickSearchTitle";
	
	@Deprecated public static final String COLUMN_NAME_IS_HARDWARE                       = "ishardware";
	public static final String COLUMN_NAME_HARDWARE_TYPE                       = "hardwareType_id";
	
	public static final String COLUMN_NAME_REGION                              = "region_id";
	public static final String COLUMN_NAME_RELEASE_YEAR                        = "releaseyear";
	public static final String COLUMN_NAME_TTL_TYPE_ID                         = "ttlType_id";
	public static final String COLUMN_NAME_TTL_SUB_TYPE                        = "ttlSubType_id";
	public final static String COLUMN_NAME_SERIES                              = "series_id";
	public final static String COLUMN_NAME_STORAGE_DEVICE                      = "storageDevice_id";
	public final static String COLUMN_NAME_STORE                               = "store_id";
	public final static String COLUMN_NAME_BARCODE                             = "barcode";
	public final static String COLUMN_NAME_STORAGE_SLOT                        = "storageSlot";
	public final static String COLUMN_NAME_SERIAL_NUMBER                       = "serialNumber";
	public final static String COLUMN_NAME_CLZMEDIAID                          = "clzMediaID";
	public final static String COLUMN_NAME_COMPLETENESS                        = "completeness";
	public final static String COLUMN_NAME_HASBOX                              = "hasbox";
	public final static String COLUMN_NAME_HASMANUAL                           = "hasmanual";

	public static final String COLUMN_NAME_CURRENT_VALUE_CENTS                 = "currentValueCents";
	public static final String COLUMN_NAME_IS_VALUE_LOCKED                     = "isValueLocked";

	public static final String COLUMN_NAME_PRICECHARTING_ID_PERSONAL           = "priceChartingIdPersonal";
	public static final String COLUMN_NAME_PRICECHARTING_ID_CORE               = "priceChartingIdCore";
	public static final String COLUMN_NAME_VALUE_LOOSE                         = "valueloose";
	public static final String COLUMN_NAME_VALUE_CIB                           = "valuecib";
	public static final String COLUMN_NAME_VALUE_NEW                           = "valuenew";
	public static final String COLUMN_NAME_VALUE_BOX                           = "valueBox";
	public static final String COLUMN_NAME_VALUE_MANUAL                        = "valueManual";
	public static final String COLUMN_NAME_VALUE_GRADED                        = "valueGraded";


	public static final String COLUMN_NAME_COMPLETED                           = "completed";

	public static final String COLUMN_NAME_CORE_REGION                                 = "coreRegion";

	public static final String COLUMN_NAME_CORE_FRONTCOVER_TIMESTAMP           = "coreFrontCoverTimeStamp";

	public static final String COLUMN_NAME_FRONT_COVER_WIDTH                   = "frontCoverWidth";
	public static final String COLUMN_NAME_FRONT_COVER_HEIGHT                  = "frontCoverHeight";

    public final static String COLUMN_NAME_COMPLETEDATEYEAR = "completeDateYear";
    public final static String COLUMN_NAME_COMPLETEDATEDAY = "completeDateDay";
    public final static String COLUMN_NAME_COMPLETEDATEMONTH = "completeDateMonth";

	public final static String COLUMN_NAME_RELEASEDATEMONTH = "releaseDateMonth";
	public final static String COLUMN_NAME_RELEASEDATEDAY = "releaseDateDay";
	public final static String COLUMN_NAME_NFC_ID = "nfcid";

	public static final String COLUMN_NAME_PURCHASE_PRICE_CENTS                = "purchasePriceCents";

	public static final String COLUMN_NAME_DATE_ADDED                          = "dateAdded";
	public static final String COLUMN_NAME_DATE_MODIFIED                       = "dateModified";


	/**
	 * Kind of item this row holds. It may be null: the three XML writers and the quick fill treat
	 * null as GameItemType.GAME. Core and Connect imports set it from the id attribute of
	 * gameitemtype, and loadFromXML derives it from the hardware flag instead.
	 */
	@DatabaseField(columnName = COLUMN_NAME_GAME_ITEM_TYPE)
	private GameItemType mGameItemType;

	/**
	 * Older hardware flag, still stored in its own column. loadFromXML sets it from the hardware
	 * tag and derives mGameItemType from it, and copyFrom carries it across.
	 */
	@Deprecated
	@DatabaseField(columnName = COLUMN_NAME_IS_HARDWARE)
	boolean mIsHardware;

	@DatabaseField(columnName = COLUMN_NAME_HARDWARE_TYPE, foreign = true, foreignAutoRefresh = true)
	private HardwareType mHardwareType;

	@DatabaseField(columnName = COLUMN_NAME_BARCODE)
	private String mBarcode;

	@DatabaseField(columnName = COLUMN_NAME_STORAGE_SLOT)
	private String mStorageSlot;

	@DatabaseField(columnName = COLUMN_NAME_SERIAL_NUMBER)
	private String mSerialNumber;

	/**
	 * Kept as text. getCLZMediaIDInt parses it, and isLinked counts a positive parse as linked.
	 * updateWithCoreXml stores "0" when Core sends no value, and clearClzCoreIds stores an empty
	 * string.
	 */
	@DatabaseField(columnName = COLUMN_NAME_CLZMEDIAID)
	private String mCLZMediaID;

	@DatabaseField(columnName = COLUMN_NAME_COMPLETED)
	private boolean mCompleted;

    /**
     * Completion date stored as three separate parts. The quick fill writes a month or day only
     * when the value given is above 0, so a part can stay 0 while the year is set.
     */
    @DatabaseField(columnName = COLUMN_NAME_COMPLETEDATEYEAR) private int mCompleteDateYear;
    @DatabaseField(columnName = COLUMN_NAME_COMPLETEDATEDAY) private int mCompleteDateDay;
    @DatabaseField(columnName = COLUMN_NAME_COMPLETEDATEMONTH) private int mCompleteDateMonth;

	@DatabaseField(columnName = COLUMN_NAME_AUDIENCERATING, foreign = true, foreignAutoRefresh = true)
	private AudienceRating mAudienceRating;

	@DatabaseField(columnName = COLUMN_NAME_CONDITION, foreign = true, foreignAutoRefresh = true)
	private Condition mCondition;

	@DatabaseField(columnName = COLUMN_NAME_EDITION, foreign = true, foreignAutoRefresh = true)
	private Edition mEdition;

	@DatabaseField(columnName = COLUMN_NAME_FORMAT, foreign = true, foreignAutoRefresh = true)
	private Format mFormat;

	@DatabaseField(columnName = COLUMN_NAME_LOCATION, foreign = true, foreignAutoRefresh = true)
	private Location mLocation;

	@DatabaseField(columnName = COLUMN_NAME_MY_RATING)
	private int mMyRating;

	@DatabaseField(columnName = COLUMN_NAME_NFC_ID)
	private String mNfcId;

	@DatabaseField(columnName = COLUMN_NAME_OWNER, foreign = true, foreignAutoRefresh = true)
	private Owner mOwner;

	@DatabaseField(columnName = COLUMN_NAME_PLATFORM, foreign = true, foreignAutoRefresh = true)
	private Platform mPlatform;

	/**
	 * Plot and notes live in a separate PlotNote row. foreignAutoCreate lets ORMLite insert an
	 * unsaved note when the game is created. getPlotNote also creates and inserts one on demand
	 * while this field is null.
	 */
	@DatabaseField(columnName = COLUMN_NAME_PLOTNOTE, foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
	protected PlotNote mPlotNote;

	@Deprecated
	@DatabaseField(columnName = COLUMN_NAME_PUBLISHER, foreign = true, foreignAutoRefresh = true)
	private Publisher mPublisher;

	@Deprecated
	@DatabaseField(columnName = COLUMN_NAME_DEVELOPER, foreign = true, foreignAutoRefresh = true)
	private Developer mDeveloper;

	/**
	 * Search copy of the title, recomputed from getTitle in syncDuplicateFields and otherwise only
	 * copied by copyFrom. It follows a title change only after syncDuplicateFields has run.
	 */
	@DatabaseField(columnName = COLUMN_NAME_QUICKSEARCH_TITLE)
	private String mQuickSearchTitle;

	@DatabaseField(columnName = COLUMN_NAME_REGION, foreign = true, foreignAutoRefresh = true)
	private Region mRegion;

	/**
	 * Release date stored as year, month and day. updateWithCoreXml treats 0 in a part as empty
	 * and fills that part on its own, without touching the parts that are already set.
	 */
	@DatabaseField(columnName = COLUMN_NAME_RELEASE_YEAR)
	private int mReleaseYear;

	@DatabaseField(columnName = COLUMN_NAME_RELEASEDATEMONTH)
	private int mReleaseDateMonth;

	@DatabaseField(columnName = COLUMN_NAME_RELEASEDATEDAY)
	private int mReleaseDateDay;

	@DatabaseField(columnName = COLUMN_NAME_SERIES, foreign = true, foreignAutoRefresh = true)
	private Series mSeries;

	@DatabaseField(columnName = COLUMN_NAME_STORAGE_DEVICE, foreign = true, foreignAutoRefresh = true)
	private StorageDevice mStorageDevice;

	@DatabaseField(columnName = COLUMN_NAME_TTL_SUB_TYPE, foreign = true, foreignAutoRefresh = true)
	private TtlSubType mTtlSubType;

	/**
	 * Holds the id of a TtlType rather than a reference, with 0 meaning none. getTtlType maps the
	 * id back through TtlType.Companion.getById, and the XML writers leave the toytype element out
	 * when that lookup returns null.
	 */
	@DatabaseField(columnName = COLUMN_NAME_TTL_TYPE_ID)
	private int mTtlTypeId;

	@DatabaseField(columnName = COLUMN_NAME_STORE, foreign = true, foreignAutoRefresh = true)
	private Store mStore;

	@DatabaseField(columnName = "subcollection_id", foreign = true, foreignAutoRefresh = true)
	private SubCollection mSubCollection;

	/**
	 * Completeness, together with mHasBox and mHasManual, chooses which price level or sum of
	 * levels finalizeAddFromCore takes as the current value.
	 */
	@DatabaseField(columnName = COLUMN_NAME_COMPLETENESS)
	private GameCompleteness mGameCompleteness;

	@DatabaseField(columnName = COLUMN_NAME_HASBOX)
	private boolean mHasBox;

	@DatabaseField(columnName = COLUMN_NAME_HASMANUAL)
	private boolean mHasManual;

	/**
	 * Price levels in whole cents, one per condition. They are filled from the Core prices block
	 * by parseGameValues or by the priceCharting setters. finalizeAddFromCore picks one of them,
	 * or sums loose, box and manual, into currentValueCents.
	 */
	@DatabaseField(columnName = COLUMN_NAME_VALUE_LOOSE)
	private int mValueLooseCents;

	@DatabaseField(columnName = COLUMN_NAME_VALUE_CIB)
	private int mValueCIBCents;

	@DatabaseField(columnName = COLUMN_NAME_VALUE_NEW)
	private int mValueNewCents;

	@DatabaseField(columnName = COLUMN_NAME_VALUE_BOX)
	private int mValueBoxCents;

	@DatabaseField(columnName = COLUMN_NAME_VALUE_MANUAL)
	private int mValueManualCents;

	@DatabaseField(columnName = COLUMN_NAME_VALUE_GRADED)
	private int mValueGradedCents;

	/**
	 * Unix timestamps. They are set by Connect sync or by setDateAdded and setDateModified, and
	 * written back by generateConnectXML with appendUnixEpoch.
	 */
	@DatabaseField(columnName = COLUMN_NAME_DATE_ADDED)
	private long mDateAdded;
	@DatabaseField(columnName = COLUMN_NAME_DATE_MODIFIED)
	private long mDateModified;

	/**
	 * Stored in cents. The Decimal getters and setters convert through PriceStringUtils, and
	 * finalizeAddFromCore overwrites this value unless isValueLocked is true.
	 */
	@DatabaseField(columnName = COLUMN_NAME_CURRENT_VALUE_CENTS)
	private int currentValueCents;

	@DatabaseField(columnName = COLUMN_NAME_PURCHASE_PRICE_CENTS)
	private int purchasePriceCents;

	@DatabaseField(columnName = COLUMN_NAME_IS_VALUE_LOCKED)
	private boolean isValueLocked;

	/**
	 * Two price-charting ids. The Core id is overwritten on every Core update. The personal id
	 * wins when it is above 0, which is how getPriceChartingId chooses between them.
	 */
	@DatabaseField(columnName = COLUMN_NAME_PRICECHARTING_ID_PERSONAL)
	private int priceChartingIdPersonal;

	@DatabaseField(columnName = COLUMN_NAME_PRICECHARTING_ID_CORE)
	private int priceChartingIdCore;

	/**
	 * Core region of the item. It is set from Core only when adding from Core, and
	 * exportToSubmitToCoreXml writes it only for US or EU.
	 */
	@DatabaseField(columnName = COLUMN_NAME_CORE_REGION)
	private CoreRegion mCoreRegion;

	/**
	 * Pixel size of the large front cover, read from the image file's bounds in
	 * setFrontCoverLargePath and copied by copyFrom.
	 */
	@DatabaseField(columnName = COLUMN_NAME_FRONT_COVER_WIDTH)
	private int mFrontCoverWidth;
	@DatabaseField(columnName = COLUMN_NAME_FRONT_COVER_HEIGHT)
	private int mFrontCoverHeight;

	/**
	 * Modified timestamp of the Core front cover last applied. updateCoversWithCoreXml replaces a
	 * non-custom cover only when Core reports a larger value, and clearFrontCovers resets this to
	 * 0.
	 */
	@DatabaseField(columnName = COLUMN_NAME_CORE_FRONTCOVER_TIMESTAMP)
	private long mCoreFrontCoverTimeStamp;

	/**
	 * Eager collections are loaded together with the game. deleteLinks sets mLinks to null, so the
	 * template writer and getPriceChartingLink check mLinks for null before reading it.
	 */
	@ForeignCollectionField(eager = true)
	protected ForeignCollection<CloudLink> mCloudLinks;

	@ForeignCollectionField(eager = true)
	protected ForeignCollection<Link> mLinks;

	@ForeignCollectionField(eager = true)
	protected ForeignCollection<Loan> mLoans;

	/**
	 * Buffers that loadFromXML fills and performDelayedInserts drains. They are null until
	 * prepareDelayedInsertsBuffers runs and null again after the inserts. loadFromXML adds to them
	 * without a null check, so it must run between those two calls.
	 */
	List<Loaner> mScheduledLoanerInsert = null;
	List<Loan> mScheduledLoanInsert = null;
	List<GameTag> mScheduledGameTagInsert = null;
	List<GameDevice> mScheduledGameDeviceInsert = null;
	List<GameMultiplayer> mScheduledGameMultiplayerInsert = null;
	List<GameGenre> mScheduledGameGenreInsert = null;
	List<GameDeveloper> mScheduledGameDeveloperInsert = null;
	List<GamePublisher> mScheduledGamePublisherInsert = null;

	// Not saved in db
	private List<Device> mDevices = null;
	/**
	 * Lazy caches of the join-table look-ups, where null means not loaded yet. Each list setter
	 * sets its cache back to null so that the next getter reloads from the database.
	 */
	private List<Genre> mGenres = null;
	private List<Multiplayer> mMultiplayer = null;
	private List<Tag> mTags = null;
	private List<Developer> mDevelopers = null;
	private List<Publisher> mPublishers = null;
	private List<Loan> mLoanHistory = null;

	/**
	 * Copies the eager collection into a new list that callers can index and change without
	 * touching the collection. closeQuietly releases the iterator and ignores any error from
	 * closing it.
	 */
	public List<CloudLink> getCloudLinks() {
		List<CloudLink> cloudLinks = new ArrayList<CloudLink>();

		CloseableIterator<CloudLink> it = mCloudLinks.closeableIterator();
		while(it.hasNext()) { cloudLinks.add(it.next()); }
		it.closeQuietly();

		return cloudLinks;
	}

	/**
	 * Replaces the stored cloud links. The ids of the current rows are collected and deleted
	 * through the DAO, then each new link is added to the foreign collection, which ORMLite
	 * inserts as a row of this game. Passing an empty list just removes all links. When
	 * mCloudLinks is null nothing happens. A failed delete is only printed, and the new links are
	 * still added.
	 */
	public void setCloudLinks(List<CloudLink> cloudLinks) {
		if (mCloudLinks != null) {
			List<Integer> cloudLinkIds = new ArrayList<Integer>();
			for (CloudLink oldCloudLink : mCloudLinks) { cloudLinkIds.add(oldCloudLink.id); }

			try {
				Dao<CloudLink, Integer> cloudLinkDao = mDatabase.getDaoForClass(CloudLink.class);
				cloudLinkDao.deleteIds(cloudLinkIds);
			} catch (SQLException e) {
				e.printStackTrace();
			}

			// add new links
			for (CloudLink cloudLink : cloudLinks) {
				mCloudLinks.add(cloudLink);
			}
		}

	}

	/**
	 * Loads the loans whose game column equals this id, ordered by rank ascending, and caches the
	 * list on the first call. On SQLException an empty list is cached, so later calls return it
	 * without querying again.
	 */
	public List<Loan> getLoanHistory() {
		if (mLoanHistory == null) {
			try {
                Dao<Loan,Integer> loanDao = mDatabase.getDaoForClass(Loan.class);
                QueryBuilder<Loan,Integer> queryBuilder = loanDao.queryBuilder();
                queryBuilder.where().eq("game", id);
                queryBuilder.orderBy("rank", true);
                mLoanHistory = queryBuilder.query();
			} catch (SQLException e) {
				e.printStackTrace();
				mLoanHistory = new ArrayList<Loan>();
			}
		}

		return mLoanHistory;
	}

	/**
	 * Takes the last loan in rank order: with ranks 1, 2 and 3 it returns the loan ranked 3. With
	 * no loans it returns null.
	 */
	public Loan getCurrentLoan() {
		List<Loan> loanHistory = getLoanHistory();
		if (loanHistory.size() > 0) {
			return loanHistory.get(loanHistory.size() - 1);
		}

		return null;
	}

	/**
	 * Reads the GamePublisher join rows of this game once and caches them. It passes the join
	 * class and look-up class together with the table and column names that getManyToManyFor uses
	 * to match them.
	 */
	public List<Publisher> getPublishers() {
		if (mPublishers == null) {
			mPublishers = getManyToManyFor(GamePublisher.class, "gamepublisher", Publisher.class, "publisher");
		}

		return mPublishers;
	}

	/**
	 * The order matters. The join rows are cleared first, then the cache is dropped so
	 * getPublishers reloads, and only then does addManyToMany add rows for the given names. An
	 * empty list leaves the game with no publishers.
	 */
	public void setPublishers(List<String> names) {
		clearManyToManyFor(GamePublisher.class);
		mPublishers = null;
		addManyToMany(Publisher.class, GamePublisher.class, names);
	}

	public List<String> getPublisherStrings() {
		return LookUpItem.getDisplayStringList(getPublishers());
	}

	public List<Developer> getDevelopers() {
		if (mDevelopers == null) {
			mDevelopers = getManyToManyFor(GameDeveloper.class, "gamedeveloper", Developer.class, "developer");
		}

		return mDevelopers;
	}

	/**
	 * Same clear, reset and add sequence as setPublishers, applied to the GameDeveloper join
	 * table.
	 */
	public void setDevelopers(List<String> names) {
		clearManyToManyFor(GameDeveloper.class);
		mDevelopers = null;
		addManyToMany(Developer.class, GameDeveloper.class, names);
	}

	public List<String> getDeveloperStrings() {
		return LookUpItem.getDisplayStringList(getDevelopers());
	}

	public List<Device> getDevices() {
		if (mDevices == null) {
			mDevices = getManyToManyFor(GameDevice.class, "gamedevice", Device.class, "device");
		}

		return mDevices;
	}

	/**
	 * Same clear, reset and add sequence, applied to the GameDevice join table. updateWithCoreXml
	 * calls it on every Core update.
	 */
	public void setDevices(List<String> names) {
		clearManyToManyFor(GameDevice.class);
		mDevices = null;
		addManyToMany(Device.class, GameDevice.class, names);
	}

	public List<Genre> getGenres() {
		if (mGenres == null) {
			mGenres = getManyToManyFor(GameGenre.class, "gamegenre", Genre.class, "genre");
		}

		return mGenres;
	}

	/**
	 * Same clear, reset and add sequence, applied to the GameGenre join table.
	 */
	public void setGenres(List<String> names) {
		clearManyToManyFor(GameGenre.class);
		mGenres = null;
		addManyToMany(Genre.class, GameGenre.class, names);
	}

	/**
	 * Builds the display names one genre at a time, in the order getGenres returns them.
	 */
	public List<String> getGenreStrings() {
		List<String> genresDisplayNames = new ArrayList<String>();
		for (Genre genre : getGenres()) {
			genresDisplayNames.add(genre.getDisplayName());
		}
		return genresDisplayNames;
	}

	public List<Multiplayer> getMultiplayer() {
		if (mMultiplayer == null) {
			mMultiplayer = getManyToManyFor(GameMultiplayer.class, "gamemultiplayer", Multiplayer.class, "multiplayer");
		}

		return mMultiplayer;
	}

	/**
	 * Same clear, reset and add sequence, applied to the GameMultiplayer join table. Like devices,
	 * it is replaced on every Core update.
	 */
	public void setMultiplayer(List<String> names) {
		clearManyToManyFor(GameMultiplayer.class);
		mMultiplayer = null;
		addManyToMany(Multiplayer.class, GameMultiplayer.class, names);
	}

	public List<Tag> getTags() {
		if (mTags == null) {
			mTags = getManyToManyFor(GameTag.class, "gametag", Tag.class, "tag");
		}

		return mTags;
	}

	/**
	 * Same clear, reset and add sequence, applied to the GameTag join table.
	 */
	public void setTags(List<String> names) {
		clearManyToManyFor(GameTag.class);
		mTags = null;
		addManyToMany(Tag.class, GameTag.class, names);
	}

	public List<String> getTagStrings() {
		return LookUpItem.getDisplayStringList(getTags());
	}

	/**
	 * Must run before loadFromXML, which adds to these lists without checking for null. It calls
	 * the Collectible version first and then creates an empty buffer for each of the eight lists
	 * here.
	 */
	public void prepareDelayedInsertsBuffers()
	{
		super.prepareDelayedInsertsBuffers();

		mScheduledLoanerInsert = new ArrayList<Loaner>();
		mScheduledLoanInsert = new ArrayList<Loan>();
		mScheduledGameTagInsert = new ArrayList<GameTag>();
		mScheduledGameDeviceInsert = new ArrayList<GameDevice>();
		mScheduledGameMultiplayerInsert = new ArrayList<GameMultiplayer>();
		mScheduledGameGenreInsert = new ArrayList<GameGenre>();
		mScheduledGameDeveloperInsert = new ArrayList<GameDeveloper>();
		mScheduledGamePublisherInsert = new ArrayList<GamePublisher>();
	}

	/**
	 * Writes the buffered rows in a fixed order. Loaners go first, using createIfNotExists because
	 * their ids come from the file; then the loans that point at them; then the six join tables.
	 * An SQLException stops the remaining inserts and is only printed. In every case all buffers
	 * end up null, so a second call without prepareDelayedInsertsBuffers in between throws a
	 * NullPointerException in its first loop.
	 */
	public void performDelayedInserts()
	{
		try {
			for (Loaner loaner : mScheduledLoanerInsert) {
				Dao<Loaner,Integer> foreignDao = mDatabase.getDaoForClass(Loaner.class);
				foreignDao.createIfNotExists(loaner);
			}
			for (Loan loan : mScheduledLoanInsert) {
				Dao<Loan,Integer> foreignDao = mDatabase.getDaoForClass(Loan.class);
				foreignDao.create(loan);
			}
			for (GameTag gameTag : mScheduledGameTagInsert) {
				Dao<GameTag,Integer> foreignDao = mDatabase.getDaoForClass(GameTag.class);
				foreignDao.create(gameTag);
			}
			for (GameDevice gameDevice : mScheduledGameDeviceInsert) {
				Dao<GameDevice,Integer> foreignDao = mDatabase.getDaoForClass(GameDevice.class);
				foreignDao.create(gameDevice);
			}
			for (GameMultiplayer gameMulti : mScheduledGameMultiplayerInsert) {
				Dao<GameMultiplayer,Integer> foreignDao = mDatabase.getDaoForClass(GameMultiplayer.class);
				foreignDao.create(gameMulti);
			}
			for (GameGenre gameGenre : mScheduledGameGenreInsert) {
				Dao<GameGenre,Integer> foreignDao = mDatabase.getDaoForClass(GameGenre.class);
				foreignDao.create(gameGenre);
			}
			for (GameDeveloper gameDev : mScheduledGameDeveloperInsert) {
				Dao<GameDeveloper,Integer> foreignDao = mDatabase.getDaoForClass(GameDeveloper.class);
				foreignDao.create(gameDev);
			}
			for (GamePublisher gamePub : mScheduledGamePublisherInsert) {
				Dao<GamePublisher,Integer> foreignDao = mDatabase.getDaoForClass(GamePublisher.class);
				foreignDao.create(gamePub);
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}

		mScheduledLoanerInsert = null;
		mScheduledLoanInsert = null;
		mScheduledGameTagInsert = null;
		mScheduledGameDeviceInsert = null;
		mScheduledGameMultiplayerInsert = null;
		mScheduledGameGenreInsert = null;
		mScheduledGameDeveloperInsert = null;
		mScheduledGamePublisherInsert = null;
	}


	/**
	 * True when a backdrop path is set and is not empty.
	 */
	public boolean isBackdropStillUsed() { return !TextUtils.isEmpty(getBackdropPath()); }

	/**
	 * Linked when either Core id parses to a positive number. A media id of "17", for example,
	 * makes the game linked whatever the other id is, while empty or non-numeric ids count as 0.
	 */
	public boolean isLinked() {
		int clzIDInt = getCLZIDInt();
		int clzMediaIDInt = getCLZMediaIDInt();
		return clzIDInt > 0 || clzMediaIDInt > 0;
	}

	/**
	 * Builds the game element for Connect sync in a fixed tag order, and updateWithConnectSyncXml
	 * reads the same tags back. A null item type is written as GAME, with its id in an attribute
	 * and its display name as text. Each cloud link is written with urltype URL. The toy type and
	 * subtype elements appear only when they are set.
	 */
	public String generateConnectXML(FilePathHelper filePathHelper) {
		XMLStringBuilder xmlStringBuilder = new XMLStringBuilder();

		xmlStringBuilder.append("<game>");

		xmlStringBuilder.appendWithTagName(getClzID(), "bpgameid");
		xmlStringBuilder.appendWithTagName(mCLZMediaID, "bpmediaid");
		xmlStringBuilder.appendWithTagName(getFrontCoverLargePath(), "coverfront");
		xmlStringBuilder.appendWithTagName(getBackCoverPath(), "coverback");

		xmlStringBuilder.appendWithTagName(getIndex(), "index");
		xmlStringBuilder.appendWithTagName(getConnectHash(), "hash");

		GameItemType gameItemType = mGameItemType != null ? mGameItemType : GameItemType.GAME;
		xmlStringBuilder.appendOpenTagWithAttr("gameitemtype", "id", gameItemType.getId() + "");
		xmlStringBuilder.append(gameItemType.getDisplayName());
		xmlStringBuilder.appendCloseTag("gameitemtype");

		xmlStringBuilder.appendWithTagName(getTitle(), "title");
		xmlStringBuilder.appendWithTagName(getRawSortTitle(), "sorttitle");
		xmlStringBuilder.append(CLZStringUtils.dateToXML(getReleaseYear(), mReleaseDateMonth, mReleaseDateDay, "releasedate"));
		xmlStringBuilder.appendWithTagName(mBarcode, "upc");
		xmlStringBuilder.appendLookUpWithTagName(getPlatformString(), "platform");
		xmlStringBuilder.appendLookUpWithTagName(getFormatString(), "format");

		xmlStringBuilder.appendWithTagName(getGenreStrings(), "genres", "genre");

		xmlStringBuilder.appendLookUpWithTagName(getOwnerString(), "owner");
		xmlStringBuilder.appendLookUpWithTagName(getLocationString(), "location");
		// CollectionStatus writes its own element, and the sync reader parses it back from the
		// listid attribute of collectionstatus.
		CollectionStatus.exportToConnectXML(xmlStringBuilder, collectionStatus);
		xmlStringBuilder.appendWithTagName(getMyRating(), "myrating");
		xmlStringBuilder.append(CLZStringUtils.dateToXML(purchaseDateYear, purchaseDateMonth, purchaseDateDay, "purchasedate"));
		xmlStringBuilder.appendWithTagName(getPurchasePriceDecimal(), "purchaseprice");
		xmlStringBuilder.appendWithTagName(getCurrentValueDecimal(), "currentvalue");
		xmlStringBuilder.appendLookUpWithTagName(getStoreString(), "store");
		xmlStringBuilder.appendLookUpWithTagName(getConditionString(), "condition");
		xmlStringBuilder.appendWithTagName(getQuantity(), "quantity");
		xmlStringBuilder.appendLookUpWithTagName(getHardwareTypeString(), "hardwarecategory");
		xmlStringBuilder.appendWithTagName(mSerialNumber, "serialnumber");
		xmlStringBuilder.appendLookUpWithTagName(getStorageDeviceString(), "storagedevice");
		xmlStringBuilder.appendWithTagName(mStorageSlot, "storageslot");
		xmlStringBuilder.appendYesNoWithTagName(getCompleted(), "completed");
		xmlStringBuilder.append(CLZStringUtils.dateToXML(mCompleteDateYear, mCompleteDateMonth, mCompleteDateDay, "completiondate"));
		xmlStringBuilder.appendCdataEscapedWithTagName(getNotes(), "notes");
		xmlStringBuilder.appendWithTagName(getTagStrings(), "tags", "tag");
		xmlStringBuilder.appendWithTagName(getDeveloperStrings(), "developers", "developer");
		xmlStringBuilder.appendWithTagName(getPublisherStrings(), "publishers", "publisher");
		xmlStringBuilder.appendLookUpWithTagName(getSeriesString(), "series");
		xmlStringBuilder.appendLookUpWithTagName(getEditionString(), "edition");
		xmlStringBuilder.appendLookUpWithTagName(getRegionString(), "region");

		// Completeness is optional. When it is present, its code goes in the listid attribute, and
		// that attribute is what the reader parses back with Integer.parseInt.
		if(getGameCompleteness() != null){
			xmlStringBuilder.appendWithTagName(getGameCompleteness().getDisplayName(), "completeness", "listid", Integer.toString(getGameCompleteness().getCode()));
		}
        xmlStringBuilder.appendWithTagName(getPlot(), "description");

		// Box and manual are written both as Yes or No text and as a boolvalue attribute of 1 or
		// 0. The reader takes them back through boolvalueForTag.
		xmlStringBuilder.appendWithTagName(getHasBox() ? "Yes" : "No", "hasbox", "boolvalue",  getHasBox() ? "1" : "0");
		xmlStringBuilder.appendWithTagName(getHasManual() ? "Yes" : "No", "hasmanual", "boolvalue", getHasManual() ? "1":"0");

		XMLExport.exportToConnectXml(xmlStringBuilder, mSubCollection, "collection");

		xmlStringBuilder.appendUnixEpoch(mDateAdded, "addeddate");
		xmlStringBuilder.appendUnixEpoch(mDateModified, "modifieddate");

		xmlStringBuilder.appendYesNoWithTagName(getIsValueLocked(), "valueislocked");

		// A game with no core region is exported as "us" instead of leaving the tag out.
		if(mCoreRegion != null) {
			xmlStringBuilder.appendWithTagName(mCoreRegion.getId(), "coreregion");
		} else {
			xmlStringBuilder.appendWithTagName("us", "coreregion");
		}

		xmlStringBuilder.appendWithTagName(priceChartingIdPersonal, "pricechartingid");

		xmlStringBuilder.appendLookUpWithTagName(getAudienceRatingString(), "audiencerating");

		// Only cloud links are exported here. The Link rows in mLinks, which updateWithCoreXml
		// creates, are not part of this element.
		xmlStringBuilder.appendOpenTag("links");

		for (CloudLink cloudLink : getCloudLinks()) {
			xmlStringBuilder.appendOpenTag("link");

			xmlStringBuilder.appendWithTagName(cloudLink.getDescription(), "description");
			xmlStringBuilder.appendWithTagName(cloudLink.getUrl(), "url");
			xmlStringBuilder.appendWithTagName("URL", "urltype");

			xmlStringBuilder.appendCloseTag("link");
		}

		xmlStringBuilder.appendCloseTag("links");

		TtlType ttlType = TtlType.Companion.getById(mTtlTypeId);
		if (ttlType != null) {
			xmlStringBuilder.appendOpenTagWithAttr("toytype", "id", ttlType.getId() + "");
			xmlStringBuilder.append(ttlType.getDisplayName());
			xmlStringBuilder.appendCloseTag("toytype");
		}

		if (!TextUtils.isEmpty(getTtlSubTypeString())) {
			xmlStringBuilder.appendOpenTag("toysubtype");
			xmlStringBuilder.appendWithTagName(getTtlSubTypeString(), "displayname");
			xmlStringBuilder.appendCloseTag("toysubtype");
		}

		xmlStringBuilder.append("</game>");

		return xmlStringBuilder.toString();
	}

	/**
	 * Recomputes the search copy of the title. Call it after any title change, otherwise quick
	 * search keeps matching the old title.
	 */
	public void syncDuplicateFields() {
		mQuickSearchTitle = CLZStringUtils.normalizeForSearching(getTitle());
	}

	/**
	 * Overwrites the game from a Connect sync element, field by field, without checking what is
	 * already stored. Look-up names go through the string setters, which fetch or insert the
	 * look-up rows, and the list setters replace their join rows. Plot and notes are saved to the
	 * PlotNote row at once, while the other fields change only in memory.
	 */
	public void updateWithConnectSyncXml(BookMark bookMark, FilePathHelper filePathHelper, Prefs prefs) {
		VTDNav vn = VTDHelp.getNavigatorAtBookMark(bookMark);

		setConnectHash(VTDHelp.textForTag(vn, "hash"));
		setClzID(VTDHelp.textForTag(vn, "bpgameid"));
		setCLZMediaID(VTDHelp.textForTag(vn, "bpmediaid"));
		setTitle(VTDHelp.textForTag(vn, "title"));
		setSortTitle(VTDHelp.textForTag(vn, "sorttitle"));

		// Each date arrives as one element and is split into year, month and day ints. The same
		// pattern is used for the purchase and completion dates below.
		VTDHelp.ParsedDate releaseDate = VTDHelp.parseConnectSyncDateForTag(vn, "releasedate");
		setReleaseYear(releaseDate.getYearInt());
		setReleaseDateMonth(releaseDate.getMonthInt());
		setReleaseDateDay(releaseDate.getDayInt());

		setBarcode(VTDHelp.textForTag(vn, "upc"));
		setFormat(VTDHelp.parseConnectLookUpItemForTag(vn, "format"));
		setPlatform(VTDHelp.parseConnectLookUpItemForTag(vn, "platform"));
		setGenres(VTDHelp.parseConnectLookUpItemListForTag(vn, "genres", "genre"));
		setIndex(VTDHelp.intForTag(vn, "index"));

		setCollectionStatus(CollectionStatus.statusForCode(VTDHelp.attributeIntForNameAtChild(vn, "collectionstatus", "listid")));

		setOwner(VTDHelp.parseConnectLookUpItemForTag(vn, "owner"));
		setQuantity(VTDHelp.intForTag(vn, "quantity"));
		setLocation(VTDHelp.parseConnectLookUpItemForTag(vn, "location"));
		setMyRating(VTDHelp.intForTag(vn, "myrating"));
		setStorageDevice(VTDHelp.parseConnectLookUpItemForTag(vn, "storagedevice"));
		setStorageSlot(VTDHelp.textForTag(vn, "storageslot"));

		VTDHelp.ParsedDate purchaseDate = VTDHelp.parseConnectSyncDateForTag(vn, "purchasedate");
		setPurchaseDateYear(purchaseDate.getYearInt());
		setPurchaseDateMonth(purchaseDate.getMonthInt());
		setPurchaseDateDay(purchaseDate.getDayInt());

		setCondition(VTDHelp.parseConnectLookUpItemForTag(vn, "condition"));
		setCurrentValueDecimal(XMLImport.parseDecimalFromConnectXml(vn, "currentvalue"));
		setPurchasePriceDecimal(XMLImport.parseDecimalFromConnectXml(vn, "purchaseprice"));
		setStore(VTDHelp.parseConnectLookUpItemForTag(vn, "store"));

		// The game is marked completed only when boolvalue is exactly 1. Any other value,
		// including 0, clears the flag.
		setCompleted(VTDHelp.attributeIntForNameAtChild(vn, "completed", "boolvalue") == 1);

		VTDHelp.ParsedDate completionDate = VTDHelp.parseConnectSyncDateForTag(vn, "completiondate");
        setCompleteDateYear(completionDate.getYearInt());
        setCompleteDateMonth(completionDate.getMonthInt());
        setCompleteDateDay(completionDate.getDayInt());

		setNote(VTDHelp.textForTag(vn, "notes")); // in Connect this is the NOTE field
		setTags(VTDHelp.parseConnectLookUpItemListForTag(vn, "tags", "tag"));

		mGameItemType = GameItemType.getGameItemTypeForId(VTDHelp.attributeIntForNameAtChild(vn, "gameitemtype", "id"));
		setHardwareType(VTDHelp.parseConnectLookUpItemForTag(vn, "hardwarecategory"));
		setSerialNumber(VTDHelp.textForTag(vn, "serialnumber"));

		setDevelopers(VTDHelp.parseConnectLookUpItemListForTag(vn, "developers", "developer"));
		setPublishers(VTDHelp.parseConnectLookUpItemListForTag(vn, "publishers", "publisher"));

		setSeries(VTDHelp.parseConnectLookUpItemForTag(vn, "series"));
		setEdition(VTDHelp.parseConnectLookUpItemForTag(vn, "edition"));
		setRegion(VTDHelp.parseConnectLookUpItemForTag(vn, "region"));

		// The listid is parsed by hand. A missing or non-numeric value throws
		// NumberFormatException, which is printed and keeps the stored completeness. An unknown
		// code returns null from the lookup and also keeps the old value.
		String completenessTag = VTDHelp.attributeForNameAtChild(vn, "completeness", "listid");
		try{
			int completenessCode = Integer.parseInt(completenessTag);
			GameCompleteness completeness = GameCompleteness.Companion.getCompletenessForCode(completenessCode);
			if(completeness!=null){
				setGameCompleteness(completeness);
			}
		} catch(NumberFormatException e) {
			e.printStackTrace();
		}

		setPlot(VTDHelp.textForTag(vn, "description"));

		setHasBox(VTDHelp.boolvalueForTag(vn, "hasbox"));
		setHasManual(VTDHelp.boolvalueForTag(vn, "hasmanual"));

		// The sub-collection comes from the collection child, and having no collection element
		// clears it. The bookmark is reset afterwards so that the following tags are read from the
		// game element again.
		if (VTDHelp.toFC(vn, "collection")) {
			mSubCollection = SubCollectionBase.getOrInsertFromCloudXml(vn, mDatabase, SubCollection.class);
		} else {
			mSubCollection = null;
		}
		bookMark.setCursorPosition();

		mDateAdded = VTDHelp.parseUnixEpoch(vn, "addeddate");
		mDateModified = VTDHelp.parseUnixEpoch(vn, "modifieddate");

		setIsValueLocked(XMLImport.parseBooleanFromConnectXml(vn, "valueislocked"));

		mCoreRegion = CoreRegion.Companion.getRegionForId(VTDHelp.textForTag(vn, "coreregion"));

		priceChartingIdPersonal = VTDHelp.intForTag(vn, "pricechartingid");

		setAudienceRating(VTDHelp.parseConnectLookUpItemForTag(vn, "audiencerating"));

		// Existing cloud links are cleared first, so a sync without a links element leaves none.
		// When links are present, each one gets an order counting up from 1 in document order:
		// three link elements get 1, 2 and 3.
		setCloudLinks(new ArrayList<CloudLink>());
		if (VTDHelp.toFC(vn, "links")) {
			if(VTDHelp.toFC(vn, "link")) {
				List<CloudLink> updatedCloudLinks = new ArrayList<CloudLink>();
				int ranking = 1;
				do {
					CloudLink cloudLink = new CloudLink();

					cloudLink.setUrl(VTDHelp.textForTag(vn, "url"));
					cloudLink.setDescription(VTDHelp.textForTag(vn, "description"));
					cloudLink.setOrder(ranking);

					updatedCloudLinks.add(cloudLink);

					ranking++;
				} while(VTDHelp.toNextSibling(vn));

				setCloudLinks(updatedCloudLinks);
			}
		}
		bookMark.setCursorPosition();


		// The toy type is stored only as the id attribute, and the subtype is resolved by its
		// display name under toysubtype.
		mTtlTypeId = VTDHelp.attributeIntForNameAtChild(vn, "toytype", "id");
		setTtlSubType(VTDHelpKt.getStringForPath(vn, "toysubtype/displayname", null));
	}

	/**
	 * Merges Core data into the game and returns whether any compared field changed. Most personal
	 * fields are replaced only when overwritePersonalFields is set or the field is still empty.
	 * Genres and region follow the CoreUpdateSetting preferences instead and are skipped for
	 * ADD_FROM_SYNC. Item type, Core ids, multiplayer modes, devices, links, the Core
	 * price-charting id and the NFC id are replaced on every call.
	 */
	@Override
	public boolean updateWithCoreXml(Context context,
									 BookMark bookMark,
									 CoreUpdateSettings updateSettings,
									 CoreSearchParameters searchParameters,
									 Prefs prefs, FilePathHelper filePathHelper)
	{
		GamePrefs gamePrefs = (GamePrefs)prefs;

		final UpdateResult result = new UpdateResult();
		boolean overwritePersonalFields = updateSettings.getOverwritePersonalFields();
		UpdateFromCoreType updateFromCoreType = updateSettings.getUpdateFromCoreType();

		VTDNav vn = VTDHelp.getNavigatorAtBookMark(bookMark);
		// Marks the game element so that the cursor can return there after descending into links
		// and prices.
		BookMark localBookMark = new BookMark(vn);

		mGameItemType = GameItemType.getGameItemTypeForId(VTDHelp.attributeIntForNameAtChild(vn, "gameitemtype", "id"));
		setClzID(VTDHelp.textForTag(vn, "bpgameid"));
        String bpmediaid = VTDHelp.textForTag(vn, "bpmediaid");
        // An empty media id is stored as "0" rather than left empty, and getCLZMediaIDInt reads it
        // as 0.
        mCLZMediaID = TextUtils.isEmpty(bpmediaid) ? "0" : bpmediaid;
        // The core region is taken only when adding from Core, so later updates keep the region
        // the game was added with.
        if (updateSettings.getUpdateFromCoreType() == UpdateFromCoreType.ADD_FROM_CORE) {
            mCoreRegion = CoreRegion.Companion.getRegionForId(VTDHelp.textForTag(vn, "coreregion"));
		}

		boolean modified = false;

		// This pattern repeats below. modified becomes true as soon as one replaced value differs
		// from the old one, and the short-circuit on the left keeps it true after that.
		if (overwritePersonalFields || StringUtils.isEmpty(mBarcode)) {
			String upc = VTDHelp.textForTag(vn, "upc");
			modified = modified || !StringUtils.equals(upc, mBarcode);
			mBarcode = upc;
		}

		// The edition text is resolved through getOrInsertLookUpItem directly, while the look-ups
		// that follow use lookupItemForTag.
		if (overwritePersonalFields || TextUtils.isEmpty(getEditionString())) {
			String editionDisplayName = VTDHelp.textForTag(vn, "edition");
			Edition edition = mDatabase.getOrInsertLookUpItem(Edition.class, editionDisplayName);
			modified = modified || !LookUpItem.isEqual(mEdition, edition);
			mEdition = edition;
		}

		if (overwritePersonalFields || StringUtils.isEmpty(getFormatString())) {
			Format format = VTDHelp.lookupItemForTag(vn, "format", Format.class, mDatabase);
			modified = modified || !LookUpItem.isEqual(mFormat, format);
			mFormat = format;
		}

		if (overwritePersonalFields || StringUtils.isEmpty(getAudienceRatingString())) {
			AudienceRating audrating = VTDHelp.lookupItemForTag(vn, "audiencerating", AudienceRating.class, mDatabase);
			modified = modified || !LookUpItem.isEqual(mAudienceRating, audrating);
			mAudienceRating = audrating;
		}

		if (overwritePersonalFields || StringUtils.isEmpty(getTitle())) {
			String title = VTDHelp.textForTag(vn, "title");
			modified = modified || !StringUtils.equals(getTitle(), title);
			setTitle(title);
		}

		// Core names this tag titlesort, unlike the sorttitle tag of the Connect format.
		if (overwritePersonalFields || StringUtils.isEmpty(getRawSortTitle())) {
			String titleSort = VTDHelp.textForTag(vn, "titlesort");
			modified = modified || !CLZStringUtils.equals(getRawSortTitle(), titleSort);
			setSortTitle(titleSort);
		}

		if (overwritePersonalFields || StringUtils.isEmpty(getPlot())) {
			String plot = VTDHelp.textForTag(vn, "description");
			modified = modified || !CLZStringUtils.equals(getPlot(), plot);
			setPlot(plot);
		}

		// The date is parsed once and then applied part by part. With overwrite off, a stored 1999
		// with month and day 0, given Core 2001-03-15, becomes 1999-03-15: the year is kept and
		// only the empty parts are filled.
		VTDHelp.ParsedDate date = VTDHelp.parseDateForTag(vn, "releasedate");
		if (overwritePersonalFields || mReleaseYear == 0) {
			int year = date.getYearInt();
			modified = modified || mReleaseYear != year;
			mReleaseYear = year;
		}

		if (overwritePersonalFields || mReleaseDateMonth == 0) {
			int month = date.getMonthInt();
			modified = modified || mReleaseDateMonth != month;
			mReleaseDateMonth = month;
		}

		if (overwritePersonalFields || mReleaseDateDay == 0) {
			int day = date.getDayInt();
			modified = modified || mReleaseDateDay != day;
			mReleaseDateDay = day;
		}

		if (overwritePersonalFields || StringUtils.isEmpty(getPlatformString())) {
			Platform platform = VTDHelp.lookupItemForTag(vn, "platform", Platform.class, mDatabase);
			modified = modified || !LookUpItem.isEqual(mPlatform, platform);
			mPlatform = platform;
		}

		// Only one publisher tag is read from Core. Its result becomes a one-element list that
		// replaces all stored publishers whenever this branch runs.
		if (overwritePersonalFields || getPublishers().size() == 0) {
			List<Publisher> publishers = ListUtil.asList(new Publisher[]{VTDHelp.lookupItemForTag(vn, "publisher", Publisher.class, mDatabase)});
			modified = modified || !ListUtil.equals(publishers, getPublishers());
			setPublishers(LookUpItem.getDisplayStringList(publishers));
		}

		if (overwritePersonalFields || getDevelopers().size() == 0) {
			List<Developer> developers = ListUtil.asList(new Developer[]{VTDHelp.lookupItemForTag(vn, "developer", Developer.class, mDatabase)});
			modified = modified || !ListUtil.equals(developers, getDevelopers());
			setDevelopers(LookUpItem.getDisplayStringList(developers));
		}

		if (overwritePersonalFields || TextUtils.isEmpty(getSeriesString())) {
			Series series = VTDHelp.lookupItemForTag(vn, "series", Series.class, mDatabase);
			modified = modified || !LookUpItem.isEqual(mSeries, series);
			mSeries = series;
		}

		// Genres are compared only by count, so swapping one genre for another does not set
		// modified. CoreUpdateSetting.shouldUpdate decides from the update type, the genre
		// preference and whether the game has no genres yet.
		if (updateFromCoreType != UpdateFromCoreType.ADD_FROM_SYNC
				&& CoreUpdateSetting.shouldUpdate(updateFromCoreType, gamePrefs.getCoreUpdateSettingGenres(), getGenres().isEmpty()))
		{
			List<Genre> genres = VTDHelp.lookupItemListForTag(vn, "genres", "genre", Genre.class, mDatabase);
			modified = modified || getGenres().size() != genres.size();
			setGenres(LookUpItem.getDisplayStringList(genres));
		}

		// Multiplayer modes and devices are replaced on every call, whatever the overwrite flag
		// and whether the game already has some.
		List<Multiplayer> multiplayer = VTDHelp.lookupItemListForTag(vn, "multiplayer", "mode", Multiplayer.class, mDatabase);
		modified = modified || getMultiplayer().size() != multiplayer.size();
		setMultiplayer(LookUpItem.getDisplayStringList(multiplayer));

		List<Device> devices = VTDHelp.lookupItemListForTag(vn, "devices", "device", Device.class, mDatabase);
		modified = modified || getDevices().size() != devices.size();
		setDevices(LookUpItem.getDisplayStringList(devices));

		if (updateFromCoreType != UpdateFromCoreType.ADD_FROM_SYNC) {
			// Region follows its own preference. Here shouldUpdate receives the current region
			// string, not a boolean as it does for genres.
			if (CoreUpdateSetting.shouldUpdate(updateFromCoreType, gamePrefs.getCoreUpdateSettingRegion(), getRegionString())) {
				Region region = VTDHelp.lookupItemForTag(vn, "region", Region.class, mDatabase);
				modified = modified || !LookUpItem.isEqual(mRegion, region);
				mRegion = region;
			}
		}

		// All existing links are dropped before the new ones are inserted, so a Core element
		// without links leaves the game with none. Link rows are written straight to the database
		// and do not affect modified.
		deleteLinks();

		try {
			if (vn.toElement(VTDNav.FIRST_CHILD, "links")) {
				if (vn.toElement(VTDNav.FIRST_CHILD, "link")) {
					int rank = 1;

					do {

						BookMark linkBookMark = new BookMark(vn);

						// When urltype is empty the source tag is used instead. Links whose type
						// maps to OTHER are skipped and do not use up a rank: trailer, other,
						// trailer are stored with ranks 1 and 2.
						String urltype = VTDHelp.textForTag(vn, "urltype");
						if (TextUtils.isEmpty(urltype)) {
							urltype = VTDHelp.textForTag(vn, "source");
						}

						LinkType linkType = LinkType.linkTypeFromIDString(urltype);
						if (LinkType.OTHER != linkType) {
							String description = VTDHelp.textForTag(vn, "description");
							String url = VTDHelp.textForTag(vn, "url");

							Link link = new Link();
							link.setRank(rank);
							link.setDescription(description);
							link.setUrl(url);
							link.setTypeID(linkType);
							link.setGame(this);

							try {
								Dao<Link, Integer> linkDao = mDatabase.getDaoForClass(Link.class);
								linkDao.create(link);
							} catch (SQLException e) {
								e.printStackTrace();
							}
							rank++;
						}

						// Returning to the saved link position before NEXT_SIBLING makes each step
						// start from the link element itself, so the loop walks the link siblings.
						linkBookMark.setCursorPosition();

					} while (vn.toElement(VTDNav.NEXT_SIBLING));
				}
			}
		} catch (NavException e) {
			e.printStackTrace();
		}
		localBookMark.setCursorPosition();
		localBookMark.setCursorPosition();

		// Prices are read when adding but not on a plain UPDATE_FROM_CORE. For TOYS_TO_LIFE the
		// CIB level is set to the new price, so finalizeAddFromCore values a CIB toy at its new
		// price.
		if (updateFromCoreType != UpdateFromCoreType.UPDATE_FROM_CORE) {
			if (VTDHelp.toFC(vn, "prices")) {
				parseGameValues(new BookMark(vn));

				if(mGameItemType == GameItemType.TOYS_TO_LIFE){
					mValueCIBCents = mValueNewCents;
				}
				localBookMark.setCursorPosition();
			}
		}

		// Back to the game element before the remaining top-level tags are read.
		bookMark.setCursorPosition();

		if (overwritePersonalFields || TextUtils.isEmpty(getHardwareTypeString())) {
			setHardwareType(VTDHelp.parseDisplayNameForLookUpItem(vn, "hardwarecategory"));
		}

		// The Core price-charting id is refreshed on every call. A positive personal id still
		// takes precedence in getPriceChartingId.
		priceChartingIdCore = VTDHelp.intForTag(vn, "pricechartingid");

		// modified is set only when the toy type id actually changes. Reading the same id again
		// leaves it as it was.
		if (overwritePersonalFields || mTtlTypeId == 0) {
			int oldId = mTtlTypeId;
			int newId = VTDHelp.attributeIntForNameAtChild(vn, "toytype", "id");
			if (oldId != newId) {
				mTtlTypeId = newId;
				modified = true;
			}
		}

		if (overwritePersonalFields || TextUtils.isEmpty(getTtlSubTypeString())) {
			String oldString = getTtlSubTypeString();
			String newString = VTDHelpKt.getStringForPath(vn, "toysubtype/displayname", null);
			setTtlSubType(newString);
			modified = modified || !CLZStringUtils.equals(oldString, newString);
		}

		// The NFC id is always replaced, so a Core element without toynfcid overwrites a stored
		// value with whatever textForTag returns for a missing tag.
		mNfcId = VTDHelp.textForTag(vn, "toynfcid");

		result.mResult = modified;
		return modified;
	}

	/**
	 * Steps from the response root into gamelist and then its first game element, and runs the
	 * Core merge on that element with the given settings. Only that first game is used.
	 */
	@Override
	public boolean updateDataWithCollectibleInfoXml(Context context,
											BookMark bookMark,
											CoreUpdateSettings updateSettings,
											CoreSearchParameters searchParameters,
											Prefs prefs, FilePathHelper mFilePathHelper)
	{
		VTDNav vn = VTDHelp.getNavigatorAtBookMark(bookMark);
		VTDHelp.toFC(vn, "gamelist");
		VTDHelp.toFC(vn, "game");
		BookMark gameBookMark = new BookMark(vn);
		return updateWithCoreXml(context, gameBookMark, updateSettings, searchParameters, prefs, mFilePathHelper);
	}

	/**
	 * Same descent into gamelist and its first game as updateDataWithCollectibleInfoXml, handing
	 * that element to the cover update.
	 */
	public boolean updateCoversWithCollectibleInfoXml(BookMark bookMark, UpdateImageSettings updateImageSettings, Prefs prefs, FilePathHelper filePathHelper) {
		VTDNav vn = VTDHelp.getNavigatorAtBookMark(bookMark);
		VTDHelp.toFC(vn, "gamelist");
		VTDHelp.toFC(vn, "game");
		BookMark gameBookMark = new BookMark(vn);

		return updateCoversWithCoreXml(gameBookMark, updateImageSettings, prefs, filePathHelper);
	}

	/**
	 * Downloads images Core offers. A missing front cover is always fetched. An existing one is
	 * replaced only when it is not custom, the front-cover preference is REPLACE and Core's
	 * timestamp is larger. Backdrops and back covers are fetched only when missing and enabled in
	 * the settings. Each downloaded file is passed to its setter and then deleted. An IOException
	 * skips only that image. Returns true when any image was set.
	 */
	@Override
	public boolean updateCoversWithCoreXml(BookMark bookMark, UpdateImageSettings updateImageSettings, Prefs prefs, FilePathHelper filePathHelper) {
		UpdateImageSettingsGames updateImageSettingsGames = (UpdateImageSettingsGames)updateImageSettings;
		GamePrefs gamePrefs = (GamePrefs)prefs;

		VTDNav vn = VTDHelp.getNavigatorAtBookMark(bookMark);

		// Compared with mCoreFrontCoverTimeStamp: a stored 100 with a Core value of 200 allows the
		// replacement, while 200 against 200 keeps the current cover.
		long coreTimeStamp = VTDHelp.attributeLongForNameAtChild(vn, "coverfront", "modified");

		boolean modified = false;

		if (!hasFrontCover() || (!hasCustomCover() && gamePrefs.getCoreUpdateSettingFrontCover() == CoreUpdateSetting.REPLACE && coreTimeStamp > mCoreFrontCoverTimeStamp)) {
			String urlCoverFront = VTDHelp.textForTag(vn, "coverfront");
			if (!TextUtils.isEmpty(urlCoverFront)) {
				try {
					File frontCoverLargeNewFile = CoverDownloader.downloadCover(urlCoverFront, filePathHelper, 5);
					setFrontCoverFile(frontCoverLargeNewFile, true, coreTimeStamp, filePathHelper);
					modified = true;
					frontCoverLargeNewFile.delete();
					modified = true;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		if (updateImageSettingsGames.downloadBackdrops && !hasBackdrop()) {
			String urlBackdrop = VTDHelp.textForTag(vn, "backdropurl");
			if (!TextUtils.isEmpty(urlBackdrop)) {
				try {
					File backdropNewFile = CoverDownloader.downloadCover(urlBackdrop, filePathHelper, 5);
					setBackdrop(backdropNewFile, true, filePathHelper);
					modified = true;
					backdropNewFile.delete();
					modified = true;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// The bookmark is reset so that the back cover tag is looked up from the game element
		// again.
		bookMark.setCursorPosition();

		if (updateImageSettings.shouldDownloadBackCovers() && !hasBackCover()) {
			String urlCoverBack = VTDHelp.textForTag(vn, "coverback");
			if (!TextUtils.isEmpty(urlCoverBack)) {
				try {
					File backCoverLargeNewFile = CoverDownloader.downloadCover(urlCoverBack, filePathHelper, 5);
					setBackCoverFile(backCoverLargeNewFile, true, filePathHelper);
					modified = true;
					backCoverLargeNewFile.delete();
					modified = true;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		bookMark.setCursorPosition();

		return modified;
	}

    /**
     * Ignores its argument. The plot note is created and kept through getPlotNote instead.
     */
    @Override
    public <T extends PlotNoteBase> void setPlotNote(T plotNote) {
	    // do nothing
    }

    /**
     * Creates and inserts an empty PlotNote when none is attached, so getPlot, getNotes, setPlot
     * and setNote always have a note to use. A failed insert is only printed, and the new note is
     * attached anyway.
     */
    public PlotNoteBase getPlotNote() {
		if (mPlotNote == null) {
			PlotNote retValPlotNote = new PlotNote();

			try {
				Dao<PlotNote, Integer> plotNoteDao = mDatabase.getDaoForClass(PlotNote.class);
				plotNoteDao.create(retValPlotNote);
			} catch (SQLException e) {
				e.printStackTrace();
			}

			mPlotNote = retValPlotNote;
		}

		return mPlotNote;
	}

	/**
	 * Does nothing when the game has no SearchFields row. Otherwise it collects title, barcode,
	 * platform, series, tags, plot and notes, skipping empty values, and lets the set drop
	 * duplicates. It joins them with newlines, normalizes the text for searching and saves the
	 * row. The join follows HashSet iteration order, so the order of the parts is not fixed.
	 */
	public void updateSearchFields(boolean updateCases) {
		if (searchFields == null) {
			return;
		}

		Set<String> searchStrings = new HashSet<String>();

		if (!TextUtils.isEmpty(getTitle())) { searchStrings.add(getTitle()); }
		if (!TextUtils.isEmpty(mBarcode)) { searchStrings.add(mBarcode); }
		if (!TextUtils.isEmpty(getPlatformString())) { searchStrings.add(getPlatformString()); }
		if (!TextUtils.isEmpty(getSeriesString())) { searchStrings.add(getSeriesString()); }
		searchStrings.addAll(getTagStrings());

		if (!TextUtils.isEmpty(getPlot())) { searchStrings.add(getPlot()); }
		if (!TextUtils.isEmpty(getNotes())) { searchStrings.add(getNotes()); }

		String searchString = StringUtils.join(searchStrings, '\n');
		searchString = CLZStringUtils.normalizeForSearching(searchString);

		searchFields.search = searchString;

		try {
			Dao<SearchFields, Integer> subCollectionDao = mDatabase.getDaoForClass(SearchFields.class);

			subCollectionDao.update(searchFields);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Defaults for a new game: one copy, complete in box, with box and manual present.
	 */
	@Override
	public void setDefaultValues() {
		setQuantity(1);
		setGameCompleteness(GameCompleteness.CIB);
		setHasBox(true);
		setHasManual(true);
	}

	/**
	 * Toy defaults differ from setDefaultValues: one copy, loose, with no box and no manual.
	 */
	public void setDefaultValuesForToy() {
		setQuantity(1);
		setGameCompleteness(GameCompleteness.LOOSE);
		setHasBox(false);
		setHasManual(false);
	}

    @Override
    public XMLStringBuilder toTemplateXML(XMLStringBuilder xmlStringBuilder, Prefs prefs, License licensor, FilePathHelper filePathHelper) {
		if (xmlStringBuilder == null) {
			xmlStringBuilder = new XMLStringBuilder();
		}
		GamePrefs gamePrefs = (GamePrefs) prefs;
		CLZCurrency currentClzCurrency = prefs.getCurrentClzCurrency();

		xmlStringBuilder.append("<game>");
		xmlStringBuilder.appendWithTagName(getId(), "id");
		if (prefs.getShowIndexInUi()) {
			xmlStringBuilder.appendWithTagName(getIndex(), "index");
		}
		// Only the presence of a backdrop is reported here, with a fixed no_url text rather than a
		// path.
		if (hasBackdrop()) {
			xmlStringBuilder.appendWithTagName("no_url", "backgroundbackdrop");
		}
		xmlStringBuilder.appendWithTagName(getTitle(), "title");
		if (StringUtils.isNotBlank(frontCoverLargePath)) {
			xmlStringBuilder.appendWithTagName("file://" + frontCoverLargePath, "coverfront");
		}
		if (!TextUtils.isEmpty(getBackCoverPath())) {
			xmlStringBuilder.appendWithTagName("file://" + getBackCoverPath(), "coverback");
		}
		if (collectionStatus != null) {
			xmlStringBuilder.append("<collectionstatus listid=\"").append(collectionStatus.getCode()).append("\">").append(collectionStatus.getPrettyName()).append("</collectionstatus>");
		}
        xmlStringBuilder.appendWithTagName(CLZStringUtils.addBreaks(getPlotNote().getPlot()), "plot");
        xmlStringBuilder.appendWithTagName(CLZStringUtils.addBreaks(getPlotNote().getNote()), "notes");
		if (getPurchasePriceDecimal() != null) {
			xmlStringBuilder.appendWithTagName(PriceStringUtils.Companion.toPriceStringWithCurrency(getPurchasePriceDecimal(), currentClzCurrency), "purchaseprice");
		}
		if (getCurrentValueDecimal() != null) {
			xmlStringBuilder.appendWithTagName(PriceStringUtils.Companion.toPriceStringWithCurrency(getCurrentValueDecimal(), currentClzCurrency), "currentvalue");
		}

		LookUpItem.exportToTemplateXML(xmlStringBuilder, mEdition, "edition");

		if (getTags() != null) {
			xmlStringBuilder.append("<tags>");
			for (Tag tag : getTags()) {
				tag.toTemplateXML(xmlStringBuilder, "tag");
			}
			xmlStringBuilder.append("</tags>");
		}

		// At most one loan is written: the loop breaks after the first loan the collection yields.
		if (mLoans != null && mLoans.size() > 0) {
			for (Loan loan : mLoans) {
				loan.toTemplateXML(xmlStringBuilder, "loan");
				break;
			}
		}

		LookUpItem.exportToTemplateXML(xmlStringBuilder, mPlatform, "platform");
		LookUpItem.exportToTemplateXML(xmlStringBuilder, mLocation, "location");
		LookUpItem.exportToTemplateXML(xmlStringBuilder, mStorageDevice, "storagedevice");
		xmlStringBuilder.appendWithTagName(mStorageSlot, "storageslot");

        if (getMultiplayer() != null) {
            xmlStringBuilder.append("<multiplayer>");
            for (Multiplayer player : getMultiplayer()) {
                player.toTemplateXML(xmlStringBuilder, "mode");
            }
            xmlStringBuilder.append("</multiplayer>");
        }

		LookUpItem.exportToTemplateXML(xmlStringBuilder, mAudienceRating, "audiencerating");

		if (prefs.getShowMyRatingInUi()) {
			xmlStringBuilder.append("<myrating>");
			xmlStringBuilder.appendWithTagName(mMyRating + "", "displayname");
			xmlStringBuilder.append("</myrating>");
		}
		// The first publisher is written as a single element and the whole list again under
		// publishers. Developers below follow the same pattern.
		if (getPublishers().size() > 0) {
			Publisher publisher = getPublishers().get(0);
			LookUpItem.exportToTemplateXML(xmlStringBuilder, publisher, "publisher");
			LookUpItem.exportToTemplateXML(xmlStringBuilder, getPublishers(), "publishers", "publisher");
		}
		if (getDevelopers().size() > 0) {
			Developer developer = getDevelopers().get(0);
			LookUpItem.exportToTemplateXML(xmlStringBuilder, developer, "developer");
			LookUpItem.exportToTemplateXML(xmlStringBuilder, getDevelopers(), "developers", "developer");
		}
		// The release date is written twice, here as releasedate and later as fullreleasedate,
		// from the same three values.
		xmlStringBuilder.appendDateForTemplateXml(mReleaseYear, getReleaseDateMonth(), getReleaseDateDay(), "releasedate");
		if(gamePrefs.getShowCompletedInUi()) {
			xmlStringBuilder.appendYesNoWithTagName(mCompleted, "completed");
		}

		LookUpItem.exportToTemplateXML(xmlStringBuilder, mSeries, "series");
		LookUpItem.exportToTemplateXML(xmlStringBuilder, mFormat, "format");

        if (StringUtils.isNotBlank(getPlotNote().getPlot())) {
            xmlStringBuilder.appendWithTagName(CLZStringUtils.addBreaks(getPlotNote().getPlot()), "description");
        }
        xmlStringBuilder.appendWithTagName(mBarcode, "upc");
		xmlStringBuilder.appendWithTagName(getQuantity(), "quantity");

		if (getGenres() != null) {
			xmlStringBuilder.append("<genres>");
			for (Genre genre : getGenres()) {
				genre.toTemplateXML(xmlStringBuilder, "genre");
			}
			xmlStringBuilder.append("</genres>");
		}

		if (getDevices() != null) {
			xmlStringBuilder.append("<devices>");
			for (Device device : getDevices()) {
				device.toTemplateXML(xmlStringBuilder, "device");
			}
			xmlStringBuilder.append("</devices>");
		}

		// The icon's template image name is cut at the first dot: a name "abc.png" is written as
		// "abc".
		PlatformIcon platformIcon = PlatformIcon.iconForFormatName(getPlatformString());
		if (platformIcon != null) {
			String[] partOfName = platformIcon.getTemplateImageName().split("\\.");
			if (partOfName.length > 0) {
				xmlStringBuilder.appendWithTagName(partOfName[0], "platformicon");
			}
		}

		LookUpItem.exportToTemplateXML(xmlStringBuilder, mOwner, "owner");
		LookUpItem.exportToTemplateXML(xmlStringBuilder, mStore, "store");
		xmlStringBuilder.appendDateForTemplateXml(getPurchaseDateYear(), getPurchaseDateMonth(), getPurchaseDateDay(), "purchasedate");
		LookUpItem.exportToTemplateXML(xmlStringBuilder, mCondition, "condition");
		xmlStringBuilder.appendDateForTemplateXml(getCompleteDateYear(), getCompleteDateMonth(), getCompleteDateDay(), "completiondate");
		xmlStringBuilder.appendDateForTemplateXml(mReleaseYear, getReleaseDateMonth(), getReleaseDateDay(), "fullreleasedate");

		LookUpItem.exportToTemplateXML(xmlStringBuilder, mRegion, "region");

		// Only links of type TRAILERURL are written. When links exist but none is a trailer, an
		// empty links element is still written.
		if (gamePrefs.getShowYoutubeTrailersInTemplate()) {
			if (mLinks != null && mLinks.size() > 0) {
				xmlStringBuilder.append("<links>");
				for (Link link : mLinks) {
					if (link.getTypeID() == LinkType.TRAILERURL) {
						link.toTemplateXML(xmlStringBuilder, "link");
					}
				}
				xmlStringBuilder.append("</links>");
			}
		}

		if (getGameCompleteness() != null) {
			xmlStringBuilder.appendOpenTagWithAttr("completeness", "listid", getGameCompleteness().getCode()+"");
			xmlStringBuilder.append(getGameCompleteness().getDisplayName());
			xmlStringBuilder.appendCloseTag("completeness");
		}

		xmlStringBuilder.appendYesNoWithTagName(getHasBox(), "hasbox");
		xmlStringBuilder.appendYesNoWithTagName(getHasManual(), "hasmanual");

		if(getPriceChartingValueLoose() != null) { xmlStringBuilder.appendWithTagName(PriceStringUtils.Companion.toPriceStringWithCurrency(getPriceChartingValueLoose(), currentClzCurrency), "pricechartingloose"); }
		if(getPriceChartingValueCib() != null) { xmlStringBuilder.appendWithTagName(PriceStringUtils.Companion.toPriceStringWithCurrency(getPriceChartingValueCib(), currentClzCurrency), "pricechartingcib"); }
		if(getPriceChartingValueNew() != null) { xmlStringBuilder.appendWithTagName(PriceStringUtils.Companion.toPriceStringWithCurrency(getPriceChartingValueNew(), currentClzCurrency), "pricechartingnew"); }
		if(getPriceChartingValueGraded() != null) { xmlStringBuilder.appendWithTagName(PriceStringUtils.Companion.toPriceStringWithCurrency(getPriceChartingValueGraded(), currentClzCurrency), "pricechartinggraded"); }

		// A personal id above 0 wins, otherwise the Core id is used. Personal 0 with core 4521
		// gives 4521, and no URL is written when both are 0.
		int priceChartingId = getPriceChartingIdPersonal() > 0 ? getPriceChartingIdPersonal() : getPriceChartingIdCore();
		if(priceChartingId > 0){
			xmlStringBuilder.appendWithTagName(PriceChartingUrlBuilder.Companion.getPriceChartingUrl(String.valueOf(priceChartingId)).toString(), "pricechartingurl");
		}

		GameItemType gameItemType = mGameItemType != null ? mGameItemType : GameItemType.GAME;
		xmlStringBuilder.appendOpenTagWithAttr("gameitemtype", "id", gameItemType.getId() + "");
		xmlStringBuilder.appendCloseTag("gameitemtype");

		// The current value in cents is written only when it is above 0.
		if(currentValueCents > 0) {
			xmlStringBuilder.appendWithTagName(PriceStringUtils.Companion.toPriceStringWithCurrency(currentValueCents, currentClzCurrency), "currentvalue");
		}

        if (getPriceChartingId() != 0) {
            xmlStringBuilder.appendWithTagName(PriceChartingUrlBuilder.Companion.getPriceChartingUrl(getPriceChartingId()).toString(), "pricechartingurl");
        }

		CloudLink.exportToTemplateXml(xmlStringBuilder, getCloudLinks());

		TtlType ttlType = TtlType.Companion.getById(mTtlTypeId);
		if (ttlType != null) {
			xmlStringBuilder.appendOpenTag("toytype");
			xmlStringBuilder.appendWithTagName(ttlType.getId(), "id");
			xmlStringBuilder.appendWithTagName(ttlType.getDisplayName(), "displayname");
			xmlStringBuilder.appendCloseTag("toytype");
		}

		if (!TextUtils.isEmpty(getTtlSubTypeString())) {
			xmlStringBuilder.appendOpenTag("toysubtype");
			xmlStringBuilder.appendWithTagName(getTtlSubTypeString(), "displayname");
			xmlStringBuilder.appendCloseTag("toysubtype");
		}

		if (!TextUtils.isEmpty(mNfcId)) {
			xmlStringBuilder.appendWithTagName(mNfcId, "toynfcid");
		}

		xmlStringBuilder.append("</game>");

		return xmlStringBuilder;
	}


    /**
     * Builds the element submitted to Core, using Core tag names such as game_type and titlesort.
     * Developers and publishers are written as a list and again as their first entry, and an empty
     * single tag is written when the list is empty. The core region is written only for US or EU
     * and left out otherwise.
     */
    public String exportToSubmitToCoreXml() {
		XMLStringBuilder xmlStringBuilder = new XMLStringBuilder();

		xmlStringBuilder.appendOpenTag("game");

		GameItemType gameItemType = mGameItemType != null ? mGameItemType : GameItemType.GAME;
		xmlStringBuilder.appendOpenTagWithAttr("game_type", "id", gameItemType.getId() + "");
		xmlStringBuilder.append(gameItemType.getDisplayName());
		xmlStringBuilder.appendCloseTag("game_type");
		xmlStringBuilder.appendWithTagName(getClzID(), "bpgameid");
		xmlStringBuilder.appendWithTagName(getTitle(), "title");
		xmlStringBuilder.appendWithTagName(getRawSortTitle(), "titlesort");

		LookUpItem.exportToCoreSubmitXml(xmlStringBuilder, mPlatform, "platform");
		xmlStringBuilder.appendWithTagName(getPlot(), "description");
		xmlStringBuilder.append(CLZStringUtils.dateToXML(getReleaseYear(),
				getReleaseDateMonth(),
				getReleaseDateDay(),
				"releasedate"));

		LookUpItem.exportToCoreSubmitXml(xmlStringBuilder, getDevelopers(), "developers", "developer");
		if (getDevelopers().size() > 0) {
			Developer developer = getDevelopers().get(0);
			LookUpItem.exportToCoreSubmitXml(xmlStringBuilder, developer, "developer");
		}
		else {
			xmlStringBuilder.appendWithTagName("", "developer");
		}

		LookUpItem.exportToCoreSubmitXml(xmlStringBuilder, getPublishers(), "publishers", "publisher");
		if (getPublishers().size() > 0) {
			Publisher publisher = getPublishers().get(0);
			LookUpItem.exportToCoreSubmitXml(xmlStringBuilder, publisher, "publisher");
		}
		else {
			xmlStringBuilder.appendWithTagName("", "publisher");
		}

		LookUpItem.exportToConnectXML(xmlStringBuilder, mSeries, "series");
		LookUpItem.exportToConnectXML(xmlStringBuilder, mFormat, "format");
		LookUpItem.exportToConnectXML(xmlStringBuilder, getGenres(), "genres", "genre");

		xmlStringBuilder.appendWithTagName(getCLZMediaID(), "bpmediaid");
		xmlStringBuilder.appendWithTagName(getBarcode(), "upc");
		LookUpItem.exportToConnectXML(xmlStringBuilder, mEdition, "edition");

		LookUpItem.exportToCoreSubmitXml(xmlStringBuilder, mAudienceRating, "audiencerating");
		LookUpItem.exportToCoreSubmitXml(xmlStringBuilder, mRegion, "region");

		if (mCoreRegion == CoreRegion.US) {
			xmlStringBuilder.appendWithTagName("us", "coreregion");
		} else if (mCoreRegion == CoreRegion.EU) {
			xmlStringBuilder.appendWithTagName("eu", "coreregion");
		}

		xmlStringBuilder.appendCloseTag("game");

		return xmlStringBuilder.toString();
	}

    /*******************************************   Other Get/Set Methods and Helpers *********************************************/
	private Link getPriceChartingLink() {
		Link priceChartingLink = null;
		if (mLinks != null) {
			for (Link link : mLinks) {
				if (link.getTypeID() == LinkType.PRICECHARTING) { priceChartingLink = link; }
			}
		}
		return priceChartingLink;
	}

    @Override
    public String getUpdateAutoProgressString() { return getTitle(); }

	public String getCLZMediaID () {
		return mCLZMediaID;
	}

	public void setCLZMediaID (String CLZMediaID) {
		this.mCLZMediaID = CLZMediaID;
	}

	/**
	 * Returns 0 when the media id is null, empty or not a number: "42" gives 42, and "abc" or ""
	 * give 0.
	 */
	public int getCLZMediaIDInt() {
		try {
			if (!TextUtils.isEmpty(mCLZMediaID)) {
				return Integer.parseInt(mCLZMediaID);
			}
		} catch (NumberFormatException e) { /* intentional no-op */ }
		return 0;
	}

	/**
	 * Reads an item from the import format, where join entries and the loaner are referenced by
	 * id. Loaners, the loan and join rows are not written here; they are added to the scheduled
	 * buffers, so prepareDelayedInsertsBuffers must run first and performDelayedInserts
	 * afterwards. Most blocks return to bookMark before the next, so that each lookup starts at
	 * the item element.
	 */
	@Override
	public void loadFromXML(BookMark bookMark) throws NavException {
		super.loadFromXML(bookMark);

		VTDNav vn = VTDHelp.getNavigatorAtBookMark(bookMark);

		setClzID(VTDHelp.textForTag(vn, "bpgameid"));
		mCLZMediaID = VTDHelp.textForTag(vn, "bpmediaid");
		mStorageSlot = VTDHelp.textForTag(vn, "storageslot");
		setPlot(VTDHelp.textForTag(vn, "description"));
		mBarcode = VTDHelp.textForTag(vn, "upc");
		setTitle(VTDHelp.textForTag(vn, "title"));
		setSortTitle(VTDHelp.textForTag(vn, "sorttitle"));

		// Only the value 1 marks hardware, and the item type follows the flag, so this format
		// yields either HARDWARE or GAME.
		if (VTDHelp.intForTag(vn, "hardware") == 1) {
			mIsHardware = true;
		} else {
			mIsHardware = false;
		}
		mGameItemType = mIsHardware ? GameItemType.HARDWARE : GameItemType.GAME;

		mHardwareType = VTDHelp.parseLookUpItem(vn, "hardwarecategory", HardwareType.class);
		mSerialNumber = VTDHelp.textForTag(vn, "serialnumber");

		// Loan
		bookMark.setCursorPosition();
		// At most one loan is read, from the first loan child. Its loaner keeps the id from the
		// file, and performDelayedInserts inserts loaners with createIfNotExists.
		if (vn.toElement(VTDNav.FIRST_CHILD, "loan")) {
			Loan loan = new Loan();

			BookMark localBookMark = new BookMark(vn);

			Loaner loaner = null;
			if (vn.toElement(VTDNav.FIRST_CHILD, "loanedto")) {
				loaner = new Loaner();
				loaner.id = VTDHelp.intForTag(vn, "id");
				loaner.displayName = VTDHelp.textForTag(vn, "displayname");
				loaner.sortName = VTDHelp.textForTag(vn, "sortname");

				mScheduledLoanerInsert.add(loaner);
			}

			loan.setGame(this);
			loan.setLoaner(loaner);

			// Each date block starts again from the loan element, because moving into one date
			// leaves the cursor inside it.
			localBookMark.setCursorPosition();
			if (vn.toElement(VTDNav.FIRST_CHILD, "loandate")) {
				loan.setLoanDateYear(VTDHelp.intForTag(vn, "year"));
				loan.setLoanDateMonth(VTDHelp.intForTag(vn, "month"));
				loan.setLoanDateDay(VTDHelp.intForTag(vn, "day"));
			}

			localBookMark.setCursorPosition();
			if (vn.toElement(VTDNav.FIRST_CHILD, "duedate")) {
				loan.setLoanDueDateYear(VTDHelp.intForTag(vn, "year"));
				loan.setLoanDueDateMonth(VTDHelp.intForTag(vn, "month"));
				loan.setLoanDueDateDay(VTDHelp.intForTag(vn, "day"));
			}

			localBookMark.setCursorPosition();
			if (vn.toElement(VTDNav.FIRST_CHILD, "returndate")) {
				loan.setLoanReturnYear(VTDHelp.intForTag(vn, "year"));
				loan.setLoanReturnMonth(VTDHelp.intForTag(vn, "month"));
				loan.setLoanReturnDay(VTDHelp.intForTag(vn, "day"));
			}

			localBookMark.setCursorPosition();

			loan.setNotes(VTDHelp.textForTag(vn, "loannotes"));

			// only needs to check for autogenerated hash
			loan.setAutogeneratedHashIfNecessary();

			mScheduledLoanInsert.add(loan);
		}
		bookMark.setCursorPosition();


		String completed = VTDHelp.textForTag(vn, "completed");
		// The text is compared in lower case, so "Yes" and "YES" mark the game completed. Any
		// other value, or a missing tag, clears the flag.
		if (completed != null && CLZStringUtils.equals(completed.toLowerCase(), "yes")) {
			mCompleted = true;
		} else {
			mCompleted = false;
		}

		mEdition = VTDHelp.parseLookUpItem(vn, "edition", Edition.class);
		mPlatform = VTDHelp.parseLookUpItem(vn, "platform", Platform.class);
		mLocation = VTDHelp.parseLookUpItem(vn, "location", Location.class);
		mStorageDevice = VTDHelp.parseLookUpItem(vn, "storagedevice", StorageDevice.class);

		// This format names the audience rating tag audrating, unlike the audiencerating tag used
		// by Core and Connect.
		mAudienceRating = VTDHelp.parseLookUpItem(vn, "audrating", AudienceRating.class);
		mMyRating = VTDHelp.intForTag(vn, "myrating");

		// Publisher and developer entries become join rows pointing at stub look-ups that carry
		// only the id from the file. Ids of 0 or less are skipped.
		boolean tmpBool = vn.toElement(VTDNav.FIRST_CHILD, "publisher");
		if (tmpBool) {
			int id = VTDHelp.intForTag(vn, "id");
			if (id > 0) {
				Publisher p = new Publisher();
				p.id = id;
				GamePublisher gp = new GamePublisher();
				gp.setCollectible(this);
				gp.setLookupItem(p);

				mScheduledGamePublisherInsert.add(gp);
			}
		}
		bookMark.setCursorPosition();

		tmpBool = vn.toElement(VTDNav.FIRST_CHILD, "developer");
		if (tmpBool) {
			int id = VTDHelp.intForTag(vn, "id");
			if (id > 0) {
				Developer d = new Developer();
				d.id = id;
				GameDeveloper gd = new GameDeveloper();
				gd.setCollectible(this);
				gd.setLookupItem(d);

				mScheduledGameDeveloperInsert.add(gd);
			}
		}
		bookMark.setCursorPosition();

		mSeries = VTDHelp.parseLookUpItem(vn, "series", Series.class);
		mFormat = VTDHelp.parseLookUpItem(vn, "format", Format.class);

		// The year comes from its own releaseyear tag, while month and day are taken further down
		// from the releasedate element.
		mReleaseYear = VTDHelp.intForTag(vn, "releaseyear");

		tmpBool = vn.toElement(VTDNav.FIRST_CHILD, "tags");
		if (tmpBool) {
			tmpBool = vn.toElement(VTDNav.FIRST_CHILD, "tag");
			if (tmpBool) {
				do {
					// Each pass saves its position and returns to it before NEXT_SIBLING, so the
					// id lookup cannot move the loop off the tag siblings. The device, multiplayer
					// and genre loops below work the same way.
					BookMark loopBookMark = new BookMark(vn);
					int id = VTDHelp.intForTag(vn, "id");
					if (id > 0) {
						Tag tag = new Tag();
						tag.id = id;
						GameTag gt = new GameTag();
						gt.setCollectible(this);
						gt.setLookupItem(tag);

						mScheduledGameTagInsert.add(gt);
					}
					loopBookMark.setCursorPosition();
				} while (vn.toElement(VTDNav.NEXT_SIBLING));
			}
		}
		bookMark.setCursorPosition();

		tmpBool = vn.toElement(VTDNav.FIRST_CHILD, "devices");
		if (tmpBool) {
			tmpBool = vn.toElement(VTDNav.FIRST_CHILD, "device");
			if (tmpBool) {
				do {
					BookMark loopBookMark = new BookMark(vn);
					int id = VTDHelp.intForTag(vn, "id");
					if (id > 0) {
						Device device = new Device();
						device.id = id;
						GameDevice gd = new GameDevice();
						gd.setCollectible(this);
						gd.setLookupItem(device);

						mScheduledGameDeviceInsert.add(gd);
					}
					loopBookMark.setCursorPosition();
				} while (vn.toElement(VTDNav.NEXT_SIBLING));
			}
		}
		bookMark.setCursorPosition();

		tmpBool = vn.toElement(VTDNav.FIRST_CHILD, "multiplayer");
		if (tmpBool) {
			tmpBool = vn.toElement(VTDNav.FIRST_CHILD, "mode");
			if (tmpBool) {
				do {
					BookMark loopBookMark = new BookMark(vn);
					int id = VTDHelp.intForTag(vn, "id");
					if (id > 0) {
						Multiplayer multi = new Multiplayer();
						multi.id = id;
						GameMultiplayer gm = new GameMultiplayer();
						gm.setCollectible(this);
						gm.setLookupItem(multi);
						mScheduledGameMultiplayerInsert.add(gm);
					}
					loopBookMark.setCursorPosition();
				} while (vn.toElement(VTDNav.NEXT_SIBLING));
			}
		}
		bookMark.setCursorPosition();

		tmpBool = vn.toElement(VTDNav.FIRST_CHILD, "genres");
		if (tmpBool) {
			tmpBool = vn.toElement(VTDNav.FIRST_CHILD, "genre");
			if (tmpBool) {
				do {
					BookMark loopBookMark = new BookMark(vn);
					int id = VTDHelp.intForTag(vn, "id");
					if (id > 0) {
						Genre genre = new Genre();
						genre.id = id;
						GameGenre gg = new GameGenre();
						gg.setCollectible(this);
						gg.setLookupItem(genre);
						mScheduledGameGenreInsert.add(gg);
					}
					loopBookMark.setCursorPosition();
				} while (vn.toElement(VTDNav.NEXT_SIBLING));
			}
		}
		bookMark.setCursorPosition();

		mOwner = VTDHelp.parseLookUpItem(vn, "owner", Owner.class);
		mStore = VTDHelp.parseLookUpItem(vn, "store", Store.class);
		mRegion = VTDHelp.parseLookUpItem(vn, "region", Region.class);

		// Purchase, completion and release dates use the date parser for this import format rather
		// than the Connect one.
		VTDHelp.ParsedDate purchaseDate = VTDHelp.parseDesktopImportDateForTag(vn, "purchasedate");
		setPurchaseDateDay(purchaseDate.getDayInt());
		setPurchaseDateMonth(purchaseDate.getMonthInt());
		setPurchaseDateYear(purchaseDate.getYearInt());

		mCondition = VTDHelp.parseLookUpItem(vn, "condition", Condition.class);

		VTDHelp.ParsedDate completionDate = VTDHelp.parseDesktopImportDateForTag(vn, "completiondate");
        mCompleteDateYear = completionDate.getYearInt();
        mCompleteDateMonth = completionDate.getMonthInt();
        mCompleteDateDay = completionDate.getDayInt();

		VTDHelp.ParsedDate releaseDate = VTDHelp.parseDesktopImportDateForTag(vn, "releasedate");
		mReleaseDateMonth = releaseDate.getMonthInt();
		mReleaseDateDay = releaseDate.getDayInt();

        // Every game loaded this way is placed in the sub-collection found by that fixed hash.
        setSubCollection(mDatabase.getSubCollectionForHash("CLZ-0000"));
	}

	/**
	 * Plot and notes are read from the PlotNote row, which getPlotNote creates if it is missing.
	 */
	public String getPlot() {
		return getPlotNote().getPlot();
	}

	/**
	 * Writes the plot into the note and saves the note row at once, unlike most setters here,
	 * which change fields in memory only. Calling getPlotNote first ensures mPlotNote is set
	 * before the update.
	 */
	public void setPlot(String plot) {
		getPlotNote().setPlot(plot);

		try {
			Dao<PlotNote,Integer> plotNoteDao = mDatabase.getDaoForClass(PlotNote.class);

			plotNoteDao.update(mPlotNote);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same immediate save as setPlot, for the note text.
	 */
	public void setNote(String notes) {
		getPlotNote().setNote(notes);

		try {
			Dao<PlotNote,Integer> plotNoteDao = mDatabase.getDaoForClass(PlotNote.class);

			plotNoteDao.update(mPlotNote);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/*
	 * AudienceRating
     */
	public String getAudienceRatingString() {
		return safeGetDisplayName(mAudienceRating);
	}

	/**
	 * Each string setter here fetches the look-up row with that display name, or inserts one, then
	 * stores it and returns it.
	 */
	public AudienceRating setAudienceRating(String audienceRating) {
		mAudienceRating = mDatabase.getOrInsertLookUpItem(AudienceRating.class, audienceRating);
        return mAudienceRating;
	}

	/*
	 * Condition
	 */
	public String getConditionString() {
		return safeGetDisplayName(mCondition);
	}

	public Condition setCondition(String condition) {
		mCondition = mDatabase.getOrInsertLookUpItem(Condition.class, condition);
        return mCondition;
	}

	/*
	 * Platform
	 */
	public String getPlatformString() {
		return safeGetDisplayName(mPlatform);
	}

	public Platform setPlatform(String platform) {
		mPlatform = mDatabase.getOrInsertLookUpItem(Platform.class, platform);
        return mPlatform;
	}

	/**
	 * Takes the Platform object as it is, without going through the database.
	 */
	public void setPlatform(Platform platform) {
		mPlatform = platform;
	}

	/*
	 * Format
	 */
	public Format setFormat(String format) {
		mFormat = mDatabase.getOrInsertLookUpItem(Format.class, format);
        return mFormat;
	}

	/*
	 * Owner
     */
	public Owner setOwner(String owner) {
		mOwner = mDatabase.getOrInsertLookUpItem(Owner.class, owner);
        return mOwner;
	}

	/*
	 * Location
     */
	public Location setLocation(String location) {
		mLocation = mDatabase.getOrInsertLookUpItem(Location.class, location);
        return mLocation;
	}

	/*
	 * StorageDevice
     */
	public StorageDevice setStorageDevice(String storageDevice) {
		mStorageDevice = mDatabase.getOrInsertLookUpItem(StorageDevice.class, storageDevice);
		return mStorageDevice;
	}

	/*
	 * Store
     */
	public Store setStore(String store) {
		mStore = mDatabase.getOrInsertLookUpItem(Store.class, store);
        return mStore;
	}

	public int getReleaseYear() { return mReleaseYear; }

	public void setReleaseYear(int releaseYear) {
		mReleaseYear = releaseYear;
	}

	/*
	 * Simple String Methods
     */
	public String getEditionString() {
		return safeGetDisplayName(mEdition);
	}

	public String getFormatString() {
		return safeGetDisplayName(mFormat);
	}

	public String getHardwareTypeString() { return safeGetDisplayName(mHardwareType); }

	public String getLocationString() { return safeGetDisplayName(mLocation); }

	public int getMyRating() { return mMyRating; }

	public void setMyRating(int rating) {
		mMyRating = rating;
	}

	public String getOwnerString() {
		return safeGetDisplayName(mOwner);
	}

	public String getRegionString() {
		return safeGetDisplayName(mRegion);
	}

	public String getSeriesString() {
		return safeGetDisplayName(mSeries);
	}

	public Series setSeries(String series) {
		mSeries = mDatabase.getOrInsertLookUpItem(Series.class, series);
        return mSeries;
	}

	public Edition setEdition(String edition) {
		mEdition = mDatabase.getOrInsertLookUpItem(Edition.class, edition);
        return mEdition;
	}

	public Region setRegion(String region) {
		mRegion = mDatabase.getOrInsertLookUpItem(Region.class, region);
        return mRegion;
	}

	public TtlType getTtlType() {
		return TtlType.Companion.getById(mTtlTypeId);
	}

	/**
	 * A null type is stored as id 0, which getTtlType maps back through getById.
	 */
	public void setTtlType(TtlType ttlType) {
		if (ttlType == null) {
			mTtlTypeId = 0;
		} else {
			mTtlTypeId = ttlType.getId();
		}
	}

	public String getTtlSubTypeString() {
		return safeGetDisplayName(mTtlSubType);
	}

	public TtlSubType setTtlSubType(String ttlSubType) {
		mTtlSubType = mDatabase.getOrInsertLookUpItem(TtlSubType.class, ttlSubType);
		return mTtlSubType;
	}

	public String getStorageDeviceString() {
		return safeGetDisplayName(mStorageDevice);
	}

	public String getStoreString() {
		return safeGetDisplayName(mStore);
	}

	public boolean getCompleted() { return mCompleted; }

	public void setCompleted(boolean completed) { mCompleted = completed; }

	/**
	 * Deletes every Link row of this game by id and sets mLinks to null. On SQLException the error
	 * is printed and mLinks stays as it was.
	 */
	private void deleteLinks() {
		if (mLinks != null) {
			try {
				Dao<Link, Integer> linkDao = mDatabase.getDaoForClass(Link.class);

				List<Integer> linkIDsToDelete = new ArrayList<Integer>();
				for (Link linkToDelete : mLinks) {
					linkIDsToDelete.add(((LinkBase) linkToDelete).id);
				}

				linkDao.deleteIds(linkIDsToDelete);

				mLinks = null;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	public String getBarcode() { return mBarcode; }

	public void setBarcode(String barcode) {
		this.mBarcode = barcode;
	}

	public String getStorageSlot() { return mStorageSlot; }

	public void setStorageSlot(String storageSlot) {
		this.mStorageSlot = storageSlot;
	}

	public String getSerialNumber() { return mSerialNumber; }

	/**
	 * The flag of the older data model, which told hardware from games before the item type did.
	 */
	public boolean isHardware() { return mIsHardware; }

	public void setIsHardware(boolean isHardware) { mIsHardware = isHardware; }

	public void setSerialNumber(String serialNumber) {
		this.mSerialNumber = serialNumber;
	}

	public int getReleaseDateDay() {
		return mReleaseDateDay;
	}

	public void setReleaseDateDay(int releaseDateDay) {
		this.mReleaseDateDay = releaseDateDay;
	}

	public int getReleaseDateMonth() {
		return mReleaseDateMonth;
	}

	public void setReleaseDateMonth(int releaseDateMonth) {
		this.mReleaseDateMonth = releaseDateMonth;
	}

    public int getCompleteDateDay() {
        return mCompleteDateDay;
    }

    public void setCompleteDateDay(int completeDateDay) {
        this.mCompleteDateDay = completeDateDay;
    }

    public int getCompleteDateMonth() {
        return mCompleteDateMonth;
    }

    public void setCompleteDateMonth(int completeDateMonth) {
        this.mCompleteDateMonth = completeDateMonth;
    }

    public int getCompleteDateYear() {
        return mCompleteDateYear;
    }

    public void setCompleteDateYear(int completeDateYear) {
        this.mCompleteDateYear = completeDateYear;
    }

    public String getNotes() {
		return getPlotNote().getNote();
	}

    public void setHardwareType(String displayName) {
        mHardwareType = mDatabase.getOrInsertLookUpItem(HardwareType.class, displayName);
    }

    @Override
    public void setSubCollection(SubCollectionBase subcollection) {
        mSubCollection = (SubCollection) subcollection;
    }

    @Override
    public SubCollectionBase getSubCollection() {
        return mSubCollection;
    }

	/**
	 * From a conflicting sync item, only the Core game id is taken, and only when it is not empty.
	 */
	public void updateConflictWithWithSyncItem(SyncItem syncItem) {
		BookMark bookMark = syncItem.getBookMark();
		VTDNav vn = VTDHelp.getNavigatorAtBookMark(bookMark);

		String clzID = VTDHelp.textForTag(vn, "bpgameid");
		if (StringUtils.isNotEmpty(clzID)) {
			setClzID(clzID);
		}
	}

	/**
	 * Parses the code and looks the status up. Any exception, such as the one thrown for a
	 * non-numeric text, is printed and leaves the status unchanged.
	 */
	public void setCollectionStatus(String statusStr) {
		try {
			int statusCode = Integer.parseInt(statusStr);
			CollectionStatus status = CollectionStatus.statusForCode(statusCode);
			setCollectionStatus(status);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes the rows the game owns after the Collectible cleanup: search fields, plot note,
	 * links, cloud links, loans and all six join tables. An SQLException stops the remaining
	 * deletions and is only printed.
	 */
	public void prepareForDelete() {
		super.prepareForDelete();

		try {
			if (getSearchFields() != null) {
				Dao<SearchFields,Integer> dao = mDatabase.getDaoForClass(SearchFields.class);
				dao.delete(getSearchFields());
				searchFields = null;
			}

			if (getPlotNote() != null) {
				Dao<PlotNote,Integer> dao = mDatabase.getDaoForClass(PlotNote.class);
				dao.delete(mPlotNote);
				mPlotNote = null;
			}

			deleteLinks();
			setCloudLinks(new ArrayList<CloudLink>());

			if (mLoans != null) {
				List<Integer> loanIds = new ArrayList<Integer>();
				for (Loan loan : mLoans) { loanIds.add(loan.id); }

				Dao<Loan,Integer> loanDao = mDatabase.getDaoForClass(Loan.class);
				loanDao.deleteIds(loanIds);
			}

			this.clearManyToManyFor(GameDeveloper.class);
			this.clearManyToManyFor(GamePublisher.class);
			this.clearManyToManyFor(GameDevice.class);
			this.clearManyToManyFor(GameGenre.class);
			this.clearManyToManyFor(GameMultiplayer.class);
			this.clearManyToManyFor(GameTag.class);

		} catch (SQLException e) {
			e.printStackTrace();
		}

	}


	public GameCompleteness getGameCompleteness() {
		return mGameCompleteness;
	}

    public boolean getHasBox() {
        return mHasBox;
    }

    public boolean getHasManual() {
        return mHasManual;
    }

    public void setGameCompleteness(GameCompleteness gameCompleteness) {
        this.mGameCompleteness = gameCompleteness;
    }

    public void setHasBox(boolean hasBox) {
        this.mHasBox = hasBox;
    }

    public void setHasManual(boolean hasManual) {
        this.mHasManual = hasManual;
    }

	/**
	 * Reads the six price levels from the prices block, turning each text into cents with
	 * parseUsDollarCents, then puts the cursor back at the prices element.
	 */
	private void parseGameValues(BookMark localBookMark) {
		VTDNav vn = VTDHelp.getNavigatorAtBookMark(localBookMark);

		mValueLooseCents = CLZStringUtils.parseUsDollarCents(VTDHelp.textForTag(vn, "priceloose"));
		mValueCIBCents = CLZStringUtils.parseUsDollarCents(VTDHelp.textForTag(vn, "pricecib"));
		mValueNewCents = CLZStringUtils.parseUsDollarCents(VTDHelp.textForTag(vn, "pricenew"));
		mValueBoxCents = CLZStringUtils.parseUsDollarCents(VTDHelp.textForTag(vn, "priceboxonly"));
		mValueManualCents = CLZStringUtils.parseUsDollarCents(VTDHelp.textForTag(vn, "pricemanualonly"));
		mValueGradedCents = CLZStringUtils.parseUsDollarCents(VTDHelp.textForTag(vn, "pricegraded"));
		localBookMark.setCursorPosition();
	}

	public int getValueLooseCents() {
		return mValueLooseCents;
	}

	public int getValueCIBCents() {
		return mValueCIBCents;
	}

	public int getValueNewCents() {
		return mValueNewCents;
	}

    /**
     * Stores the Date as a Unix timestamp through CLZUtils, and setDateAdded below does the same.
     */
    public void setDateModified(Date date, int year, int month, int day) {
	    mDateModified = CLZUtils.getUnixTimeStampForDate(date);
    }

    public void setDateAdded(Date date, int year, int month, int day) {
	    mDateAdded = CLZUtils.getUnixTimeStampForDate(date);
    }

	public long getDateAdded() {
		return mDateAdded;
	}

	/**
	 * The value is held in cents, so a Decimal passes through getCentsForDecimal on the way in and
	 * getDecimalForCents on the way out.
	 */
	public void  setCurrentValueDecimal(BigDecimal currentValue) {
		currentValueCents = PriceStringUtils.getCentsForDecimal(currentValue);
	}

	public BigDecimal getCurrentValueDecimal() {
		return PriceStringUtils.getDecimalForCents(currentValueCents);
	}

	public int getCurrentValueCents() { return currentValueCents; }

	public void setPurchasePriceDecimal(BigDecimal purchasePrice) {
		purchasePriceCents = PriceStringUtils.getCentsForDecimal(purchasePrice);
	}

	public BigDecimal getPurchasePriceDecimal() {
		return PriceStringUtils.getDecimalForCents(purchasePriceCents);
	}

	public void setPriceChartingValueLoose(BigDecimal decimal) { mValueLooseCents = PriceStringUtils.getCentsForDecimal(decimal); }

	public BigDecimal getPriceChartingValueLoose() { return PriceStringUtils.getDecimalForCents(mValueLooseCents); }

	public void setPriceChartingValueCib(BigDecimal decimal) { mValueCIBCents = PriceStringUtils.getCentsForDecimal(decimal); }

	public BigDecimal getPriceChartingValueCib() { return PriceStringUtils.getDecimalForCents(mValueCIBCents); }

	public void setPriceChartingValueNew(BigDecimal decimal) { mValueNewCents = PriceStringUtils.getCentsForDecimal(decimal); }

	public BigDecimal getPriceChartingValueNew() { return PriceStringUtils.getDecimalForCents(mValueNewCents); }

	public void setPriceChartingValueBox(BigDecimal decimal) { mValueBoxCents = PriceStringUtils.getCentsForDecimal(decimal); }

	public BigDecimal getPriceChartingValueBox() { return PriceStringUtils.getDecimalForCents(mValueBoxCents); }

	public void setPriceChartingValueManual(BigDecimal decimal) { mValueManualCents = PriceStringUtils.getCentsForDecimal(decimal); }

	public BigDecimal getPriceChartingValueManual() { return PriceStringUtils.getDecimalForCents(mValueManualCents); }

	public void setPriceChartingValueGraded(BigDecimal decimal) { mValueGradedCents = PriceStringUtils.getCentsForDecimal(decimal); }

	public BigDecimal getPriceChartingValueGraded() { return PriceStringUtils.getDecimalForCents(mValueGradedCents); }

	@Deprecated public String getCurrentValue() { throw new Error("Use getCurrentValueDecimal"); }

	@Deprecated public void setCurrentValue(String currentValue) {
		throw new Error("Use setCurrentValueDecimal");
	}

	@Deprecated public String getPurchasePrice() {
		throw new Error("Use getCurrentValueDecimal"); }

	@Deprecated public void setPurchasePrice(String purchasePrice) {
		throw new Error("Use getCurrentValueDecimal");
	}

	public void setIsValueLocked(boolean isValueLocked) {
		this.isValueLocked = isValueLocked;
	}

	public boolean getIsValueLocked() { return this.isValueLocked; }

	/**
	 * Setting the Core id clears the personal override. With core 123, setting 123 stores personal
	 * 0 and getPriceChartingId returns 123, while setting 456 stores 456 as personal.
	 */
	public void setPriceChartingId(int id) {
		if (id == priceChartingIdCore) {
			priceChartingIdPersonal = 0;
		} else {
			priceChartingIdPersonal = id;
		}
	}

	public int getPriceChartingId() { return priceChartingIdPersonal > 0 ? priceChartingIdPersonal : priceChartingIdCore; }

	public int getPriceChartingIdPersonal() { return priceChartingIdPersonal; }

	public int getPriceChartingIdCore() { return priceChartingIdCore; }

	public void setPriceChartingIdPersonal(int priceChartingIdPersonal) {
		this.priceChartingIdPersonal = priceChartingIdPersonal;
	}

	public void setPriceChartingIdCore(int priceChartingIdCore) {
		this.priceChartingIdCore = priceChartingIdCore;
	}

	/**
	 * Unless the value is locked, derives the current value from completeness. LOOSE sums loose
	 * plus box and manual when present: loose 1500, box 500, manual 300, with a box and no manual,
	 * gives 2000. CIB, NEW and GRADED each take their own level. Any other completeness, or null,
	 * leaves the value unchanged.
	 */
	@Override
	public void finalizeAddFromCore() {
		super.finalizeAddFromCore();

		if (!isValueLocked) {

			if (mGameCompleteness == GameCompleteness.LOOSE) {
				int cents = mValueLooseCents;
				if (getHasBox()) { cents += mValueBoxCents; }
				if (getHasManual()) { cents += mValueManualCents; }

				currentValueCents = cents;

			} else if (mGameCompleteness == GameCompleteness.CIB) {
				currentValueCents = mValueCIBCents;
			} else if (mGameCompleteness == GameCompleteness.NEW) {
				currentValueCents = mValueNewCents;
			} else if (mGameCompleteness == GameCompleteness.GRADED) {
				currentValueCents = mValueGradedCents;
			}
		}
	}

	@Override
	public String getProgressString() {
		return CLZStringUtils.concatWithSeparatorNotNull(getTitle(), getPlatformString(), " - ");
	}

	public CoreRegion getCoreRegion() {
		return mCoreRegion;
	}

	public void setCoreRegion(CoreRegion coreRegion) {
		mCoreRegion = coreRegion;
	}

	/**
	 * A new TOYS_TO_LIFE item with a back cover shows its back cover. Everything else uses the
	 * Collectible choice.
	 */
	@Override
	public String getDisplayImagePath() {
		if (mGameItemType == GameItemType.TOYS_TO_LIFE && mGameCompleteness == GameCompleteness.NEW && !TextUtils.isEmpty(mBackCoverPath)) {
			return getBackCoverPath();
		}

		return super.getDisplayImagePath();
	}

	/**
	 * Copies the non-empty quick-fill values onto a new item. Most game-only fields apply only
	 * when the item type, with null treated as GAME, is GAME. Location, quantity, rating, owner,
	 * tags, notes, condition, purchase data and completeness apply to every type.
	 */
	@Override
	public void applyQuickFillDataForInitialAdd(PrefillData prefillData) {
		super.applyQuickFillDataForInitialAdd(prefillData);

		PreFillDataGames prefillDataGames = (PreFillDataGames)prefillData;
		final GameItemType gameItemType = mGameItemType != null ? mGameItemType : GameItemType.GAME;

		if (gameItemType == GameItemType.GAME && !TextUtils.isEmpty(prefillDataGames.getSeries()))                     		{ setSeries(prefillDataGames.getSeries()); }
		if (gameItemType == GameItemType.GAME && !TextUtils.isEmpty(prefillDataGames.getEdition()))                            { setEdition(prefillDataGames.getEdition()); }
		if (gameItemType == GameItemType.GAME && !TextUtils.isEmpty(prefillDataGames.getAudienceRating())) 						{ setAudienceRating(prefillDataGames.getAudienceRating()); }
		if (gameItemType == GameItemType.GAME && !TextUtils.isEmpty(prefillDataGames.getFormat()))           					{ setFormat(prefillDataGames.getFormat()); }
		if (gameItemType == GameItemType.GAME && !CLZUtils.isEmpty(prefillDataGames.getGenres()))                              { setGenres(prefillDataGames.getGenres()); }
		if (!TextUtils.isEmpty(prefillDataGames.getLocation()))                                                              { setLocation(prefillDataGames.getLocation()); }
		if (prefillDataGames.getQuantity() != null)                                                                          { setQuantity(prefillDataGames.getQuantity()); }
		if (prefillDataGames.getMyRating() != null)                                                                          { setMyRating(prefillDataGames.getMyRating()); }
		if (gameItemType == GameItemType.GAME && !TextUtils.isEmpty(prefillDataGames.getRegion()))                             { setRegion(prefillDataGames.getRegion()); }
		if (!TextUtils.isEmpty(prefillDataGames.getOwner()))                                                                 { setOwner(prefillDataGames.getOwner()); }
		if (gameItemType == GameItemType.GAME && prefillDataGames.getCompleted() != null)                                      { setCompleted(prefillDataGames.getCompleted()); }
		// A fill-with-today flag beats an explicit date. Otherwise a year above 0 is set, with
		// month and day added only when they are above 0. The purchase date below follows the same
		// rule.
		if (gameItemType == GameItemType.GAME && prefillDataGames.getFillCompletionDateWithToday() != null && prefillDataGames.getFillCompletionDateWithToday()) {
			setCompleteDateYear(CLZUtils.todayYear());
			setCompleteDateMonth(CLZUtils.todayMonth());
			setCompleteDateDay(CLZUtils.todayDayOfMonth());
		}
		else if (gameItemType == GameItemType.GAME && prefillDataGames.getCompletionDateYear() != null && prefillDataGames.getCompletionDateYear() > 0) {
			setCompleteDateYear(prefillDataGames.getCompletionDateYear());
			if (prefillDataGames.getCompletionDateMonth() != null && prefillDataGames.getCompletionDateMonth() > 0) { setCompleteDateMonth(prefillDataGames.getCompletionDateMonth()); }
			if (prefillDataGames.getCompletionDateDay() != null && prefillDataGames.getCompletionDateDay() > 0)  { setCompleteDateDay(prefillDataGames.getCompletionDateDay()); }
		}
		if (gameItemType == GameItemType.GAME && !TextUtils.isEmpty(prefillDataGames.getStorageDevice()))                        { setStorageDevice(prefillDataGames.getStorageDevice()); }
		if (gameItemType == GameItemType.GAME && !TextUtils.isEmpty(prefillDataGames.getStorageSlot()))                          { setStorageSlot(prefillDataGames.getStorageSlot()); }
		if (!CLZUtils.isEmpty(prefillDataGames.getTags()))                                                                   { setTags(prefillDataGames.getTags()); }
		if (!TextUtils.isEmpty(prefillDataGames.getNotes()))                                                                 { setNote(prefillDataGames.getNotes()); }
		// A completeness value must be present for either branch to run. Toys then take the TTL
		// completeness and the TTL box flag, while other items take the plain completeness.
		if (prefillDataGames.getCompleteness() != null)                                                                      {
            if (mGameItemType == GameItemType.TOYS_TO_LIFE) {
                setGameCompleteness(prefillDataGames.getTtlCompleteness());

                if (prefillDataGames.getTtlHasBox() != null) {
                    setHasBox(prefillDataGames.getTtlHasBox());
                }
            }
            else {
                setGameCompleteness(prefillDataGames.getCompleteness());
            }
        }
		// The plain box and manual flags are not applied to TOYS_TO_LIFE items, which get their
		// box flag from the TTL value above.
		if (prefillDataGames.getHasBox() != null && mGameItemType != GameItemType.TOYS_TO_LIFE)                                                { setHasBox(prefillDataGames.getHasBox()); }
		if (prefillDataGames.getHasManual() != null && mGameItemType != GameItemType.TOYS_TO_LIFE)                                             { setHasManual(prefillDataGames.getHasManual()); }
		if (!TextUtils.isEmpty(prefillDataGames.getCondition()))                                                             { setCondition(prefillDataGames.getCondition()); }
		if (prefillDataGames.getFillPurchaseDateWithToday() != null && prefillDataGames.getFillPurchaseDateWithToday()) {
			setPurchaseDateYear(CLZUtils.todayYear());
			setPurchaseDateMonth(CLZUtils.todayMonth());
			setPurchaseDateDay(CLZUtils.todayDayOfMonth());
		}
		else if (prefillDataGames.getPurchaseDateYear() != null && prefillDataGames.getPurchaseDateYear() > 0) {
			setPurchaseDateYear(prefillDataGames.getPurchaseDateYear());
			if (prefillDataGames.getPurchaseDateMonth() != null && prefillDataGames.getPurchaseDateMonth() > 0) { setPurchaseDateMonth(prefillDataGames.getPurchaseDateMonth()); }
			if (prefillDataGames.getPurchaseDateDay() != null && prefillDataGames.getPurchaseDateDay() > 0)	{ setPurchaseDateDay(prefillDataGames.getPurchaseDateDay()); }
		}
		// A purchase price equal to BigDecimal.ZERO is skipped. equals also compares scale, so a
		// zero with another scale, such as 0.00, is still applied.
		if (prefillDataGames.getPurchasePrice() != null && !prefillDataGames.getPurchasePrice().equals(BigDecimal.ZERO)) { setPurchasePriceDecimal(prefillDataGames.getPurchasePrice()); }
		if (!TextUtils.isEmpty(prefillDataGames.getPurchaseStore()))                                                            { setStore(prefillDataGames.getPurchaseStore()); }
		if (gameItemType == GameItemType.GAME && !TextUtils.isEmpty(prefillDataGames.getPlatform())) { setPlatform(prefillDataGames.getPlatform()); }
	}

	/**
	 * After the Collectible handling, the whole initial-add quick fill is applied again.
	 */
	@Override
	public void applyQuickFillDataForCollectionStatusChange(PrefillData prefillData) {
		super.applyQuickFillDataForCollectionStatusChange(prefillData);

		applyQuickFillDataForInitialAdd(prefillData);
	}

	/**
	 * Adds the backdrop switch that updateCoversWithCoreXml reads to the shared image settings.
	 */
	public static class UpdateImageSettingsGames extends UpdateImageSettings {
		final boolean downloadBackdrops;

		public UpdateImageSettingsGames(boolean downloadCovers, boolean downloadBackdrops) {
			super(downloadCovers);

			this.downloadBackdrops = downloadBackdrops;
		}
	}

	/**
	 * After storing the path, it decodes only the image bounds, without loading pixels, to record
	 * the cover's width and height. A missing or empty path leaves the stored dimensions
	 * unchanged.
	 */
	@Override
	public void setFrontCoverLargePath(String frontCoverPath) {
		super.setFrontCoverLargePath(frontCoverPath);

		if (!TextUtils.isEmpty(frontCoverPath)) {
			File file = new File(frontCoverPath);
			if (file.exists()) {
				// Only read the image bounds to store the cover dimensions
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(frontCoverPath, options);

				mFrontCoverWidth = options.outWidth;
				mFrontCoverHeight = options.outHeight;
			}
		}
	}

	/**
	 * Copies another game into this one. Links and cloud links are first inserted empty so each
	 * has an id, then filled from the source, pointed at this game and updated. Look-up fields
	 * reuse the source's objects, and the list look-ups are linked to this game through
	 * insertLookUpItemList. The backdrop is copied only when its file exists.
	 */
	@Override
	public void copyFrom(final Collectible copyFrom, FilePathHelper filePathHelper) {
		super.copyFrom(copyFrom, filePathHelper);

		final Game copyFromGame = (Game)copyFrom;

		setPlot(copyFromGame.getPlot());
		setNote(copyFromGame.getNotes());

		for (Link copyFromLink : copyFromGame.mLinks) {
			Link link = new Link();
			try {
				mDatabase.getDaoForClass(Link.class).create(link);
			} catch (SQLException e) {
				e.printStackTrace();
			}
			link.copyFrom(copyFromLink);
			link.setGame(this);
			try {
				mDatabase.getDaoForClass(Link.class).update(link);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		mAudienceRating = copyFromGame.mAudienceRating;
		mCompleted = copyFromGame.mCompleted;
		mCondition = copyFromGame.mCondition;
		mEdition = copyFromGame.mEdition;
		mFormat = copyFromGame.mFormat;
		mHardwareType = copyFromGame.mHardwareType;
		mIsHardware = copyFromGame.mIsHardware;
		mLocation = copyFromGame.mLocation;
		mMyRating = copyFromGame.mMyRating;
		mOwner = copyFromGame.mOwner;
		mPlatform = copyFromGame.mPlatform;
		mRegion = copyFromGame.mRegion;
		mReleaseYear = copyFromGame.mReleaseYear;
		mSeries = copyFromGame.mSeries;
		mStorageDevice = copyFromGame.mStorageDevice;
		mStore = copyFromGame.mStore;
		mBarcode = copyFromGame.mBarcode;
		mCLZMediaID = copyFromGame.mCLZMediaID;
        mCompleteDateYear = copyFromGame.mCompleteDateYear;
        mCompleteDateMonth = copyFromGame.mCompleteDateMonth;
        mCompleteDateDay = copyFromGame.mCompleteDateDay;
		mReleaseDateMonth = copyFromGame.mReleaseDateMonth;
		mReleaseDateDay = copyFromGame.mReleaseDateDay;
		mSerialNumber = copyFromGame.mSerialNumber;
		mStorageSlot = copyFromGame.mStorageSlot;
		mGameCompleteness = copyFromGame.mGameCompleteness;
		mHasBox = copyFromGame.mHasBox;
		mHasManual = copyFromGame.mHasManual;
		mValueLooseCents = copyFromGame.mValueLooseCents;
		mValueCIBCents = copyFromGame.mValueCIBCents;
		mValueNewCents = copyFromGame.mValueNewCents;
		mValueBoxCents = copyFromGame.mValueBoxCents;
		mValueManualCents = copyFromGame.mValueManualCents;
		mValueGradedCents = copyFromGame.mValueGradedCents;
		mQuickSearchTitle = copyFromGame.mQuickSearchTitle;

		setSubCollection(copyFromGame.getSubCollection());

		currentValueCents = copyFromGame.currentValueCents;
		purchasePriceCents = copyFromGame.purchasePriceCents;
		isValueLocked = copyFromGame.isValueLocked;

		priceChartingIdCore = copyFromGame.priceChartingIdCore;
		priceChartingIdPersonal = copyFromGame.priceChartingIdPersonal;

		mCoreRegion = copyFromGame.mCoreRegion;

		mFrontCoverWidth = copyFromGame.mFrontCoverWidth;
		mFrontCoverHeight = copyFromGame.mFrontCoverHeight;

		mCoreFrontCoverTimeStamp = copyFromGame.mCoreFrontCoverTimeStamp;

		mGameItemType = copyFromGame.mGameItemType;
		mTtlTypeId = copyFromGame.mTtlTypeId;
		mTtlSubType = copyFromGame.mTtlSubType;
		mNfcId = copyFromGame.mNfcId;

		mDatabase.insertLookUpItemList(this, copyFromGame.getDevices(), Device.class, GameDevice.class);
		mDatabase.insertLookUpItemList(this, copyFromGame.getGenres(), Genre.class, GameGenre.class);
		mDatabase.insertLookUpItemList(this, copyFromGame.getMultiplayer(), Multiplayer.class, GameMultiplayer.class);
		mDatabase.insertLookUpItemList(this, copyFromGame.getTags(), Tag.class, GameTag.class);
		mDatabase.insertLookUpItemList(this, copyFromGame.getDevelopers(), Developer.class, GameDeveloper.class);
		mDatabase.insertLookUpItemList(this, copyFromGame.getPublishers(), Publisher.class, GamePublisher.class);

		if (copyFrom.getBackdropPath() != null) {
			File backdropFile = new File(copyFrom.getBackdropPath());
			if (backdropFile.exists()) {
				setBackdrop(new File(copyFrom.getBackdropPath()), true, filePathHelper);
			}
		}

		for (CloudLink copyFromCloudLink : copyFromGame.getCloudLinks()) {
			CloudLink cloudLink = new CloudLink();
			try {
				mDatabase.getDaoForClass(CloudLink.class).create(cloudLink);
			} catch (SQLException e) {
				e.printStackTrace();
			}
			cloudLink.copyFrom(copyFromCloudLink);
			cloudLink.setGame(this);
			try {
				mDatabase.getDaoForClass(CloudLink.class).update(cloudLink);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Clears both Core ids, so isLinked returns false afterwards.
	 */
	@Override
	public void clearClzCoreIds() {
		setClzID("");
		setCLZMediaID("");
	}

	/**
	 * Records the Core timestamp of the new front cover, which updateCoversWithCoreXml compares
	 * against later.
	 */
	@Override
	public void setFrontCoverFile(File coverFile, boolean isFromCore, long coreFrontCoverTimeStamp, FilePathHelper filePathHelper) {
		super.setFrontCoverFile(coverFile, isFromCore, coreFrontCoverTimeStamp, filePathHelper);

		mCoreFrontCoverTimeStamp = coreFrontCoverTimeStamp;
	}

	/**
	 * Resetting to 0 means any positive Core timestamp counts as newer next time.
	 */
	@Override
	public void clearFrontCovers() {
		super.clearFrontCovers();

		mCoreFrontCoverTimeStamp = 0;
	}

    public GameItemType getGameItemType() {
        return mGameItemType;
    }

    public void setGameItemType(GameItemType gameItemType) {
        mGameItemType = gameItemType;
    }

	/**
	 * Games never report custom box-set front or back covers.
	 */
	@Override
	public boolean getCloudV2HasCustomBoxSetCover() { return false; }

	@Override
	public boolean getCloudV2HasCustomBoxSetBackCover() { return false; }
}
