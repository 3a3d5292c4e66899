/*
 * Wraps android.widget.OverScroller behind FlingScroller; calls pass through to it, and flings are
 * given no overscroll range. IceCreamScroller subclasses it and replaces only computeScrollOffset.
 */
package com.quaderia.faceapps.scroll;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.widget.OverScroller;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class GingerbreadScroller extends FlingScroller {

    private boolean scrollPending = false;

    protected OverScroller scroller;

    public GingerbreadScroller(final Context context) {
        this.scroller = new OverScroller(context);
    }

    @Override
    public boolean computeScrollOffset() {
        if (scrollPending) {
            scroller.computeScrollOffset();
            scrollPending = false;
        }
        return scroller.computeScrollOffset();
    }

    @Override
    public final void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX,
            int minY, int maxY) {
        // The last two arguments are the horizontal and vertical overscroll distances; zero keeps
        // the fling within minX..maxX and minY..maxY.
        this.scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY, 0, 0);
    }

    @Override
    public final void abortAnimation() {
        // Stops in place rather than jumping to the fling's end point.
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
