package com.quaderia.faceapps;

import android.app.Application;

public class FaceBombApplication extends Application {

	@Override
	public void onCreate() {
		// Starts loading the share targets now, so the sharing screen has them on its first opening.
		super.onCreate();
		com.quaderia.faceapps.sharing.ShareManager.getInstance(this);
	}

}
