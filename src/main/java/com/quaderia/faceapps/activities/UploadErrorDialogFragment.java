/*
 * An error dialog with a title, a message and one dismiss button, which SharingActivity shows when
 * a Facebook login result is not OK.
 */
package com.quaderia.faceapps.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.support.v4.app.DialogFragment;

import com.quaderia.facebomb.R;

public final class UploadErrorDialogFragment extends DialogFragment {
	
	public UploadErrorDialogFragment() {
		super();
	}
	
	@Override
	public final Dialog onCreateDialog(final android.os.Bundle savedInstanceState) {
		
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(R.string.sharing_err_upload_text)
		.setTitle(R.string.sharing_err_upload_title)
		.setNegativeButton(R.string.sharing_err_upload_button_text, null);
		return builder.create();
	}
}
