// Stand-in for the promotion SDK's listener adapter (an ad/promotion service with no server here):
// every callback does nothing and a promotion may be shown, because the service's library can't be had.
package com.quaderia.sdk;

public class SimpleXplodeListener implements XplodeListener {

	@Override
	public void onSDKInitialized(boolean isInitialized) {
	}

	@Override
	public boolean onPromotionPresent(String placeId) {
		return true;
	}

	@Override
	public void onPromotionPresentFailed(String placeId, PromotionPresentFailedReason reason) {
	}

	@Override
	public void onPromotionPresentCancelled(String placeId) {
	}

	@Override
	public void onPromotionClicked(String placeId) {
	}

	@Override
	public void onPromotionClosed(String placeId) {
	}

	@Override
	public void onVideoPlaybackFinished(String placeId) {
	}
}
