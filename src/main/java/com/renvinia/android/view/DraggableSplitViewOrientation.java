package com.renvinia.android.view;

/**
 * How a {@link DraggableSplitView} splits: VERTICAL puts the panes side by side with an upright
 * drag view between them, HORIZONTAL puts one above the other.
 */
public enum DraggableSplitViewOrientation
{
	VERTICAL,
	HORIZONTAL
}
