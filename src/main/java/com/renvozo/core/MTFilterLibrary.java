/*
 * Stores the application context passed to ndkInit and uses it to supply an AssetManager, falling
 * back to MteApplication's context when none was stored. ndkInit always returns false.
 */
package com.renvozo.core;

import android.content.Context;
import android.content.res.AssetManager;
import android.support.annotation.Keep;

@Keep
public class MTFilterLibrary {

	private static Context applicationContext;

	public static boolean ndkInit(Context ctx) {
		if (ctx != null) {
			applicationContext = ctx.getApplicationContext();
		}
		return false;
	}

	public static AssetManager getAssetManager() {
		if (applicationContext == null) {
			return MteApplication.getInstance().getContext()==null?null:MteApplication.getInstance().getContext().getAssets();
		} else {
			return applicationContext.getAssets();
		}
	}
}
