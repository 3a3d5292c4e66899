// Stand-in for the promotion SDK's native event task (an ad/promotion service with no server here):
// hands one promotion event to the native host on the UI thread, because the service's library
// can't be had.
package com.quaderia.sdk;

public class NativeEventTask implements Runnable {

	private final int eventType;
	private final String placeId;

	public NativeEventTask(int eventType, String placeId) {
		this.eventType = eventType;
		this.placeId = placeId;
	}

	@Override
	public void run() {
		XplodeNativeListener.promotionNativeEvent(placeId, eventType);
	}
}
