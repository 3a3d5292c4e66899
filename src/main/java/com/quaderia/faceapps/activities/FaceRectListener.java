package com.quaderia.faceapps.activities;

import android.graphics.RectF;

import com.quaderia.faceapps.tracking.RectListener;

import java.util.ArrayList;

import org.opencv.core.Rect;

/**
 * Called by the face tracker whenever its rect changes. The first call builds the face views and
 * later calls only move them.
 */
final class FaceRectListener implements RectListener {
    final BombFacesActivity activity;
    final ArrayList<Rect> faces;

    FaceRectListener(BombFacesActivity activity, ArrayList<Rect> faces) {
        this.activity = activity;
        this.faces = faces;
    }

    @Override
    public final void onRectUpdate(RectF rect) {
        if (activity.faceViews == null) {
            // We're only doing this once.
            activity.scale = (activity.faceTracker.getFaceRect().width() / activity.photo.getWidth());
            // scale is shown width over photo width, e.g. a 1080 px photo shown 540 px wide
            // gives 0.5.
            activity.setDetectedFaces(faces);
            activity.addFaceViews(activity.faceRects);
            return;
        }
        activity.updateFaceViews(rect);
    }
}
