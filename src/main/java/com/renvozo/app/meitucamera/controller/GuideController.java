/*
 * Shows short toasts when tap-to-shoot is switched and a one-time AR tip, and records the tip in a
 * private SharedPreferences file so that later calls stay silent.
 */
package com.renvozo.app.meitucamera.controller;

import android.app.Activity;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.renvozo.app.meitucamera.CameraResources;

/**
 * The camera's guide tips: switching the tap-to-shoot mode tells whether it is now on or off, and
 * the first time the AR icon shows, a tip points the user to the AR stickers (once per install).
 */
public class GuideController {

    private static final String PREFS = "camera_guide";
    private static final String KEY_AR_GUIDE_SHOWN = "ar_guide_shown";

    private final Activity activity;

    public GuideController(Activity activity) {
        this.activity = activity;
    }

    public void onTapModeEnabled() {
        Toast.makeText(activity, CameraResources.StringIds.meitu_camera__touch_take_photo_open, Toast.LENGTH_SHORT).show();
    }

    public void onTapModeDisabled() {
        Toast.makeText(activity, CameraResources.StringIds.meitu_camera__touch_take_photo_close, Toast.LENGTH_SHORT).show();
    }

    public void onArIconLoaded() {
        SharedPreferences prefs = activity.getSharedPreferences(PREFS, Activity.MODE_PRIVATE);
        // The default is false, so on a fresh install, or after app data is cleared, the first
        // call shows the tip.
        if (!prefs.getBoolean(KEY_AR_GUIDE_SHOWN, false)) {
            // The flag is written before the toast, and apply saves it in the background, so a
            // second call in the same session already reads true.
            prefs.edit().putBoolean(KEY_AR_GUIDE_SHOWN, true).apply();
            Toast.makeText(activity, CameraResources.StringIds.meitu_camera__ar_guide, Toast.LENGTH_SHORT).show();
        }
    }
}
