/*
 * Exercises how FaceTracker reports and moves the image shown in an ImageView: the fitted
 * rectangle, pinch zoom, drag and a fling that goes on after release. setUp puts a 400x600
 * ImageView holding a 200x100 bitmap into an activity and records every rectangle passed to the
 * tracker's listener. touch builds each event with a clock that the test advances itself, so
 * gesture timing and velocities are set by the test. The assertions compare getFaceRect with
 * values worked out from the scale-2 fit, its vertical centring, the four-times zoom limit and the
 * clamp at the image edges.
 */
package com.quaderia.faceapps.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FaceTrackerTest {

    private ImageView view;
    private FaceTracker tracker;
    /**
     * Every rectangle the listener receives, in order; tests count these to show that a report is
     * only made when the rectangle changes.
     */
    private final List<RectF> updates = new ArrayList<RectF>();
    /**
     * Event clock for the synthesized touches. Each touch adds 10 ms, so the fling velocity comes
     * from these steps and from the explicit jumps the tests add.
     */
    private long time;

    /** A 200x100 image in a 400x600 view: fitted at scale 2. */
    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        view = new ImageView(activity);
        root.addView(view, new FrameLayout.LayoutParams(400, 600));
        activity.setContentView(root);
        view.setImageBitmap(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        tracker = new FaceTracker(view);
        tracker.onRectUpdateListener = new RectListener() {
            @Override
            public void onRectUpdate(RectF rect) {
                updates.add(rect);
            }
        };
        time = SystemClock.uptimeMillis();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * xy holds one x,y pair per pointer, with pointer ids 0, 1, … in order. The return value tells
     * whether the view consumed the event.
     */
    private boolean touch(int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        time += 10;
        // Down time and event time are both set to time. The trailing arguments are meta state 0,
        // button state 0, x and y precision 1, device 0, edge flags 0, source 0 and flags 0.
        MotionEvent event = MotionEvent.obtain(time, time, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        return view.dispatchTouchEvent(event);
    }

    private void drag(float fromX, float fromY, float toX, float toY) {
        touch(MotionEvent.ACTION_DOWN, fromX, fromY);
        touch(MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2);
        touch(MotionEvent.ACTION_MOVE, toX, toY);
        time += 1000; // a still finger: no fling
        // The repeated move at the same spot after a 1 s gap leaves the velocity near zero when
        // the finger lifts.
        touch(MotionEvent.ACTION_MOVE, toX, toY);
        touch(MotionEvent.ACTION_UP, toX, toY);
    }

    /** Pinch around (200, 350) from a 240 px span to twice it. */
    private void zoomTwice() {
        tracker.start();
        idle();
        touch(MotionEvent.ACTION_DOWN, 100, 350);
        // The second finger goes down with pointer index 1 packed into the action's upper bits.
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 350, 300, 350);
        touch(MotionEvent.ACTION_MOVE, 80, 350, 320, 350);
        // Between the last two moves the span goes from 240 px (80..320) to 480 px (-40..440), a
        // factor of 2, with the focus at x 200 both times. CANCEL ends the gesture without an up
        // event.
        touch(MotionEvent.ACTION_MOVE, -40, 350, 440, 350);
        touch(MotionEvent.ACTION_CANCEL, -40, 350, 440, 350);
    }

    @Test
    public void fitStartRectIsReportedOnLayoutAndOnEachChangeOnly() {
        // FIT_START scales the 200x100 image by 2 and places it at the top left, which gives
        // 400x200.
        tracker.setScaleType(ImageView.ScaleType.FIT_START);
        tracker.start();
        idle();
        assertEquals(new RectF(0, 0, 400, 200), tracker.getFaceRect());
        assertEquals(1, updates.size());
        // A relayout that keeps the same size must not report the rectangle again.
        view.requestLayout();
        idle();
        assertEquals(1, updates.size());
        // Narrowing the view to 100 px gives a scale of 0.5 and a 100x50 rectangle, which becomes
        // the second update.
        view.setLayoutParams(new FrameLayout.LayoutParams(100, 600));
        idle();
        assertEquals(new RectF(0, 0, 100, 50), updates.get(1));
        assertEquals(new RectF(0, 0, 100, 50), tracker.getImageBounds());
    }

    @Test
    public void trackingDisabledIgnoresTouches() {
        tracker.setTrackingEnabled(false);
        zoomTwice();
        // With tracking off, the view does not consume the down event. The rectangle stays at the
        // centred fit: 200 px tall in a 600 px view gives a top of 200.
        assertFalse(touch(MotionEvent.ACTION_DOWN, 200, 300));
        drag(200, 300, 300, 400);
        assertEquals(new RectF(0, 200, 400, 400), tracker.getFaceRect());
        assertEquals(1, updates.size());
    }

    @Test
    public void pinchScalesAroundFocusBetweenFitAndFourTimes() {
        zoomTwice();
        // 800x400 around x 200, centred in the 600 px height it does not fill.
        assertEquals(new RectF(-200, 100, 600, 500), tracker.getFaceRect());
        // A new pinch starts from a 400 px span. Spreading it to 2400 px would go far past four
        // times the 400 px fit width, so the width stops at 1600. Closing it to 200 px would fall
        // below the fit, so the rectangle returns to the centred 400x200 fit.
        touch(MotionEvent.ACTION_DOWN, 0, 300);
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 300, 400, 300);
        touch(MotionEvent.ACTION_MOVE, -20, 300, 420, 300);
        touch(MotionEvent.ACTION_MOVE, -1000, 300, 1400, 300);
        assertEquals(1600, tracker.getFaceRect().width(), 0.01);
        touch(MotionEvent.ACTION_MOVE, 100, 300, 300, 300);
        assertEquals(new RectF(0, 200, 400, 400), tracker.getFaceRect());
    }

    @Test
    public void dragMovesZoomedImageButNotPastItsEdges() {
        tracker.start();
        idle();
        // At the fit the image cannot move, so this drag adds no update after the one made on
        // layout.
        drag(200, 300, 300, 400);
        assertEquals(1, updates.size());
        zoomTwice();
        // A 50 px drag to the left moves the 800 px wide rectangle from -200 to -250. Its top
        // stays at 100 because the 400 px height stays centred in the 600 px view.
        drag(200, 300, 150, 300);
        assertEquals(new RectF(-250, 100, 550, 500), tracker.getFaceRect());
        // A large drag to the right is clamped: left stops at 0, so no gap opens at the view's
        // left edge.
        drag(200, 300, 900, 900);
        assertEquals(new RectF(0, 100, 800, 500), tracker.getFaceRect());
    }

    @Test
    public void flingKeepsMovingAfterReleaseUntilAnEdgeOrATouch() {
        zoomTwice();
        // Moves at x 300, 250 and 200, 10 ms apart, give a leftward velocity. At release the
        // rectangle has gone 100 px left, from -200 to -300, and the fling carries it further
        // after that.
        fling(300, 250, 200);
        assertEquals(-300, tracker.getFaceRect().left, 0.01);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
        float left = tracker.getFaceRect().left;
        assertTrue(left < -300 && left > -400);
        // A new down stops the fling, so five more seconds leave left where it was.
        touch(MotionEvent.ACTION_DOWN, 200, 300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(left, tracker.getFaceRect().left, 0.01);
        touch(MotionEvent.ACTION_UP, 200, 300);
        time += 1000;
        // A rightward fling runs until the clamp stops left at 0, where it ends.
        fling(100, 150, 200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(new RectF(0, 100, 800, 500), tracker.getFaceRect());
    }

    /**
     * x lists the successive x positions at y 300; the first is used for the down, and the last is
     * repeated for the up.
     */
    private void fling(float... x) {
        touch(MotionEvent.ACTION_DOWN, x[0], 300);
        for (int i = 1; i < x.length; i++) {
            touch(MotionEvent.ACTION_MOVE, x[i], 300);
        }
        touch(MotionEvent.ACTION_UP, x[x.length - 1], 300);
    }
}
