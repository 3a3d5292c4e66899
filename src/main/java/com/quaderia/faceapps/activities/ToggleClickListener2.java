package com.quaderia.faceapps.activities;

import android.view.View;

/**
 * Opens the menu.
 */
final class ToggleClickListener2 implements View.OnClickListener {
    final BombFacesActivity activity;

    ToggleClickListener2(BombFacesActivity paramBombFacesActivity) {
        activity = paramBombFacesActivity;
    }

    @Override
    public final void onClick(View paramView) {
        // The argument is always true for this button, whatever the menu's current state.
        activity.showShareDialog(true);
    }
}
