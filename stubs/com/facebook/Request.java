// Stand-in for the Facebook Android SDK 3 class com.facebook.Request: a Graph request answered from
// a folder on this machine, because the Graph server can't be had here. The folder is facebook/
// under the app's external files dir: each subfolder is an album (id and name = the folder's name),
// each image file in it a photo (source = its file: URL). GET me/albums and <album>/photos read
// it; POST me/photos writes the posted "picture" Bitmap as a JPEG into the app's album. Reading
// needs the session to have "user_photos", posting "publish_actions".
package com.facebook;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

public class Request {

    public interface Callback {
        void onCompleted(Response response);
    }

    private final Session session;
    private final String graphPath;
    private final Bundle parameters;
    private final HttpMethod httpMethod;
    private final Callback callback;

    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod,
            Callback callback) {
        this.session = session;
        this.graphPath = graphPath;
        this.parameters = parameters == null ? new Bundle() : parameters;
        this.httpMethod = httpMethod == null ? HttpMethod.GET : httpMethod;
        this.callback = callback;
    }

    /** Runs the request off the main thread; the callback gets the response on the main thread. */
    public final void executeAsync() {
        // Unlike the SDK, whose executeAsync returns the RequestAsyncTask it starts, this stub
        // returns nothing, so the caller has no task to cancel or wait on.
        new AsyncTask<Void, Void, Response>() {
            @Override
            protected Response doInBackground(Void... params) {
                return answer();
            }

            @Override
            protected void onPostExecute(Response response) {
                if (callback != null) {
                    callback.onCompleted(response);
                }
            }
        }.execute();
    }

    private Response answer() {
        if (session == null || !session.isOpened()) {
            return failure("An active access token must be used to query information.");
        }
        final File root = new File(session.context.getExternalFilesDir(null), "facebook");
        final String[] path = graphPath.split("/");
        try {
            if (httpMethod == HttpMethod.GET && graphPath.equals("me/albums")) {
                if (!session.getPermissions().contains("user_photos")) {
                    return failure("(#200) Requires the user_photos permission.");
                }
                final JSONArray data = new JSONArray();
                for (File album : sortedFiles(root)) {
                    if (album.isDirectory()) {
                        data.put(new JSONObject().put("id", album.getName())
                                .put("name", album.getName())
                                .put("count", photos(album).length));
                    }
                }
                return new Response(new JSONObject().put("data", data), null);
            }
            if (httpMethod == HttpMethod.GET && path.length == 2 && path[1].equals("photos")
                    && new File(root, path[0]).isDirectory()) {
                if (!session.getPermissions().contains("user_photos")) {
                    return failure("(#200) Requires the user_photos permission.");
                }
                final JSONArray data = new JSONArray();
                for (File photo : photos(new File(root, path[0]))) {
                    final String url = Uri.fromFile(photo).toString();
                    data.put(new JSONObject().put("id", photo.getName())
                            .put("name", photo.getName()).put("picture", url)
                            .put("source", url));
                }
                return new Response(new JSONObject().put("data", data), null);
            }
            if (httpMethod == HttpMethod.POST && graphPath.equals("me/photos")) {
                if (!session.getPermissions().contains("publish_actions")) {
                    return failure("(#200) Requires the publish_actions permission.");
                }
                final Object picture = parameters.getParcelable("picture");
                if (!(picture instanceof Bitmap)) {
                    return failure("(#324) Requires upload file");
                }
                final File album = new File(root, session.context.getApplicationInfo()
                        .loadLabel(session.context.getPackageManager()) + " Photos");
                if (!album.isDirectory() && !album.mkdirs()) {
                    throw new IOException("Cannot make " + album);
                }
                final String id = String.valueOf(System.currentTimeMillis());
                final OutputStream out = new FileOutputStream(new File(album, id + ".jpg"));
                try {
                    ((Bitmap) picture).compress(Bitmap.CompressFormat.JPEG, 90, out);
                } finally {
                    out.close();
                }
                return new Response(new JSONObject().put("id", id), null);
            }
            // The SDK sends any path and method to the Graph server, but this stub answers only
            // the three cases above and fails every other request.
            return failure("Unsupported " + httpMethod.name().toLowerCase() + " request: "
                    + graphPath);
        } catch (IOException | JSONException e) {
            return failure(e.toString());
        }
    }

    private static Response failure(String message) {
        return new Response(null, new FacebookRequestError(message));
    }

    private static File[] sortedFiles(File dir) {
        final File[] files = dir.listFiles();
        if (files == null) {
            return new File[0];
        }
        Arrays.sort(files);
        return files;
    }

    private static File[] photos(File album) {
        int count = 0;
        final File[] files = sortedFiles(album);
        for (File file : files) {
            final String name = file.getName().toLowerCase();
            if (file.isFile() && (name.endsWith(".jpg") || name.endsWith(".jpeg")
                    || name.endsWith(".png") || name.endsWith(".gif") || name.endsWith(".webp"))) {
                files[count++] = file;
            }
        }
        return Arrays.copyOf(files, count);
    }
}
