// Stand-in for the promotion SDK's analytics (an ad/promotion service with no server here): events
// and activity changes are logged, not sent, because the service's server can't be had.
package com.quaderia.sdk.internal.analytics;

import android.app.Activity;
import android.util.Log;

import java.util.Map;

public final class Analytics {

	private static final String TAG = "Xplode";

	private Analytics() {
	}

	public static void onActivityResumed(Activity activity) {
		Log.d(TAG, "Resumed " + activity.getClass().getSimpleName());
	}

	public static void onActivityPaused(Activity activity) {
		Log.d(TAG, "Paused " + activity.getClass().getSimpleName());
	}

	public static void logEvent(String eventName, Map params, boolean monetization) {
		Log.i(TAG, (monetization ? "Monetization " : "Event ") + eventName
				+ (params == null ? "" : " " + params));
	}
}
