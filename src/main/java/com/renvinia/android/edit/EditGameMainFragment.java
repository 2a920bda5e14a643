/*
 * Binds a Game's main details to the views of one edit section, and copies those details back and
 * forth between the views and the Game. initViews registers every view, and loadFromCollectible
 * fills the views from a Game. saveToCollectible writes the views back, and dataEquals compares
 * the views with a Game field by field. For manual add, fillAddManualDefaults puts preference
 * defaults into platform, format and genre, and hasUnsavedAddManuallyChanges measures edits
 * against those same defaults. Most overrides run the superclass version first, so the cover
 * handling in the base class always comes before the game fields.
 */
package com.renvinia.android.edit;

import android.text.TextUtils;
import android.widget.EditText;

import com.renvinia.CLZUtils;
import com.renvinia.android.GamePrefs;
import com.renvinia.android.entity.Collectible;
import com.renvinia.android.entity.Developer;
import com.renvinia.android.entity.Edition;
import com.renvinia.android.entity.Format;
import com.renvinia.android.entity.Game;
import com.renvinia.android.entity.Genre;
import com.renvinia.android.entity.Platform;
import com.renvinia.android.entity.Publisher;
import com.renvinia.android.entity.Region;
import com.renvinia.android.entity.Series;
import com.renvinia.android.util.Prefs;
import com.renvinia.android.view.EditDateView;
import com.renvinia.android.view.MultipleValueAutoComplete;
import com.renvinia.android.view.SingleValueAutoComplete;
import com.renvinia.javamobile.android.games.R;

import roboguice.inject.InjectView;

public class EditGameMainFragment extends EditCoverFragment {

  /**
   * Each view is found by its tag in the layout from getLayoutResourceID, so every tag below must
   * exist in that layout.
   */
  @InjectView(tag = "edit_title")
  private EditText mTitleEditText;

  @InjectView(tag = "edit_sorttitle")
  private EditText mSortTitleEditText;

  @InjectView(tag = "edit_barcode")
  private EditText mBarcodeEditText;

  @InjectView(tag = "edit_platform")
  private SingleValueAutoComplete mPlatformAutoCompleteTextView;

  @InjectView(tag = "edit_format")
  private SingleValueAutoComplete mFormatAutoCompleteTextView;

  @InjectView(tag = "edit_release_date")
  private EditDateView mReleaseDateView;

  @InjectView(tag = "edit_genre")
  private MultipleValueAutoComplete mGenresAutoCompleteTextView;

  @InjectView(tag = "edit_developers")
  private MultipleValueAutoComplete mDevelopersAutoCompleteTextView;

  @InjectView(tag = "edit_publishers")
  private MultipleValueAutoComplete mPublishersAutoCompleteTextView;

  @InjectView(tag = "edit_series")
  private SingleValueAutoComplete mSeriesAutoCompleteTextView;

  @InjectView(tag = "edit_edition")
  private SingleValueAutoComplete mEditionAutoCompleteTextView;

  @InjectView(tag = "edit_region")
  private SingleValueAutoComplete mRegionAutoCompleteTextView;

  @InjectView(tag = "edit_description")
  private EditText mDescriptionEditText;

  @Override
  protected int getLayoutResourceID() {
    return R.layout.edit_main_section_game;
  }

  @Override
  protected void initViews() {
    // The base class sets up its own views first; the game views are then registered in screen
    // order.
    super.initViews();

    init(mTitleEditText);
    init(mSortTitleEditText);

    init(mBarcodeEditText);
    // Each auto-complete gets a label and an entity class, and the pair must match the field the
    // view edits.
    init(mPlatformAutoCompleteTextView, "Platform", Platform.class);
    init(mFormatAutoCompleteTextView, "Format", Format.class);
    init(mReleaseDateView);
    init(mGenresAutoCompleteTextView, "Genre", Genre.class);
    init(mDevelopersAutoCompleteTextView, "Developer", Developer.class);
    init(mPublishersAutoCompleteTextView, "Publisher", Publisher.class);
    init(mSeriesAutoCompleteTextView, "Series", Series.class);
    init(mEditionAutoCompleteTextView, "Edition", Edition.class);
    init(mRegionAutoCompleteTextView, "Region", Region.class);
    init(mDescriptionEditText);
  }

