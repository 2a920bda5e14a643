/*
 * Edits the personal details of a hardware entry, which is stored as a Game: index, collection
 * status, rating, owner, quantity, location, store, purchase date, prices, condition and notes.
 * The views are injected by tag from the layout named by getLayoutResourceID, and initViews
 * prepares them before use. loadFromCollectible and saveToCollectible copy each field between a
 * Game and its view in the same field order, while dataEquals compares the two without changing
 * either. For a manually added entry, fillAddManualDefaults seeds the views from GamePrefs and the
 * database, and hasUnsavedAddManuallyChanges checks the views against those same defaults.
 */
package com.renvinia.android.edit;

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
import com.renvinia.android.entity.Store;
import com.renvinia.android.enums.CollectionStatus;
import com.renvinia.android.util.CollectionStatusSpinnerAdapter;
import com.renvinia.android.util.Prefs;
import com.renvinia.android.view.EditDateView;
import com.renvinia.android.view.RatingSliderView;
import com.renvinia.android.view.SingleValueAutoComplete;
import com.renvinia.javamobile.android.games.R;
import com.google.inject.Inject;

import java.util.Arrays;

import roboguice.inject.InjectView;

public class EditHardwarePersonalFragment extends EditSectionFragment
{
  /**
   * Each view is found by its tag in the layout named by getLayoutResourceID, so the tags here and
   * in that layout must match.
   */
  @InjectView(tag = "edit_index") private EditText mIndexEditText;
  @InjectView(tag = "edit_collection_status") private Spinner mCollectionStatusSpinner;
  @InjectView(tag = "edit_my_rating") private RatingSliderView mMyRatingSliderView;
  @InjectView(tag = "edit_owner") private SingleValueAutoComplete mOwnerAutoCompleteTextView;
  @InjectView(tag = "edit_quantity") private EditText mQuantityEditText;
  @InjectView(tag = "edit_location") private SingleValueAutoComplete mLocationAutoCompleteTextView;
  @InjectView(tag = "edit_store") private SingleValueAutoComplete mStoreAutoCompleteTextView;
  @InjectView(tag = "edit_purchase_date") private EditDateView mPurchaseDateView;
  @InjectView(tag = "edit_purchase_price") private EditText mPurchasePriceEditText;
  @InjectView(tag = "edit_current_value") private EditText mCurrentValuePriceEditText;
  @InjectView(tag = "edit_condition") private SingleValueAutoComplete mConditionAutoCompleteTextView;
  @InjectView(tag = "edit_notes") private EditText mNotesEditText;

  /**
   * Used only to read the highest index number, which sets the default index for a new entry and
   * the baseline that the unsaved-changes check compares against.
   */
  @Inject private Database mDatabase;

  @Override
  protected int getLayoutResourceID()
  {
    return R.layout.edit_personal_section_hardware;
  }

  @Override
  protected void initViews()
  {
    init(mIndexEditText);

    // The spinner takes an adapter rather than going through init; the position lookups elsewhere
    // search CollectionStatus.orderedCollectionStatus(), so that array's order is taken as the
    // spinner's row order.
    mCollectionStatusSpinner.setAdapter(new CollectionStatusSpinnerAdapter(getContext()));

    // Autocomplete fields are initialised with a label and their entity class, whereas plain text
    // fields are passed alone.
    init(mOwnerAutoCompleteTextView, "Owner", Owner.class);
    init(mQuantityEditText);

    init(mLocationAutoCompleteTextView, "Location", Location.class);
    init(mStoreAutoCompleteTextView, "Store", Store.class);
    init(mPurchaseDateView);
    init(mPurchasePriceEditText);
    init(mCurrentValuePriceEditText);
    init(mConditionAutoCompleteTextView, "Condition", Condition.class);

    init(mNotesEditText);
  }

