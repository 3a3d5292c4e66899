package com.quaderia.faceapps.activities;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.quaderia.faceapps.views.FaceOutlineDrawable;
import com.quaderia.facebomb.R;

/**
 * A single tap selects a face or acts on the selected face's corner areas. A tap on no face clears
 * the selection.
 */
final class TapGestureListener extends GestureDetector.SimpleOnGestureListener {
    final BombFacesActivity activity;

    TapGestureListener(BombFacesActivity paramBombFacesActivity) {
        activity = paramBombFacesActivity;
    }

    @Override
    public final boolean onSingleTapConfirmed(MotionEvent paramMotionEvent) {
        boolean selectedFace = false;

        // Walks the views from last to first and stops at the first hit.
        for (int i = -1 + activity.faceViews.size(); i >= 0; i--) {
            ImageView faceBg = (ImageView) activity.faceViews.get(i);
            FaceOutlineDrawable drawable = (FaceOutlineDrawable) faceBg.getDrawable();

            int x = (int) faceBg.getX();
            int w1 = x + faceBg.getWidth();
            int y = (int) faceBg.getY();
            int h1 = y + faceBg.getHeight();
            // The touch view lies in the container below its top padding, so the tap is moved
            // into the container's frame, where the face views' getX() and getY() are.
            float[] arrayOfFloat1 = new float[] { paramMotionEvent.getX(), paramMotionEvent.getY() + activity.container.getPaddingTop() };
            float[] arrayOfFloat2 = new float[2];
            RectF localRectF = new RectF(x, y, w1, h1);
            Matrix localMatrix = new Matrix();
            // The tap point is rotated back by the view's rotation about the rect's center, so
            // an unrotated rect can be hit-tested.
            localMatrix.setRotate(-faceBg.getRotation(), localRectF.centerX(), localRectF.centerY());
            localMatrix.mapPoints(arrayOfFloat2, arrayOfFloat1);

            if (localRectF.contains(arrayOfFloat2[0], arrayOfFloat2[1])) {
                if (drawable.editing) {
                    // Both corner areas are 1.5 times the close button, e.g. a 40 px button gives
                    // a 60x60 area at the top left.
                    RectF delRect = new RectF(x, y, x + drawable.closeButton.getWidth() + drawable.closeButton.getWidth() / 2, y + drawable.closeButton.getHeight() + drawable.closeButton.getHeight() / 2);
                    RectF mirrorRect = new RectF(w1 - drawable.closeButton.getWidth() - drawable.closeButton.getWidth() / 2, y, w1, y + drawable.closeButton.getHeight() + drawable.closeButton.getHeight() / 2);

                    // The top-left area is tested first, so it wins where the two areas overlap.
                    if (delRect.contains(arrayOfFloat2[0], arrayOfFloat2[1])) {
                        // Remove
                        activity.hideButtons();
                        activity.removeFace(activity.selectedIndex);
                    }
                    else if (mirrorRect.contains(arrayOfFloat2[0], arrayOfFloat2[1])) {
                        activity.clearSelection();
                    }
                    else if (activity.faceReady) {
                        drawable.mirrorPhoto();
                        drawable.invalidateSelf();
                    }
                } else {
                    // The previous face leaves editing first, so only one drawable is in editing
                    // state.
                    if (activity.selectedIndex != -1) {
                        ((FaceOutlineDrawable) ((ImageView) activity.faceViews.get(activity.selectedIndex)).getDrawable()).editing = false;
                        ((FaceOutlineDrawable) ((ImageView) activity.faceViews.get(activity.selectedIndex)).getDrawable()).invalidateSelf();
                    }
                    Integer faceIndex = (Integer) faceBg.getTag(R.integer.face_index_id);
                    activity.selectedIndex = faceIndex;
                    drawable.editing = true;
                    drawable.invalidateSelf();
                    // Buttons are shown only when bombButton sits at translation 0.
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