  @Override
  protected void loadFromCollectible(Collectible collectible) {
    super.loadFromCollectible(collectible);

    // The caller must pass a Game, or this cast throws ClassCastException; dataEquals and
    // saveToCollectible make the same assumption.
    Game game = (Game) collectible;

    EditUtil.set(mTitleEditText, game.getTitle());
    // The raw sort title is loaded, so dataEquals, which also compares against getRawSortTitle,
    // sees an untouched field as equal.
    EditUtil.set(mSortTitleEditText, game.getRawSortTitle());
    EditUtil.set(mBarcodeEditText, game.getBarcode());
    EditUtil.set(mPlatformAutoCompleteTextView, game.getPlatformString());
    EditUtil.set(mFormatAutoCompleteTextView, game.getFormatString());
    // The release date is kept as three separate parts, and the same three parts are compared in
    // dataEquals and written back in saveToCollectible.
    EditUtil.set(mReleaseDateView, game.getReleaseYear(), game.getReleaseDateMonth(), game.getReleaseDateDay());
    EditUtil.set(mGenresAutoCompleteTextView, game.getGenreStrings());
    EditUtil.set(mDevelopersAutoCompleteTextView, game.getDeveloperStrings());
    EditUtil.set(mPublishersAutoCompleteTextView, game.getPublisherStrings());
    EditUtil.set(mSeriesAutoCompleteTextView, game.getSeriesString());
    EditUtil.set(mEditionAutoCompleteTextView, game.getEditionString());
    EditUtil.set(mRegionAutoCompleteTextView, game.getRegionString());
    EditUtil.set(mDescriptionEditText, game.getPlot());
  }

  @Override
  protected void clearViews() {
    super.clearViews();
    EditUtil.clear(mTitleEditText);
    EditUtil.clear(mSortTitleEditText);

    EditUtil.clear(mBarcodeEditText);
    EditUtil.clear(mPlatformAutoCompleteTextView);
    EditUtil.clear(mFormatAutoCompleteTextView);
    EditUtil.clear(mReleaseDateView);
    EditUtil.clear(mGenresAutoCompleteTextView);
    EditUtil.clear(mDevelopersAutoCompleteTextView);
    EditUtil.clear(mPublishersAutoCompleteTextView);
    EditUtil.clear(mSeriesAutoCompleteTextView);
    EditUtil.clear(mEditionAutoCompleteTextView);
    EditUtil.clear(mRegionAutoCompleteTextView);
    EditUtil.clear(mDescriptionEditText);
  }

  @Override
  public void fillAddManualDefaults(Prefs prefs) {
    super.fillAddManualDefaults(prefs);

    GamePrefs gPrefs = (GamePrefs) prefs;
    // The genre view holds several values, so the single default genre is wrapped in a one-item
    // list before it is set.
    EditUtil.set(mGenresAutoCompleteTextView, CLZUtils.wrapInList(gPrefs.getFieldDefaultGenre()));
    EditUtil.set(mFormatAutoCompleteTextView, gPrefs.getFieldDefaultFormat());
    EditUtil.set(mPlatformAutoCompleteTextView, gPrefs.getFieldDefaultPlatform());
  }

  @Override
  public boolean dataEquals(Collectible collectible) {
    // The base fields are checked first; the game fields are checked only when those match, and
    // the first mismatch below stops the chain.
    if (!super.dataEquals(collectible)) {
      return false;
    }

    Game game = (Game) collectible;

    // The last argument of each check is only a field name, not a value being compared.
    return (EditUtil.textEquals(mTitleEditText, game.getTitle(), "title")
        && EditUtil.textEquals(mSortTitleEditText, game.getRawSortTitle(), "sorttitle")
        && EditUtil.textEquals(mBarcodeEditText, game.getBarcode(), "barcode")
        && EditUtil.textEquals(mPlatformAutoCompleteTextView, game.getPlatformString(), "platform")
        && EditUtil.textEquals(mFormatAutoCompleteTextView, game.getFormatString(), "format")
        && EditUtil.intEquals(mReleaseDateView.getDateYear(), game.getReleaseYear(), "release year")
        && EditUtil.intEquals(mReleaseDateView.getDateMonth(), game.getReleaseDateMonth(), "release month")
        && EditUtil.intEquals(mReleaseDateView.getDateDay(), game.getReleaseDateDay(), "release day")
        && EditUtil.textEquals(mGenresAutoCompleteTextView, game.getGenreStrings(), "genre")
        && EditUtil.textEquals(mDevelopersAutoCompleteTextView, game.getDeveloperStrings(), "developers")
        && EditUtil.textEquals(mPublishersAutoCompleteTextView, game.getPublisherStrings(), "publishers")
        && EditUtil.textEquals(mSeriesAutoCompleteTextView, game.getSeriesString(), "series")
        && EditUtil.textEquals(mEditionAutoCompleteTextView, game.getEditionString(), "edition")
        && EditUtil.textEquals(mRegionAutoCompleteTextView, game.getRegionString(), "region")
        && EditUtil.textEquals(mDescriptionEditText, game.getPlot(), "description"));
  }

