// Stand-in for the promotion SDK's listener registry (an ad/promotion service with no server here):
// the status listeners, locked on the list, because the service's library can't be had.
package com.quaderia.sdk.internal;

import com.quaderia.sdk.XplodeListener;

import java.util.ArrayList;
import java.util.List;

public class ListenerRegistry {

	public final List<XplodeListener> listeners = new ArrayList<XplodeListener>();

	/** A copy taken under the lock, so a listener may add or remove listeners while told. */
	List<XplodeListener> snapshot() {
		synchronized (listeners) {
			return new ArrayList<XplodeListener>(listeners);
		}
	}
}
