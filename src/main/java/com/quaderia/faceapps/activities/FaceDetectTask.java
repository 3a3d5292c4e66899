/*
 * Loads a picked photo off the UI thread, finds faces in it with an OpenCV Haar cascade, and then
 * turns the activity into its editing screen. doInBackground copies the cascade to external
 * storage once, decodes a downsampled bitmap into activity.photo, and fills activity.image and
 * activity.scaledImage while detecting. A result with fewer than two faces ends the activity with
 * a toast. Otherwise onPostExecute, back on the UI thread, builds the FaceTracker, hands it the
 * face list through a FaceRectListener and starts it, and the face views are added when the
 * tracker first reports its rect.
 */
package com.quaderia.faceapps.activities;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.quaderia.faceapps.sharing.BitmapUtils;
import com.quaderia.faceapps.tracking.FaceTracker;
import com.quaderia.facebomb.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.opencv.android.Utils;
import org.opencv.core.CvException;
import org.opencv.core.Mat;
import org.opencv.core.Rect;
import org.opencv.imgproc.Imgproc;
import org.opencv.objdetect.CascadeClassifier;

final class FaceDetectTask extends AsyncTask<Uri, Integer, ArrayList<Rect>> {
    /**
     * Rebuilt from the copied cascade file on every detectFaces call.
     */
    private CascadeClassifier classifier;

    final BombFacesActivity activity;

    FaceDetectTask(BombFacesActivity activity) {
        this.activity = activity;
    }

    @Override
    protected final ArrayList<Rect> doInBackground(Uri... params) {
        return detectFaces(params);
    }

    @Override
    protected final void onPostExecute(ArrayList<Rect> faces) {
        // null covers a photo that failed to decode, a detector error and fewer than two raw
        // detections; a non-null list can still hold fewer than two faces after the width filter.
        if (faces == null || faces.size() < 2) {
            int msg;
            // A null photo means decoding failed, so the load error is shown instead of the
            // two-faces message.
            if (this.activity.photo == null) {
                msg = R.string.error_photo_load;
            } else {
                msg = R.string.two_faces_needed;
            }
            Toast.makeText(this.activity.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
            this.activity.finish();
            return;
        }
        // The top padding keeps the photo below the action bar, which is shown at the end of this
        // method.
        this.activity.container.setPadding(0, this.activity.actionBarSize, 0, 0);
        this.activity.bombButton.setVisibility(View.VISIBLE);
        this.activity.previewButton.setVisibility(View.VISIBLE);
        this.activity.helpButton.setVisibility(View.VISIBLE);
        this.activity.facesView.setBackgroundColor(this.activity.getResources().getColor(android.R.color.black));
        // The tracker is made and given its listener before setImageBitmap and start, so its first
        // rect update reaches a FaceRectListener that already holds the face list.
        this.activity.faceTracker = new FaceTracker(this.activity.facesView);
        this.activity.faceTracker.setScaleType(ImageView.ScaleType.FIT_START);
        this.activity.faceTracker.setTrackingEnabled(false);
        this.activity.faceTracker.onRectUpdateListener = new FaceRectListener(activity, faces);
        this.activity.facesView.setImageBitmap(this.activity.photo);
        this.activity.faceTracker.start();
        this.activity.getActionBar().show();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.activity.getApplicationContext());
        // The flag is set right after the help is shown, so it appears only the first time this
        // point is reached.
        if (!prefs.getBoolean("helpShownShown", false)) {
            this.activity.showHelp();
            prefs.edit().putBoolean("helpShownShown", true).apply();
        }
    }

