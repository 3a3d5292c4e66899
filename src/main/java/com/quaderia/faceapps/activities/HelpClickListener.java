/*
 * On a click, logs "help_clicked" through the Lanviren SDK and then asks the activity to show its
 * help.
 */
package com.quaderia.faceapps.activities;

import android.view.View;

final class HelpClickListener implements View.OnClickListener {
	
	final BombFacesActivity activity;
	HelpClickListener(BombFacesActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(@SuppressWarnings("unused") final View v) {
		com.lanviren.sdk.Lanviren.logEvent("help_clicked");
		activity.showHelp();
	}
}
