/*
 * Robolectric tests of the face-bomb editing screen on a 1200x800 dp mdpi screen, using real
 * photos copied from test resources into the cache dir. open starts BombFacesActivity with
 * storagepath and filepath extras. It then runs the main looper until face detection has built
 * faceViews or the screen is finishing. Touches are built as MotionEvents in window coordinates
 * and dispatched to the decor view. After each touch the paused looper is advanced, so posted
 * animations and callbacks run. The tests cover detection and its failure paths, editing faces,
 * the bomb's masked crops, preview, sharing, photo sampling and the conversion between screen and
 * image coordinates.
 */
package com.quaderia.faceapps.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.quaderia.faceapps.b.ScaledMatrix;
import com.quaderia.faceapps.tracking.FaceTracker;
import com.quaderia.faceapps.views.FaceOutlineDrawable;
import com.quaderia.facebomb.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.Rect;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1200dp-h800dp-mdpi")
public class BombFacesActivityTest {

    /**
     * The provider answers any data source with a 200 ms duration and no preparation delay, so the
     * screen's sounds can be prepared and started under Robolectric.
     */
    @Before
    public void playableSounds() {
        // The host's media player knows every sound (button_sound lasts 200 ms).
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
    }

    private static File photo(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (InputStream in = BombFacesActivityTest.class.getResourceAsStream("/photos/" + name)) {
            // REPLACE_EXISTING makes every call hand out a fresh copy of the resource, even if an
            // earlier open left a file of that name.
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return file;
    }

    /** Starts the screen with the intent MainActivity sends and lets face detection finish. */
    private static BombFacesActivity open(File file) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BombFacesActivity.class)
                .putExtra("storagepath", Uri.fromFile(file).toString()).putExtra("filepath", file.getPath());
        BombFacesActivity a = Robolectric.buildActivity(BombFacesActivity.class, intent).setup().get();
        // Detection runs off the main thread, so this waits in real time. The 400 ms idle then
        // lets the looper run what detection posted.
        waitFor(() -> a.faceViews != null || a.isFinishing());
        idle(400);
        return a;
    }

    private static BombFacesActivity openWithHelpClosed(String name) throws Exception {
        BombFacesActivity a = open(photo(name));
        // The help is showing on the first open, and a click on it closes it.
        a.helpView.performClick();
        idle(400);
        return a;
    }

    private static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        // Gives up after 20 s of wall time. Each round runs the main looper's due tasks and then
        // parks 10 ms so background threads can progress.
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            LockSupport.parkNanos(10_000_000);
        }
    }

    private static void idle(long millis) {
        // Advances the paused looper's clock by millis, running every delayed post that falls due
        // in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static FaceOutlineDrawable outline(BombFacesActivity a, int i) {
        return (FaceOutlineDrawable) a.faceViews.get(i).getDrawable();
    }

    private static int widest(BombFacesActivity a) {
        int best = 0;
        // Ties keep the lower index, because only a strictly wider face replaces best.
        for (int i = 1; i < a.faceRects.size(); i++) {
            if (a.faceRects.get(i).rect.width > a.faceRects.get(best).rect.width) best = i;
        }
        return best;
    }

    /** Where the host delivers a touch on face i's drawing at (x, y) of its view: in the window. */
    private static float[] at(BombFacesActivity a, int i, float x, float y) {
        int[] corner = new int[2];
        // Touches go to the decor view, so a point in the face view is shifted by that view's
        // position in the window.
        a.faceViews.get(i).getLocationInWindow(corner);
        return new float[] {corner[0] + x, corner[1] + y};
    }

    private static float[] centre(BombFacesActivity a, int i) {
        return at(a, i, a.faceViews.get(i).getWidth() / 2f, a.faceViews.get(i).getHeight() / 2f);
    }

    /** The centre of the drawn x (top left) or, with done, of the drawn done corner (top right). */
    private static float[] button(BombFacesActivity a, int i, boolean done) {
        Bitmap b = outline(a, i).closeButton;
        // Both buttons sit on the view's top edge. With a 40 px button on a 200 px view, the x
        // centre is at 20, the done centre at 180, and both are at y 20.
        float x = done ? a.faceViews.get(i).getWidth() - b.getWidth() / 2f : b.getWidth() / 2f;
        return at(a, i, x, b.getHeight() / 2f);
    }

    private static void touch(BombFacesActivity a, int action, float... xy) {
        // Coordinates come in x, y pairs, so n is the pointer count. Each pointer's id equals its
        // index, which lets an action's pointer-index bits name pointer 1 directly.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // The remaining arguments are meta state 0, button state 0, x and y precision 1, device 0,
        // edge flags 0, a touchscreen source and flags 0.
        a.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, n,
                props, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));
        idle(20);
    }

    private static void tap(BombFacesActivity a, float[] p) {
        // Down and up at one point make a tap. The 400 ms idle lets selection animations finish
        // before the next step.
        touch(a, MotionEvent.ACTION_DOWN, p);
        touch(a, MotionEvent.ACTION_UP, p);
        idle(400);
    }

    /** Robolectric lays the screen out but draws no frames; draws one as the display would. */
    private static void drawFrame(BombFacesActivity a) {
        View screen = a.getWindow().getDecorView();
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    private static void bomb(BombFacesActivity a) {
        a.bombButton.performClick();
        // faceReady turns true once the bomb's crops are ready.
        waitFor(() -> a.faceReady);
        idle(400);
    }

    // Face detection
    @Test
    public void outlinesEveryFaceFoundAndShowsHelpOnce() throws Exception {
        BombFacesActivity a = open(photo("two_faces.jpg"));
        assertFalse(a.isFinishing());
        // The photo has two faces, and the test accepts further detections too.
        assertTrue(a.faceViews.size() >= 2);
        for (int i = 0; i < a.faceViews.size(); i++) {
            ImageView v = a.faceViews.get(i);
            assertSame(a.container, v.getParent());
            // Each outline view is wider than its close button, so a tap on the button still falls
            // inside the view.
            assertTrue(v.getWidth() > outline(a, i).closeButton.getWidth());
            // Each outline sits on its face: the view's corner is half a close button up and left of it.
            Rect face = a.faceRects.get(i).rect;
            assertEquals(face.x - outline(a, i).closeButton.getWidth() / 2, v.getX(), 1);
            assertEquals(face.y - outline(a, i).closeButton.getHeight() / 2, v.getY(), 1);
        }
        assertEquals(View.VISIBLE, a.helpView.getVisibility());
        assertEquals(View.VISIBLE, a.bombButton.getVisibility());
        assertTrue(a.getActionBar().isShowing());

        // The help is shown only once: a second screen opened on the same photo starts with it
        // hidden.
        BombFacesActivity again = open(photo("two_faces.jpg"));
        assertEquals(View.INVISIBLE, again.helpView.getVisibility());
    }

    // Detection's error paths and the minimum of two faces, at detection and at the bomb button
    @Test
    public void fewerThanTwoFacesOrNoPhotoToastsAndCloses() throws Exception {
        String twoFaces = RuntimeEnvironment.getApplication().getString(R.string.two_faces_needed);
        String loadError = RuntimeEnvironment.getApplication().getString(R.string.error_photo_load);
        // A cascade copy that failed (a file stands where its folder goes) is made again next time.
        File cascade = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "cascade");
        assertTrue(cascade.createNewFile());
        // With a file standing where the cascade folder goes, detection finds no faces, so the
        // screen toasts two_faces_needed and finishes.
        assertTrue(open(photo("two_faces.jpg")).isFinishing());
        assertEquals(twoFaces, ShadowToast.getTextOfLatestToast());
        assertTrue(cascade.delete());
        // Once that file is deleted, the next open succeeds.
        assertFalse(open(photo("two_faces.jpg")).isFinishing());
        File text = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notes.jpg");
        Files.write(text.toPath(), "not a photo".getBytes());
        // A photo with no face gets the two-faces toast. A text file named .jpg and a path with no
        // file both get the load-error toast.
        Object[][] cases = {{photo("no_face.jpg"), twoFaces}, {text, loadError},
                {new File(text.getParentFile(), "missing.jpg"), loadError}};
        for (Object[] c : cases) {
            BombFacesActivity a = open((File) c[0]);
            assertTrue(c[0].toString(), a.isFinishing());
            assertEquals(c[0].toString(), c[1], ShadowToast.getTextOfLatestToast());
        }

        BombFacesActivity a = openWithHelpClosed("two_faces.jpg");
        while (a.faceViews.size() > 1) a.removeFace(0);
        // Clearing toasts makes the next check see only the toast from the bomb click.
        ShadowToast.reset();
        a.bombButton.performClick();
        idle(400);
        // With a single face left, the bomb refuses, and the screen stays open and unbombed.
        assertEquals(twoFaces, ShadowToast.getTextOfLatestToast());
        assertFalse(a.faceReady);
        assertFalse(a.isFinishing());
    }

    // Editing faces
    @Test
    public void tapsDragsPinchesAndRotatesFaces() throws Exception {
        BombFacesActivity a = openWithHelpClosed("two_faces.jpg");
        assertEquals(View.INVISIBLE, a.helpView.getVisibility());
        int n = a.faceViews.size();
        int f = widest(a);
        tap(a, centre(a, f));
        assertEquals(f, (int) a.selectedIndex);
        assertTrue(outline(a, f).editing);
        // Selecting a face moves the bomb button away from its resting translation of 0.
        assertNotEquals(0f, a.bombButton.getTranslationY(), 0f);
        // The help and preview buttons slide off the screen.
        int screen = a.getWindow().getDecorView().getWidth();
        for (View b : new View[] {a.helpButton, a.previewButton}) {
            // Each button must lie fully past the left or the right edge of the screen after its
            // translation.
            assertTrue(b.getRight() + b.getTranslationX() <= 0 || b.getLeft() + b.getTranslationX() >= screen);
        }
        tap(a, button(a, f, false));
        // The close x removes the face from both lists and clears the selection to -1.
        assertEquals(n - 1, a.faceViews.size());
        assertEquals(n - 1, a.faceRects.size());
        assertEquals(-1, (int) a.selectedIndex);

        // Removal shifted the indices, so the widest face is found again.
        f = widest(a);
        tap(a, centre(a, f));
        assertEquals(f, (int) a.selectedIndex);
        tap(a, button(a, f, true));
        assertEquals(-1, (int) a.selectedIndex);
        assertFalse(outline(a, f).editing);
        assertEquals(0f, a.bombButton.getTranslationY(), 0f);

        tap(a, centre(a, f));
        ImageView view = a.faceViews.get(f);
        ScaledMatrix face = a.faceRects.get(f);
        float x = view.getX();
        int faceX = face.rect.x;
        float[] p = centre(a, f);
        touch(a, MotionEvent.ACTION_DOWN, p);
        touch(a, MotionEvent.ACTION_MOVE, p[0] + 20, p[1] + 10);
        touch(a, MotionEvent.ACTION_UP, p[0] + 20, p[1] + 10);
        // A 20 px drag moves both the view and the face rect by 20. The rect is kept in screen
        // units here, so it moves by the same amount as the view.
        assertEquals(x + 20, view.getX(), 0.5f);
        assertEquals(faceX + 20, face.rect.x);

        int width = face.rect.width;
        // A pointer-down action whose index bits name pointer 1, the second finger.
        int second = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        touch(a, MotionEvent.ACTION_DOWN, 300, 300);
        touch(a, second, 300, 300, 600, 300);
        touch(a, MotionEvent.ACTION_MOVE, 200, 300, 700, 300);
        touch(a, MotionEvent.ACTION_MOVE, 100, 300, 800, 300);
        touch(a, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 300, 800, 300);
        touch(a, MotionEvent.ACTION_UP, 100, 300);
        // The fingers start 300 px apart and spread to 500 and then 700. The expected 1.4 equals
        // 700 / 500, the growth from the first move to the second.
        assertEquals(1.4f, outline(a, f).scale, 0.05f);
        assertTrue(face.rect.width > width);

        touch(a, MotionEvent.ACTION_DOWN, 400, 300);
        touch(a, second, 400, 300, 300, 300);
        touch(a, MotionEvent.ACTION_MOVE, 400, 300, 300, 200); // the second finger turns 45 degrees
        // Relative to the first finger, the second goes from (-100, 0) to (-100, -100), a 45
        // degree turn. The turn lands on both the view and the face, and the selection is kept.
        assertEquals(45f, view.getRotation(), 0.01f);
        assertEquals(45f, face.rotation, 0.01f);
        assertEquals(f, (int) a.selectedIndex);

        a.addFaceButton.performClick();
        idle(400);
        assertEquals(n, a.faceViews.size());
        // The added face goes to the end of the list and becomes the selected, editing one.
        assertEquals(n - 1, (int) a.selectedIndex);
        assertTrue(outline(a, n - 1).editing);
        // Drawn where its rect says, as the detected outlines are.
        Rect added = a.faceRects.get(n - 1).rect;
        assertEquals(added.y - outline(a, n - 1).closeButton.getHeight() / 2, a.faceViews.get(n - 1).getY(), 1);

        a.helpButton.performClick();
        idle(400);
        assertEquals(View.VISIBLE, a.helpView.getVisibility());
        // The first back press closes the help and leaves the screen open. The second back press
        // finishes the screen.
        a.onBackPressed();
        idle(400);
        assertEquals(View.INVISIBLE, a.helpView.getVisibility());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    // Bomb, with the crop taken in image coordinates and masked
    @Test
    public void bombCropsMaskedFacesAndPutsOneOnEveryOutline() throws Exception {
        BombFacesActivity a = openWithHelpClosed("two_faces.jpg");
        bomb(a);
        int n = a.faceViews.size();
        // The bomb makes one mask per face. Each mask is about as wide as its face rect,
        // transparent at its corner and opaque at its centre.
        assertEquals(n, a.maskBitmaps.size());
        for (int i = 0; i < n; i++) {
            Bitmap mask = a.maskBitmaps.get(i);
            assertEquals(a.faceRects.get(i).rect.width, mask.getWidth(), 2);
            assertEquals(0, Color.alpha(mask.getPixel(0, 0)));
            assertEquals(255, Color.alpha(mask.getPixel(mask.getWidth() / 2, mask.getHeight() / 2)));
        }
        Bitmap chosen = outline(a, 0).overlayBitmap;
        assertTrue(a.maskBitmaps.contains(chosen));
        for (int i = 0; i < n; i++) {
            // Every outline shows the same chosen mask and a photo crop as wide as its face. None
            // is drawn as an oval.
            assertSame(chosen, outline(a, i).overlayBitmap);
            assertEquals(a.faceRects.get(i).rect.width, outline(a, i).photo.getWidth());
            assertFalse(outline(a, i).ovalShape);
        }
        // Faces cannot be added after the bomb.
        assertEquals(View.GONE, a.addFaceButton.getVisibility());

        int f = widest(a);
        tap(a, centre(a, f));
        // The first tap selects the face; a second tap mirrors its photo. Every fifth pixel of the
        // middle row must reappear at the opposite x.
        Bitmap before = outline(a, f).photo;
        tap(a, centre(a, f));
        Bitmap after = outline(a, f).photo;
        int y = before.getHeight() / 2;
        for (int x = 0; x < before.getWidth(); x += 5) {
            assertEquals(before.getPixel(x, y), after.getPixel(before.getWidth() - 1 - x, y));
        }
    }

    // ... and a face removed after the bomb is pasted no more
    @Test
    public void laterBombsPickAmongEveryRemainingFace() throws Exception {
        BombFacesActivity a = openWithHelpClosed("two_faces.jpg");
        bomb(a);
        // At least three faces are needed, so two remain after one is removed.
        assertTrue(a.faceViews.size() >= 3);
        int f = widest(a);
        // Identity sets compare the bitmap objects themselves, not their pixels.
        Set<Bitmap> remaining = Collections.newSetFromMap(new IdentityHashMap<>());
        remaining.addAll(a.maskBitmaps);
        remaining.remove(a.maskBitmaps.get(f));
        tap(a, centre(a, f));
        tap(a, button(a, f, false));
        assertEquals(remaining.size(), a.faceViews.size());
        ArrayList<ShadowMediaPlayer> sounds = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(shadow));
        Set<Bitmap> picked = Collections.newSetFromMap(new IdentityHashMap<>());
        for (int i = 0; i < 100; i++) {
            a.bombButton.performClick();
            picked.add(outline(a, 0).overlayBitmap);
        }
        // Over 100 bombs, every remaining face's mask is picked at least once, and the removed
        // face's mask never is.
        assertEquals(remaining, picked);
        // Each bomb creates its own media player, and the last one is playing.
        assertEquals(100, sounds.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, sounds.get(99).getState());
    }

    // Preview
    @Test
    public void previewShowsFullSizeResultAndCloses() throws Exception {
        BombFacesActivity a = openWithHelpClosed("two_faces.jpg");
        bomb(a);
        drawFrame(a);

        a.previewButton.performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        // A progress dialog shows while the result is rendered, and it is dismissed once the
        // preview appears.
        assertTrue(progress.isShowing());
        waitFor(() -> a.previewView.getVisibility() == View.VISIBLE);
        assertFalse(progress.isShowing());
        Bitmap result = ((BitmapDrawable) a.previewView.getDrawable()).getBitmap();
        // The preview is the full-size result: the photo's dimensions, but different pixels. It
        // hides the action bar, and a FaceTracker handles its touches.
        assertEquals(a.photo.getWidth(), result.getWidth());
        assertEquals(a.photo.getHeight(), result.getHeight());
        assertFalse(result.sameAs(a.photo));
        assertFalse(a.getActionBar().isShowing());
        assertTrue(shadowOf(a.previewView).getOnTouchListener() instanceof FaceTracker);

        // Back closes the preview but not the screen. The close button closes it too.
        a.onBackPressed();
        idle(400);
        assertEquals(View.INVISIBLE, a.previewView.getVisibility());
        assertTrue(a.getActionBar().isShowing());
        assertFalse(a.isFinishing());

        a.previewButton.performClick();
        waitFor(() -> a.previewView.getVisibility() == View.VISIBLE);
        a.closeButton.performClick();
        idle(400);
        assertEquals(View.INVISIBLE, a.previewView.getVisibility());
    }

    // Share dialog, the button's side
    @Test
    public void actionBarShareSavesAJpegForTheShareDialog() throws Exception {
        BombFacesActivity a = openWithHelpClosed("two_faces.jpg");
        ((ViewGroup) a.getActionBar().getCustomView()).getChildAt(0).performClick();
        // The dialog is added before its saved file's Uri is set, so the wait checks both.
        waitFor(() -> a.chooserDialog != null && a.chooserDialog.isAdded() && a.chooserDialog.fileUri != null);
        assertTrue(a.chooserDialog.getDialog().isShowing());
        isPhotoSizedJpeg(a, a.chooserDialog.fileUri);
    }

    // Sharing screen, reached from the preview
    @Test
    public void previewShareSavesThePictureAndOpensTheSharingScreen() throws Exception {
        BombFacesActivity a = openWithHelpClosed("two_faces.jpg");
        bomb(a);
        drawFrame(a);
        a.previewButton.performClick();
        waitFor(() -> a.previewView.getVisibility() == View.VISIBLE);
        a.sharePreviewButton.performClick();
        // Saving runs off the main thread, so this waits for the started activity.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(SharingActivity.class.getName(), next.getComponent().getClassName());
        isPhotoSizedJpeg(a, next.getParcelableExtra("pictures"));

        SharingActivity sharing = Robolectric.buildActivity(SharingActivity.class, next).setup().get();
        idle(400);
        ListView list = sharing.findViewById(R.id.share_app_list);
        // The sharing screen lists at least two targets for the saved picture.
        assertTrue(list.getAdapter().getCount() >= 2);
    }

    private static void isPhotoSizedJpeg(BombFacesActivity a, Uri uri) {
        File file = new File(uri.getPath());
        assertEquals(a.getExternalCacheDir(), file.getParentFile());
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the file header: its type and size, with no pixels.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), bounds);
        assertEquals("image/jpeg", bounds.outMimeType);
        assertEquals(a.photo.getWidth(), bounds.outWidth);
        assertEquals(a.photo.getHeight(), bounds.outHeight);
    }

    // Faces no wider than half the average are dropped: this photo shows the cascade faces about
    // 135, 53, 53 and 23 px wide (average 66), so the 23 px one goes.
    @Test
    public void facesUnderHalfTheAverageWidthAreDropped() throws Exception {
        BombFacesActivity a = open(photo("big_and_small_faces.png"));
        assertTrue(a.faceViews.size() >= 2);
        for (ScaledMatrix face : a.faceRects) {
            // Dividing by scale brings each width back to image pixels, where the dropped face is
            // 23 px and the kept faces are 53 px or more.
            assertTrue(face.rect.width / a.scale > 40);
        }
    }

    // Decoded near 800x600: the sample size is the smaller of the rounded side ratios.
    @Test
    public void largePhotosAreSampledDownByTheSmallerRatio() throws Exception {
        Bitmap small = BitmapFactory.decodeFile(photo("two_faces.jpg").getPath());
        File large = new File(RuntimeEnvironment.getApplication().getCacheDir(), "large.jpg");
        try (FileOutputStream out = new FileOutputStream(large)) {
            // 3288 is three times the 1096 px width the small photo decodes to.
            Bitmap.createScaledBitmap(small, 3288, 1026, true).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // 1026 / 600 rounds to 2 and 3288 / 800 to 4: sampled by 2.
        assertEquals(1644, open(large).photo.getWidth());
        assertEquals(1096, open(photo("two_faces.jpg")).photo.getWidth());
    }

    @Test
    public void screenAndImageCoordinatesRoundTrip() {
        // The activity is built but never created, so no detection runs and the fields are set by
        // hand.
        BombFacesActivity a = Robolectric.buildActivity(BombFacesActivity.class).get();
        a.scale = 2;
        a.actionBarSize = 48;
        ArrayList<Rect> faces = new ArrayList<>();
        faces.add(new Rect(10, 100, 40, 30));
        a.setDetectedFaces(faces);
        // Image to screen multiplies by scale and adds the action bar below y: (10, 100, 40, 30)
        // becomes (20, 100 * 2 + 48 = 248, 80, 60).
        assertEquals(new Rect(20, 248, 80, 60), a.faceRects.get(0).rect);
        a.faceRects.get(0).rotation = 30;
        ScaledMatrix back = a.toImageCoordinates(a.faceRects).get(0);
        // The reverse conversion restores the image rect and keeps the rotation unchanged.
        assertEquals(new Rect(10, 100, 40, 30), back.rect);
        assertEquals(30f, back.rotation, 0f);
    }

    // The crop is kept inside the image: a face over the right or bottom edge is cut at it, and one
    // left of or above the image starts at its edge.
    @Test
    public void cropsAreClampedToTheImage() throws Exception {
        BombFacesActivity a = openWithHelpClosed("two_faces.jpg");
        int cols = a.image.cols();
        int rows = a.image.rows();
        ArrayList<ScaledMatrix> faces = new ArrayList<>();
        faces.add(new ScaledMatrix(new Rect(cols - 40, rows - 30, 80, 60)));
        faces.add(new ScaledMatrix(new Rect(-5, -7, 50, 40)));
        ArrayList<Bitmap> crops = a.cropFaces(faces);
        // cropFaces clamps the rects in place. The first loses the part past the right and bottom
        // edges (80x60 becomes 40x30). The second is moved to 0,0 and keeps its 50x40 size.
        assertEquals(new Rect(cols - 40, rows - 30, 40, 30), faces.get(0).rect);
        assertEquals(new Rect(0, 0, 50, 40), faces.get(1).rect);
        // Crops are scaled by a.scale, so a 40 px side becomes (int) (40 * scale) pixels.
        assertEquals((int) (40 * a.scale), crops.get(0).getWidth());
        assertEquals((int) (40 * a.scale), crops.get(1).getHeight());
    }
}
