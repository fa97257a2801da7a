package com.calvivio.smaagent;

import android.support.v4.app.Fragment;

/**
 * Interfaces to be implemented by classes hosting fragments.
 */
public interface FragmentHost {

	/**
	 * Puts the given fragment on screen in place of the current one.
	 */
	public void showFragment(Fragment fragment);

	public void setActionBarHasElevation(boolean hasElevation);

	public void setShowBackButton(boolean show);
}
