package com.quaderia.faceapps.facebook;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.quaderia.faceapps.sharing.ImageDownloader;
import com.quaderia.faceapps.sharing.ImageLoader;
import com.quaderia.faceapps.sharing.ImageRequest;
import com.quaderia.facebomb.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Picks a photo from the user's Facebook albums. It opens a Facebook session with "user_photos",
 * lists me/albums, and a tapped album lists its photos with thumbnails from the ImageLoader. The
 * tapped photo is fetched into the cache and returned as the result's data Uri with RESULT_OK.
 * Back from the photos shows the albums again; back from the albums, a failed login or a failed
 * Graph request ends with RESULT_CANCELED.
 */
public class FBAlbumsActivity extends Activity implements Session.StatusCallback,
		AdapterView.OnItemClickListener {
	private static final String LOG_TAG = FBAlbumsActivity.class.getSimpleName();
	private static final int LOGIN_REQUEST = 100;

	private ListView list;
	private TextView emptyView;
	private JSONArray albums;
	// The shown album's photos; null while the albums are shown.
	private JSONArray photos;
	private ImageLoader loader;
	private Session session;
	private Thread loaderThread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fb_albums);
		setTitle(R.string.fb_albums_title);
		list = (ListView) findViewById(R.id.fb_list);
		emptyView = (TextView) findViewById(R.id.fb_empty);
		list.setEmptyView(emptyView);
		list.setOnItemClickListener(this);

		// One loader thread serves the thumbnails; it runs until this screen is destroyed.
		loader = ImageLoader.getInstance();
		loader.activity = new WeakReference<Activity>(this);
		if (!loader.running) {
			loader.running = true;
			loaderThread = new Thread(loader, "ImageLoader");
			loaderThread.setDaemon(true);
			loaderThread.start();
		}

		// A session of its own, not the active one: SharingActivity posts through the active
		// session as soon as it is open, so that one must only ever hold the publish login.
		session = new Session(this);
		session.openForRead(new Session.OpenRequest(this).setCallback(this)
				.setPermissions(Arrays.asList("user_photos")).setRequestCode(LOGIN_REQUEST));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (loaderThread != null) {
			loader.running = false;
			loaderThread.interrupt();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		session.onActivityResult(this, requestCode, resultCode, data);
		if (requestCode == LOGIN_REQUEST && resultCode != RESULT_OK)
			cancel();
	}

	@Override
	public void call(Session session, SessionState state, Exception exception) {
		if (state == SessionState.OPENED && albums == null) {
			request("me/albums", new AlbumsCallback());
		} else if (state == SessionState.CLOSED_LOGIN_FAILED || exception != null) {
			cancel();
		}
	}

	@Override
	public void onBackPressed() {
		if (photos != null) {
			showAlbums();
		} else {
			cancel();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			if (photos == null) {
				final JSONObject album = albums.getJSONObject(position);
				setTitle(album.getString("name"));
				emptyView.setText(R.string.fb_loading);
				list.setAdapter(null);
				request(album.getString("id") + "/photos", new PhotosCallback());
			} else {
				new DownloadTask().execute(photos.getJSONObject(position).getString("source"));
			}
		} catch (JSONException e) {
			Log.e(LOG_TAG, "Malformed Graph answer", e);
		}
	}

	private void request(String graphPath, Request.Callback callback) {
		new Request(session, graphPath, null, HttpMethod.GET, callback)
				.executeAsync();
	}

	private void showAlbums() {
		photos = null;
		setTitle(R.string.fb_albums_title);
		emptyView.setText(R.string.fb_no_albums);
		final List<String> names = new ArrayList<String>();
		for (int i = 0; i < albums.length(); i++) {
			final JSONObject album = albums.optJSONObject(i);
			names.add(album.optString("name") + " (" + album.optInt("count") + ")");
		}
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	private void cancel() {
		setResult(RESULT_CANCELED);
		finish();
	}

	/** Returns the "data" array of a Graph answer, or null after ending the screen on an error. */
	private JSONArray data(Response response) {
		if (response.getError() == null) {
			final JSONArray data = response.getGraphObject().getInnerJSONObject().optJSONArray("data");
			if (data != null)
				return data;
		}
		Log.e(LOG_TAG, "Graph request failed: " + response.getError());
		Toast.makeText(this, R.string.fb_load_failed, Toast.LENGTH_SHORT).show();
		cancel();
		return null;
	}

	private final class AlbumsCallback implements Request.Callback {
		@Override
		public void onCompleted(Response response) {
			albums = data(response);
			if (albums != null)
				showAlbums();
		}
	}

	private final class PhotosCallback implements Request.Callback {
		@Override
		public void onCompleted(Response response) {
			photos = data(response);
			if (photos != null) {
				emptyView.setText(R.string.fb_no_photos);
				list.setAdapter(new PhotoAdapter(photos));
			}
		}
	}

	/** One thumbnail a row, each queued on the ImageLoader under its own URL as the view's tag. */
	private final class PhotoAdapter extends BaseAdapter {
		private final JSONArray items;

		PhotoAdapter(JSONArray items) {
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.length();
		}

		@Override
		public Object getItem(int position) {
			return items.optJSONObject(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ImageView view = convertView != null ? (ImageView) convertView
					: (ImageView) getLayoutInflater().inflate(R.layout.item_fb_photo, parent, false);
			// The loader and SetImageRunnable compare tags by identity, so the same String
			// goes into the view and the request.
			final String url = items.optJSONObject(position).optString("picture");
			if (url != view.getTag()) {
				view.setImageDrawable(null);
				view.setTag(url);
				loader.queue.offer(new ImageRequest(loader, url, url, view));
			}
			return view;
		}
	}

	/** Fetches the tapped photo into the cache and returns it as the result. */
	private final class DownloadTask extends AsyncTask<String, Void, Uri> {
		@Override
		protected Uri doInBackground(String... urls) {
			try {
				return ImageDownloader.download(getApplicationContext(), urls[0]);
			} catch (IOException e) {
				Log.e(LOG_TAG, "Could not fetch " + urls[0], e);
				return null;
			}
		}

		@Override
		protected void onPostExecute(Uri uri) {
			if (uri == null) {
				Toast.makeText(FBAlbumsActivity.this, R.string.fb_load_failed,
						Toast.LENGTH_SHORT).show();
				return;
			}
			setResult(RESULT_OK, new Intent().setData(uri));
			finish();
		}
	}
}
