/*
 * Abstract fling scroller mirroring the fling part of the platform Scroller API, so that scrolling
 * code can use either the Scroller wrapper or the OverScroller wrappers in this package.
 */
package com.quaderia.faceapps.scroll;

public abstract class FlingScroller {

    public abstract boolean computeScrollOffset();

    public abstract void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY);

    public abstract void abortAnimation();

    public abstract boolean isFinished();

    public abstract int getCurrX();

    public abstract int getCurrY();

}
