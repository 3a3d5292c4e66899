// Stand-in for the promotion SDK's shared state (an ad/promotion service with no server here):
// with no server every promotion asked for is answered "none available", because the service
// can't be had.
package com.quaderia.sdk.internal;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.quaderia.sdk.PromotionPresentFailedReason;
import com.quaderia.sdk.XplodeListener;
import com.quaderia.sdk.internal.events.PromotionEvents;
import com.quaderia.sdk.internal.ui.dock.DockManager;

import java.util.HashMap;
import java.util.Map;

public class Pack {

	private static Pack instance;

	public final ListenerRegistry listenerRegistry = new ListenerRegistry();
	public final Map<String, Boolean> activityResumedStates = new HashMap<String, Boolean>();
	public final DockManager dockManager = new DockManager();
	public Context context;
	public String pendingPromotion;
	public int promotionOrientation;
	public boolean promotionOpen;
	public boolean preloadPromotionsOnLaunch;

	public static synchronized Pack getInstance() {
		if (instance == null) {
			instance = new Pack();
		}
		return instance;
	}

	/** Asks the service for placeId's promotion; there is none, so the listeners are told so. */
	public void presentPromotion(Activity activity, String placeId) {
		BusProvider.getBus().post(new PromotionEvents.LoadStart(placeId));
		Log.i("Xplode", "No promotion available for " + placeId);
		for (XplodeListener listener : listenerRegistry.snapshot()) {
			listener.onPromotionPresentFailed(placeId, PromotionPresentFailedReason.NoPromotionAvailable);
		}
	}

	/** Drops a promotion still waiting for a resumed activity; the listeners are told it is cancelled. */
	public void dismissPromotion() {
		String placeId = pendingPromotion;
		if (placeId == null) {
			return;
		}
		pendingPromotion = null;
		for (XplodeListener listener : listenerRegistry.snapshot()) {
			listener.onPromotionPresentCancelled(placeId);
		}
	}

	public void notifyInitialized(boolean success) {
		for (XplodeListener listener : listenerRegistry.snapshot()) {
			listener.onSDKInitialized(success);
		}
	}
}
