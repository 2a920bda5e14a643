/*
 * Binds the personal section of the game edit screen (index, collection status, completeness,
 * rating, completion, ownership, storage, purchase, value, condition, tags and notes) to a Game.
 * loadFromCollectible copies the entity's values into the injected views, saveToCollectible copies
 * them back, and dataEquals compares field by field to tell whether the form still matches the
 * stored game. For a manually added game, fillAddManualDefaults seeds the form from GamePrefs and
 * the database, and hasUnsavedAddManuallyChanges checks the form against those same defaults, so
 * the two must be changed together. The completeness view may be absent, so each method that
 * touches it checks for null first.
 */
package com.renvinia.android.edit;

import android.util.Log;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.renvinia.CLZUtils;
import com.renvinia.android.GamePrefs;
import com.renvinia.android.database.Database;
import com.renvinia.android.entity.Collectible;
import com.renvinia.android.entity.Condition;
import com.renvinia.android.entity.Game;
import com.renvinia.android.entity.Location;
import com.renvinia.android.entity.Owner;
import com.renvinia.android.entity.StorageDevice;
import com.renvinia.android.entity.Store;
import com.renvinia.android.entity.Tag;
import com.renvinia.android.enums.CollectionStatus;
import com.renvinia.android.enums.GameCompleteness;
import com.renvinia.android.util.CollectionStatusSpinnerAdapter;
import com.renvinia.android.util.Prefs;
import com.renvinia.android.view.EditDateView;
import com.renvinia.android.view.MultipleValueAutoComplete;
import com.renvinia.android.view.RatingSliderView;
import com.renvinia.android.view.SingleValueAutoComplete;
import com.renvinia.javamobile.android.games.R;
import com.google.inject.Inject;

import java.util.Arrays;

import roboguice.inject.InjectView;

public class EditGamePersonalFragment extends EditSectionFragment 
{
	@InjectView(tag = "edit_index")
	private EditText mIndexEditText;
	@InjectView(tag = "edit_collection_status")
	private Spinner mCollectionStatusSpinner;
	/**
	 * Can be null when the layout has no view tagged edit_completeness; every method here
	 * null-checks it, and the two private helpers treat a missing view as matching.
	 */
	@InjectView(tag = "edit_completeness")
	private EditCompletenessViewOLD mEditCompletenessView;
	@InjectView(tag = "edit_my_rating")
	private RatingSliderView mMyRatingSliderView;
	@InjectView(tag = "edit_completed")
	private CheckBox mCompletedCheckBox;
	@InjectView(tag = "edit_completed_date")
	private EditDateView mCompletedDateView;
	@InjectView(tag = "edit_owner")
	private SingleValueAutoComplete mOwnerAutoCompleteTextView;
	@InjectView(tag = "edit_quantity")
	private EditText mQuantityEditText;
	@InjectView(tag = "edit_location")
	private SingleValueAutoComplete mLocationAutoCompleteTextView;
	@InjectView(tag = "edit_storage_device")
	private SingleValueAutoComplete mStorageDeviceAutoCompleteTextView;
	@InjectView(tag = "edit_storage_slot")
	private EditText mStorageSlotEditText;
	@InjectView(tag = "edit_store")
	private SingleValueAutoComplete mStoreAutoCompleteTextView;
	@InjectView(tag = "edit_purchase_date")
	private EditDateView mPurchaseDateView;
	@InjectView(tag = "edit_purchase_price")
	private EditText mPurchasePriceEditText;
	@InjectView(tag = "edit_current_value")
	private EditText mCurrentValuePriceEditText;
	@InjectView(tag = "edit_condition")
	private SingleValueAutoComplete mConditionAutoCompleteTextView;
	@InjectView(tag = "edit_tag")
	private MultipleValueAutoComplete mTagsAutoCompleteTextView;
	@InjectView(tag = "edit_notes")
	private EditText mNotesEditText;
	/**
	 * Used only to read the highest stored index number when proposing the next one for a manually
	 * added game.
	 */
	@Inject
	private Database mDatabase;
	
	//--------------------------------------------------------------------------------------------------------------------------
	
