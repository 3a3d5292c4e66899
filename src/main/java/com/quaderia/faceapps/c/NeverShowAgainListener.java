package com.quaderia.faceapps.c;

import android.content.DialogInterface;
import android.preference.PreferenceManager;

/**
 * This class is a listener for the user selecting to not show the dialog again
 *
 */
final class NeverShowAgainListener implements DialogInterface.OnClickListener {

    final PromptDialogFragment fragment;

    NeverShowAgainListener(final PromptDialogFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * @see DialogInterface.OnClickListener#onClick(DialogInterface, int)
     */
    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        // Stores can_show=false in the default preferences of the application context; apply
        // writes asynchronously, so the dialog can close at once.
        PreferenceManager.getDefaultSharedPreferences(this.fragment.getActivity()
                .getApplicationContext()).edit().putBoolean("can_show", false).apply();
        this.fragment.dismiss();
    }

}
