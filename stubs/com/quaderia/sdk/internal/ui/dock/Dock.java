// Stand-in for the promotion SDK's dock (an ad/promotion service with no server here): a record of
// one activity's dock with no view, because the service's library and artwork can't be had.
package com.quaderia.sdk.internal.ui.dock;

public class Dock {

	public final String promotionId;
	public boolean visible;
	public int bounces;

	Dock(String promotionId) {
		this.promotionId = promotionId;
	}
}
