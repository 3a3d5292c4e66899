// Stand-in for the promotion SDK's promotion cache (an ad/promotion service with no server here):
// a folder in the app's cache dir holding one file per cached place id, because no server fills it.
package com.quaderia.sdk.internal.promo;

import android.content.Context;

import java.io.File;

public final class PromotionCache {

	private static PromotionCache instance;

	private PromotionCache() {
	}

	public static synchronized PromotionCache getInstance() {
		if (instance == null) {
			instance = new PromotionCache();
		}
		return instance;
	}

	public static File getCacheDir(Context context) {
		File dir = new File(context.getCacheDir(), "xplode_promotions");
		dir.mkdirs();
		return dir;
	}
}
