/*
 * Binds the main section of the hardware edit screen (title, sort title, barcode, platform,
 * release date, hardware type and serial number) to a Game, on top of the cover handling inherited
 * from EditCoverFragment. Each non-empty override calls the superclass first, so the inherited
 * part is loaded, cleared, filled, compared and saved before these fields. dataEquals and
 * hasUnsavedAddManuallyChanges return early on the superclass verdict, and cantSaveMessage passes
 * on the superclass message if there is one. Saving marks the record as hardware, so the same Game
 * entity holds both games and hardware.
 */
package com.renvinia.android.edit;

import android.text.TextUtils;
import android.widget.EditText;

import com.renvinia.android.GamePrefs;
import com.renvinia.android.entity.Collectible;
import com.renvinia.android.entity.Game;
import com.renvinia.android.entity.HardwareType;
import com.renvinia.android.entity.Platform;
import com.renvinia.android.util.Prefs;
import com.renvinia.android.view.EditDateView;
import com.renvinia.android.view.SingleValueAutoComplete;
import com.renvinia.javamobile.android.games.R;

import roboguice.inject.InjectView;

public class EditHardwareMainFragment extends EditCoverFragment
{	
	/**
	 * Looked up in the layout by tag through RoboGuice, like the personal section's views.
	 */
	@InjectView(tag = "edit_title")
	private EditText mTitleEditText;
	@InjectView(tag = "edit_sorttitle")
	private EditText mSortTitleEditText;
	@InjectView(tag = "edit_barcode")
	private EditText mBarcodeEditText;
	@InjectView(tag = "edit_platform")
	private SingleValueAutoComplete mPlatformAutoCompleteTextView;
	@InjectView(tag = "edit_release_date")
	private EditDateView mReleaseDateView;
	@InjectView(tag = "edit_hardware_type")
	private SingleValueAutoComplete mHardwareTypeAutoCompleteTextView;
	@InjectView(tag = "edit_serial_number")
	private EditText mSerialNumberEditText;
	
	//--------------------------------------------------------------------------------------------------------------------------

	@Override
	protected void initViews()
	{
		// The superclass sets up its own views before this section's fields.
		super.initViews();
		
		init(mTitleEditText);
		init(mSortTitleEditText);
		init(mBarcodeEditText);
		init(mPlatformAutoCompleteTextView, "Platform", Platform.class);
		init(mReleaseDateView);
		init(mHardwareTypeAutoCompleteTextView, "Hardware Type", HardwareType.class);
		init(mSerialNumberEditText);
	}
	
	//--------------------------------------------------------------------------------------------------------------------------

	@Override
	protected int getLayoutResourceID()
	{
		return R.layout.edit_main_section_hardware;
	}
	
	//--------------------------------------------------------------------------------------------------------------------------
	
	@Override
	protected void loadFromCollectible(Collectible collectible)
	{
		super.loadFromCollectible(collectible);
		
		// Hardware is held in a Game, so this cast is expected to succeed for hardware records.
		Game game = (Game)collectible; 
		
		EditUtil.set(mTitleEditText, game.getTitle());
		// Loads the raw sort title; dataEquals compares against the same raw value, and saving
		// writes it back with setSortTitle.
		EditUtil.set(mSortTitleEditText, game.getRawSortTitle());
		EditUtil.set(mBarcodeEditText, game.getBarcode());
		EditUtil.set(mPlatformAutoCompleteTextView, game.getPlatformString());
		// Release date is split into year, month and day for the date view.
		EditUtil.set(mReleaseDateView, game.getReleaseYear(), game.getReleaseDateMonth(), game.getReleaseDateDay());
		EditUtil.set(mHardwareTypeAutoCompleteTextView, game.getHardwareTypeString());
		EditUtil.set(mSerialNumberEditText, game.getSerialNumber());		
	}

	//--------------------------------------------------------------------------------------------------------------------------
	
	@Override
	protected void clearViews()
	{
		super.clearViews();
		
		EditUtil.clear(mTitleEditText);
		EditUtil.clear(mSortTitleEditText);
		EditUtil.clear(mBarcodeEditText);
		EditUtil.clear(mPlatformAutoCompleteTextView);
		EditUtil.clear(mReleaseDateView);
		EditUtil.clear(mHardwareTypeAutoCompleteTextView);
		EditUtil.clear(mSerialNumberEditText);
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
		super.fillAddManualDefaults(prefs);
		
		GamePrefs gamePrefs = (GamePrefs)prefs;
		
		// Platform is the only field in this section seeded from preferences, and
		// hasUnsavedAddManuallyChanges compares it with the same default.
		EditUtil.set(mPlatformAutoCompleteTextView, gamePrefs.getFieldDefaultPlatform());
	}
	
	//--------------------------------------------------------------------------------------------------------------------------

