/*
 * Checks the two kinds of entry in the share dialog: an installed app that accepts image sends,
 * and the save-to-gallery entry. app registers activities and image intent filters with the shadow
 * package manager, and a real JPEG is copied into the external cache. tap shows the dialog for
 * that file and clicks the grid item whose label matches. The app entry must start an ACTION_SEND
 * intent with the file URI as EXTRA_STREAM. The gallery entry must start nothing, copy the file's
 * bytes under Pictures/FaceBomb and show the success toast.
 */
package com.quaderia.faceapps.c;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ShareDialogFragmentTest {

	/**
	 * show commits the fragment asynchronously, so the looper is idled before the dialog's grid is
	 * read. Every item whose toString equals the label is clicked, not just the first one.
	 */
	private static void tap(Activity host, Uri file, String label) {
		ShareDialogFragment dialog = ShareDialogFragment.newInstance(file);
		dialog.show(host.getFragmentManager(), "share");
		shadowOf(Looper.getMainLooper()).idle();
		GridView grid = (GridView) shadowOf((AlertDialog) dialog.getDialog()).getView();
		for (int i = 0; i < grid.getCount(); i++)
			if (grid.getAdapter().getItem(i).toString().equals(label))
				grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
	}

	@Test
	public void aTappedAppGetsTheFileAndTheGalleryEntrySavesIt() throws Exception {
		Activity host = Robolectric.setupActivity(Activity.class);
		app(host, "com.example.mail", "com.example.mail.Send", Intent.ACTION_SEND);
		app(host, "com.android.gallery3d", "com.android.gallery3d.app.Pick", Intent.ACTION_PICK);
		File file = new File(host.getExternalCacheDir(), "result.jpg");
		Files.copy(new File("src/test/resources/photos/two_faces.jpg").toPath(), file.toPath());

		tap(host, Uri.fromFile(file), "Mail");
		Intent sent = shadowOf(host).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("com.example.mail.Send", sent.getComponent().getClassName());
		assertEquals(Uri.fromFile(file), sent.getParcelableExtra(Intent.EXTRA_STREAM));

		tap(host, Uri.fromFile(file), "Save to gallery");
		assertNull(shadowOf(host).getNextStartedActivity());
		File[] saved = new File(Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_PICTURES), "FaceBomb").listFiles();
		// Only the first file listed in the FaceBomb folder is compared, so that folder is
		// expected to hold just this one copy.
		assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(saved[0].toPath()));
		assertEquals(host.getString(com.quaderia.facebomb.R.string.success_gallery),
				ShadowToast.getTextOfLatestToast());
	}

	private static void app(Activity host, String packageName, String name, String action)
			throws Exception {
		ComponentName component = new ComponentName(packageName, name);
		// nonLocalizedLabel is the text the package manager reports for the component; each call
		// here sets it to Mail.
		shadowOf(host.getPackageManager()).addActivityIfNotPresent(component).nonLocalizedLabel = "Mail";
		shadowOf(host.getPackageManager()).addIntentFilterForActivity(component,
				new IntentFilter(action, "image/*"));
	}
}
