/*
 * Bitmap helpers for sharing. rotateByExif turns a decoded image upright using the orientation
 * stored in its file and may recycle the bitmap it is given. decodeStream reads a whole stream
 * into a growing byte array and then decodes it in one go.
 */
package com.quaderia.faceapps.sharing;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

public final class BitmapUtils {

    /**
     * Rotates the bitmap according to the EXIF orientation of the file at the given path.
     */
    public static Bitmap rotateByExif(Bitmap bitmap, String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            int degree;
            // A missing tag counts as normal orientation and gives no rotation.
            int exifRotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (exifRotation) {

                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                // Mirrored and transposed orientations also land here, so they are left as they
                // are.
                default:
                    degree = 0;
                    break;
            }
            if (degree != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(degree);
                // For 90 or 270 degrees width and height swap, so a 400x300 bitmap comes back as
                // 300x400; filtering is on for smoother edges.
                Bitmap rotated =
                        Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                                matrix, true);
                // The input is recycled only when a new bitmap came back, so callers must use the
                // returned one and not keep the original.
                if (rotated != bitmap) {
                    bitmap.recycle();
                }
                bitmap = rotated;
            }
        } catch (IOException e) {
            // On a read error the bitmap is returned as given, unrotated.
            Log.e("AndroidToolbox.BitmapUtils", "No EXIF info on the given path!", e);
        }
        return bitmap;
    }

    /**
     * Reads the whole stream into memory and decodes it; returns null on error.
     */
    public static Bitmap decodeStream(final InputStream stream, final BitmapFactory.Options options) {
        Bitmap bitmap;
        // buffer starts empty and grows to twice the needed size whenever a chunk won't fit: three
        // reads of 1024 bytes grow it to 2048, keep it, then grow it to 6144.
        byte[] buffer = new byte[0], data = new byte[1024];
        int totalBytes = 0;
        try {
            while (true) {
                int bytesRead = stream.read(data);
                if (bytesRead < 0)
                    return BitmapFactory.decodeByteArray(buffer, 0, totalBytes, options);
                // A zero-length read just tries again.
                if (bytesRead == 0)
                    continue;
                byte[] temp;
                if (totalBytes + bytesRead > buffer.length) {
                    temp = new byte[(totalBytes + bytesRead) * 2];
                    System.arraycopy(buffer, 0, temp, 0, totalBytes);
                } else {
                    temp = buffer;
                }
                System.arraycopy(data, 0, temp, totalBytes, bytesRead);
                totalBytes += bytesRead;
                buffer = temp;
            }
        } catch (final Exception ex) {
            // Any failure, from reading or from decoding, is reported and turned into a null
            // result.
            com.errors.report.ErrorReporter.logException(ex);
            bitmap = null;
        }
        return bitmap;
    }

}
