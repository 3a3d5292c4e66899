package com.quaderia.faceapps.activities;

import com.quaderia.facebomb.R;

/**
 * This class clears the animations associated with the main activity
 *
 */
final class ClearAnimationRunnable implements Runnable {

    final MainActivity activity;

    ClearAnimationRunnable(final MainActivity activity) {
        this.activity = activity;
    }

    /**
     * @see Runnable#run()
     */
    @Override
    public final void run() {
        // Cancels the rotation first, then removes whatever animation is still attached to the
        // middle photo view.
        activity.rotateAnimation.cancel();
        activity.findViewById(R.id.main_middlephoto).clearAnimation();
    }
}
