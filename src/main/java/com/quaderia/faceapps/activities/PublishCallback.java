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
	final ProgressDialogFragment progressDialog;

	PublishCallback(SharingActivity activity, Bitmap bitmap,
			ProgressDialogFragment progressDialog) {
		this.activity = activity;
		this.bitmap = bitmap;
		this.progressDialog = progressDialog;
	}

	@Override
	public final void onCompleted(@SuppressWarnings("unused") final Response response) {
		// The bitmap is the one decoded in publishFacebook. It must not be used after this.
		bitmap.recycle();

		if (progressDialog != null) {
			progressDialog.dismiss();
		}

		Toast.makeText(activity.getApplicationContext(),
				activity.getString(R.string.sharing_save_done),
				Toast.LENGTH_SHORT).show();
	}
}
