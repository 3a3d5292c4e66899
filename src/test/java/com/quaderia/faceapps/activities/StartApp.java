/*
 * Drives the app end to end under Robolectric and saves screenshots of what it draws. The test
 * builds MainActivity, idles the main looper so posted work runs, and renders the decor view to a
 * PNG through shoot. When the photo system property is set, it clicks the library button and
 * answers the started picker intent with that file's URI. It then builds BombFacesActivity from
 * the next started intent and polls until faceViews is set or the activity finishes, before taking
 * a second shot.
 */
package com.quaderia.faceapps.activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.quaderia.facebomb.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app in Robolectric, its host here: `mvn test -Dtest=StartApp [-Dphoto=FILE]`.
 * Writes target/start-main.png; with a photo, answers the library picker with it, follows into
 * BombFacesActivity, waits for face detection and writes target/start-bomb.png.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		shoot(main, "target/start-main.png");
		String photo = System.getProperty("photo");
		if (photo == null || photo.isEmpty()) {
			return;
		}
		main.findViewById(R.id.main_library).performClick();
		// receiveResult has to be given the very intent the click started, so it is read back from
		// the shadow here.
		Intent pick = shadowOf(main).getNextStartedActivity();
		Intent picked = new Intent().setData(Uri.fromFile(new File(photo).getAbsoluteFile()));
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, picked);
		// Robolectric records started activities rather than launching them, so the intent
		// MainActivity starts after the pick is turned into a BombFacesActivity here.
		Intent bomb = shadowOf(main).getNextStartedActivity();
		BombFacesActivity activity = Robolectric.buildActivity(BombFacesActivity.class, bomb).setup().get();
		// Polls for at most 60 s, idling the looper every 20 ms so work posted to the main thread
		// gets delivered. The loop also stops once the activity is finishing; faceViews is then
		// still null, so the toast text is printed instead.
		long end = System.currentTimeMillis() + 60000;
		while (activity.faceViews == null && !activity.isFinishing() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
		shoot(activity, "target/start-bomb.png");
		if (activity.isFinishing()) {
			System.out.println("BombFacesActivity closed: " + ShadowToast.getTextOfLatestToast());
		} else {
			System.out.println("Faces outlined: " + activity.faceViews.size());
		}
	}

	private static void shoot(Activity activity, String path) throws Exception {
		View root = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's size from the layout pass that setup ran; a width or
		// height of 0 would make createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(path)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Wrote " + new File(path).getAbsolutePath());
	}
}
