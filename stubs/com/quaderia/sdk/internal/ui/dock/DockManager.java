// Stand-in for the promotion SDK's dock holder (an ad/promotion service with no server here): dock
// records per activity, shown and hidden with the matching bus events, delays in seconds, because
// the service's library can't be had.
package com.quaderia.sdk.internal.ui.dock;

import android.app.Activity;
import android.util.Log;

import com.quaderia.sdk.internal.BusProvider;
import com.quaderia.sdk.internal.events.PromotionEvents;
import com.quaderia.sdk.internal.utils.ActivityKeys;
import com.quaderia.sdk.internal.utils.threading.UiThread;

import java.util.HashMap;
import java.util.Map;

public class DockManager {

	public final Map<String, Dock> docks = new HashMap<String, Dock>();

	public Dock getDock(Activity activity) {
		return docks.get(ActivityKeys.keyFor(activity));
	}

	/** A new dock replaces the activity's old one; with autoShow it shows after initialDelay. */
	public void setup(Activity activity, String promotionId, boolean autoShow, int initialDelay) {
		String key = ActivityKeys.keyFor(activity);
		Dock dock = new Dock(promotionId);
		docks.put(key, dock);
		if (autoShow) {
			if (initialDelay > 0) {
				later(key, dock, true, initialDelay);
			} else {
				setVisible(dock, true);
			}
		}
	}

	/** Shows the dock; with a positive hideDelay it hides again after that many seconds. */
	public void show(Activity activity, int hideDelay) {
		Dock dock = getDock(activity);
		if (dock == null) {
			Log.w("Xplode", "No promotion dock set up for " + activity);
			return;
		}
		setVisible(dock, true);
		if (hideDelay > 0) {
			later(ActivityKeys.keyFor(activity), dock, false, hideDelay);
		}
	}

	/** Hides the dock; with a positive showDelay it shows again after that many seconds. */
	public void hide(Activity activity, int showDelay) {
		Dock dock = getDock(activity);
		if (dock == null) {
			return;
		}
		setVisible(dock, false);
		if (showDelay > 0) {
			later(ActivityKeys.keyFor(activity), dock, true, showDelay);
		}
	}

	/** Only a visible dock bounces. */
	public void bounce(Activity activity) {
		Dock dock = getDock(activity);
		if (dock != null && dock.visible) {
			dock.bounces++;
		}
	}

	public void remove(Activity activity) {
		Dock dock = docks.remove(ActivityKeys.keyFor(activity));
		if (dock != null) {
			setVisible(dock, false);
		}
	}

	private void setVisible(Dock dock, boolean visible) {
		if (dock.visible == visible) {
			return;
		}
		BusProvider.getBus().post(visible ? new PromotionEvents.DockShowStart(dock.promotionId)
				: new PromotionEvents.DockHideStart(dock.promotionId));
		dock.visible = visible;
		BusProvider.getBus().post(visible ? new PromotionEvents.DockShowFinished(dock.promotionId)
				: new PromotionEvents.DockHideFinished(dock.promotionId));
	}

	/** A change that comes due after a removed or replaced dock is dropped. */
	private void later(final String key, final Dock dock, final boolean visible, int seconds) {
		UiThread.getInstance().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (docks.get(key) == dock) {
					setVisible(dock, visible);
				}
			}
		}, seconds * 1000L);
	}
}