	@Override
	protected void initViews()
	{
		// Plain fields get init(view), while autocomplete fields also get a display label and an
		// entity class; the rating slider, the completed checkbox and the completeness view are
		// not passed to init here.
		init(mIndexEditText);
		// The status spinner gets its own adapter instead of init; load and default filling select
		// its rows by position in CollectionStatus.orderedCollectionStatus().
		mCollectionStatusSpinner.setAdapter(new CollectionStatusSpinnerAdapter(getContext()));
		init(mCompletedDateView);
		init(mOwnerAutoCompleteTextView, "Owner", Owner.class);
		init(mQuantityEditText);
		init(mLocationAutoCompleteTextView, "Location", Location.class);
		init(mStorageDeviceAutoCompleteTextView, "Storage Device", StorageDevice.class);
		init(mStorageSlotEditText);
		init(mStoreAutoCompleteTextView, "Store", Store.class);
		init(mPurchaseDateView);
		init(mPurchasePriceEditText);
		init(mCurrentValuePriceEditText);
		init(mConditionAutoCompleteTextView, "Condition", Condition.class);
		init(mTagsAutoCompleteTextView, "Tag", Tag.class);
		init(mNotesEditText);
	}
	
	//--------------------------------------------------------------------------------------------------------------------------
	
	@Override
	protected int getLayoutResourceID()
	{
		// Fields used without a null check, such as mCompletedCheckBox, depend on their tags being
		// present in this layout.
		return R.layout.edit_personal_section_game;
	}
	
	//--------------------------------------------------------------------------------------------------------------------------
	
	@Override
	protected void loadFromCollectible(Collectible collectible)
	{
		// Every entry point casts the Collectible to Game, so passing any other subtype fails with
		// ClassCastException.
		Game game = (Game)collectible;
		
		EditUtil.set(mIndexEditText, game.getIndex());
		// The row is the status's position in the ordered array: a status at element 2 selects row
		// 2, and a status not in the array makes indexOf return -1.
		EditUtil.set(mCollectionStatusSpinner, Arrays.asList(CollectionStatus.orderedCollectionStatus()).indexOf(game.getCollectionStatus()));
		if (mEditCompletenessView != null) {
			mEditCompletenessView.setCompleteness(game.getGameCompleteness());
			mEditCompletenessView.setHasBox(game.getHasBox());
			mEditCompletenessView.setHasManual(game.getHasManual());
		}
		EditUtil.set(mMyRatingSliderView, game.getMyRating());
		
		EditUtil.set(mCompletedCheckBox,game.getCompleted());
		// Dates are stored as separate year, month and day ints and handed to the date view as
		// three parts.
		EditUtil.set(mCompletedDateView, game.getCompleteDateYear(), game.getCompleteDateMonth(), game.getCompleteDateDay());
		
		EditUtil.set(mOwnerAutoCompleteTextView, game.getOwnerString());
		EditUtil.set(mQuantityEditText, game.getQuantity());
		EditUtil.set(mLocationAutoCompleteTextView, game.getLocationString());
		EditUtil.set(mStorageDeviceAutoCompleteTextView, game.getStorageDeviceString());
		EditUtil.set(mStorageSlotEditText, game.getStorageSlot());
		EditUtil.set(mStoreAutoCompleteTextView, game.getStoreString());
		
		EditUtil.set(mPurchaseDateView, game.getPurchaseDateYear(), game.getPurchaseDateMonth(), game.getPurchaseDateDay());
		EditUtil.set(mPurchasePriceEditText, game.getPurchasePrice());
		EditUtil.set(mCurrentValuePriceEditText, game.getCurrentValue());
		EditUtil.set(mConditionAutoCompleteTextView, game.getConditionString());
		
		// Tags go in as a list of strings, matching the list that saveToCollectible reads back
		// with stringListFor.
		EditUtil.set(mTagsAutoCompleteTextView, game.getTagStrings());
		
		EditUtil.set(mNotesEditText, game.getNotes());
	}

	//--------------------------------------------------------------------------------------------------------------------------
	
	@Override
	protected void clearViews()
	{
		// Clears the same views loadFromCollectible fills, in the same order, so a field added to
		// one should be added to the other.
		EditUtil.clear(mIndexEditText);
		EditUtil.clear(mCollectionStatusSpinner);
		if (mEditCompletenessView != null) {
			mEditCompletenessView.clear();
		}
		EditUtil.clear(mMyRatingSliderView);
		
		EditUtil.clear(mCompletedCheckBox);
		EditUtil.clear(mCompletedDateView);
		
		EditUtil.clear(mOwnerAutoCompleteTextView);
		EditUtil.clear(mQuantityEditText);
		EditUtil.clear(mLocationAutoCompleteTextView);
		EditUtil.clear(mStorageDeviceAutoCompleteTextView);
		EditUtil.clear(mStorageSlotEditText);
		EditUtil.clear(mStoreAutoCompleteTextView);		
		
		EditUtil.clear(mPurchaseDateView);
		EditUtil.clear(mPurchasePriceEditText);
		EditUtil.clear(mCurrentValuePriceEditText);
		EditUtil.clear(mConditionAutoCompleteTextView);
		EditUtil.clear(mTagsAutoCompleteTextView);
		EditUtil.clear(mNotesEditText);
	}

