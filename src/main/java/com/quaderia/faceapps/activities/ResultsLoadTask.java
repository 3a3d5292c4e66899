/*
 * Crops each face region out of the photo off the UI thread, then shows those crops in the face
 * views and marks the faces ready. Index i ties faceViews, maskBitmaps and faceRects together, so
 * all three must share the same order.
 */
package com.quaderia.faceapps.activities;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import com.quaderia.faceapps.views.FaceOutlineDrawable;

final class ResultsLoadTask extends AsyncTask<Void, Void, Void> {

    final BombFacesActivity activity;

    ResultsLoadTask(BombFacesActivity activity) {
        this.activity = activity;
    }

    @Override
    protected final Void doInBackground(Void... params) {
        // faceRects are in screen terms, so they are mapped to image coordinates before cropping.
        this.activity.maskBitmaps = this.activity.cropFaces(this.activity.toImageCoordinates(this.activity.faceRects));
        return null;
    }

    @Override
    protected final void onPostExecute(Void result) {
        super.onPostExecute(result);
        int i = 0;
        for (ImageView faceView : this.activity.faceViews) {
            // The view's rotation is cleared because, once faceReady is set, rotation goes to the
            // drawable instead.
            faceView.setRotation(0);
            FaceOutlineDrawable drawable = (FaceOutlineDrawable) faceView.getDrawable();
            drawable.ovalShape = false;
            drawable.editing = false;
            drawable.setPhoto(this.activity.maskBitmaps.get(i));
            drawable.overlayBitmap = this.activity.maskBitmaps.get(i);
            drawable.face = this.activity.faceRects.get(i);
            drawable.scale = 1.0F;
            drawable.invalidateSelf();
            i++;
        }
        this.activity.addFaceButton.setVisibility(View.GONE);
        this.activity.faceReady = true;
        this.activity.animateBomb();
    }
}
