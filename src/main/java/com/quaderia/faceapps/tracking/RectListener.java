package com.quaderia.faceapps.tracking;

import android.graphics.RectF;

/**
 * Told where the tracked image is drawn in its view, each time that rect changes.
 */
public interface RectListener {

    public abstract void onRectUpdate(RectF rect);

}
