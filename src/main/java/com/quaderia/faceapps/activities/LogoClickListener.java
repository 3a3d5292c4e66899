package com.quaderia.faceapps.activities;

import android.view.View;

import com.quaderia.sdk.Xplode;

final class LogoClickListener implements View.OnClickListener {
    final MainActivity activity;

    LogoClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Records the press and reopens the last photo, if one was picked.
        Xplode.showPromotion(activity, "logo_pressed");
        activity.startBombFacesActivity();
        com.lanviren.sdk.Lanviren.logEvent("logo_picture_pressed");
    }
}
