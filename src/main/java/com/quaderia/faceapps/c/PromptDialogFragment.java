package com.quaderia.faceapps.c;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.quaderia.facebomb.R;

/**
 * Asks the user to rate the app. Rate opens the app's store page, Later only dismisses, and Never
 * stops the prompt for good through NeverShowAgainListener.
 */
public final class PromptDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

    /**
     * @see DialogFragment#onCreateDialog(Bundle)
     */
    @Override
    public final Dialog onCreateDialog(final Bundle savedInstanceState) {
        // Later has no listener, so the dialog just closes.
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.prompt_title)
                .setMessage(R.string.prompt_text)
                .setPositiveButton(R.string.prompt_rate, this)
                .setNeutralButton(R.string.prompt_later, null)
                .setNegativeButton(R.string.prompt_never, new NeverShowAgainListener(this))
                .create();
    }

    /**
     * Rate: opens the store page of this app's package.
     */
    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + getActivity().getPackageName())));
    }
}
