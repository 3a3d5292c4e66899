/*
 * Common contract of the gesture detectors: feed touch events in, set the callback, and ask
 * whether a pinch is under way.
 */
package com.quaderia.faceapps.gesture;

import android.view.MotionEvent;

public interface TouchDetector {

    public abstract boolean onTouchEvent(MotionEvent event);

    public abstract void setListener(GestureCallback l);

    public abstract boolean isScaling();

}
