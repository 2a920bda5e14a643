package com.renvinia.android.main;

/**
 * What a list screen can set on the bar above its list.
 */
public interface MainListTopBarInt
{
	void setTopBarVisible(boolean visible);

	void setTopBarBackButtonVisible(boolean visible);

	void setTopBarText(String text);

	void setTopBarFolderButtonVisible(boolean visible);

	void setTopBarChangeViewButtonVisible(boolean visible);

	void setTopBarSortButtonVisible(boolean visible);
}
