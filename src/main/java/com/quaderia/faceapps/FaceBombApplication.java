package com.quaderia.faceapps;

import android.app.Application;

public class FaceBombApplication extends Application {

	@Override
	public void onCreate() {
		// Adds no app-wide setup; only the platform's own startup runs.
		super.onCreate();
	}

}
