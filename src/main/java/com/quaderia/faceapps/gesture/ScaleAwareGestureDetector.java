/*
 * Adds pinch scaling on top of the multi-pointer drag and fling handling: every event is first fed
 * to the platform ScaleGestureDetector, whose updates reach the listener through
 * ScaleGestureForwarder, and then to the drag logic. isScaling reports whether a pinch is in
 * progress, so callers can tell the two apart.
 */
package com.quaderia.faceapps.gesture;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

@TargetApi(Build.VERSION_CODES.FROYO)
public final class ScaleAwareGestureDetector extends MultiPointerGestureDetector {

    protected final ScaleGestureDetector scaleDetector;

    public ScaleAwareGestureDetector(final Context context) {
        super(context);
        final ScaleGestureForwarder scaleGestureListener = new ScaleGestureForwarder(this);
        scaleDetector = new ScaleGestureDetector(context, scaleGestureListener);
    }

    @Override
    public final boolean isScaling() {
        return scaleDetector.isInProgress();
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }
}
