/*
 * Bridges promotion and dock activity in the SDK to native code through one shared instance.
 * registerNativeListener creates that instance once, and the constructor subscribes it both as a
 * status listener and on the Otto bus. Status callbacks call their own native method on the
 * calling thread. Each bus event is mapped to a NativePromotionEvents ordinal and posted to the UI
 * thread inside a NativeEventTask.
 */
package com.quaderia.sdk;

import com.squareup.otto.Subscribe;
import com.quaderia.sdk.internal.BusProvider;
import com.quaderia.sdk.internal.events.PromotionEvents;
import com.quaderia.sdk.internal.utils.threading.UiThread;

public class XplodeNativeListener extends SimpleXplodeListener {
	
	private static XplodeNativeListener instance = null;
	
	/**
	 * Synchronized so that concurrent first calls still create only one instance; later calls only
	 * log, so the listener is never registered twice.
	 */
	public static synchronized void registerNativeListener() {
		if (instance == null) {
			instance = new XplodeNativeListener();
		}
		android.util.Log.d("Xplode", "Native listener registered.");
	}
	
	private XplodeNativeListener() {
        // Nothing in this class unregisters it, and the static field keeps it, so it stays
        // subscribed for the life of the process.
        Xplode.addStatusListener(this);
        BusProvider.getBus().register(this);
	}
	
	@Override
	public void onSDKInitialized(boolean success) {
		sdkInitialized(success);
	}
	
	@Override
	public boolean onPromotionPresent(String placeID)
	{
		// The native method's answer is handed back to the SDK as this listener's result.
		return promotionPresent(placeID);
	}

	@Override
	public void onPromotionPresentFailed(String placeID, PromotionPresentFailedReason reason)
	{
		// A failure reaches native code twice: once through promotionFailed and once as a
		// PromotionFailLoading code posted to the UI thread.
		promotionFailed(placeID);
		dispatchPromotionNativeEvent(placeID, NativePromotionEvents.PromotionFailLoading.ordinal());
	}

	@Override
	public void onPromotionPresentCancelled(String placeID)
	{
		promotionCancelled(placeID);
		// Cancellation posts the same PromotionFailLoading code as a failure, so the event code
		// alone cannot tell the two apart; only promotionCancelled can.
		dispatchPromotionNativeEvent(placeID, NativePromotionEvents.PromotionFailLoading.ordinal());
	}

	@Override
	public void onPromotionClosed(String placeID)
	{
		// This overload takes the status callback; the bus overload taking PromotionEvents.Close
		// sends the PromotionDidClose code instead.
		promotionClosed(placeID);
	}

	@Subscribe
	public void onPromotionOpenStart(PromotionEvents.OpenStart event)
	{
		// Each bus handler only picks the matching NativePromotionEvents constant and passes the
		// event's placeId through unchanged.
		dispatchPromotionNativeEvent(event.placeId, NativePromotionEvents.PromotionWillOpen.ordinal());
	}

	@Subscribe
	public void onPromotionOpenFinished(PromotionEvents.OpenFinished event)
	{
		dispatchPromotionNativeEvent(event.placeId, NativePromotionEvents.PromotionDidOpen.ordinal());
	}

	/**
	 * Takes PromotionEvents.CloseStart, posted as a close begins; onPromotionClosed(Close) sends
	 * PromotionDidClose once it is done.
	 */
	@Subscribe
	public void onPromotionCloseStart(PromotionEvents.CloseStart event)
	{
		dispatchPromotionNativeEvent(event.placeId, NativePromotionEvents.PromotionWillClose.ordinal());
	}

	@Subscribe
	public void onPromotionClosed(PromotionEvents.Close event)
	{
		dispatchPromotionNativeEvent(event.placeId, NativePromotionEvents.PromotionDidClose.ordinal());
	}
	
	@Subscribe
	public void onPromotionLoadStart(PromotionEvents.LoadStart event)
	{
		dispatchPromotionNativeEvent(event.placeId, NativePromotionEvents.PromotionWillLoad.ordinal());
	}
	
	@Subscribe
	public void onPromotionLoadFinished(PromotionEvents.LoadFinished event)
	{
		dispatchPromotionNativeEvent(event.placeId, NativePromotionEvents.PromotionDidLoad.ordinal());
	}
	
	@Subscribe
	public void onDockShowStart(PromotionEvents.DockShowStart event)
	{
		dispatchPromotionNativeEvent(event.placeId, NativePromotionEvents.PromotionWillShowDock.ordinal());
	}
	
	@Subscribe
	public void onDockShowFinished(PromotionEvents.DockShowFinished event)
	{
		dispatchPromotionNativeEvent(event.placeId, NativePromotionEvents.PromotionDidShowDock.ordinal());
	}
	
	@Subscribe
	public void onDockHideStart(PromotionEvents.DockHideStart event)
	{
		dispatchPromotionNativeEvent(event.placeId, NativePromotionEvents.PromotionWillHideDock.ordinal());
	}
	
	@Subscribe
	public void onDockHideFinished(PromotionEvents.DockHideFinished event)
	{
		dispatchPromotionNativeEvent(event.placeId, NativePromotionEvents.PromotionDidHideDock.ordinal());
	}
	
	@Subscribe
	public void onVideoStart(PromotionEvents.VideoStart event)
	{
		dispatchPromotionNativeEvent(event.placeId, NativePromotionEvents.PromotionDidStartPlayback.ordinal());
	}
	
	@Subscribe
	public void onVideoFinished(PromotionEvents.VideoFinished event)
	{
		dispatchPromotionNativeEvent(event.placeId, NativePromotionEvents.PromotionDidFinishPlayback.ordinal());
	}
	
	@Subscribe
	public void onVideoAborted(PromotionEvents.VideoAborted event)
	{
		dispatchPromotionNativeEvent(event.placeId, NativePromotionEvents.PromotionDidAbortPlayback.ordinal());
	}
	
	@Subscribe
	public void onClick(PromotionEvents.Click event)
	{
		dispatchPromotionNativeEvent(event.placeId, NativePromotionEvents.PromotionDidClick.ordinal());
	}
	
	/**
	 * Native code receives the enum ordinal, so reordering
	 * NativePromotionEvents changes the codes it sees.
	 */
	private static void dispatchPromotionNativeEvent(String placeID, int nativeEventType) {
        // Delivery is posted to the UI thread rather than made on the thread that posted the bus
        // event.
        UiThread.getInstance().post(new NativeEventTask(nativeEventType, placeID));
	}
	
	/**
	 * These natives must be bound by a loaded native library before any callback fires, or Java
	 * throws UnsatisfiedLinkError.
	 */
	private static native void sdkInitialized(boolean success);
	
	private static native boolean promotionPresent(String placeId);
	private static native void promotionClosed(String placeId);
	private static native void promotionFailed(String placeId);
	private static native void promotionCancelled(String placeId);
	
	/**
	 * Package-private rather than private, so other classes in this package can call it.
	 */
	static native void promotionNativeEvent(String placeId, int eventType);
}
