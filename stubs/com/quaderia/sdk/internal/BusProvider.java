// Stand-in for the promotion SDK's event bus holder (an ad/promotion service with no server here):
// hands out one Otto bus, because the service's library can't be had.
package com.quaderia.sdk.internal;

import com.squareup.otto.Bus;

public final class BusProvider {

	private static final Bus BUS = new Bus();

	private BusProvider() {
	}

	public static Bus getBus() {
		return BUS;
	}
}
