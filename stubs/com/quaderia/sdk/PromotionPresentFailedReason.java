// Stand-in for the promotion SDK's failure reasons (an ad/promotion service with no server here):
// with no server there is never a promotion to show, because the service can't be had.
package com.quaderia.sdk;

public enum PromotionPresentFailedReason {
	NoPromotionAvailable
}
