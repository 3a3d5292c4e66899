/*
 * One queued image load: the URL to fetch, the tag it is meant for, and the target view held
 * weakly so that a waiting request does not keep the view alive.
 */
package com.quaderia.faceapps.sharing;

import android.widget.ImageView;

import java.lang.ref.WeakReference;

public final class ImageRequest {
    final ImageLoader loader;
    public WeakReference<ImageView> viewRef;
    public String url;
    public String tag;

    public ImageRequest(final ImageLoader imageLoader, final String tag, final String url, final ImageView view) {
        this.loader = imageLoader;
        this.url = url;
        this.viewRef = new WeakReference<>(view);
        this.tag = tag;
    }
}
