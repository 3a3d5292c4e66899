/*
 * On a click, hides the activity's help view.
 */
package com.quaderia.faceapps.activities;

import android.view.View;

final class ShowOptionsClickListener implements View.OnClickListener {

	final BombFacesActivity activity;
	ShowOptionsClickListener(BombFacesActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(@SuppressWarnings("unused") final View v) {
		activity.hideHelp();
	}
}
