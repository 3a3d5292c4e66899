/*
 * Runnable that, when run, asks the Xplode SDK to show a promotion over the held activity for
 * "app_foreground".
 */
package com.quaderia.faceapps.activities;

import com.quaderia.sdk.Xplode;

/**
 * A runnable to trigger a promotion
 *
 */
final class ShowPromotionRunnable implements Runnable {

    /**
     * Used only as the context for the promotion call.
     */
    final MainActivity activity;

    ShowPromotionRunnable(final MainActivity activity) {
        this.activity = activity;
    }

    /**
     * @see Runnable#run()
     */
    @Override
    public final void run() {
        Xplode.showPromotion(activity, "app_foreground");
    }
}
