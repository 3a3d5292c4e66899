// Stand-in for the promotion SDK's analytics context (an ad/promotion service with no server here):
// keeps the application context the events are logged for, because the service can't be had.
package com.quaderia.sdk.internal.analytics;

import android.content.Context;

public final class AnalyticsContext {

	static Context context;

	private AnalyticsContext() {
	}

	public static void init(Context applicationContext) {
		context = applicationContext;
	}
}
