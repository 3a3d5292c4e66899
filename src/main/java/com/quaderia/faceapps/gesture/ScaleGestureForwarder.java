/*
 * Passes pinch updates from the platform ScaleGestureDetector on to the listener of the owning
 * detector, reading that listener afresh on each update.
 */
package com.quaderia.faceapps.gesture;

import android.view.ScaleGestureDetector;

final class ScaleGestureForwarder implements ScaleGestureDetector.OnScaleGestureListener {

    final ScaleAwareGestureDetector owner;

    ScaleGestureForwarder(final ScaleAwareGestureDetector owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onScaleBegin(ScaleGestureDetector detector) {
        // Returning true lets the scale gesture start.
        return true;
    }

    @Override
    public final boolean onScale(ScaleGestureDetector detector) {
        owner.listener.onScale(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
        // Returning true marks the update as handled, so each scale factor is relative to the
        // previous update rather than to the start of the pinch.
        return true;
    }

    @Override
    public final void onScaleEnd(ScaleGestureDetector detector) {
        // Intentional empty
    }
}