	//--------------------------------------------------------------------------------------------------------------------------

	@Override
	public void configureForAddManually()
	{
	}
	
	//--------------------------------------------------------------------------------------------------------------------------

	@Override
	public void fillAddManualDefaults(Prefs prefs)
	{
		// Proposes the index one past the highest in the database: highest 41 gives 42;
		// hasUnsavedAddManuallyChanges recomputes the same value, so a form left at 42 counts as
		// unchanged.
		EditUtil.set(mIndexEditText, mDatabase.getHighestIndexNumberInDatabase() + 1);
		EditUtil.set(mQuantityEditText, 1);
		
		// The base type is narrowed to GamePrefs for the per-field defaults; other Prefs subtypes
		// would fail this cast.
		GamePrefs gamePrefs = (GamePrefs)prefs;
		
		EditUtil.set(mStorageDeviceAutoCompleteTextView, gamePrefs.getFieldDefaultStorageDevice());
		EditUtil.set(mStoreAutoCompleteTextView, gamePrefs.getFieldDefaultStore());
		EditUtil.set(mOwnerAutoCompleteTextView, gamePrefs.getFieldDefaultOwner());
		EditUtil.set(mLocationAutoCompleteTextView, gamePrefs.getFieldDefaultLocation());
		// Same position mapping as loadFromCollectible, applied to the default status from the
		// preferences.
		EditUtil.set(mCollectionStatusSpinner, Arrays.asList(CollectionStatus.orderedCollectionStatus()).indexOf(gamePrefs.getFieldDefaultCollectionStatus()));
		
		if (mEditCompletenessView != null) {
			// New games start as CIB with box and manual set; isDiff in
			// hasUnsavedAddManuallyChanges checks against this exact triple.
			mEditCompletenessView.setCompleteness(GameCompleteness.CIB);
			mEditCompletenessView.setHasBox(true);
			mEditCompletenessView.setHasManual(true);
		}
		EditUtil.set(mMyRatingSliderView, gamePrefs.getFieldDefaultMyRating());
		EditUtil.set(mCompletedCheckBox, gamePrefs.getFieldDefaultCompleted());
		
		// Each date gets today's date only when its preference flag is on; otherwise the date view
		// is not touched here.
		if (gamePrefs.getFieldDefaultTodayCompleted()) {
			EditUtil.set(mCompletedDateView, CLZUtils.todayYear(), CLZUtils.todayMonth(), CLZUtils.todayDayOfMonth());
		}
		if (gamePrefs.getFieldDefaultTodayPurchase()) {
			EditUtil.set(mPurchaseDateView, CLZUtils.todayYear(), CLZUtils.todayMonth(), CLZUtils.todayDayOfMonth());
		}
	}
	
	//--------------------------------------------------------------------------------------------------------------------------

