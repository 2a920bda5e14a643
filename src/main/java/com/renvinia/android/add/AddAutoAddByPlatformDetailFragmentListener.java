/*
 * Lets a platform detail fragment report a US/EU region switch to its host.
 */
package com.renvinia.android.add;

import com.renvinia.android.CoreRegion;

public interface AddAutoAddByPlatformDetailFragmentListener
{
	void onUsEuSegmentedControlChanged(AddAutoAddByPlatformDetailFragment fragment, CoreRegion region);	
}
