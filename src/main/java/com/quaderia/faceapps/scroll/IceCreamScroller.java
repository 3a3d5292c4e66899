/*
 * Same OverScroller wrapper as its parent, except that computeScrollOffset calls the OverScroller
 * directly and skips the parent's pending-scroll step.
 */
package com.quaderia.faceapps.scroll;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public final class IceCreamScroller extends GingerbreadScroller {

    public IceCreamScroller(final Context context) {
        super(context);
    }

    @Override
    public final boolean computeScrollOffset() {
        return scroller.computeScrollOffset();
    }
}
