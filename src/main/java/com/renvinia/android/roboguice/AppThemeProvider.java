/*
 * Holds the selectable app themes in a lazily built list and maps between Theme objects, their
 * identifiers and their display titles. getThemes builds the list once through buildThemeList,
 * which subclasses can override to add themes; every lookup reads that list, and unknown
 * identifiers fall back to its first entry.
 */
package com.renvinia.android.roboguice;

import com.renvinia.R;
import com.renvinia.android.Template;
import com.renvinia.android.TemplateProvider;

import java.util.ArrayList;
import java.util.List;

public class AppThemeProvider {

	public enum ThemeTint {
		DARK,
		LIGHT
	}

	public final static Theme DEFAULT_LIGHT = new Theme("Light",
			"light",
			R.style.AppTheme_NoActionBar,
			R.style.DialogWhenLarge_NoActionBar, ThemeTint.LIGHT, TemplateProvider.CLEAR_LIGHT);

	public final static Theme DEFAULT_DARK = new Theme("Dark",
			"dark",
			R.style.AppTheme_Dark_NoActionBar,
			R.style.DialogWhenLarge_Dark_NoActionBar, ThemeTint.DARK, TemplateProvider.CLEAR_DARK);

	/**
	 * Null until the first getThemes call, then reused for the life of this provider.
	 */
	private List<Theme> mThemes;

	public final List<Theme> getThemes()
	{
		if (mThemes == null)
		{
			mThemes = buildThemeList();
		}
		return mThemes;
	}

	/**
	 * Order matters: index 0 is the default returned by getDefaultTheme and by indexOfThemeInList
	 * on no match.
	 */
	protected List<Theme> buildThemeList()
	{
		List<Theme> themes = new ArrayList<Theme>();
		themes.add(DEFAULT_LIGHT);
		themes.add(DEFAULT_DARK);

		return themes;
	}

	protected Theme getDefaultTheme()
	{
		return getThemes().get(0);
	}

	public Theme getThemeForIdentifier(String identifier)
	{
		for(Theme theme : getThemes())
		{
			if (theme.mThemeIdentifier.equals(identifier))
			{
				return theme;
			}
		}

		// No match, including a null identifier, gives the default rather than null; with the base
		// list "blue" yields DEFAULT_LIGHT.
		return getDefaultTheme();
	}

	/**
	 * Titles and identifiers are filled in the same list order, so entry i of this array pairs
	 * with entry i of getThemeIdentifiersForPreferences.
	 */
	public String[] getThemeNamesForPreferences()
	{
		String[] names = new String[getThemes().size()];

		for (int i = 0; i < getThemes().size(); i++)
		{
			names[i] = getThemes().get(i).mThemeTitle;
		}

		return names;
	}

	public String[] getThemeIdentifiersForPreferences()
	{
		String[] names = new String[getThemes().size()];

		for (int i = 0; i < getThemes().size(); i++)
		{
			names[i] = getThemes().get(i).mThemeIdentifier;
		}

		return names;
	}

	/**
	 * Compares references, so only the exact instances in the list match; an equal-looking copy or
	 * an unknown theme returns 0, the default's position.
	 */
	public int indexOfThemeInList(Theme theme)
	{
		for(int i = 0; i < getThemes().size(); i++)
		{
			if (theme == getThemes().get(i))
			{
				return i;
			}
		}

		return 0;
	}

	/**
	 * Immutable description of one theme: title shown to users, identifier used for preferences,
	 * activity and dialog style resources, tint and preferred template.
	 */
	public static class Theme {

		public Theme(String themeTitle, String themeIdentifier, int themeResourceID, int themeDialogResourceID, ThemeTint themeTint, Template preferredTemplate) {
			mThemeTitle = themeTitle;
			mThemeIdentifier = themeIdentifier;
			mThemeResourceID = themeResourceID;
			mThemeDialogResourceID = themeDialogResourceID;
			mThemeTint = themeTint;
			mPreferredTemplate = preferredTemplate;
		}

		private String mThemeTitle;
		private String mThemeIdentifier;
		private int mThemeResourceID;
		private int mThemeDialogResourceID;
		private ThemeTint mThemeTint;
		private Template mPreferredTemplate;

		public int getThemeDialogResourceID() {
			return mThemeDialogResourceID;
		}

		public Template getPreferredTemplate() {
			return mPreferredTemplate;
		}

		public ThemeTint getThemeTint() {
			return mThemeTint;
		}

		public int getThemeResourceID() {
			return mThemeResourceID;
		}

		public String getThemeIdentifier() {
			return mThemeIdentifier;
		}

		public String getThemeTitle() {
			return mThemeTitle;
		}

	}
}
