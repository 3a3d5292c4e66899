package com.quaderia.faceapps.activities;

import android.view.View;

final class ResetClickListener implements View.OnClickListener {
	final BombFacesActivity activity;

	ResetClickListener(BombFacesActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(@SuppressWarnings("unused") final View arg0) {
		// Shares the current picture, as the action bar's share button does.
		activity.showShareDialog(true);
	}
}