	@Override
	public boolean dataEquals(Collectible collectible)
	{	
		// The && chain stops at the first field that differs, and each string names that field for
		// EditUtil.
		Game game = (Game)collectible;

		return  EditUtil.intEquals(mIndexEditText, game.getIndex(), "index") &&
				EditUtil.statusEquals(mCollectionStatusSpinner, game.getCollectionStatus(), "collection status") &&
				completenessEquals(mEditCompletenessView, game.getGameCompleteness(), game.getHasBox(), game.getHasManual()) &&
				EditUtil.ratingEquals(mMyRatingSliderView, game.getMyRating(), "my rating") &&			
				EditUtil.checkboxEquals(mCompletedCheckBox,game.getCompleted(), "completed") &&
				EditUtil.intEquals(mCompletedDateView.getDateYear(), game.getCompleteDateYear(), "completed year") &&
				EditUtil.intEquals(mCompletedDateView.getDateMonth(), game.getCompleteDateMonth(), "completed month") &&
				EditUtil.intEquals(mCompletedDateView.getDateDay(), game.getCompleteDateDay(), "completed day") &&			
				EditUtil.textEquals(mOwnerAutoCompleteTextView, game.getOwnerString(), "owner") &&
				EditUtil.intEquals(mQuantityEditText, game.getQuantity(), "quantity") &&
				EditUtil.textEquals(mLocationAutoCompleteTextView, game.getLocationString(), "location") &&
				EditUtil.textEquals(mStorageDeviceAutoCompleteTextView, game.getStorageDeviceString(), "storage device") &&
				EditUtil.textEquals(mStorageSlotEditText, game.getStorageSlot(), "storage slot") &&
				EditUtil.textEquals(mStoreAutoCompleteTextView, game.getStoreString(), "store") &&			
				EditUtil.intEquals(mPurchaseDateView.getDateYear(), game.getPurchaseDateYear(), "purchase year") &&
				EditUtil.intEquals(mPurchaseDateView.getDateMonth(), game.getPurchaseDateMonth(), "purchase month") &&
				EditUtil.intEquals(mPurchaseDateView.getDateDay(), game.getPurchaseDateDay(), "purchase day") &&
				EditUtil.textEquals(mPurchasePriceEditText, game.getPurchasePrice(), "purchase price") &&
				EditUtil.textEquals(mCurrentValuePriceEditText, game.getCurrentValue(), "current value") &&
				EditUtil.textEquals(mConditionAutoCompleteTextView, game.getConditionString(), "condition") &&			
				EditUtil.textEquals(mTagsAutoCompleteTextView, game.getTagStrings(), "tags") &&
				EditUtil.textEquals(mNotesEditText, game.getNotes(), "notes");
	}
	
	//--------------------------------------------------------------------------------------------------------------------------
	
	@Override	
	public void saveToCollectible(Collectible coll)
	{		
		// Writes every view back into the same Game instance passed in.
		Game game = (Game)coll;
		
		// The index text is turned into an int by safeGetInt; the same helper reads the quantity.
		game.setIndex(EditUtil.safeGetInt(mIndexEditText));
		game.setCollectionStatus(EditUtil.safeGetCollStatus(mCollectionStatusSpinner));
		if (mEditCompletenessView != null) {
			game.setGameCompleteness(mEditCompletenessView.getCompleteness());
			game.setHasBox(mEditCompletenessView.getHasBox());
			game.setHasManual(mEditCompletenessView.getHasManual());
		}
		game.setMyRating(EditUtil.safeGetMyRating(mMyRatingSliderView));
		
		// Read straight from the checkbox, with no null check unlike the completed date view
		// below.
		game.setCompleted(mCompletedCheckBox.isChecked());
		// When the completed date view is missing, the game's stored completed date is left as it
		// was.
		if (mCompletedDateView != null) {
			game.setCompleteDateYear(mCompletedDateView.getDateYear());
			game.setCompleteDateMonth(mCompletedDateView.getDateMonth());
			game.setCompleteDateDay(mCompletedDateView.getDateDay());
		}
		
		game.setOwner(EditUtil.safeGetString(mOwnerAutoCompleteTextView));
		game.setQuantity(EditUtil.safeGetInt(mQuantityEditText));
		game.setLocation(EditUtil.safeGetString(mLocationAutoCompleteTextView));
		game.setStorageDevice(EditUtil.safeGetString(mStorageDeviceAutoCompleteTextView));
		game.setStorageSlot(EditUtil.safeGetString(mStorageSlotEditText));
		game.setStore(EditUtil.safeGetString(mStoreAutoCompleteTextView));
		
		game.setPurchaseDateYear(mPurchaseDateView.getDateYear());
		game.setPurchaseDateMonth(mPurchaseDateView.getDateMonth());
		game.setPurchaseDateDay(mPurchaseDateView.getDateDay());
		game.setPurchasePrice(EditUtil.safeGetString(mPurchasePriceEditText));
		game.setCurrentValue(EditUtil.safeGetString(mCurrentValuePriceEditText));
		game.setCondition(EditUtil.safeGetString(mConditionAutoCompleteTextView));
		// The tags view is turned into a list of strings, the form that loadFromCollectible puts
		// back.
		game.setTags(EditUtil.stringListFor(mTagsAutoCompleteTextView));
		game.setNote(EditUtil.safeGetString(mNotesEditText));
	}
	
