// Stand-in for the PanesLayout library's class of this name (the library is not served): the members the app calls.
package com.mapsaurus.paneslayout;

/**
 * Phones without a drawer show one pane at a time, the last one opened.
 */
public class NoDrawerPhoneFragmentDelegate extends FragmentDelegate {
	public NoDrawerPhoneFragmentDelegate(PanesFragment panesFragment) {
		super(panesFragment);
	}

	@Override
	protected int getVisiblePaneCount() {
		return 1;
	}
}
