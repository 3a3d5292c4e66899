// Stand-in for an error reporting service: logException only logs, because the service and its
// server can't be had.
package com.errors.report;

import android.util.Log;

public final class ErrorReporter {

	private ErrorReporter() {
	}

	public static void logException(Throwable exception) {
		Log.e("ErrorReporter", "Caught", exception);
	}
}
