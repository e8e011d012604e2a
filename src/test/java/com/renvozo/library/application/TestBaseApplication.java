/*
 * Robolectric's application gives Settings.Secure a fixed ANDROID_ID before BaseApplication
 * starts.
 */
package com.renvozo.library.application;

import android.provider.Settings;

/**
 * Robolectric starts this in place of BaseApplication. A device always has an ANDROID_ID, and
 * ApiParams reads it once when it loads, whichever test that happens in; Robolectric's settings
 * start without one.
 */
public class TestBaseApplication extends BaseApplication {
    @Override
    public void onCreate() {
        // This comes before super.onCreate, so the ID exists before anything the base application
        // starts can read it.
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        super.onCreate();
    }
}
