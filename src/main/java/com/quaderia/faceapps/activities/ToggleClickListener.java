/*
 * A click closes the preview if it is visible, otherwise the help if that is visible, and does
 * nothing when neither shows.
 */
package com.quaderia.faceapps.activities;

import android.view.View;

final class ToggleClickListener implements View.OnClickListener {
	
	final BombFacesActivity activity;
	ToggleClickListener(BombFacesActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(final View view) {
		// The preview is checked first, so with both visible a single click closes only the
		// preview.
		if (activity.previewView.getVisibility() == View.VISIBLE) {
			activity.hidePreview();
		} else if (activity.helpView.getVisibility() == View.VISIBLE) {
			activity.hideHelp();
		}
	}
	
}
