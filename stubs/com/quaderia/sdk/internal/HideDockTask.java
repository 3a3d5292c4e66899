// Stand-in for the promotion SDK's hide dock task (an ad/promotion service with no server here):
// hides the activity's dock record on the UI thread, because the service's library can't be had.
package com.quaderia.sdk.internal;

import android.app.Activity;

public class HideDockTask implements Runnable {

	private final Pack pack;
	private final Activity activity;
	private final int showDelay;

	public HideDockTask(Pack pack, Activity activity, int showDelay) {
		this.pack = pack;
		this.activity = activity;
		this.showDelay = showDelay;
	}

	@Override
	public void run() {
		pack.dockManager.hide(activity, showDelay);
	}
}
