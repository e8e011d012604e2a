/*
 * Event pairing an activity with a text string in public fields.
 */
package com.renvozo.library.account.event;

import android.app.Activity;

public class ActivityStringEvent {
    public Activity activity;
    public String text;

    public ActivityStringEvent(Activity activity, String text) {
        this.activity = activity;
        this.text = text;
    }
}
