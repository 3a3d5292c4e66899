package com.quaderia.faceapps.activities;

import android.view.View;

/**
 * Opens the share dialog.
 */
final class ShareClickListener implements View.OnClickListener {
    final BombFacesActivity activity;

    ShareClickListener(BombFacesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Always true for this button: the current picture is saved anew for the dialog.
        activity.showShareDialog(true);
    }
}
