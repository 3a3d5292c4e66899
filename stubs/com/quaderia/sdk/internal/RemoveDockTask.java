// Stand-in for the promotion SDK's remove dock task (an ad/promotion service with no server here):
// removes the activity's dock record on the UI thread, because the service's library can't be had.
package com.quaderia.sdk.internal;

import android.app.Activity;

public class RemoveDockTask implements Runnable {

	private final Pack pack;
	private final Activity activity;

	public RemoveDockTask(Pack pack, Activity activity) {
		this.pack = pack;
		this.activity = activity;
	}

	@Override
	public void run() {
		pack.dockManager.remove(activity);
	}
}
