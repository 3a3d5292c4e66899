/*
 * Robolectric tests for SharingActivity's list of share targets and what each entry does with the
 * picture given in the "pictures" extra. setUp registers fake apps in the shadow package manager,
 * resets ShareManager's static state by reflection and reruns the application's onCreate so the
 * targets are loaded again from those apps. It then copies a test photo and starts the activity on
 * it. The helpers read row labels from the list adapter and tap a row by label. AsyncTasks run
 * inline and the main looper is idled, so results land before the assertions.
 */
package com.quaderia.faceapps.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import com.facebook.Session;
import com.facebook.SessionState;
import com.quaderia.faceapps.FaceBombApplication;
import com.quaderia.faceapps.sharing.ShareManager;
import com.quaderia.faceapps.sharing.ShareTarget;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SharingActivityTest {
	private Application app;
	private File picture;
	private ActivityController<SharingActivity> controller;
	private SharingActivity activity;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		app("com.example.mail", "Mail");
		app("com.android.mms", "Messaging");
		app("com.twitter.android", "Twitter");
		app("com.instagram.android", "Instagram");
		app("com.facebook.katana", "Facebook for Android");
		// This app also answers ACTION_VIEW for the "fb" scheme; the first test expects it missing
		// from the list, along with the app labelled "Facebook for Android".
		IntentFilter profiles = new IntentFilter(Intent.ACTION_VIEW);
		profiles.addDataScheme("fb");
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(
				app("com.example.fbviewer", "Profile viewer"), profiles);
		// Registered under the test's own package so the list can be checked to leave it out.
		app(app.getPackageName(), "Own");
		// AsyncTask work runs on the calling thread, so a single idle() is enough to see its
		// results.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Clears any session left behind by an earlier test.
		Session.setActiveSession(null);
		// The share targets are loaded once per process, as the application starts: start again.
		for (String name : new String[] {"instance", "appContext"}) {
			// Both static fields are nulled before onCreate, so the targets are built again from
			// the apps registered above.
			Field field = ShareManager.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, null);
		}
		((FaceBombApplication) app).onCreate();
		idle();
		picture = new File(app.getExternalCacheDir(), "share.jpg");
		Files.copy(new File("src/test/resources/photos/two_faces.jpg").toPath(), picture.toPath());
		controller = Robolectric.buildActivity(SharingActivity.class, new Intent()
				.putExtra("pictures", Uri.fromFile(picture))).setup();
		activity = controller.get();
	}

	private ComponentName app(String packageName, String label) throws Exception {
		ShadowPackageManager pm = shadowOf(app.getPackageManager());
		ComponentName component = new ComponentName(packageName, packageName + ".Share");
		pm.addActivityIfNotPresent(component).nonLocalizedLabel = label;
		pm.addIntentFilterForActivity(component, new IntentFilter(Intent.ACTION_SEND, "image/*"));
		return component;
	}

	private List<String> labels() {
		ListView list = activity.findViewById(com.quaderia.facebomb.R.id.share_app_list);
		List<String> labels = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			labels.add(((ShareTarget) list.getAdapter().getItem(i)).label);
		return labels;
	}

	private void tap(String label) {
		ListView list = activity.findViewById(com.quaderia.facebomb.R.id.share_app_list);
		int position = labels().indexOf(label);
		// Builds the row view so performItemClick has a view to pass to the list's click listener.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private File[] facebookPosts() {
		File[] posts = new File(app.getExternalFilesDir(null), "facebook/FaceBomb Photos").listFiles();
		// listFiles returns null while the folder does not exist, so this returns an empty array
		// and the count reads 0 before the first post.
		return posts == null ? new File[0] : posts;
	}

	@Test
	public void firstOpeningListsFacebookPromotedSaveThenTheRestLeavingOutOwnAndFacebookApps() {
		// Facebook leads, then Instagram, Twitter and "Save to library", then the remaining apps.
		assertEquals(List.of("Facebook", "Instagram", "Twitter", "Save to library", "Mail",
				"Messaging"), labels());
	}

	@Test
	public void appsAndTwitterGetTheSendIntentWithThePicture() {
		String[][] apps = {{"Mail", "com.example.mail"}, {"Twitter", "com.twitter.android"},
				{"Messaging", "com.android.mms"}};
		for (String[] app : apps) {
			tap(app[0]);
			Intent sent = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_SEND, sent.getAction());
			assertEquals(new ComponentName(app[1], app[1] + ".Share"), sent.getComponent());
			// Each app receives the picture's file URI as EXTRA_STREAM.
			assertEquals(Uri.fromFile(picture), sent.getParcelableExtra(Intent.EXTRA_STREAM));
			// MMS gets the plain text only.
			assertEquals(app[0].equals("Messaging"), !sent.hasExtra(Intent.EXTRA_HTML_TEXT));
		}
	}

	@Test
	public void saveToLibraryCopiesIntoPicturesAndToasts() throws Exception {
		tap("Save to library");
		idle();
		File[] saved = new File(Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_PICTURES), "FaceBomb").listFiles();
		// Exactly one copy, named IMG_ plus an 8-digit and a 6-digit number, with the same bytes
		// as the picture.
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName().matches("IMG_\\d{8}_\\d{6}\\.jpg"));
		assertArrayEquals(Files.readAllBytes(picture.toPath()), Files.readAllBytes(saved[0].toPath()));
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved[0].getAbsolutePath()));
		assertEquals("Picture saved.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void facebookLogsInForReadThenForPublishAndPosts() {
		tap("Facebook");
		Session read = Session.getActiveSession();
		// The first tap opens a session that asks only for "email".
		assertEquals(List.of("email"), read.getPermissions());
		idle();
		Session publish = Session.getActiveSession();
		// After idling, that read session is closed, replaced by a publish session, and one post
		// file is written.
		assertEquals(SessionState.CLOSED, read.getState());
		assertEquals(List.of("publish_actions"), publish.getPermissions());
		assertEquals(1, facebookPosts().length);
		assertEquals("Picture saved.", ShadowToast.getTextOfLatestToast());
		tap("Facebook");
		idle();
		// A second tap reuses the open publish session and adds a second post.
		assertSame(publish, Session.getActiveSession());
		assertEquals(2, facebookPosts().length);
	}

	@Test
	public void aLoginNotOkShowsTheUploadErrorAndPostsNothing() {
		tap("Facebook");
		// Feeding RESULT_CANCELED for request 100 makes the login fail.
		shadowOf(activity).callOnActivityResult(100, Activity.RESULT_CANCELED, null);
		idle();
		assertTrue(activity.getSupportFragmentManager().findFragmentByTag("UploadError")
				instanceof UploadErrorDialogFragment);
		assertEquals(0, facebookPosts().length);
		// Turning the device keeps the dialog.
		activity = controller.recreate().get();
		assertTrue(activity.getSupportFragmentManager().findFragmentByTag("UploadError")
				instanceof UploadErrorDialogFragment);
	}

	@Test(expected = IllegalArgumentException.class)
	public void startedWithoutAPictureThrows() {
		// Creating the activity without the "pictures" extra must throw IllegalArgumentException.
		Robolectric.buildActivity(SharingActivity.class, new Intent()).create();
	}
}