    private ArrayList<Rect> detectFaces(Uri... uris) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.activity.getApplicationContext());
        // The cascade file is copied out of raw resources until a copy succeeds. The flag is
        // written only after a whole copy, so a failed one is tried again on the next photo.
        if (!prefs.getBoolean("initialized", false)) {
            try {
                InputStream is = this.activity.getResources().openRawResource(R.raw.haarcascade_frontalface_alt2);
                // The same directory and file name that the classifier is built from below.
                File cascadeDir = new File(this.activity.getExternalFilesDir(null), "cascade");
                cascadeDir.mkdirs();
                File cascadeFile = new File(cascadeDir, "classifier.xml");
                FileOutputStream os = new FileOutputStream(cascadeFile);
                byte[] buffer = new byte[4096];
                while (true) {
                    int bytesRead = is.read(buffer);
                    if (bytesRead != -1) {
                        os.write(buffer, 0, bytesRead);
                    } else {
                        is.close();
                        os.close();
                        cascadeDir.delete();
                        break;
                    }
                }
                prefs.edit().putBoolean("initialized", true).apply();
            } catch (IOException e) {
                Log.e(BombFacesActivity.TAG, "Failed to load cascade. Exception thrown: " + e);
            }
        }
        // Built from the same path the copy wrote to, whether or not the copy ran on this call.
        File cascadeDir = new File(this.activity.getExternalFilesDir(null), "cascade");
        File cascadeFile = new File(cascadeDir, "classifier.xml");
        this.classifier = new CascadeClassifier(cascadeFile.getAbsolutePath());
        ArrayList<Rect> faces = null;
        // decodeSampled returns null when the Uri cannot be read; detection is then skipped and
        // null reaches onPostExecute.
        this.activity.photo = decodeSampled(uris[0]);
        if (this.activity.photo != null) {
            faces = detectFacesInBitmap(this.activity.photo);
        }
        return faces;
    }

    private ArrayList<Rect> detectFacesInBitmap(Bitmap bitmap) {
        // Two Mats are kept on the activity: image holds the RGBA pixels, and scaledImage holds
        // the gray, histogram-equalized copy that the cascade runs on.
        this.activity.image = new Mat();
        this.activity.scaledImage = new Mat();
        Utils.bitmapToMat(bitmap, this.activity.scaledImage);
        Utils.bitmapToMat(bitmap, this.activity.image);
        // bitmapToMat gives RGBA, so RGBA2GRAY is the matching conversion; equalizing then spreads
        // the gray levels before detection.
        Imgproc.cvtColor(this.activity.scaledImage, this.activity.scaledImage, Imgproc.COLOR_RGBA2GRAY);
        Imgproc.equalizeHist(this.activity.scaledImage, this.activity.scaledImage);
        org.opencv.core.MatOfRect faceDetections = new org.opencv.core.MatOfRect();
        try {
            // Scale step 1.1, at least 2 neighboring hits per face, and faces no smaller than 20
            // by 20 pixels; the empty max size sets no upper limit.
            this.classifier.detectMultiScale(this.activity.scaledImage, faceDetections, 1.1, 2, 2, new org.opencv.core.Size(20.0d, 20.0d), new org.opencv.core.Size());
        } catch (CvException e) {
            com.errors.report.ErrorReporter.logException(e);
            return null;
        }
        // Each detection is four ints (x, y, width, height) in a MatOfRect, so count rects need
        // count*4 ints.
        int count = (int) faceDetections.total();
        Rect[] facesArray = new Rect[count];
        if (count != 0) {
            int[] buff = new int[(count * 4)];
            int type = faceDetections.type();
            // These checks match the 4-channel, 32-bit signed layout of a MatOfRect before the raw
            // copy below.
            if (buff.length % org.opencv.core.CvType.channels(type) != 0) {
                throw new UnsupportedOperationException("Provided data element number (" + buff.length + ") should be multiple of the Mat channels count (" + org.opencv.core.CvType.channels(type) + ")");
            } else if (org.opencv.core.CvType.depth(type) != org.opencv.core.CvType.CV_32S) {
                throw new UnsupportedOperationException("Mat data type is not compatible: " + type);
            } else {
                // Reads all the rects at once from row 0; rect i is made from ints 4i to 4i+3.
                faceDetections.get(0, 0, buff);
                for (int i = 0; i < count; i++) {
                    facesArray[i] = new Rect(buff[i * 4], buff[(i * 4) + 1], buff[(i * 4) + 2], buff[(i * 4) + 3]);
                }
            }
        }
        // Fewer than two raw detections are treated the same as a failure.
        if (count < 2) {
            return null;
        }
        ArrayList<Rect> faces = new ArrayList<Rect>();
        // Despite the name, this is the mean width; faces at or below half of it are dropped.
        // Example: widths 100, 90 and 30 give a mean of 73 and a cut of 36, so the 30-wide rect is
        // removed.
        int minWidth = averageFaceWidth(facesArray);
        for (int i = 0; i < facesArray.length; i++) {
            Rect face = facesArray[i];
            if (face.width > minWidth / 2) {
                faces.add(face);
            }
        }
        return faces;
    }

    /**
     * Integer mean of the widths; the only caller passes at least two rects, so the division is
     * never by zero.
     */
    private static int averageFaceWidth(Rect[] faces) {
        int result = 0;
        for (Rect face : faces) {
            result += face.width;
        }
        return result / faces.length;
    }

    private Bitmap decodeSampled(Uri imageUri) {
        Bitmap bitmap;
        // Target size used to pick the sample step.
        final int minWidth = 800, minHeight = 600;
        BitmapFactory.Options options = new BitmapFactory.Options();
        try {
            try {
                // Decode dimensions
                options.inJustDecodeBounds = true;
                InputStream boundsStream = this.activity.getContentResolver().openInputStream(imageUri);
                // With inJustDecodeBounds set, only outWidth and outHeight are filled and no
                // pixels are allocated.
                BitmapFactory.decodeStream(boundsStream, null, options);
                boundsStream.close();
                final int outW = options.outWidth, outH = options.outHeight;

                // Get sample size
                int sampleSize = 1;
                // The sample step is the smaller of the two rounded ratios. Example: 3264 by 2448
                // gives round(4.08)=4 both ways, so step 4 (about 816 by 612); 1000 by 700 gives 1
                // and 1, so full size.
                if (outH > minHeight || outW > minWidth) {
                    final int hSample = Math.round((float) outH / (float) minHeight);
                    final int wSample = Math.round((float) outW / (float) minWidth);
                    sampleSize = hSample < wSample ? hSample : wSample;
                }

                // Actually decode image
                options = new BitmapFactory.Options();
                options.inSampleSize = sampleSize;
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                // A second stream is opened because the bounds pass has already read the first.
                InputStream photoStream = this.activity.getContentResolver().openInputStream(imageUri);
                bitmap = BitmapFactory.decodeStream(photoStream, null, options);
                photoStream.close();
            } catch (OutOfMemoryError e) {
                com.errors.report.ErrorReporter.logException(e);
                InputStream retryStream = this.activity.getContentResolver().openInputStream(imageUri);
                bitmap = BitmapUtils.decodeStream(retryStream, options);
                retryStream.close();
            }
        } catch (IOException e) {
            com.errors.report.ErrorReporter.logException(e);
            // A Uri that cannot be opened or read yields null, reported as a photo load error.
            bitmap = null;
        }
        // When a file path is known, the bitmap is turned to match that file's EXIF orientation.
        if (activity.filePath != null) {
            return BitmapUtils.rotateByExif(bitmap, activity.filePath);
        }
        return bitmap;
    }
}
