/*
 * The launcher screen, where the user picks a photo from the camera, the gallery or Facebook
 * albums and hands it to BombFacesActivity. Each picker starts an activity for a result, and
 * onActivityResult turns that result into storageUri, plus filePath for the camera, before
 * startBombFacesActivity passes both on as extras. Both fields go through the saved instance state
 * because the activity can be recreated while another app is in front. The class also drives the
 * analytics session, the promotion SDK's lifecycle, a rating prompt and an endless rotation on the
 * middle photo.
 */
package com.quaderia.faceapps.activities;

import android.app.FragmentManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.quaderia.faceapps.c.PromptDialogFragment;
import com.quaderia.faceapps.facebook.FBAlbumsActivity;
import com.quaderia.facebomb.R;
import com.quaderia.sdk.PromotionPresentFailedReason;
import com.quaderia.sdk.Xplode;
import com.quaderia.sdk.XplodeListener;
import com.quaderia.sdk.XplodePush;

import java.io.File;

public class MainActivity extends android.support.v4.app.FragmentActivity implements XplodeListener {

	/**
	 * Loaded once in onCreate, started on every resume and cancelled on every pause.
	 */
	Animation rotateAnimation;
	private String filePath;
	private Uri storageUri;
	boolean resumed = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		com.thirdparty.sdk.Initializer.start(this);

		// If the promotion SDK is already up, the dock setup in onSDKInitialized runs at once;
		// otherwise the SDK is initialized and push registration is done here.
		if (Xplode.isInitialized()) {
			onSDKInitialized(true);
		} else {
			Xplode.initialize(this, getString(R.string.idd_app_handle),
					getString(R.string.idd_app_secret));

			XplodePush.register(
					getString(R.string.idd_push_project_number),
					R.drawable.ic_stat_notification);
		}

