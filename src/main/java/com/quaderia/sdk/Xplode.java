package com.quaderia.sdk;

import android.app.Activity;
import android.content.Context;

import com.quaderia.sdk.internal.BounceDockTask;
import com.quaderia.sdk.internal.HideDockTask;
import com.quaderia.sdk.internal.ListenerRegistry;
import com.quaderia.sdk.internal.Pack;
import com.quaderia.sdk.internal.RemoveDockTask;
import com.quaderia.sdk.internal.analytics.Analytics;
import com.quaderia.sdk.internal.analytics.AnalyticsContext;
import com.quaderia.sdk.internal.core.SdkCore;
import com.quaderia.sdk.internal.promo.PromotionCache;
import com.quaderia.sdk.internal.ui.dock.Dock;
import com.quaderia.sdk.internal.utils.ActivityKeys;
import com.quaderia.sdk.internal.utils.threading.UiThread;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

/**
 * Static entry point to the SDK; the private constructor blocks instances.
 */
public class Xplode {
	
	public static final int SDK_VERSION = 2706;
	
	public static final String REFERRER = "referrer";
	
	private Xplode() {
		
	}

	/**
	 * Same as the four-argument form, with "native" as the unified id.
	 */
	public static void initialize(Context context, String appKey, String packageKey) {
		SdkCore.initialize(context, appKey,  packageKey, "native", true);
	}

	public static void initialize(Context context, String appKey, String packageKey, String unifiedId) {
		SdkCore.initialize(context, appKey, packageKey, unifiedId, true);
	}

	public static boolean isInitialized()
	{
		return SdkCore.isInitialized();
	}
	
	public static void addStatusListener(XplodeListener listener)
	{
		// The listener list is locked on itself for both add and remove. Adding the same listener
		// twice registers it twice.
		ListenerRegistry registry = Pack.getInstance().listenerRegistry;
		synchronized (registry.listeners) {
			registry.listeners.add(listener);
		}
	}
	
	public static void removeStatusListener(XplodeListener listener)
	{
		ListenerRegistry registry = Pack.getInstance().listenerRegistry;
		synchronized (registry.listeners) {
			Iterator iterator = registry.listeners.iterator();
			while (iterator.hasNext()) {
				// Matching is by identity, and every registration of this listener is removed,
				// duplicates included.
				if (iterator.next() == listener) {
					iterator.remove();
				}
			}
		}
	}
	
	public static void setPromotionOrientation(int orientation) {
		// Stored as given, with no range check.
		Pack.getInstance().promotionOrientation = orientation;
	}
	
	@Deprecated
	public static void showPromotion(Activity activity) {
        // Uses an empty place id.
        SdkCore.get(activity).showPromotion(activity, "");
	}

	public static void showPromotion(Activity activity, String placeId) {
        SdkCore.get(activity).showPromotion(activity, placeId);
	}

	/**
	 * @deprecated has no effect, use preloadPromotionsOnLaunch instead
	 */
	@Deprecated
    public static void cachePromotion(Activity activity) {
        
	}

	/**
	 * @deprecated has no effect, use preloadPromotionsOnLaunch instead
	 */
	@Deprecated
	public static void cachePromotion(Activity activity, String placeId){
        
    }
	
	public static void dismissPromotion() {
		Pack.getInstance().dismissPromotion();
	}

	/**
	 * @deprecated has no effect
	 */
	@Deprecated
	public static void cancelShowPromotion() {
		
	}
	
	public static void onResume(Activity activity)
	{
		Pack pack = Pack.getInstance();
		if (activity == null) {
			throw new IllegalArgumentException("Activity argument must not be null!");
		}
		AnalyticsContext.init(activity.getApplicationContext());
		Analytics.onActivityResumed(activity);
		// The activity is marked resumed before any pending promotion is presented on it.
		pack.activityResumedStates.put(ActivityKeys.keyFor(activity), true);
		// A promotion requested while no activity was resumed is shown now
		if (pack.pendingPromotion != null) {
			pack.presentPromotion(activity, pack.pendingPromotion);
			pack.pendingPromotion = null;
		}
	}
	
	public static void onPause(Activity activity)
	{
		Pack pack = Pack.getInstance();
		if (activity == null) {
			throw new IllegalArgumentException("Activity argument must not be null!");
		}
		AnalyticsContext.init(activity.getApplicationContext());
		Analytics.onActivityPaused(activity);
		// Resume state is kept per activity, keyed by ActivityKeys.keyFor.
		pack.activityResumedStates.put(ActivityKeys.keyFor(activity), false);
	}
	
	/**
	 * Sets up promotion dock for activity
	 * @param activity activity to show promotion dock for
	 * @param promotionId id of promotion for the dock
	 * @param autoShow determines, if dock will be shown automatically
	 */
	public static void setupPromotionDock(Activity activity, String promotionId, boolean autoShow)
	{
		// No initial delay.
		setupPromotionDock(activity, promotionId, autoShow, 0);
	}
	
	
	/**
	 * Sets up promotion dock for activity, with initial delay
	 * @param activity activity to show promotion dock for
	 * @param promotionId id of promotion for the dock
	 * @param autoShow determines, if dock will be shown automatically
	 * @param initialDelay delay before dock shows up
	 */
	public static void setupPromotionDock(Activity activity, String promotionId, boolean autoShow, int initialDelay)
	{
		SdkCore.get(activity).setupPromotionDock(activity, promotionId, autoShow, initialDelay);
	}
	
