// Stand-in for a third-party startup SDK: start only logs, because the SDK itself can't be had.
package com.thirdparty.sdk;

import android.app.Activity;
import android.util.Log;

public final class Initializer {

	private Initializer() {
	}

	public static void start(Activity activity) {
		Log.i("Initializer", "Started for " + activity.getClass().getSimpleName());
	}
}