	//--------------------------------------------------------------------------------------------------------------------------

	@Override
	public boolean hasUnsavedAddManuallyChanges(Prefs prefs)
	{
		// Mirrors fillAddManualDefaults: fields it seeds are checked with isDifferent against the
		// same defaults, fields it leaves blank count as changed once hasContent finds text, and
		// || stops at the first change found.
		GamePrefs gamePrefs = (GamePrefs)prefs;
		return 
				EditUtil.isDifferent(mIndexEditText, mDatabase.getHighestIndexNumberInDatabase() + 1, "index") ||
				EditUtil.isDifferent(mCollectionStatusSpinner, gamePrefs.getFieldDefaultCollectionStatus(), "collection status") ||
				isDiff(mEditCompletenessView, GameCompleteness.CIB, true, true) ||
				EditUtil.isDifferent(mMyRatingSliderView, gamePrefs.getFieldDefaultMyRating(), "my rating") ||			
				EditUtil.isDifferent(mCompletedCheckBox,gamePrefs.getFieldDefaultCompleted(), "completed") ||
				EditUtil.isDifferent(gamePrefs.getFieldDefaultTodayCompleted(), mCompletedDateView, "completed date") ||
				EditUtil.isDifferent(mOwnerAutoCompleteTextView, gamePrefs.getFieldDefaultOwner(), "owner") ||
				EditUtil.isDifferent(mQuantityEditText, 1, "quantity") ||
				EditUtil.isDifferent(mLocationAutoCompleteTextView, gamePrefs.getFieldDefaultLocation(), "location") ||
				EditUtil.isDifferent(mStorageDeviceAutoCompleteTextView, gamePrefs.getFieldDefaultStorageDevice(), "Storage Device") ||
				EditUtil.hasContent(mStorageSlotEditText, "storage slot") ||
				EditUtil.isDifferent(mStoreAutoCompleteTextView, gamePrefs.getFieldDefaultStore(), "Store") ||			
				EditUtil.isDifferent(gamePrefs.getFieldDefaultTodayPurchase(), mPurchaseDateView, "purchase year") ||
				EditUtil.hasContent(mPurchasePriceEditText, "purchase price") ||
				EditUtil.hasContent(mCurrentValuePriceEditText, "current value") ||
				EditUtil.hasContent(mConditionAutoCompleteTextView, "condition") ||			
				EditUtil.hasContent(mTagsAutoCompleteTextView, "tags") ||
				EditUtil.hasContent(mNotesEditText, "notes");
	}
	
	//--------------------------------------------------------------------------------------------------------------------------

	@Override
	public String cantSaveMessage()
	{
		// The purchase date is checked before the completed date, so when both are invalid only
		// the purchase message is returned.
		if (!EditUtil.safeDateIsValid(mPurchaseDateView))
		{
			return "Entered purchase date is invalid";
		}
		
		if (!EditUtil.safeDateIsValid(mCompletedDateView))
		{
			return "Entered completed date is invalid";
		}
		
		// Null signals that this section raises no objection to saving.
		return null;
	}
	
	//--------------------------------------------------------------------------------------------------------------------------

	private boolean completenessEquals(EditCompletenessViewOLD view, GameCompleteness completeness, boolean hasbox, boolean hasManual)
	{
		if (view != null) {
			if (view.getCompleteness() != completeness) {
				Log.d("EditUtil", "Not equal: completeness");
				return false;
			}
			if (view.getHasBox() != hasbox) {
				Log.d("EditUtil", "Not equal: hasbox");
				return false;
			}
			if (view.getHasManual() != hasManual) {
				Log.d("EditUtil", "Not equal: hasmanual");
				return false;
			}
		}

		return true;
	}
	
	//--------------------------------------------------------------------------------------------------------------------------
	
	private boolean isDiff(EditCompletenessViewOLD view, GameCompleteness completeness, boolean hasbox, boolean hasManual)
	{
		if (view != null) {
			if (view.getCompleteness() != completeness) {
				Log.d("EditUtil", "Is different: completeness");
				return true;
			}
			if (view.getHasBox() != hasbox) {
				Log.d("EditUtil", "Is different: hasBox");
				return true;
			}
			if (view.getHasManual() != hasManual) {
				Log.d("EditUtil", "Is different: hasmanual");
				return true;
			}
		}

		return false;
	}
	
	//--------------------------------------------------------------------------------------------------------------------------

}
