// Stand-in for the promotion SDK's core (an ad/promotion service with no server here): initializing
// needs no server, promotions are asked for only on a resumed activity, because the service can't
// be had.
package com.quaderia.sdk.internal.core;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.quaderia.sdk.internal.Pack;
import com.quaderia.sdk.internal.analytics.Analytics;
import com.quaderia.sdk.internal.utils.ActivityKeys;
import com.quaderia.sdk.internal.utils.threading.UiThread;

public class SdkCore {

	private static final SdkCore INSTANCE = new SdkCore();
	private static volatile boolean initialized;

	/**
	 * Marks the SDK initialized at once; the status listeners are told on the UI thread afterwards,
	 * as a service answering later would, when reportStatus is set.
	 */
	public static void initialize(Context context, String appKey, String packageKey, String unifiedId,
			boolean reportStatus) {
		final Pack pack = Pack.getInstance();
		pack.context = context.getApplicationContext();
		initialized = true;
		Log.i("Xplode", "Initialized " + appKey + " (" + unifiedId + ")");
		if (reportStatus) {
			UiThread.getInstance().post(new Runnable() {
				@Override
				public void run() {
					pack.notifyInitialized(true);
				}
			});
		}
	}

	public static boolean isInitialized() {
		return initialized;
	}

	public static SdkCore get(Context context) {
		Pack pack = Pack.getInstance();
		if (pack.context == null) {
			pack.context = context.getApplicationContext();
		}
		return INSTANCE;
	}

	/** On a resumed activity the promotion is asked for now, else it waits for the next resume. */
	public void showPromotion(Activity activity, String placeId) {
		Pack pack = Pack.getInstance();
		if (Boolean.TRUE.equals(pack.activityResumedStates.get(ActivityKeys.keyFor(activity)))) {
			pack.presentPromotion(activity, placeId);
		} else {
			pack.pendingPromotion = placeId;
		}
	}

	public void setupPromotionDock(Activity activity, String promotionId, boolean autoShow, int initialDelay) {
		Pack.getInstance().dockManager.setup(activity, promotionId, autoShow, initialDelay);
	}

	public void showPromotionDock(Activity activity, int hideDelay) {
		Pack.getInstance().dockManager.show(activity, hideDelay);
	}

	public void logMonetization(String eventName) {
		Analytics.logEvent(eventName, null, true);
	}
}
