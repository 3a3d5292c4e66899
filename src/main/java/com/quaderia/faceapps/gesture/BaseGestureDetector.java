/*
 * Turns a stream of touch events into drag and fling callbacks for a single pointer. onTouchEvent
 * must receive the whole gesture starting with ACTION_DOWN, which creates the velocity tracker and
 * records the start point. Moves reach the listener only once the finger has travelled at least
 * the touch slop, and ACTION_UP turns the tracked motion into a fling if it is fast enough.
 * Positions are read only through getEventX and getEventY, so subclasses can choose which pointer
 * is followed. The listener must be set before the first move past the slop.
 */
package com.quaderia.faceapps.gesture;

import android.content.Context;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

public class BaseGestureDetector implements TouchDetector {

    protected GestureCallback listener;
    private VelocityTracker velocityTracker;
    private boolean dragging;
    /**
     * Position of the down event or of the last reported drag; until dragging starts it stays at
     * the down point, so the slop test measures total travel.
     */
    float lastX;
    float lastY;

    /**
     * Both thresholds come from ViewConfiguration already scaled to screen density;
     * minFlingVelocity is in pixels per second.
     */
    final float touchSlop;
    final float minFlingVelocity;

    @Override
    public final void setListener(GestureCallback l) {
        this.listener = l;
    }

    public BaseGestureDetector(final Context context) {
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        touchSlop = configuration.getScaledTouchSlop();
    }

    float getEventX(final MotionEvent ev) {
        return ev.getX();
    }

    float getEventY(final MotionEvent ev) {
        return ev.getY();
    }

    @Override
    public boolean isScaling() {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                velocityTracker = VelocityTracker.obtain();
                if (null != velocityTracker) {
                    velocityTracker.addMovement(event);
                }
                lastX = getEventX(event);
                lastY = getEventY(event);
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float x = getEventX(event);
                float y = getEventY(event);
                // Example with touchSlop 8: a move 3 right and 4 down gives length 5 and no drag;
                // a later move to 6, 8 from the down point gives 10, starts dragging and reports
                // the whole 6, 8 at once.
                float dX = x - lastX;
                float dY = y - lastY;
                if (!dragging) {
                    // Use Pythagoras to see if drag length is larger than
                    // touch slop
                    dragging = FloatMath.sqrt((dX * dX) + (dY * dY)) >= touchSlop;
                }
                if (dragging) {
                    listener.onDrag(dX, dY);
                    lastX = x;
                    lastY = y;
                    if (velocityTracker != null) {
                        velocityTracker.addMovement(event);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging && velocityTracker != null) {
                    lastX = getEventX(event);
                    lastY = getEventY(event);
                    velocityTracker.addMovement(event);
                    // 1000 gives velocities in pixels per second, the same unit as
                    // minFlingVelocity.
                    velocityTracker.computeCurrentVelocity(1000);
                    final float vX = velocityTracker.getXVelocity();
                    final float vY = velocityTracker.getYVelocity();
                    // Only the faster axis has to reach the threshold; the velocity is negated
                    // before it is passed on, with the lift point as the start.
                    if (Math.max(Math.abs(vX), Math.abs(vY)) >= minFlingVelocity) {
                        listener.onFling(lastX, lastY, -vX, -vY);
                    }
                }
                // The tracker is recycled after every up, dragging or not, and a new one is
                // obtained on the next down.
                if (null != velocityTracker) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
        }
        // Always claims the event so the rest of the gesture keeps arriving here; actions outside
        // the four cases fall through to this.
        return true;
    }
}
