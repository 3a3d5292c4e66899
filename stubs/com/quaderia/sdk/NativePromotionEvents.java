// Stand-in for the promotion SDK's native event codes (an ad/promotion service with no server here):
// the native host receives each constant's ordinal, because the service's library can't be had.
package com.quaderia.sdk;

public enum NativePromotionEvents {
	PromotionWillLoad,
	PromotionDidLoad,
	PromotionFailLoading,
	PromotionWillOpen,
	PromotionDidOpen,
	PromotionWillClose,
	PromotionDidClose,
	PromotionDidClick,
	PromotionWillShowDock,
	PromotionDidShowDock,
	PromotionWillHideDock,
	PromotionDidHideDock,
	PromotionDidStartPlayback,
	PromotionDidFinishPlayback,
	PromotionDidAbortPlayback
}
