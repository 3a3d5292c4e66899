/*
 * Tests the static entry points of the Xplode SDK under Robolectric: listener registration and the
 * initialization callback, promotion requests tied to activity resume, the per-activity promotion
 * dock with timed show and hide, cache lookups, logging and the native-listener bridge. The SDK
 * keeps its state in statics, so a @Before dismisses any waiting promotion, and tests remove the
 * listeners they add. Callbacks and dock changes are posted to the main looper, so tests idle the
 * looper or advance its clock before checking what Recorder collected or what the dock reports.
 */
package com.quaderia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.Message;

import com.quaderia.faceapps.activities.MainActivity;
import com.quaderia.sdk.internal.BusProvider;
import com.quaderia.sdk.internal.Pack;
import com.quaderia.sdk.internal.promo.PromotionCache;
import com.quaderia.sdk.internal.ui.dock.Dock;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class XplodeTest {

	/**
	 * Records each callback as a string in told, so tests can compare the exact sequence of calls.
	 */
	static class Recorder extends SimpleXplodeListener {
		final List<String> told = new ArrayList<>();

		@Override
		public void onSDKInitialized(boolean success) {
			told.add("init " + success);
		}

		@Override
		public void onPromotionPresentFailed(String placeId, PromotionPresentFailedReason reason) {
			told.add("failed " + placeId + " " + reason);
		}

		@Override
		public void onPromotionPresentCancelled(String placeId) {
			told.add("cancelled " + placeId);
		}
	}

	private final Recorder recorder = new Recorder();

	@Before
	public void dropWaitingPromotion() {
		// The SDK's state is static: a promotion left waiting by an earlier test would answer here.
		Xplode.dismissPromotion();
	}

	/**
	 * Advances the looper's fake clock and runs every posted or delayed task that comes due;
	 * idleFor(0) runs only the tasks already due.
	 */
	private static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	@Test
	public void mainScreenSetsUpTheDockOnceInitialized() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(Xplode.isInitialized());
		assertTrue(Xplode.hasPromotionDock(activity));
		assertTrue(Xplode.isPromotionDockVisible(activity));
		// showPromotionDock(this, 1): hidden again a second later, still attached
		idleFor(1000);
		assertTrue(Xplode.hasPromotionDock(activity));
		assertFalse(Xplode.isPromotionDockVisible(activity));
	}

	@Test
	public void initializeTellsListenersLaterAndRemovalDropsEveryRegistration() {
		// twice is added two times and removed once. It then hears nothing, which shows that a
		// single removal drops both registrations.
		Recorder twice = new Recorder();
		Xplode.addStatusListener(recorder);
		Xplode.addStatusListener(twice);
		Xplode.addStatusListener(twice);
		Xplode.removeStatusListener(twice);
		Xplode.initialize(RuntimeEnvironment.getApplication(), "key", "secret");
		assertTrue(Xplode.isInitialized());
		// initialize posts its callback, so nothing is told until the looper runs.
		assertEquals(List.of(), recorder.told);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("init true"), recorder.told);
		assertEquals(List.of(), twice.told);
		Xplode.removeStatusListener(recorder);
	}

	@Test
	public void promotionAskedWhilePausedWaitsForTheNextResume() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		Xplode.addStatusListener(recorder);
		Xplode.showPromotion(controller.get(), "logo_pressed");
		// With no cached promotion, the request fails at once with NoPromotionAvailable.
		assertEquals(List.of("failed logo_pressed NoPromotionAvailable"), recorder.told);
		controller.pause();
		// the first resume's ShowPromotionRunnable comes due while paused
		idleFor(800);
		assertEquals(1, recorder.told.size());
		// Resuming delivers the held app_foreground request, which fails the same way. A further
		// pause and resume adds nothing, so that request is delivered only once.
		controller.resume();
		assertEquals("failed app_foreground NoPromotionAvailable", recorder.told.get(1));
		controller.pause().resume();
		assertEquals(2, recorder.told.size());
		// onResume rejects a null activity with IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> Xplode.onResume(null));
		Xplode.removeStatusListener(recorder);
	}

	@Test
	public void dismissCancelsTheWaitingPromotion() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Xplode.addStatusListener(recorder);
		// The promotion that is asked for waits until onResume. Dismissing it first makes that
		// resume report it as cancelled instead.
		Xplode.showPromotion(activity, "image_picked");
		Xplode.dismissPromotion();
		Xplode.onResume(activity);
		assertEquals(List.of("cancelled image_picked"), recorder.told);
		Xplode.removeStatusListener(recorder);
	}

	@Test
	public void dockIsShownHiddenBouncedAndRemovedPerActivity() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Activity other = Robolectric.buildActivity(Activity.class).setup().get();
		Xplode.setupPromotionDock(activity, "dock", false);
		// Set up with true and 3, other's dock is shown only after 3 s: the check at 2 s finds it
		// hidden, and the one at 3 s finds it visible.
		Xplode.setupPromotionDock(other, "dock", true, 3);
		assertTrue(Xplode.hasPromotionDock(activity));
		assertFalse(Xplode.isPromotionDockVisible(activity));
		assertFalse(Xplode.isPromotionDockVisible(other));
		Xplode.showPromotionDock(activity, 0);
		assertTrue(Xplode.isPromotionDockVisible(activity));
		// Hiding with 2 takes effect once the posted task runs, and the dock comes back 2 s later.
		Xplode.hidePromotionDock(activity, 2);
		assertTrue("hidden by a task on the UI thread", Xplode.isPromotionDockVisible(activity));
		idleFor(0);
		assertFalse(Xplode.isPromotionDockVisible(activity));
		idleFor(2000);
		assertTrue(Xplode.isPromotionDockVisible(activity));
		assertFalse(Xplode.isPromotionDockVisible(other));
		idleFor(1000);
		assertTrue(Xplode.isPromotionDockVisible(other));
		// The Dock is taken before removal, so its bounce count can still be read afterwards.
		Dock dock = Pack.getInstance().dockManager.getDock(activity);
		Xplode.bouncePromotionDock(activity);
		Xplode.removePromotionDock(activity);
		// Both the bounce and the removal are posted; idling runs them, and the bounce still
		// counts once.
		idleFor(0);
		assertEquals(1, dock.bounces);
		assertFalse(Xplode.hasPromotionDock(activity));
		assertFalse(Xplode.isPromotionDockVisible(activity));
		assertTrue(Xplode.hasPromotionDock(other));
		assertThrows(IllegalArgumentException.class, () -> Xplode.bouncePromotionDock(null));
	}

	@Test
	public void promotionIsCachedOnlyWhenItsFileIsInTheCacheFolder() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Xplode.initialize(app, "key", "secret");
		// A null place and a place with no file in the cache folder both answer false; an empty
		// file named after the place is enough to count as cached.
		assertFalse(Xplode.isPromotionCached(null));
		assertFalse(Xplode.isPromotionCached("logo_pressed"));
		assertTrue(new File(PromotionCache.getCacheDir(app), "logo_pressed").createNewFile());
		assertTrue(Xplode.isPromotionCached("logo_pressed"));
	}

	@Test
	public void eventsAndMonetizationAreLogged() {
		Application app = RuntimeEnvironment.getApplication();
		Xplode.logEvent(app, "shared", Map.of("to", "mail"));
		Xplode.logMonetization(app, "bought");
		List<String> logged = new ArrayList<>();
		// Logs are read back under the Xplode tag, with the event's map printed in its toString
		// form.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Xplode")) {
			logged.add(item.msg);
		}
		assertTrue(logged.contains("Event shared {to=mail}"));
		assertTrue(logged.contains("Monetization bought"));
		assertThrows(IllegalArgumentException.class, () -> Xplode.logEvent(null, "shared"));
	}

	@Test
	public void nativeListenerForwardsBusEventsThroughTheUiThread() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		XplodeNativeListener.registerNativeListener();
		try {
			Xplode.setupPromotionDock(activity, "dock", true);
			List<String> queued = new ArrayList<>();
			// Walks the main looper's message queue through its private fields and collects the
			// pending NativeEventTask callbacks without running them.
			Message m = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages");
			for (; m != null; m = ReflectionHelpers.getField(m, "next")) {
				if (m.getCallback() instanceof NativeEventTask) {
					// eventType is an ordinal into NativePromotionEvents.
					int type = ReflectionHelpers.getField(m.getCallback(), "eventType");
					queued.add(ReflectionHelpers.getField(m.getCallback(), "placeId") + " "
							+ NativePromotionEvents.values()[type]);
				}
			}
			assertEquals(List.of("dock PromotionWillShowDock", "dock PromotionDidShowDock"), queued);
			// The tasks, and status callbacks at once, end in the native host this machine lacks.
			assertThrows(UnsatisfiedLinkError.class, () -> shadowOf(Looper.getMainLooper()).runOneTask());
			Xplode.onResume(activity);
			assertThrows(UnsatisfiedLinkError.class, () -> Xplode.showPromotion(activity, "logo_pressed"));
		} finally {
			// The listener list is copied before any removal so it is not changed while being
			// iterated. Clearing instance afterwards lets a later registerNativeListener create a
			// fresh listener.
			for (XplodeListener listener : new ArrayList<>(Pack.getInstance().listenerRegistry.listeners)) {
				if (listener instanceof XplodeNativeListener) {
					Xplode.removeStatusListener(listener);
					BusProvider.getBus().unregister(listener);
				}
			}
			ReflectionHelpers.setStaticField(XplodeNativeListener.class, "instance", null);
		}
	}
}
