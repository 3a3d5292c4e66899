/*
 * Sets a downloaded image on a view from the UI thread, but only if the view's tag is still the
 * same String object the request was made for. A view that was rebound to another image in the
 * meantime is therefore not overwritten.
 */
package com.quaderia.faceapps.sharing;

import android.net.Uri;
import android.widget.ImageView;

final class SetImageRunnable implements Runnable {
    final ImageView view;
    final ImageLoader loader;
    final String tag;
    final Uri uri;

    SetImageRunnable(final ImageLoader loader, final ImageView view, final String tag,
            final Uri uri) {
        this.loader = loader;
        this.view = view;
        this.tag = tag;
        this.uri = uri;
    }

    @Override
    public final void run() {
        if (view.getTag() == tag) {
            view.setImageURI(uri);
        }
    }
}
