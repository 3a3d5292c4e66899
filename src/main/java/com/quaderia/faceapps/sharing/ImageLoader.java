package com.quaderia.faceapps.sharing;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.concurrent.ArrayBlockingQueue;

/**
 * Background worker that takes image requests from a bounded queue, downloads each image into the
 * cache directory and posts the result to the UI thread. A single shared instance exists; activity
 * and running must be set before run is called, because run blocks on the queue. A view's tag
 * decides whether a result still belongs to it: the tag is checked here before downloading and
 * again on the UI thread before the image is set.
 */
public class ImageLoader implements Runnable {

    private static final String TAG = ImageLoader.class.getSimpleName();

    public static ImageLoader getInstance() {
        return instance;
    }

    private static ImageLoader instance = new ImageLoader();

    public WeakReference<Activity> activity;
    public boolean running = false;

    /**
     * Holds at most 250 pending requests; what happens when it is full depends on which insert
     * method the caller uses.
     */
    public ArrayBlockingQueue<ImageRequest> queue;

    private ImageLoader() {
        queue = new ArrayBlockingQueue<>(250);
    }

    @Override
    public void run() {
        // Checked only between requests, so clearing running ends the loop only after the current
        // take returns.
        while (running) {
            final ImageRequest request;
            try {
                request = queue.take();
            } catch (InterruptedException e) {
                // An interrupt does not end the loop by itself; it only makes the loop check
                // running again.
                continue;
            }
            // Requests whose view or activity has been collected are dropped. Both are held from
            // here on, so neither can be collected halfway through the request.
            final Activity host = activity.get();
            final ImageView requestView = request.viewRef.get();
            if(requestView != null && host != null) {
                // Compared by reference: if the view has since been bound to another request's
                // tag, the download is skipped.
                if(requestView.getTag() != request.tag) {
                    continue;
                }
                try {
                    Uri uri = ImageDownloader.download(host, request.url);
                    final String tag = request.tag;
                    // The download ran on this thread; setting the image has to happen on the UI
                    // thread, where the tag is checked again.
                    host.runOnUiThread(new SetImageRunnable(this, requestView, tag, uri));

                }
                catch (IOException e)
                {
                    // A failed download is logged and the request dropped; no retry is queued.
                    Log.e(TAG, "Could not download " + request.url, e);
                }
            }
        }
    }
}
