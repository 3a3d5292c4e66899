package com.quaderia.faceapps.sharing;

import android.content.Context;
import android.net.Uri;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public final class ImageDownloader {

    /**
     * Caches by URL in the cache directory. An existing file is returned without being fetched
     * again; a download that fails leaves no file.
     */
    public static Uri download(final Context context, final String address) throws IOException {
        // The name comes from the URL hash, which can be negative, for example "-42.jpg". URLs
        // with equal hashes share one file.
        final String localFilename = String.valueOf(address.hashCode()) + ".jpg";
        final File localFile = new File(context.getCacheDir(), localFilename);

        if (!localFile.exists()) {
            URL url = new URL(address);
            URLConnection ucon = url.openConnection();
            InputStream is = ucon.getInputStream();
            BufferedInputStream bis = new BufferedInputStream(is);

            FileOutputStream fos = new FileOutputStream(localFile);

            byte[] buffer = new byte[1024];
            int current = 0;
            // Copies the whole body before the URI is returned.
            try {
                while ((current = bis.read(buffer)) != -1) {
                    fos.write(buffer, 0, current);
                }
            } catch (IOException e) {
                // A part of the image must not pass for the cached file on the next call.
                localFile.delete();
                throw e;
            } finally {
                bis.close();
                fos.close();
            }
            return Uri.fromFile(localFile);
        } else {
            return Uri.fromFile(localFile);
        }
    }
}
