/*
 * Extends the single-pointer drag and fling handling so that it follows one chosen pointer through
 * multi-touch gestures. Before each event is passed to the base class, the active pointer id is
 * updated and turned into an index for that event, which the overridden position readers then use.
 * When the followed finger lifts while another stays down, another finger takes over and the last
 * position is reset to it, so the next drag delta starts from where that finger is.
 */
package com.quaderia.faceapps.gesture;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;

@TargetApi(Build.VERSION_CODES.ECLAIR)
public class MultiPointerGestureDetector extends BaseGestureDetector {

    /**
     * The id stays stable across events while the index may shift as other pointers come and go,
     * so the index is recomputed from the id on every event.
     */
    private int activePointerId = MotionEvent.INVALID_POINTER_ID;
    private int activePointerIndex = 0;

    public MultiPointerGestureDetector(final Context context) {
        super(context);
    }

    @Override
    final float getEventX(final MotionEvent ev) {
        try {
            return ev.getX(activePointerIndex);
        } catch (final Exception e) {
            return ev.getX();
        }
    }

    @Override
    final float getEventY(final MotionEvent ev) {
        try {
            return ev.getY(activePointerIndex);
        } catch (final Exception e) {
            return ev.getY();
        }
    }

    @Override
    public boolean onTouchEvent(final MotionEvent ev) {
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = ev.getPointerId(0);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Index of the pointer that is leaving, taken from the bits above the action code.
                final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                final int pointerId = ev.getPointerId(pointerIndex);
                if (pointerId == activePointerId) {
                    // This was our active pointer going up. Choose a new
                    // active pointer and adjust accordingly.
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    activePointerId = ev.getPointerId(newPointerIndex);
                    // Resetting the last position avoids a jump: without it the next move would
                    // report the gap between the two fingers as a drag.
                    lastX = ev.getX(newPointerIndex);
                    lastY = ev.getY(newPointerIndex);
                }
                break;
        }
        // After ACTION_UP or ACTION_CANCEL the id is invalid, so the pointer with id 0 is looked
        // up instead.
        activePointerIndex = ev.findPointerIndex(activePointerId != MotionEvent.INVALID_POINTER_ID ? activePointerId : 0);
        return super.onTouchEvent(ev);
    }
}
