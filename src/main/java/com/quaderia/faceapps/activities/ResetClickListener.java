package com.quaderia.faceapps.activities;

import android.view.View;

final class ResetClickListener implements View.OnClickListener {
	final BombFacesActivity activity;

	ResetClickListener(BombFacesActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(@SuppressWarnings("unused") final View arg0) {
		// Leaves the revert and any confirmation to confirmRevert, passing false.
		activity.confirmRevert(false);
	}
}
