/*
 * Lists share targets for the single picture file passed in the "pictures" extra and carries out
 * the one the user taps: a send intent to the chosen app, a copy into the public Pictures folder,
 * or a Facebook post. The Facebook path runs across onItemClick, the session callback call() and
 * onActivityResult, steered by the pendingFacebook and pendingPermissions flags. It logs in with
 * read permission first, then reopens the session for publish_actions, then runs publishFacebook.
 * The progress dialog is dismissed on pause and shown again on resume, and PublishCallback removes
 * it when the post completes.
 */
package com.quaderia.faceapps.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Session;
import com.facebook.SessionState;
import com.quaderia.facebomb.R;
import com.quaderia.faceapps.adapters.SharingAppAdapter;
import com.quaderia.faceapps.sharing.ShareManager;
import com.quaderia.faceapps.sharing.ShareTarget;
import com.quaderia.sdk.Xplode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class SharingActivity extends android.support.v4.app.FragmentActivity implements
		AdapterView.OnItemClickListener, Session.StatusCallback {
	private static final String LOG_TAG = SharingActivity.class.getSimpleName();
	private ListView shareList;

	/**
	 * File URI of the picture to share; onCreate throws if the start intent lacks it.
	 */
	private Uri pictureUri;
	/**
	 * Kept across recreation under the "url" key.
	 */
	private String url = null;
	private List<ShareTarget> shareItems;
	ProgressDialogFragment progressDialog;
	/**
	 * Set when Facebook is chosen before the session is open, so call() posts once it opens. It is
	 * saved with the instance state and cleared when publishing starts or the login result is not
	 * OK.
	 */
	private boolean pendingFacebook = false;
	/**
	 * Set when an opened session lacks publish_actions and is closed, so the CLOSED callback
	 * reopens it for publishing. It is not saved with the instance state.
	 */
	private boolean pendingPermissions = false;
	/**
	 * True when a pause removed the progress dialog, so the next resume shows a new one.
	 */
	boolean progressWasShowing = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_sharing);
		shareList = (ListView) findViewById(R.id.share_app_list);
		// A fresh start reads the picture from the intent, and a recreated one reads all three
		// values from the saved state.
		if (savedInstanceState == null) {
			pictureUri = getIntent().getParcelableExtra("pictures");
			url = null;

			if (pictureUri == null) {
				throw new IllegalArgumentException(
						"Sharing activity started without pictures!");
			}
		} else {
			pictureUri = savedInstanceState.getParcelable("pictures");
			url = savedInstanceState.getString("url");
			pendingFacebook = savedInstanceState.getBoolean("pending_facebook");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("pictures", pictureUri);

		// A missing key reads back as null, so skipping a null url restores the same value.
		if (url != null)
			outState.putString("url", url);

		outState.putBoolean("pending_facebook", pendingFacebook);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Xplode.onResume(this);
		shareList.setEnabled(true);

		// The adapter and click listener are set once per instance; later resumes only re-enable
		// the list.
		if (shareItems == null) {
			shareItems = ShareManager.getInstance(this).targets;
			SharingAppAdapter appAdapter = new SharingAppAdapter(this,
					shareItems);
			shareList.setAdapter(appAdapter);
			shareList.setOnItemClickListener(this);
		}

		if (progressWasShowing) {
			progressDialog = new ProgressDialogFragment();
			progressDialog.show(getSupportFragmentManager(), "ExportProgress");
			progressWasShowing = false;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Xplode.onPause(this);

		// A shown dialog fragment is dismissed on pause and remembered, and onResume creates a
		// replacement.
		if (progressDialog != null) {
			progressWasShowing = true;
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		com.lanviren.sdk.Lanviren.endSession();
	}

	@Override
	protected void onDestroy() {
		com.lanviren.sdk.Lanviren.stop();
		super.onDestroy();

		try {
			// deleteOnExit only schedules deletion for when the VM exits; a malformed URI is
			// ignored.
			final File file = new File(new URI(pictureUri.toString()));
			file.deleteOnExit();
		} catch (URISyntaxException e) {
			// ignore
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 100 is set on every Facebook open and permission request in this class, so
		// this result belongs to the session.
		if (requestCode == 100) {
			Session session = Session.getActiveSession();
			session.onActivityResult(this, requestCode, resultCode, data);

			// On a cancelled or failed login, both flags are cleared so no later callback posts,
			// and the upload error dialog is shown.
			if (resultCode != RESULT_OK) {
				pendingFacebook = false;
				pendingPermissions = false;
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}

				final UploadErrorDialogFragment errDialog = new UploadErrorDialogFragment();
				errDialog.show(getSupportFragmentManager(), "UploadError");
			}
		}
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view,
			final int position, final long id) {
		// The list is disabled while a tap is handled, so a second tap cannot start another share,
		// and it is enabled again at the end.
		shareList.setEnabled(false);
		// Each row's view tag must hold its ShareTarget, or the cast throws.
		final ShareTarget target = (ShareTarget) view.getTag();

		final int kind = target.kind;
		final String packageName = target.packageName;
		final String activityName = target.activityName;

		final File pictureFile;
		try {
			// On a malformed URI this returns before the end, so the list stays disabled until
			// onResume enables it.
			pictureFile = new File(new URI(pictureUri.toString()));
		} catch (URISyntaxException e) {
			Log.e(LOG_TAG, "Broken image file URI.", e);
			return;
		}

		// Kinds are 1-based; an entry of 0 matches no case and only the promotion below runs.
		switch (ShareActionMap.actionIndexes[kind - 1]) {
			case 1: { // email
				final Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("image/jpeg");
				intent.putExtra(Intent.EXTRA_TEXT,
						getString(R.string.sharing_empty_other));
				// The HTML text extra is added for every target except the messaging package
				// com.android.mms.
				if (!packageName.equals("com.android.mms"))
					intent.putExtra(Intent.EXTRA_HTML_TEXT,
							getString(R.string.sharing_empty_other));
				intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(pictureFile));
				// setClassName sends the intent straight to the chosen app's activity, with no
				// chooser.
				intent.setClassName(packageName, activityName);
				startActivity(intent);
				com.lanviren.sdk.Lanviren.logEvent("shared_email","package_name",packageName);
			}
			break;
			case 2: // gallery
				try {
					final String appName = getString(R.string.app_name);

					final File saveDir = new File(
							Environment
									.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
							appName);
					final File saveTo;
					// The folder is Pictures/<app_name>; if it is missing and cannot be made, the
					// IOException below is logged and no toast is shown.
					if (saveDir.exists() || saveDir.mkdirs()) {
						// Names look like IMG_yyyyMMdd_HHmmss.jpg, so two saves in the same second
						// share a name and the later one overwrites the earlier.
						final String timeStamp = new SimpleDateFormat(
								"yyyyMMdd_HHmmss").format(new Date());
						saveTo = new File(saveDir.getPath() + File.separator
								+ "IMG_" + timeStamp + ".jpg");
					} else {
						throw new IOException(
								"Failed to create sharing directory!");
					}
					final InputStream in = new FileInputStream(pictureFile);
					final OutputStream out = new FileOutputStream(saveTo);
					copyStream(in, out);
					// The media scan makes the new file show up in gallery apps.
					MediaScannerConnection.scanFile(this,
							new String[] { saveTo.getAbsolutePath() },
							new String[] { "image/jpeg" }, null);

					Toast.makeText(this,
							getString(R.string.sharing_save_done),
							Toast.LENGTH_SHORT).show();
					com.lanviren.sdk.Lanviren.logEvent("saved_image");
				} catch (IOException e) {
					Log.e(LOG_TAG, "Failed to save image to library!", e);
				}
				break;

			case 3: // Facebook
				Session session = Session.getActiveSession();

				if (session == null) {
					session = new Session(this);
					Session.setActiveSession(session);
				}

				boolean sessionOpen = false;

				// Login starts only when the session is neither open nor already opening. In both
				// cases sessionOpen stays false, so posting waits in pendingFacebook for call().
				if (!session.isOpened()) {
					if (session.getState() != SessionState.OPENING) {
						final Session.OpenRequest request = new Session.OpenRequest(
								this);
						request.setCallback(this);
						request.setPermissions(Arrays.asList("email"));
						request.setRequestCode(100);
						session.openForRead(request);
					}
				} else {
					// With an open session, this registers this activity as the callback, and the
					// post goes out at once.
					Session.openActiveSession(this, true, this);

					if (session.isOpened())
						sessionOpen = true;
				}

				if (sessionOpen) {
					publishFacebook();
					com.lanviren.sdk.Lanviren.logEvent("shared_to_facebook");
				} else {
					pendingFacebook = true;
				}

				break;

		}
		// The "image_share" promotion is requested after every handled tap, whatever the share
		// kind.
		com.quaderia.sdk.Xplode.showPromotion(this, "image_share");
		shareList.setEnabled(true);
	}

	/**
	 * Copies the content of an {@code InputStream} to an {@code OutputStream}.
	 * <p>
	 * Both streams are closed afterwards, also when the copy fails.
	 */
	private static void copyStream(InputStream in, OutputStream out)
			throws IOException {
		// This uses a 1 KB buffer. Only the bytes read each time are written, and -1 marks end
		// of stream.
		final byte[] readData = new byte[1024];
		int bytesRead = 0;

		try {
			while ((bytesRead = in.read(readData)) != -1) {
				out.write(readData, 0, bytesRead);
			}
		} finally {
			in.close();
			out.close();
		}
	}



	/**
	 * Shows the progress dialog, clears pendingFacebook and posts the decoded picture with a
	 * caption to "me/photos" without blocking. PublishCallback then recycles the bitmap and
	 * removes the dialog. Any exception on the way is logged and the dialog dismissed.
	 */
	private void publishFacebook() {
		progressDialog = new ProgressDialogFragment();

		try {
			progressDialog.show(getSupportFragmentManager(), "progressDialog");

			pendingFacebook = false;
			Bitmap bitmap = BitmapFactory.decodeFile(pictureUri.getPath());

			// The 2 is the capacity for the caption and picture entries.
			Bundle postParams = new Bundle(2);
			postParams.putString("caption", getString(R.string.sharing_empty_other));
			postParams.putParcelable("picture", bitmap);

			final Request request = new Request(Session.getActiveSession(),
					"me/photos", postParams, HttpMethod.POST,
					new PublishCallback(this, bitmap));
			request.executeAsync();
		} catch (Exception e) {
			Log.e(LOG_TAG, "publishFacebook", e);
			progressDialog.dismiss();
		}
	}

	/**
	 * Session state callback. The first OPENED after a read-only login finds no publish_actions,
	 * closes the session and sets pendingPermissions. The CLOSED that follows opens a new session
	 * for publish_actions, and the next OPENED then posts if pendingFacebook is still set.
	 */
	@Override
	public void call(Session session, SessionState state, Exception exception) {
		if (state == SessionState.OPENED) {
			// If a publish request is pending while the session is open, publish_actions is asked
			// for on that session instead.
			if (pendingPermissions) {
				pendingPermissions = false;
				Session.NewPermissionsRequest request = new Session.NewPermissionsRequest(
						this, Arrays.asList("publish_actions"));
				request.setRequestCode(100);
				session.requestNewPublishPermissions(request);
				return;
			}

			List<String> permissions = session.getPermissions();

			if (!permissions.contains("publish_actions")) {
				session.close();
				pendingPermissions = true;
			} else if (pendingFacebook) {
				publishFacebook();
			}
		} else if (state == SessionState.CLOSED) {
			// A CLOSED state with nothing pending needs no action.
			if (pendingPermissions) {
				pendingPermissions = false;
				session = new Session(this);
				Session.setActiveSession(session);
				final Session.OpenRequest request = new Session.OpenRequest(
						this);
				request.setCallback(this);
				request.setPermissions(Arrays.asList("publish_actions"));
				request.setRequestCode(100);
				session.openForPublish(request);
				return;
			}
		}
	}
}
