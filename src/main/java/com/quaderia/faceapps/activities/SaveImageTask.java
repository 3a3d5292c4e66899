/*
 * Runs in three steps. onPreExecute shows a progress dialog in dialog mode. doInBackground draws
 * each face drawable onto a copy of activity.photo through a matrix that maps its screen placement
 * back to photo pixels. onPostExecute dismisses the dialog and shows or shares the result. A saved
 * file's Uri goes to activity.imageUri, and also to the chooser dialog when one exists.
 */
package com.quaderia.faceapps.activities;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.quaderia.faceapps.b.ScaledMatrix;
import com.quaderia.faceapps.views.FaceOutlineDrawable;
import com.quaderia.facebomb.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.opencv.core.Rect;

/**
 * Draws every face onto a full-size copy of the photo. SAVE_IMAGE also writes it to a file,
 * SHARE_IMAGE writes it and then opens the sharing screen with it, and SHOW_DIALOG shows it after a
 * progress dialog.
 */
final class SaveImageTask extends AsyncTask {

    final BombFacesActivity activity;
    private Dialog dialog;
    private int mode;

    public SaveImageTask(BombFacesActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    protected final Object doInBackground(Object params[]) {
        Bitmap bitmap;
        // Without a photo, the result is null and nothing is saved.
        if (activity.photo == null) {
            bitmap = null;
        } else {
            bitmap = Bitmap.createBitmap(activity.photo.getWidth(), activity.photo.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(activity.photo, 0.0F, 0.0F, null);
            for (ImageView faceView : activity.faceViews) {
                // Each view's ScaledMatrix tag gives its rect in screen terms; views without a
                // drawable, a cropped photo or a rect are skipped.
                ScaledMatrix face = (ScaledMatrix) faceView.getTag(R.integer.face_rectangle_id);
                Rect region = face.rect;
                FaceOutlineDrawable drawable = (FaceOutlineDrawable) faceView.getDrawable();
                if (drawable != null && drawable.photo != null && region != null) {
                    Bitmap faceBitmap = drawable.photo;
                    Matrix matrix = new Matrix();
                    // The rotation is about the crop's own center and comes before the scaling and
                    // moving.
                    matrix.setRotate(drawable.rotation, faceBitmap.getWidth() / 2, faceBitmap.getHeight() / 2);
                    // Dividing by the activity's scale maps screen sizes to photo pixels, e.g.
                    // scale 1.0 at activity scale 0.5 draws at 2x.
                    matrix.postScale(drawable.scale / activity.scale, drawable.scale / activity.scale);
                    // Moves from screen position to photo pixels: the action bar and half the
                    // close button are taken off, then the result is divided by scale. Example:
                    // region.x 270, faceBounds.left 10, a 40-wide button and scale 0.5 give
                    // (270+10-20)/0.5 = 520.
                    matrix.postTranslate((region.x + drawable.faceBounds.left - drawable.closeButton.getWidth() / 2) / activity.scale,
                            (region.y - activity.actionBarSize + drawable.faceBounds.top - drawable.closeButton.getHeight() / 2) / activity.scale);
                    canvas.drawBitmap(faceBitmap, matrix, null);
                }
            }
            if (mode == TaskMode.SAVE_IMAGE || mode == TaskMode.SHARE_IMAGE) {
                activity.imageUri = saveBitmap(bitmap);
                if (activity.chooserDialog != null)
                    activity.chooserDialog.fileUri = activity.imageUri;
            }
        }
        return bitmap;
    }

    @Override
    protected final void onPostExecute(Object result) {
        Bitmap bitmap = (Bitmap) result;
        super.onPostExecute(bitmap);
        // Dialog mode reaches here only after onPreExecute has created the dialog.
        if (mode == TaskMode.SHOW_DIALOG) {
            if (dialog != null)
                dialog.dismiss();
            activity.showPreview(bitmap);
        } else if (mode == TaskMode.SHARE_IMAGE && activity.imageUri != null) {
            // Nothing is started when saving failed.
            activity.startActivity(new Intent(activity, SharingActivity.class).putExtra("pictures", activity.imageUri));
        }
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        if (mode == TaskMode.SHOW_DIALOG) {
            dialog = activity.createProgressDialog();
            dialog.show();
        }
    }

    private Uri saveBitmap(Bitmap bitmap) {
        Uri uri = null;
        try {
            // An empty .nomedia file keeps media scanners from indexing the cached images.
            File file = new File(activity.getExternalCacheDir(), ".nomedia");
            if (!file.exists())
                file.createNewFile();
            // The millisecond time names each file, so saves made at different times get different
            // names.
            File imageFile = new File(activity.getExternalCacheDir(), System.currentTimeMillis() + ".jpg");
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // JPEG at quality 92.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 92, bytes);
            FileOutputStream out = new FileOutputStream(imageFile);
            try {
                out.write(bytes.toByteArray());
            } finally {
                out.close();
            }
            bytes.close();
            uri = Uri.fromFile(imageFile);
            Log.e(BombFacesActivity.TAG, "Uri " + uri);
        } catch (Exception exception) {
            Log.e(BombFacesActivity.TAG, exception.getMessage());
        }
        return uri;
    }
}
