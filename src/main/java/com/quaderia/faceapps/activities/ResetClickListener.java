package com.quaderia.faceapps.activities;

import android.view.View;

final class ResetClickListener implements View.OnClickListener {
	final BombFacesActivity activity;

	ResetClickListener(BombFacesActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(@SuppressWarnings("unused") final View view) {
		// Saves the previewed picture, then opens the sharing screen with it.
		activity.chooserTask = new SaveImageTask(activity, TaskMode.SHARE_IMAGE);
		activity.chooserTask.execute();
	}
}
