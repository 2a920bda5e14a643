// Stand-in for the PanesLayout library's class of this name (the library is not served): the members the app calls.
package com.mapsaurus.paneslayout;

/**
 * Tablets show two panes side by side: the one opened from and the one opened.
 */
public class TabletFragmentDelegate extends FragmentDelegate {
	public TabletFragmentDelegate(PanesFragment panesFragment) {
		super(panesFragment);
	}

	@Override
	protected int getVisiblePaneCount() {
		return 2;
	}
}
