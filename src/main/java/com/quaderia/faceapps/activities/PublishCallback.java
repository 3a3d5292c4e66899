package com.quaderia.faceapps.activities;

import android.graphics.Bitmap;
import android.widget.Toast;

import com.facebook.Request;
import com.facebook.Response;
import com.quaderia.facebomb.R;

/**
 * Runs once the Facebook post finishes. The response is not inspected, so the same toast shows
 * whether or not the post worked.
 */
final class PublishCallback implements Request.Callback {

	final SharingActivity activity;
	final Bitmap bitmap;

	PublishCallback(SharingActivity activity, Bitmap bitmap) {
		this.activity = activity;
		this.bitmap = bitmap;
	}

	@Override
	public final void onCompleted(@SuppressWarnings("unused") final Response response) {
		// The bitmap is the one decoded in publishFacebook. It must not be used after this.
		bitmap.recycle();

		// The activity's dialog at this time: a pause dismisses the one shown for the post, and the
		// resume shows another in its place, unless the post is over by then.
		if (activity.progressDialog != null) {
			activity.progressDialog.dismiss();
			activity.progressDialog = null;
		}
		activity.progressWasShowing = false;

		Toast.makeText(activity.getApplicationContext(),
				activity.getString(R.string.sharing_save_done),
				Toast.LENGTH_SHORT).show();
	}
}