	@Override
	public boolean dataEquals(Collectible collectible)
	{
		// A mismatch in the inherited part ends the check before any field here is read.
		if (!super.dataEquals(collectible)) {
			return false;
		}
		
		Game game = (Game)collectible;		
		
		// The && chain stops at the first differing field; release date is compared part by part.
		return EditUtil.textEquals(mTitleEditText, game.getTitle(), "title") &&
			   EditUtil.textEquals(mSortTitleEditText, game.getRawSortTitle(), "sorttitle") &&
			   EditUtil.textEquals(mBarcodeEditText, game.getBarcode(), "barcode") &&
			   EditUtil.textEquals(mPlatformAutoCompleteTextView, game.getPlatformString(), "platform") &&
			   EditUtil.intEquals(mReleaseDateView.getDateYear(), game.getReleaseYear(), "release year") &&
			   EditUtil.intEquals(mReleaseDateView.getDateMonth(), game.getReleaseDateMonth(), "release month") &&
			   EditUtil.intEquals(mReleaseDateView.getDateDay(), game.getReleaseDateDay(), "release day") &&
			   EditUtil.textEquals(mHardwareTypeAutoCompleteTextView, game.getHardwareTypeString(), "hardwaretype") &&
			   EditUtil.textEquals(mSerialNumberEditText, game.getSerialNumber(), "serial number");
	}
	
	//--------------------------------------------------------------------------------------------------------------------------
	
	@Override	
	public void saveToCollectible(Collectible collectible)
	{
		// Superclass fields are written first, then this section's fields.
		super.saveToCollectible(collectible);
		
		Game game = (Game)collectible;
		
		game.setTitle(EditUtil.safeGetString(mTitleEditText));
		game.setSortTitle(EditUtil.safeGetString(mSortTitleEditText));
		game.setBarcode(EditUtil.safeGetString(mBarcodeEditText));
		game.setPlatform(EditUtil.safeGetString(mPlatformAutoCompleteTextView));
		game.setReleaseYear(mReleaseDateView.getDateYear());
		game.setReleaseDateMonth(mReleaseDateView.getDateMonth());
		game.setReleaseDateDay(mReleaseDateView.getDateDay());
		game.setSerialNumber(EditUtil.safeGetString(mSerialNumberEditText));
		game.setHardwareType(EditUtil.safeGetString(mHardwareTypeAutoCompleteTextView));
		
		// Every save sets the hardware flag, whatever the flag was on the game before.
		game.setIsHardware(true);
	}
	
	//--------------------------------------------------------------------------------------------------------------------------

	@Override
	public boolean hasUnsavedAddManuallyChanges(Prefs prefs)
	{
		// Any inherited change is enough; this section's fields are not checked then.
		if (super.hasUnsavedAddManuallyChanges(prefs)) {
			return true;
		}
		GamePrefs gamePrefs = (GamePrefs)prefs;
		// Fields with no default count as changed once they hold text; the release date parts are
		// checked against 0, so with year 0, month 0 and day 0 the date is unchanged, and any
		// nonzero part counts as a change.
		return EditUtil.hasContent(mTitleEditText, "title") ||
			   EditUtil.hasContent(mSortTitleEditText, "sort title") ||
			   EditUtil.hasContent(mBarcodeEditText, "barcode") ||
			   EditUtil.isDifferent(mPlatformAutoCompleteTextView, gamePrefs.getFieldDefaultPlatform(), "Platform") ||
			   EditUtil.isDifferent(mReleaseDateView.getDateYear(), 0, "release year") ||
			   EditUtil.isDifferent(mReleaseDateView.getDateMonth(), 0, "release month") ||
			   EditUtil.isDifferent(mReleaseDateView.getDateDay(), 0, "release day") ||
			   EditUtil.hasContent(mHardwareTypeAutoCompleteTextView, "hardwaretype") ||
			   EditUtil.hasContent(mSerialNumberEditText, "serial number");
	}
	
	//--------------------------------------------------------------------------------------------------------------------------

	@Override
	public String cantSaveMessage()
	{
		// The superclass message wins; TextUtils.isEmpty treats both null and "" as no message.
		String superMsg = super.cantSaveMessage();
		if (!TextUtils.isEmpty(superMsg)) {
			return superMsg;
		}
		
		// Release date validity is checked before the title, so an invalid date is reported first.
		if (!EditUtil.safeDateIsValid(mReleaseDateView))
		{
			return "Entered release date is invalid";
		}
		
		// A title is required: a null or empty result from safeGetString blocks saving.
		if (TextUtils.isEmpty(EditUtil.safeGetString(mTitleEditText))) {
			return "Please enter a title before saving";
		}
		
		return null;
	}
	
	//--------------------------------------------------------------------------------------------------------------------------

}