	/**
	 * Removes dock from screen
	 * @param activity activity to remove promotion for
	 */
	public static void removePromotionDock(Activity activity)
	{
		Pack pack = Pack.getInstance();
		if (activity == null) {
			throw new IllegalArgumentException("Activity argument must not be null!");
		}
		// The dock change is posted to UiThread as a task rather than done inline; bounce and hide
		// work the same way.
		UiThread.getInstance().post(new RemoveDockTask(pack, activity));
	}
	
	/**
	 * Makes dock bounce
	 * @param activity activity to bounce promotion dock for
	 */
	public static void bouncePromotionDock(Activity activity)
	{
		Pack pack = Pack.getInstance();
		if (activity == null) {
			throw new IllegalArgumentException("Activity argument must not be null!");
		}
		UiThread.getInstance().post(new BounceDockTask(pack, activity));
	}
	
	/**
	 * Shows promotion dock
	 * @param activity activity to show promotion dock for
	 * @param hideDelay delay before dock will hide again
	 */
	public static void showPromotionDock(Activity activity, int hideDelay)
	{
		SdkCore.get(activity).showPromotionDock(activity, hideDelay);
	}
	
	/**
	 * Hides promotion dock
	 * @param activity activity to hide promotion dock for
	 * @param showDelay delay before dock will show up again
	 */
	public static void hidePromotionDock(Activity activity, int showDelay)
	{
		Pack pack = Pack.getInstance();
		if (activity == null) {
			throw new IllegalArgumentException("Activity argument must not be null!");
		}
		UiThread.getInstance().post(new HideDockTask(pack, activity, showDelay));
	}

	/**
	 * Allow to check if a promotion with certain id is cached
	 * It will return false if there is no cache for this promotion or the id is null
	 * @param placeId - promotion id to be checked
	 */
	public static boolean isPromotionCached(String placeId) {
		Pack pack = Pack.getInstance();
		if (placeId != null) {
			PromotionCache.getInstance();
			Context context = pack.context;
			// Cached means only that a file named after placeId exists in the cache directory.
			if (new File(PromotionCache.getCacheDir(context), placeId).exists()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Allow to check if a promotion is open or not
	 * @return boolean status
	 */
	public static boolean isPromotionOpen() {
		return Pack.getInstance().promotionOpen;
	}

    /**
     * Allows to check if promotion dock is visible
     * @param activity activity dock is attached to
     * @return true, if dock is visible, false otherwise
     */
    public static boolean isPromotionDockVisible(Activity activity) {
        Pack pack = Pack.getInstance();
        if (activity == null) {
            throw new IllegalArgumentException("Activity argument must not be null!");
        }
        // Visible needs both an attached dock and its visible flag. hasPromotionDock checks
        // attachment alone, through the docks map.
        Dock dock = pack.dockManager.getDock(activity);
        return dock != null && dock.visible;
    }

	/**
	 * Allows to check if promotion dock is attached to activity
	 * @param activity activity to check if dock is attached to
	 * @return true, if promotion dock is attached, false otherwise
	 */
	public static boolean hasPromotionDock(Activity activity)
	{
		Pack pack = Pack.getInstance();
		if (activity == null) {
			throw new IllegalArgumentException("Activity argument must not be null!");
		}
		return pack.dockManager.docks.get(ActivityKeys.keyFor(activity)) != null;
	}

	/**
	 * Log analytics event
	 * @param context context to use for event logging
	 * @param eventName name of event to be logged
	 */
	public static void logEvent(Context context, String eventName)
	{
		if (context == null) {
			throw new IllegalArgumentException("Context argument must not be null!");
		}
		// The analytics context is initialised from the application context before every log call.
		AnalyticsContext.init(context.getApplicationContext());
		// Logged with no parameters.
		Analytics.logEvent(eventName, null, false);
	}

	/**
	 * Log analytics event, with parameters
	 * @param context context to use for event logging
	 * @param eventName name of event to be logged
	 * @param params dictionary of parameters to log with event
	 */
	public static void logEvent(Context context, String eventName, Map params)
	{
		if (context == null) {
			throw new IllegalArgumentException("Context argument must not be null!");
		}
		AnalyticsContext.init(context.getApplicationContext());
		Analytics.logEvent(eventName, params, false);
	}

	/**
	 * Mark monetization event for context
	 * @param context context to use for event logging
	 * @param eventName event name that will be used for logging
	 */
	public static void logMonetization(Context context, String eventName)
	{
		SdkCore.get(context).logMonetization(eventName);
	}

    /**
     * Sets whether promotions are preloaded on launch
     * @param preload true to preload promotions on launch
     */
	public static void preloadPromotionsOnLaunch(boolean preload) {
        // Only stores the flag in Pack.
        Pack.getInstance().preloadPromotionsOnLaunch = preload;
    }
}
