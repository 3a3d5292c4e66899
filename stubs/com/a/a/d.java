// Stand-in for an obfuscated crash reporter: a(Throwable) only logs, because the reporter and its
// server can't be had.
package com.a.a;

import android.util.Log;

public final class d {

	private d() {
	}

	public static void a(Throwable throwable) {
		Log.e("CrashReporter", "Caught", throwable);
	}
}
