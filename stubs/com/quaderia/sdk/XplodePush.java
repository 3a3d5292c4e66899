// Stand-in for the promotion SDK's push registration (an ad/promotion service with no server here):
// it keeps the sender id and notification icon and logs them, because there is no push server.
package com.quaderia.sdk;

import android.util.Log;

public final class XplodePush {

	static String senderId;
	static int notificationIcon;

	private XplodePush() {
	}

	public static void register(String senderId, int notificationIcon) {
		XplodePush.senderId = senderId;
		XplodePush.notificationIcon = notificationIcon;
		Log.i("Xplode", "Push registered for sender " + senderId);
	}
}