  @Override
  protected void loadFromCollectible(Collectible collectible)
  {
    // The cast throws ClassCastException for any Collectible that is not a Game.
    Game game = (Game)collectible;
    EditUtil.set(mIndexEditText, game.getIndex());
    // The status becomes a spinner position by searching the ordered status array; a status absent
    // from that array gives -1, which is passed on as is.
    EditUtil.set(mCollectionStatusSpinner, Arrays.asList(CollectionStatus.orderedCollectionStatus()).indexOf(game.getCollectionStatus()));
    EditUtil.set(mMyRatingSliderView, game.getMyRating());
    EditUtil.set(mOwnerAutoCompleteTextView, game.getOwnerString());
    EditUtil.set(mQuantityEditText, game.getQuantity());
    EditUtil.set(mLocationAutoCompleteTextView, game.getLocationString());
    EditUtil.set(mStoreAutoCompleteTextView,game.getStoreString());
    // The purchase date is set as separate year, month and day values, matching how the Game
    // stores it.
    EditUtil.set(mPurchaseDateView, game.getPurchaseDateYear(), game.getPurchaseDateMonth(), game.getPurchaseDateDay());
    EditUtil.set(mPurchasePriceEditText, game.getPurchasePrice());
    EditUtil.set(mCurrentValuePriceEditText, game.getCurrentValue());
    EditUtil.set(mConditionAutoCompleteTextView, game.getConditionString());
    EditUtil.set(mNotesEditText, game.getNotes());
  }

  @Override
  protected void clearViews()
  {
    EditUtil.clear(mIndexEditText);
    EditUtil.clear(mCollectionStatusSpinner);
    EditUtil.clear(mMyRatingSliderView);
    EditUtil.clear(mOwnerAutoCompleteTextView);
    EditUtil.clear(mQuantityEditText);
    EditUtil.clear(mLocationAutoCompleteTextView);
    EditUtil.clear(mStoreAutoCompleteTextView);
    EditUtil.clear(mPurchaseDateView);
    EditUtil.clear(mPurchasePriceEditText);
    EditUtil.clear(mCurrentValuePriceEditText);
    EditUtil.clear(mConditionAutoCompleteTextView);

    EditUtil.clear(mNotesEditText);
  }

  @Override
  public void configureForAddManually()
  {
  }

  @Override
  public void fillAddManualDefaults(Prefs prefs)
  {
    // The default index is one above the highest in the database, so a highest index of 41 gives
    // 42; hasUnsavedAddManuallyChanges recomputes the same value to compare against.
    EditUtil.set(mIndexEditText, mDatabase.getHighestIndexNumberInDatabase() + 1);
    EditUtil.set(mQuantityEditText, 1);

    // The cast throws ClassCastException if prefs is not a GamePrefs.
    GamePrefs gamePrefs = (GamePrefs)prefs;
    EditUtil.set(mStoreAutoCompleteTextView, gamePrefs.getFieldDefaultStore());
    EditUtil.set(mOwnerAutoCompleteTextView, gamePrefs.getFieldDefaultOwner());
    EditUtil.set(mLocationAutoCompleteTextView, gamePrefs.getFieldDefaultLocation());
    EditUtil.set(mCollectionStatusSpinner, Arrays.asList(CollectionStatus.orderedCollectionStatus()).indexOf(gamePrefs.getFieldDefaultCollectionStatus()));
    EditUtil.set(mMyRatingSliderView, gamePrefs.getFieldDefaultMyRating());

    // Today's date is filled in only when this preference is on; otherwise the purchase date view
    // is left as it was.
    if (gamePrefs.getFieldDefaultTodayPurchase()) {
      EditUtil.set(mPurchaseDateView, CLZUtils.todayYear(), CLZUtils.todayMonth(), CLZUtils.todayDayOfMonth());
    }
  }

  @Override
  public boolean dataEquals(Collectible collectible)
  {
    Game game = (Game)collectible;
    // The && chain stops at the first field that differs, so the comparisons after one mismatch
    // are not run.
    return EditUtil.intEquals(mIndexEditText, game.getIndex(), "index") &&
           EditUtil.statusEquals(mCollectionStatusSpinner, game.getCollectionStatus(), "collection status") &&
           EditUtil.ratingEquals(mMyRatingSliderView, game.getMyRating(), "my rating") &&
           EditUtil.textEquals(mOwnerAutoCompleteTextView, game.getOwnerString(), "owner") &&
           EditUtil.intEquals(mQuantityEditText, game.getQuantity(), "quantity") &&
           EditUtil.textEquals(mLocationAutoCompleteTextView, game.getLocationString(), "location") &&
           EditUtil.textEquals(mStoreAutoCompleteTextView, game.getStoreString(), "store") &&
           EditUtil.intEquals(mPurchaseDateView.getDateYear(), game.getPurchaseDateYear(), "completed year") &&
           EditUtil.intEquals(mPurchaseDateView.getDateMonth(), game.getPurchaseDateMonth(), "completed month") &&
           EditUtil.intEquals(mPurchaseDateView.getDateDay(), game.getPurchaseDateDay(), "purchase day") &&
           EditUtil.textEquals(mPurchasePriceEditText, game.getPurchasePrice(), "purchase price") &&
           EditUtil.textEquals(mCurrentValuePriceEditText, game.getCurrentValue(), "current value") &&
           EditUtil.textEquals(mConditionAutoCompleteTextView, game.getConditionString(), "condition") &&
           EditUtil.textEquals(mNotesEditText, game.getNotes(), "notes");
  }

