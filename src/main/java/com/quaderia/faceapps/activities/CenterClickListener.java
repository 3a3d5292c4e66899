package com.quaderia.faceapps.activities;

import android.graphics.RectF;
import android.view.View;

/**
 * Adds a face outline in the middle of the window, shifted by the face rect's offset.
 */
final class CenterClickListener implements View.OnClickListener {
    final BombFacesActivity activity;

    CenterClickListener(BombFacesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        RectF faceRect = activity.faceTracker.getFaceRect();
        int width = activity.getWindow().getDecorView().getWidth();
        // For example, left -100 on a 720 px wide window gives 100 + 360 = 460.
        int x = (int)(Math.abs(faceRect.left) + width / 2);
        int y = (int)(Math.abs(faceRect.top) + activity.getWindow().getDecorView().getHeight() / 2);
        activity.addFaceAt(x, y);
    }
}
