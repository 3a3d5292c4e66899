/*
 * Robolectric tests that drive MainActivity through its lifecycle and through the results of the
 * picker and camera requests it starts, checking what it passes on to BombFacesActivity. Each test
 * builds an activity with open(), which keeps the controller so the same instance can later be
 * paused, recreated or destroyed. pick() clicks a button and captures the request it started, so a
 * result can be fed back with receiveResult. bombIntent() then asserts that the next started
 * activity is BombFacesActivity. The rate-prompt tests rely on "num_of_opens" and "can_show" in
 * default shared preferences persisting across the activities opened within one test.
 */
package com.quaderia.faceapps.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.animation.Animation;

import com.lanviren.sdk.SdkState;
import com.quaderia.facebomb.R;
import com.quaderia.sdk.PromotionPresentFailedReason;
import com.quaderia.sdk.SimpleXplodeListener;
import com.quaderia.sdk.Xplode;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Set by open() and used by the test to drive that same activity; each open() overwrites it,
     * so the loops destroy the previous activity before opening the next.
     */
    private ActivityController<MainActivity> controller;

    private MainActivity open() {
        // setup() runs create, start and resume; idling the main looper then runs posted work, so
        // a rate dialog is already attached when the activity is returned.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** Taps the button and takes the picker request it starts, as the host would. */
    private static ShadowActivity.IntentForResult pick(Activity activity, int button) {
        activity.findViewById(button).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // The click also enters the started-activity queue, so it is cleared here; otherwise
        // bombIntent would read the picker request instead of the activity launched by the result.
        shadowOf(activity).clearNextStartedActivities();
        return request;
    }

    private static Intent bombIntent(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        // The intent carries only a ComponentName, so the class names are compared.
        assertEquals(BombFacesActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    private DialogFragment prompt(MainActivity activity) {
        // Null means no prompt was shown on this opening, which the rate tests use as their check.
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag("rate_dialog_fragment");
    }

    // Main screen
    @Test
    public void opensWithRotatingPhotoDockAndAnalyticsSession() {
        MainActivity activity = open();
        assertNotNull(activity.findViewById(R.id.main_library));
        Animation rotation = activity.findViewById(R.id.main_middlephoto).getAnimation();
        // The view must hold the activity's own rotateAnimation object, repeating without end.
        assertSame(activity.rotateAnimation, rotation);
        assertEquals(Animation.INFINITE, rotation.getRepeatCount());
        assertTrue(Xplode.isInitialized());
        assertTrue(Xplode.hasPromotionDock(activity));
        assertTrue(SdkState.getInstance(activity).sessionActive);

        controller.pause().stop();
        // Pausing and stopping must both clear the animation and end the session started on
        // opening.
        assertNull(activity.findViewById(R.id.main_middlephoto).getAnimation());
        assertFalse(SdkState.getInstance(activity).sessionActive);
        controller.destroy();
    }

    // Rate prompt, and the open count that drives it
    @Test
    public void promptShowsOnSixthOpeningAndNeverStopsIt() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // From empty preferences, openings one to five show no prompt.
        for (int i = 1; i <= 5; i++) {
            assertNull(prompt(open()));
            controller.destroy();
        }
        MainActivity activity = open();
        AlertDialog dialog = (AlertDialog) prompt(activity).getDialog();
        assertTrue(dialog.isShowing());
        // The sixth opening shows the dialog and resets the count to 0.
        assertEquals(0, prefs.getInt("num_of_opens", -1));

        // The negative button stores can_show = false and removes the fragment.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prefs.getBoolean("can_show", true));
        assertNull(prompt(activity));
        controller.destroy();
        // Seven more openings, past the six-opening threshold, still show nothing, so the refusal
        // is permanent.
        for (int i = 1; i <= 7; i++) {
            assertNull(prompt(open()));
            controller.destroy();
        }
    }

    @Test
    public void promptRateOpensStorePageAndLaterDismissesUntilSixMoreOpenings() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Seeding the count at 5 makes the next opening the sixth, so the prompt shows without
        // looping.
        prefs.edit().putInt("num_of_opens", 5).commit();
        MainActivity activity = open();
        AlertDialog dialog = (AlertDialog) prompt(activity).getDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button starts an ACTION_VIEW intent for the app's store page.
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=com.quaderia.facebomb"), store.getData());
        controller.destroy();

        // Reseeded because showing the prompt reset the count to 0.
        prefs.edit().putInt("num_of_opens", 5).commit();
        activity = open();
        dialog = (AlertDialog) prompt(activity).getDialog();
        // The neutral button only dismisses: nothing is started and can_show stays set.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertNull(prompt(activity));
        assertNull(shadowOf(activity).getNextStartedActivity());
        controller.destroy();
        // As after the first showing, five openings are silent and the sixth prompts again.
        for (int i = 1; i <= 5; i++) {
            assertNull(prompt(open()));
            controller.destroy();
        }
        assertNotNull(prompt(open()));
    }

    // Photo from the library, with a cancelled and an empty pick
    @Test
    public void libraryPickOpensBombFacesAndCancelledPickDoesNothing() {
        MainActivity activity = open();
        ShadowActivity.IntentForResult pick = pick(activity, R.id.main_library);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        // Request code 102 marks library results; the camera uses 100.
        assertEquals(102, pick.requestCode);

        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        // A cancelled result and an OK result with no data both start nothing.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, null);
        assertNull(shadowOf(activity).getNextStartedActivity());

        Uri photo = Uri.parse("content://media/external/images/media/7");
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
        Intent next = bombIntent(activity);
        // A library pick passes the content URI as "storagepath" with no "filepath", because only
        // a camera file is read from disk for EXIF.
        assertEquals(photo.toString(), next.getStringExtra("storagepath"));
        assertNull(next.getStringExtra("filepath"));
    }

    // Photo from the camera, across a recreation while the camera is in front, and the EXIF turn
    @Test
    public void cameraPhotoOpensBombFacesTurnedByExif() throws Exception {
        MainActivity activity = open();
        ShadowActivity.IntentForResult capture = pick(activity, R.id.main_camera);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        assertEquals(100, capture.requestCode);
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera is asked to write to a file named camera_photo.png, whose path is later sent
        // as "filepath".
        assertEquals("camera_photo.png", output.getLastPathSegment());

        // The camera app writes a photo taken on its side (EXIF: turn 90 degrees).
        File file = new File(output.getPath());
        try (InputStream in = getClass().getResourceAsStream("/photos/one_face.jpg")) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();

        // The result arrives only after recreation, as when the activity is destroyed while the
        // camera is in front, so the output path must survive the recreation.
        controller.recreate();
        activity = controller.get();
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
        Intent next = bombIntent(activity);
        assertEquals(output.toString(), next.getStringExtra("storagepath"));
        assertEquals(file.getAbsolutePath(), next.getStringExtra("filepath"));

        // BombFacesActivity decodes that photo turned upright.
        BombFacesActivity bomb = Robolectric.buildActivity(BombFacesActivity.class, next).setup().get();
        // Waits at most 600 × 50 ms = 30 s, idling the main looper each round so work posted to it
        // runs; it stops early once the activity is finishing.
        for (int i = 0; i < 600 && !bomb.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // one_face.jpg is 548x342, small enough to be decoded whole.
        assertEquals(342, bomb.photo.getWidth());
        // Width and height are swapped from 548x342, showing the 90° EXIF turn was applied.
        assertEquals(548, bomb.photo.getHeight());
    }

    // Facebook photo and logo: only the camera file is turned by its EXIF, not a later pick or the logo's reopen
    @Test
    public void cameraPathStaysForLogoAndIsDroppedForFacebookPick() {
        MainActivity activity = open();
        // The camera request gets no result, yet its output path is remembered.
        Uri output = pick(activity, R.id.main_camera).intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        ShadowActivity.IntentForResult library = pick(activity, R.id.main_library);
        // A cancelled library pick leaves the camera path in place, so the logo reopens with that
        // file.
        shadowOf(activity).receiveResult(library.intent, Activity.RESULT_CANCELED, null);
        activity.findViewById(R.id.main_faceswap).performClick();
        assertEquals(output.getPath(), bombIntent(activity).getStringExtra("filepath"));

        ShadowActivity.IntentForResult facebook = pick(activity, R.id.main_facebook);
        Uri photo = Uri.parse("file:///data/fb_photo.jpg");
        // An OK pick from the Facebook button replaces the last photo and drops the camera
        // "filepath".
        shadowOf(activity).receiveResult(facebook.intent, Activity.RESULT_OK, new Intent().setData(photo));
        Intent next = bombIntent(activity);
        assertEquals(photo.toString(), next.getStringExtra("storagepath"));
        assertNull(next.getStringExtra("filepath"));
    }

    // Logo: it asks for a promotion, and reopens the last photo only once there is one
    @Test
    public void logoAsksPromotionAndReopensLastPhoto() {
        MainActivity activity = open();
        final List<String> asked = new ArrayList<String>();
        // The place id is captured only through the failure callback, so the test relies on
        // presentation failing here.
        Xplode.addStatusListener(new SimpleXplodeListener() {
            @Override
            public void onPromotionPresentFailed(String placeId, PromotionPresentFailedReason reason) {
                asked.add(placeId);
            }
        });
        activity.findViewById(R.id.main_faceswap).performClick();
        assertTrue(asked.contains("logo_pressed"));
        // With no photo chosen yet, the logo starts no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());

        ShadowActivity.IntentForResult pick = pick(activity, R.id.main_library);
        Uri photo = Uri.parse("content://media/external/images/media/9");
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
        bombIntent(activity);
        // Recreating shows that the last photo URI survives and the logo still reopens it.
        controller.recreate();
        activity = controller.get();
        activity.findViewById(R.id.main_faceswap).performClick();
        assertEquals(photo.toString(), bombIntent(activity).getStringExtra("storagepath"));
    }

}
