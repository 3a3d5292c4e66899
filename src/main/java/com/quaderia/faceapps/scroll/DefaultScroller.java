/*
 * Wraps android.widget.Scroller behind the FlingScroller interface, and each method passes
 * straight through to the wrapped scroller.
 */
package com.quaderia.faceapps.scroll;

import android.content.Context;
import android.widget.Scroller;

public final class DefaultScroller extends FlingScroller {

    private Scroller scroller = null;

    public DefaultScroller(final Context context) {
        scroller = new Scroller(context);
    }

    @Override
    public final boolean computeScrollOffset() {
        return scroller.computeScrollOffset();
    }

    @Override
    public final void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX,
            int minY, int maxY) {
        scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);
    }

    @Override
    public final void abortAnimation() {
        // forceFinished stops the scroll where it is, whereas Scroller.abortAnimation would jump
        // to the final position.
        scroller.forceFinished(true);
    }

    @Override
    public final boolean isFinished() {
        return scroller.isFinished();
    }

    @Override
    public final int getCurrX() {
        return scroller.getCurrX();
    }

    @Override
    public final int getCurrY() {
        return scroller.getCurrY();
    }
}