		setContentView(R.layout.activity_main);
		// The animation repeats without end, and its first run starts 3000 ms after
		// startAnimation.
		rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate);
		rotateAnimation.setRepeatCount(Animation.INFINITE);
		rotateAnimation.setStartOffset(3000);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// The rating prompt shows once the stored count is above 4: opens one to five store 1 to
		// 5, and the sixth reads 5, shows the dialog and resets the count.
		int numberOfOpens = prefs.getInt("num_of_opens", 0);
		boolean canShow = prefs.getBoolean("can_show", true);
		
		if (numberOfOpens > 4 && canShow) {
			FragmentManager fm = getFragmentManager();
			PromptDialogFragment promptDialog = new PromptDialogFragment();
			promptDialog.show(fm, "rate_dialog_fragment");
			numberOfOpens = -1;
		}

		// The pre-increment turns the -1 set after the prompt into 0, so the count starts again;
		// otherwise it stores the old count plus one.
		prefs.edit().putInt("num_of_opens", ++numberOfOpens).apply();
		
		View faceSwapLogo = findViewById(R.id.main_faceswap);
		faceSwapLogo.setOnClickListener(new LogoClickListener(this));
	}

	@Override
	protected void onStart() {
		super.onStart();
		com.lanviren.sdk.Lanviren.startSession(this, "YOUR_LANVIREN_API_KEY", "YOUR_LANVIREN_SECRET");
		// The listener is added in onStart and removed in onStop, so SDK status calls reach this
		// activity only while it is started.
		Xplode.addStatusListener(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		com.lanviren.sdk.Lanviren.endSession();
		Xplode.removeStatusListener(this);
	}

	@Override
	protected void onDestroy() {
		com.lanviren.sdk.Lanviren.stop();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Xplode.onResume(this);

		// The flag alternates, so the delayed ShowPromotionRunnable is posted on the first,
		// third, fifth resume and so on, never on two resumes in a row.
		if (!resumed) {
			new Handler().postDelayed(new ShowPromotionRunnable(this), 800);
			resumed = true;
		} else {
			resumed = false;
		}

		// The animation is reset before it is started again whenever it reports that it is not
		// initialized.
		if (!rotateAnimation.isInitialized())
			rotateAnimation.reset();
		findViewById(R.id.main_middlephoto).startAnimation(rotateAnimation);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Xplode.onPause(this);
		rotateAnimation.cancel();
		findViewById(R.id.main_middlephoto).clearAnimation();
	}

	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		// storageUri is written only when set, while filePath is written even when null;
		// onRestoreInstanceState reads both keys back the same way.
		if (storageUri != null)
			outState.putString("storagepath", storageUri.toString());
		outState.putString("filepath", filePath);
	}

	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		final String pathString = savedInstanceState.getString("storagepath");
		if (pathString != null)
			storageUri = Uri.parse(pathString);
		filePath = savedInstanceState.getString("filepath");
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
									final Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				// The camera already wrote to the file whose URI onCamera stored, so no data is
				// read from the result.
				case 100: // camera
					startBombFacesActivity();
					break;
				case 102: // library or Facebook
					// A null result intent leaves both fields as they were and starts nothing.
					if (data != null) {
						filePath = null;
						storageUri = data.getData();
						startBombFacesActivity();
					}
					break;
			}
		}
	}

	@Override
	public boolean onPromotionPresent(String placeId) {
		// runOnUiThread makes ClearAnimationRunnable run on the main thread whatever thread
		// delivers this call.
		runOnUiThread(new ClearAnimationRunnable(this));
		return true;
	}

	@Override
	public void onPromotionPresentFailed(String placeId,
										 PromotionPresentFailedReason reason) {
	}

	@Override
	public void onPromotionPresentCancelled(String placeId) {

	}

	@Override
	public void onPromotionClicked(String placeId) {

	}

	@Override
	public void onPromotionClosed(String placeId) {
	}

	@Override
	public void onVideoPlaybackFinished(String placeId) {

	}

	/**
	 * Does nothing until storageUri is set. onCamera sets filePath, and a library or Facebook
	 * result (request 102) clears it, so it only ever names the camera file.
	 */
	void startBombFacesActivity() {
		if (storageUri == null) return;
		Intent intent = new Intent(this, BombFacesActivity.class);
		intent.putExtra("storagepath", storageUri.toString());
		intent.putExtra("filepath", filePath);
		startActivity(intent);
	}

	public void onLibrary(@SuppressWarnings("unused") View v) {
		com.lanviren.sdk.Lanviren.logEvent("chose_image_library");

		// Lets any app that offers image content answer; its result comes back under request 102.
		final Intent libIntent = new Intent(Intent.ACTION_GET_CONTENT);
		libIntent.setType("image/*");
		// EXTRA_LOCAL_ONLY is set only on Honeycomb and later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			libIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
		startActivityForResult(libIntent, 102);
	}

	public void onFacebook(@SuppressWarnings("unused") View v) {
		com.lanviren.sdk.Lanviren.logEvent("chose_image_facebook");
		final Intent fbIntent = new Intent(this, FBAlbumsActivity.class);
		// Facebook albums report back under the same code 102 as the gallery, so onActivityResult
		// handles both alike.
		startActivityForResult(fbIntent, 102);
	}

	public void onCamera(@SuppressWarnings("unused") View v) {
		com.lanviren.sdk.Lanviren.logEvent("chose_image_camera");
		filePath = null;
		final Intent camIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The file name is fixed, so each camera shot overwrites the one before in the external
		// cache directory.
		final File photoFile = new File(getExternalCacheDir(), "camera_photo.png");
		filePath = photoFile.getAbsolutePath();
		camIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
		// storageUri is set before the camera opens, because a camera result carries no URI and
		// startBombFacesActivity needs one.
		storageUri = Uri.fromFile(photoFile);
		startActivityForResult(camIntent, 100);
	}

	@Override
	public void onSDKInitialized(boolean isInitialized) {
		if (isInitialized) {
			// The dock is set up and then shown only when the SDK reports that it is initialized.
			Xplode.setupPromotionDock(this, "promotion_dock", true);
			Xplode.showPromotionDock(this, 1);
		}
	}

}
