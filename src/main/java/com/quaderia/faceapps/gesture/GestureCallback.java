/*
 * Receiver of the drag, fling and scale results that the detectors in this package derive from
 * touch events.
 */
package com.quaderia.faceapps.gesture;

public interface GestureCallback {

    public abstract void onDrag(float dx, float dy);

    public abstract void onFling(float startX, float startY, float velocityX, float velocityY);

    public abstract void onScale(float scaleFactor, float focusX, float focusY);

}