  @Override
  public void saveToCollectible(Collectible collectible) {
    super.saveToCollectible(collectible);

    Game game = (Game) collectible;

    // The text of each view is read through safeGetString, so every view is read the same way
    // before it is stored on the Game.
    game.setTitle(EditUtil.safeGetString(mTitleEditText));
    game.setSortTitle(EditUtil.safeGetString(mSortTitleEditText));
    game.setBarcode(EditUtil.safeGetString(mBarcodeEditText));
    game.setPlatform(EditUtil.safeGetString(mPlatformAutoCompleteTextView));
    game.setFormat(EditUtil.safeGetString(mFormatAutoCompleteTextView));
    game.setReleaseYear(mReleaseDateView.getDateYear());
    game.setReleaseDateMonth(mReleaseDateView.getDateMonth());
    game.setReleaseDateDay(mReleaseDateView.getDateDay());
    // Genres, developers and publishers hold several values, so each is saved as a string list
    // instead of a single string.
    game.setGenres(EditUtil.stringListFor(mGenresAutoCompleteTextView));
    // Games saved from this screen are always marked as not hardware, which overwrites any earlier
    // value on the Game.
    game.setIsHardware(false);
    game.setDevelopers(EditUtil.stringListFor(mDevelopersAutoCompleteTextView));
    game.setPublishers(EditUtil.stringListFor(mPublishersAutoCompleteTextView));
    game.setSeries(EditUtil.safeGetString(mSeriesAutoCompleteTextView));
    game.setEdition(EditUtil.safeGetString(mEditionAutoCompleteTextView));
    game.setRegion(EditUtil.safeGetString(mRegionAutoCompleteTextView));
    game.setPlot(EditUtil.safeGetString(mDescriptionEditText));
  }

  @Override
  public boolean hasUnsavedAddManuallyChanges(Prefs prefs) {
    // Any unsaved change in the base class is enough, so the game fields are only checked when the
    // base reports none.
    if (super.hasUnsavedAddManuallyChanges(prefs)) {
      return true;
    }

    GamePrefs gPrefs = (GamePrefs) prefs;

    // A field that has a preference default counts as changed only when it differs from that
    // default, and each date part counts only when it is not 0. Every other field counts as soon
    // as it has content. For example, if the platform still shows the default platform, the date
    // parts are all 0, and the other fields are empty, the result is false.
    return EditUtil.hasContent(mTitleEditText, "title")
        || EditUtil.hasContent(mSortTitleEditText, "sort title")
        || EditUtil.hasContent(mBarcodeEditText, "barcode")
        || EditUtil.isDifferent(mPlatformAutoCompleteTextView, gPrefs.getFieldDefaultPlatform(), "Platform")
        || EditUtil.isDifferent(mFormatAutoCompleteTextView, gPrefs.getFieldDefaultFormat(), "format")
        || EditUtil.isDifferent(mReleaseDateView.getDateYear(), 0, "release year")
        || EditUtil.isDifferent(mReleaseDateView.getDateMonth(), 0, "release month")
        || EditUtil.isDifferent(mReleaseDateView.getDateDay(), 0, "release day")
        || EditUtil.isDifferent(mGenresAutoCompleteTextView, gPrefs.getFieldDefaultGenre(), "Genre")
        || EditUtil.hasContent(mDevelopersAutoCompleteTextView, "Developers")
        || EditUtil.hasContent(mPublishersAutoCompleteTextView, "Publishers")
        || EditUtil.hasContent(mSeriesAutoCompleteTextView, "Series")
        || EditUtil.hasContent(mEditionAutoCompleteTextView, "Edition")
        || EditUtil.hasContent(mRegionAutoCompleteTextView, "Region")
        || EditUtil.hasContent(mDescriptionEditText, "Description");
  }

  /**
   * No game-specific setup is done for manual add.
   */
  @Override
  public void configureForAddManually() {
  }

  @Override
  public String cantSaveMessage() {
    // The base class message wins over the game checks. After it comes the date check and then the
    // title check, so a bad date is reported even when the title is also empty.
    String baseMessage = super.cantSaveMessage();
    if (!TextUtils.isEmpty(baseMessage)) {
      return baseMessage;
    }

    if (!EditUtil.safeDateIsValid(mReleaseDateView)) {
      return "Entered release date is invalid";
    }

    if (TextUtils.isEmpty(EditUtil.safeGetString(mTitleEditText))) {
      return "Please enter a title before saving";
    }
    // Null means nothing blocks saving.
    return null;
  }

  @Override
  public void prefillWithValues(EditPrefillValues prefillValues) {
    super.prefillWithValues(prefillValues);
    // The prefill values must be the games type, or this cast throws ClassCastException.
    EditPrefillValuesGames game = (EditPrefillValuesGames) prefillValues;

    // Only the title and barcode are prefilled, and every other view keeps what it already shows.
    mTitleEditText.setText(game.getTitle());
    mBarcodeEditText.setText(game.getBarcode());
  }
}
