// Stand-in for the promotion SDK's status listener (an ad/promotion service with no server here):
// the interface the app implements, because the service's own library can't be had.
package com.quaderia.sdk;

public interface XplodeListener {

	void onSDKInitialized(boolean isInitialized);

	/** Returns whether the promotion for placeId may be shown. */
	boolean onPromotionPresent(String placeId);

	void onPromotionPresentFailed(String placeId, PromotionPresentFailedReason reason);

	void onPromotionPresentCancelled(String placeId);

	void onPromotionClicked(String placeId);

	void onPromotionClosed(String placeId);

	void onVideoPlaybackFinished(String placeId);
}
