/*
 * A progress dialog with an indeterminate spinner and the "crunching" message, which neither the
 * back key nor a touch outside can dismiss; SharingActivity shows it while a photo is being
 * posted.
 */
package com.quaderia.faceapps.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.support.v4.app.DialogFragment;

import com.quaderia.facebomb.R;

public final class ProgressDialogFragment extends DialogFragment {
	/**
	 * A public no-argument constructor lets the framework re-create the fragment after the
	 * activity is recreated.
	 */
	public ProgressDialogFragment() {
		super();
	}

	@Override
	public final Dialog onCreateDialog(final android.os.Bundle savedInstanceState) {
		final ProgressDialog progress = new ProgressDialog(getActivity());
		progress.setCanceledOnTouchOutside(false);
		progress.setCancelable(false);
		progress.setIndeterminate(true);
		progress.setMessage(getString(R.string.sharing_notify_crunching));
		return progress;
	}
}
