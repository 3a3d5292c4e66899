/*
 * Tests the photo-album picker and its downloader against a local folder tree and a local socket
 * server. setUp makes AsyncTasks run inline and builds a facebook folder under the app's external
 * files dir, holding an empty album and a Holidays album of two photos. The activity lists these
 * albums as name plus photo count. The tests follow MainActivity's Facebook button through the
 * album and photo lists to a picked file that is handed on to BombFacesActivity. They also check
 * that a download cut off midway fails and is fetched whole next time, and they cover back
 * navigation, the empty-album message and a refused login.
 */
package com.quaderia.faceapps.facebook;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quaderia.faceapps.activities.BombFacesActivity;
import com.quaderia.faceapps.activities.MainActivity;
import com.quaderia.faceapps.sharing.ImageDownloader;
import com.quaderia.facebomb.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FBAlbumsActivityTest {
	private static final File PHOTOS = new File("src/test/resources/photos");

	@Before
	public void setUp() throws Exception {
		// Runnable::run makes every AsyncTask execute on the calling thread, so a single looper
		// idle is enough to see its results.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// The Graph stand-in's folder: one album with two photos, one without any.
		File graph = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "facebook");
		File holidays = new File(graph, "Holidays");
		holidays.mkdirs();
		new File(graph, "Empty").mkdirs();
		for (String name : new String[] {"one_face.jpg", "two_faces.jpg"})
			Files.copy(new File(PHOTOS, name).toPath(), new File(holidays, name).toPath());
	}

	private static FBAlbumsActivity open(Intent intent) {
		FBAlbumsActivity activity = Robolectric.buildActivity(FBAlbumsActivity.class, intent).setup().get();
		idle();
		return activity;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static ListView tap(FBAlbumsActivity activity, int position) {
		ListView list = activity.findViewById(R.id.fb_list);
		// Passes a null view and id 0; only the position picks the album or photo.
		list.performItemClick(null, position, 0);
		idle();
		return list;
	}

	@Test
	public void facebookButtonPicksAnAlbumsPhotoForBombing() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_facebook).performClick();
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		// The same started intent is passed back to receiveResult later, so MainActivity gets the
		// result under this asserted request code.
		assertEquals(102, started.requestCode);

		FBAlbumsActivity albums = open(started.intent);
		ListView list = albums.findViewById(R.id.fb_list);
		// Each entry is the folder name with its photo count in parentheses, and Empty is listed
		// before Holidays.
		assertEquals("Empty (0)", list.getAdapter().getItem(0));
		assertEquals("Holidays (2)", list.getAdapter().getItem(1));
		// Tapping Holidays puts that album's photos into the same ListView, so its count becomes
		// 2.
		ListView photos = tap(albums, 1);
		assertEquals(2, photos.getAdapter().getCount());
		// Thumbnails arrive from the ImageLoader's own thread.
		ImageView thumbnail = (ImageView) photos.getChildAt(0);
		// Waits up to 500 rounds of 10 ms, about 5 s. The bitmap is posted back from the loader's
		// thread, so idling the looper alone does not wait for it.
		for (int i = 0; i < 500 && thumbnail.getDrawable() == null; i++) {
			Thread.sleep(10);
			idle();
		}
		assertNotNull(thumbnail.getDrawable());
		// Tapping the second photo picks it: the activity must finish with RESULT_OK and a file
		// URI whose bytes match two_faces.jpg.
		tap(albums, 1);

		assertTrue(albums.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(albums).getResultCode());
		Uri picked = shadowOf(albums).getResultIntent().getData();
		assertArrayEquals(Files.readAllBytes(new File(PHOTOS, "two_faces.jpg").toPath()),
				Files.readAllBytes(new File(picked.getPath()).toPath()));

		shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(albums).getResultIntent());
		Intent bomb = shadowOf(main).getNextStartedActivity();
		assertEquals(BombFacesActivity.class.getName(), bomb.getComponent().getClassName());
		// MainActivity hands the picked URI on to BombFacesActivity as the storagepath string
		// extra.
		assertEquals(picked.toString(), bomb.getStringExtra("storagepath"));
	}

	// A photo whose connection drops mid-download is fetched again whole, not taken from the cache in part.
	@Test
	public void aBrokenDownloadIsNotCached() throws Exception {
		byte[] photo = Files.readAllBytes(new File(PHOTOS, "two_faces.jpg").toPath());
		// Port 0 lets the OS choose a free port, and the backlog of 2 covers the two connections
		// the server thread accepts.
		try (ServerSocket server = new ServerSocket(0, 2, InetAddress.getLoopbackAddress())) {
			Thread serving = new Thread(() -> {
				for (int i = 0; i < 2; i++) {
					try (Socket client = server.accept()) {
						client.getInputStream().read(new byte[4096]);
						OutputStream out = client.getOutputStream();
						out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + photo.length
								+ "\r\nConnection: close\r\n\r\n").getBytes());
						// The first reply announces the full Content-Length but sends only half of
						// the bytes; the second reply sends all of them.
						out.write(photo, 0, i == 0 ? photo.length / 2 : photo.length);
						out.flush();
						// The first connection drops halfway through: once the client has read that far,
						// it is closed with a reset.
						if (i == 0) {
							Thread.sleep(200);
							// SO_LINGER with a timeout of 0 makes close send a TCP reset instead
							// of a normal FIN, so the client's read fails rather than ending early
							// without an error.
							client.setSoLinger(true, 0);
						}
					} catch (IOException | InterruptedException e) {
						return;
					}
				}
			});
			serving.start();
			String url = "http://127.0.0.1:" + server.getLocalPort() + "/photo.jpg";
			try {
				// The first download must throw IOException, and returning normally fails the
				// test.
				ImageDownloader.download(RuntimeEnvironment.getApplication(), url);
				fail("the connection dropped");
			} catch (IOException expected) {
			}
			// This call must reach the server again and return the whole photo; a half-written
			// cache entry left by the first call would make the bytes differ.
			Uri uri = ImageDownloader.download(RuntimeEnvironment.getApplication(), url);
			assertArrayEquals(photo, Files.readAllBytes(new File(uri.getPath()).toPath()));
			// The join is bounded, so a stuck server thread cannot hang the test; the thread also
			// returns on any IO error.
			serving.join(5000);
		}
	}

	@Test
	public void anEmptyAlbumSaysSoAndBackGoesToTheAlbumsThenCancels() {
		// An empty intent opens the activity directly, without going through MainActivity.
		FBAlbumsActivity activity = open(new Intent());
		ListView list = tap(activity, 0);
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.fb_empty).getVisibility());
		assertEquals(activity.getString(R.string.fb_no_photos),
				((TextView) activity.findViewById(R.id.fb_empty)).getText().toString());

		// The first back press returns from the photo list to the two-album list without
		// finishing. The second press finishes the activity with RESULT_CANCELED.
		activity.onBackPressed();
		assertEquals(2, list.getAdapter().getCount());
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
	}

	@Test
	public void aLoginNotOkCancels() {
		FBAlbumsActivity activity = Robolectric.buildActivity(FBAlbumsActivity.class).setup().get();
		// Delivers a cancelled result for request code 100; the activity must then finish, also
		// with RESULT_CANCELED.
		shadowOf(activity).callOnActivityResult(100, Activity.RESULT_CANCELED, null);
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
	}
}
