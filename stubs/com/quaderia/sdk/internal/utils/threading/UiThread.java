// Stand-in for the promotion SDK's UI thread poster (an ad/promotion service with no server here):
// runs tasks later on the main looper, because the service's library can't be had.
package com.quaderia.sdk.internal.utils.threading;

import android.os.Handler;
import android.os.Looper;

public final class UiThread {

	private static UiThread instance;

	private final Handler handler = new Handler(Looper.getMainLooper());

	private UiThread() {
	}

	public static synchronized UiThread getInstance() {
		if (instance == null) {
			instance = new UiThread();
		}
		return instance;
	}

	public void post(Runnable task) {
		handler.post(task);
	}

	public void postDelayed(Runnable task, long delayMillis) {
		handler.postDelayed(task, delayMillis);
	}
}
