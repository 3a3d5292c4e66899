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

    public SaveImageTask(BombFacesActivity bombfacesactivity, int i) {
        activity = bombfacesactivity;
        mode = i;
    }

    @Override
    protected final Object doInBackground(Object aobj[]) {
        Bitmap bitmap;
        // Without a photo the result is null and nothing is saved.
        if (activity.photo == null) {
            bitmap = null;
        } else {
            bitmap = Bitmap.createBitmap(activity.photo.getWidth(), activity.photo.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(activity.photo, 0.0F, 0.0F, null);
            for (ImageView imageview : activity.faceViews) {
                ScaledMatrix scaledmatrix = (ScaledMatrix) imageview.getTag(R.integer.face_rectangle_id);
                Rect region = scaledmatrix.rect;
                FaceOutlineDrawable faceoutlinedrawable = (FaceOutlineDrawable) imageview.getDrawable();
                // Faces lacking a drawable, photo or rect are skipped.
                if (faceoutlinedrawable != null && faceoutlinedrawable.photo != null && region != null) {
                    Bitmap bitmap1 = faceoutlinedrawable.photo;
                    Matrix matrix = new Matrix();
                    // Rotation is about the face bitmap's center, applied before scaling.
                    matrix.setRotate(faceoutlinedrawable.rotation, bitmap1.getWidth() / 2, bitmap1.getHeight() / 2);
                    // Dividing by previewScale maps screen sizes to photo pixels, e.g. scale 1.0
                    // at previewScale 0.5 draws at 2x.
                    matrix.postScale(faceoutlinedrawable.scale / activity.scale, faceoutlinedrawable.scale / activity.scale);
                    // Undoes the half-button shift from dragging, and on y the action bar padding.
                    // For example, x 120 - 20 = 100 at 0.5 gives 200 px.
                    matrix.postTranslate((region.x + faceoutlinedrawable.faceBounds.left - faceoutlinedrawable.closeButton.getWidth() / 2) / activity.scale,
                            (region.y - activity.actionBarSize + faceoutlinedrawable.faceBounds.top - faceoutlinedrawable.closeButton.getHeight() / 2) / activity.scale);
                    canvas.drawBitmap(bitmap1, matrix, null);
                }
            }
            if (mode == TaskMode.SAVE_IMAGE || mode == TaskMode.SHARE_IMAGE) {
                // imageUri becomes null if saving failed.
                activity.imageUri = saveBitmap(bitmap);
                if (activity.chooserDialog != null)
                    activity.chooserDialog.fileUri = activity.imageUri;
            }
        }
        return bitmap;
    }

    @Override
    protected final void onPostExecute(Object obj) {
        Bitmap bitmap = (Bitmap) obj;
        super.onPostExecute(bitmap);
        // The dialog only exists in SHOW_DIALOG mode.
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
            // A .nomedia file tells the media scanner to skip this directory.
            File file = new File(activity.getExternalCacheDir(), ".nomedia");
            if (!file.exists())
                file.createNewFile();
            File file1 = new File(activity.getExternalCacheDir(), String.valueOf(System.currentTimeMillis() + ".jpg"));
            ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
            // JPEG quality 92. The whole file is buffered in memory before writing.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 92, bytearrayoutputstream);
            FileOutputStream fileoutputstream = new FileOutputStream(file1);
            try {
                fileoutputstream.write(bytearrayoutputstream.toByteArray());
            } finally {
                fileoutputstream.close();
            }
            bytearrayoutputstream.close();
            uri = Uri.fromFile(file1);
            Log.e(BombFacesActivity.TAG, "Uri " + uri);
        } catch (Exception exception) {
            // Any failure is logged and leaves uri null.
            Log.e(BombFacesActivity.TAG, exception.getMessage());
        }
        return uri;
    }
}
