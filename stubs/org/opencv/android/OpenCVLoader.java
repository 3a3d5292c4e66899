// Stand-in for OpenCV's Android loader (org.opencv.android.OpenCVLoader): initDebug() loads OpenCV's
// native library through the desktop jar's loader, because the desktop jar lacks OpenCV's Android part.
package org.opencv.android;

public final class OpenCVLoader {

	private OpenCVLoader() {
	}

	/** Loads the native library; true when it is loaded. */
	public static boolean initDebug() {
		try {
			nu.pattern.OpenCV.loadLocally();
			return true;
		} catch (Throwable t) {
			return false;
		}
	}
}
