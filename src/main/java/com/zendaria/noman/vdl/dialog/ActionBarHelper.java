/*
 * Toggles the action bar's home-as-up arrow; both methods also set whether the title shows from
 * hasIconTitle, and they differ only in the arrow.
 */
package com.zendaria.noman.vdl.dialog;

import android.support.v7.app.ActionBar;

public class ActionBarHelper {
	public void setHomeUp(ActionBar mActionBar, boolean hasIconTitle) {
		mActionBar.setDisplayHomeAsUpEnabled(true);
		mActionBar.setDisplayShowTitleEnabled(hasIconTitle);
	}

	public void clearHomeUp(ActionBar mActionBar, boolean hasIconTitle) {
		mActionBar.setDisplayHomeAsUpEnabled(false);
		mActionBar.setDisplayShowTitleEnabled(hasIconTitle);
	}
}
