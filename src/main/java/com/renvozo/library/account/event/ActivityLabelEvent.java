/*
 * Event pairing an activity with a label string, both in public fields.
 */
package com.renvozo.library.account.event;

import android.app.Activity;

public class ActivityLabelEvent {
    public Activity activity;
    public String label;

    public ActivityLabelEvent(Activity activity, String label) {
        this.activity = activity;
        this.label = label;
    }
}
