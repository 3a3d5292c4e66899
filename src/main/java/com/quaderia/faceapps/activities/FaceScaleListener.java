/*
 * Resizes the selected face during a pinch. Each scale event replaces the face view's drawable
 * with a copy at the new scale, then writes the new size and scale into that face's ScaledMatrix
 * so the stored rect tracks what is shown. activity.selectedIndex must point at a face;
 * FaceTouchListener feeds the detector only in that case.
 */
package com.quaderia.faceapps.activities;

import android.view.ScaleGestureDetector;

import com.quaderia.faceapps.b.ScaledMatrix;
import com.quaderia.faceapps.views.FaceOutlineDrawable;
import com.quaderia.faceapps.views.PlainImageView;

import org.opencv.core.Rect;

final class FaceScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    final BombFacesActivity activity;

    FaceScaleListener(BombFacesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onScale(ScaleGestureDetector detector) {
        PlainImageView faceView = (PlainImageView) activity.faceViews.get(activity.selectedIndex);
        FaceOutlineDrawable original = (FaceOutlineDrawable) faceView.getDrawable();
        // Scale builds on the last one: starting at 1.0, factors of 1.2 and 1.2 give 1.2 and then
        // 1.44.
        float scale = (original.scale * detector.getScaleFactor());

        // Create a new copy of the face drawable, scaling the whole thing
        FaceOutlineDrawable copy = new FaceOutlineDrawable(activity.getApplicationContext(), original.frameWidth, original.frameHeight);
        copy.scale = scale;
        copy.editing = original.editing;
        copy.ovalShape = original.ovalShape;
        copy.setPhoto(original.photo);
        copy.rotation = original.rotation;
        copy.overlayBitmap = original.overlayBitmap;
        copy.face = original.face;
        // Set after setPhoto above, so a pending flip still waits for the next photo.
        copy.flipPending = original.flipPending;

        // Set our drawable size
        int width = (int)((copy.frameWidth + copy.closeButton.getWidth()) * scale);
        int height = (int)((copy.frameHeight + copy.closeButton.getHeight()) * scale);
        copy.setSize(width, height);
        faceView.setImageDrawable(copy);

        // Update our face rect
        ScaledMatrix faceMatrix = activity.faceRects.get(activity.selectedIndex);
        Rect faceRegion = faceMatrix.rect;
        faceRegion.width = width - copy.closeButton.getWidth();
        faceRegion.height = height - copy.closeButton.getHeight();
        faceMatrix.scale = scale;
        // Returning true marks the event handled, so the detector measures the next factor from
        // this event.
        return true;
    }
}
