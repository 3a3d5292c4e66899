/*
 * On a click, logs "preview_clicked" and runs a SaveImageTask in SHOW_DIALOG mode, kept in
 * activity.chooserTask.
 */
package com.quaderia.faceapps.activities;

import android.view.View;

final class PreviewClickListener implements View.OnClickListener {
	final BombFacesActivity activity;

	PreviewClickListener(BombFacesActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(@SuppressWarnings("unused") final View view) {
		com.lanviren.sdk.Lanviren.logEvent("preview_clicked");
		// The task is stored on the activity, so the activity can reach the task it started.
		activity.chooserTask = new SaveImageTask(activity, TaskMode.SHOW_DIALOG);
		activity.chooserTask.execute();
	}
}