  @Override
  public void saveToCollectible(Collectible collectible)
  {
    Game game = (Game)collectible;

    // Each value goes through a safeGet helper except the purchase date parts, which are read
    // straight from the date view's getters.
    game.setIndex(EditUtil.safeGetInt(mIndexEditText));
    game.setCollectionStatus(EditUtil.safeGetCollStatus(mCollectionStatusSpinner));
    game.setMyRating(EditUtil.safeGetMyRating(mMyRatingSliderView));
    game.setOwner(EditUtil.safeGetString(mOwnerAutoCompleteTextView));
    game.setQuantity(EditUtil.safeGetInt(mQuantityEditText));
    game.setLocation(EditUtil.safeGetString(mLocationAutoCompleteTextView));
    game.setStore(EditUtil.safeGetString(mStoreAutoCompleteTextView));
    game.setPurchaseDateYear(mPurchaseDateView.getDateYear());
    game.setPurchaseDateMonth(mPurchaseDateView.getDateMonth());
    game.setPurchaseDateDay(mPurchaseDateView.getDateDay());
    game.setPurchasePrice(EditUtil.safeGetString(mPurchasePriceEditText));
    game.setCurrentValue(EditUtil.safeGetString(mCurrentValuePriceEditText));
    game.setCondition(EditUtil.safeGetString(mConditionAutoCompleteTextView));
    game.setNote(EditUtil.safeGetString(mNotesEditText));
  }

  @Override
  public boolean hasUnsavedAddManuallyChanges(Prefs prefs)
  {
    GamePrefs gamePrefs = (GamePrefs)prefs;
    // Each field is compared with the default fillAddManualDefaults would have written, including
    // quantity 1 and the today-purchase preference for the date, and the || chain returns true at
    // the first difference. Fields with no default, from purchase price to notes, count as changed
    // as soon as they hold any content.
    return EditUtil.isDifferent(mIndexEditText, mDatabase.getHighestIndexNumberInDatabase() + 1, "index") ||
           EditUtil.isDifferent(mCollectionStatusSpinner, gamePrefs.getFieldDefaultCollectionStatus(), "collection status") ||
           EditUtil.isDifferent(mMyRatingSliderView, gamePrefs.getFieldDefaultMyRating(), "my rating") ||
           EditUtil.isDifferent(mOwnerAutoCompleteTextView, gamePrefs.getFieldDefaultOwner(), "owner") ||
           EditUtil.isDifferent(mQuantityEditText, 1, "quantity") ||
           EditUtil.isDifferent(mLocationAutoCompleteTextView, gamePrefs.getFieldDefaultLocation(), "location") ||
           EditUtil.isDifferent(mStoreAutoCompleteTextView, gamePrefs.getFieldDefaultStore(), "Store") ||
           EditUtil.isDifferent(gamePrefs.getFieldDefaultTodayPurchase(), mPurchaseDateView, "purchase year") ||
           EditUtil.hasContent(mPurchasePriceEditText, "purchase price") ||
           EditUtil.hasContent(mCurrentValuePriceEditText, "current value") ||
           EditUtil.hasContent(mConditionAutoCompleteTextView, "condition") ||
           EditUtil.hasContent(mNotesEditText, "notes");
  }

  @Override
  public String cantSaveMessage()
  {
    // A null return means nothing blocks saving; only an invalid purchase date produces a message.
    if (!EditUtil.safeDateIsValid(mPurchaseDateView)) {
      return "Entered purchase date is invalid";
    }

    return null;
  }
}
