/*
 * Handles confirmed single taps. It finds the face view under the tap and either selects it or,
 * for the face already being edited, deletes it, ends editing or mirrors its photo. Views are
 * checked from the end of the list, and the first hit wins; a tap on no face clears the selection.
 */
package com.quaderia.faceapps.activities;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.quaderia.faceapps.views.FaceOutlineDrawable;
import com.quaderia.facebomb.R;

final class TapGestureListener extends GestureDetector.SimpleOnGestureListener {
    final BombFacesActivity activity;

    TapGestureListener(BombFacesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onSingleTapConfirmed(MotionEvent event) {
        boolean selectedFace = false;

        // Reverse order, so the view added last is checked first.
        for (int i = activity.faceViews.size() - 1; i >= 0; i--) {
            ImageView faceView = activity.faceViews.get(i);
            FaceOutlineDrawable drawable = (FaceOutlineDrawable) faceView.getDrawable();

            int x = (int) faceView.getX();
            int right = x + faceView.getWidth();
            int y = (int) faceView.getY();
            int bottom = y + faceView.getHeight();
            // The touch view lies in the container below its top padding, so the tap is moved
            // into the container's frame, where the face views' getX() and getY() are.
            float[] touchPoint = new float[] { event.getX(), event.getY() + activity.container.getPaddingTop() };
            float[] point = new float[2];
            RectF viewRect = new RectF(x, y, right, bottom);
            Matrix unrotate = new Matrix();
            // The tap point is rotated back by the view's rotation about the rect's center, so
            // an unrotated rect can be hit-tested.
            unrotate.setRotate(-faceView.getRotation(), viewRect.centerX(), viewRect.centerY());
            unrotate.mapPoints(point, touchPoint);

            // Inside an editing face, the top-left corner area deletes and the top-right corner
            // area ends editing; each area is 1.5 button sizes square. Example: a 40 px button
            // gives 60 by 60 areas.
            if (viewRect.contains(point[0], point[1])) {
                if (drawable.editing) {
                    RectF delRect = new RectF(x, y, x + drawable.closeButton.getWidth() + drawable.closeButton.getWidth() / 2, y + drawable.closeButton.getHeight() + drawable.closeButton.getHeight() / 2);
                    RectF doneRect = new RectF(right - drawable.closeButton.getWidth() - drawable.closeButton.getWidth() / 2, y, right, y + drawable.closeButton.getHeight() + drawable.closeButton.getHeight() / 2);

                    if (delRect.contains(point[0], point[1])) {
                        // Remove
                        activity.hideButtons();
                        activity.removeFace(activity.selectedIndex);
                    }
                    else if (doneRect.contains(point[0], point[1])) {
                        activity.clearSelection();
                    }
                    else if (activity.faceReady) {
                        drawable.mirrorPhoto();
                        drawable.invalidateSelf();
                    }
                } else {
                    // The previously selected face leaves editing before this one takes over.
                    if (activity.selectedIndex != -1) {
                        ((FaceOutlineDrawable) activity.faceViews.get(activity.selectedIndex).getDrawable()).editing = false;
                        ((FaceOutlineDrawable) activity.faceViews.get(activity.selectedIndex).getDrawable()).invalidateSelf();
                    }
                    Integer faceIndex = (Integer) faceView.getTag(R.integer.face_index_id);
                    activity.selectedIndex = faceIndex;
                    drawable.editing = true;
                    drawable.invalidateSelf();
                    // The buttons are shown only when the bomb button rests untranslated.
                    if (activity.bombButton.getTranslationY() == 0)
                        activity.showButtons();
                }
                selectedFace = true;
                break;
            }
        }

        if (!selectedFace)
            activity.clearSelection();
        return true;
    }
}
