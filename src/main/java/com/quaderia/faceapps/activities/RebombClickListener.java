/*
 * Handles the rebomb button. With fewer than two faces it shows a toast; if the faces are not
 * ready it first runs a ResultsLoadTask; otherwise it logs the click and runs the bomb animation.
 */
package com.quaderia.faceapps.activities;

import android.view.View;
import android.widget.Toast;

import com.quaderia.facebomb.R;

final class RebombClickListener implements View.OnClickListener {
	final BombFacesActivity activity;

	RebombClickListener(BombFacesActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(@SuppressWarnings("unused") final View view) {
		// With one face or none, nothing is loaded or animated, only the "two faces needed" toast
		// is shown.
		if (activity.faceViews.size() < 2) {
			Toast.makeText(activity, R.string.two_faces_needed,
					Toast.LENGTH_SHORT).show();
		} else if (!activity.faceReady) {
			activity.saveTask = new ResultsLoadTask(activity);
			activity.saveTask.execute();
		} else {
			com.lanviren.sdk.Lanviren.logEvent("rebomb_clicked");
			activity.animateBomb();
		}
	}
}
