/*
 * Two hooks: onActivityResult carries the usual request, result and Intent, and onDestroy carries
 * the closing activity.
 */
package com.renvozo.business.ads.meitu.callback;

import android.app.Activity;
import android.content.Intent;

/**
 * Forwards the ad web page screen's results and end to the app.
 */
public interface WebViewActivityCallback {
    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onDestroy(Activity activity);
}
