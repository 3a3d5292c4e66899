// Stand-in for the promotion SDK's activity keys (an ad/promotion service with no server here): one
// key per activity instance, so no activity is held, because the service's library can't be had.
package com.quaderia.sdk.internal.utils;

import android.app.Activity;

public final class ActivityKeys {

	private ActivityKeys() {
	}

	public static String keyFor(Activity activity) {
		return activity.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(activity));
	}
}
