/*
 * Event that carries a single activity in a public field.
 */
package com.renvozo.library.account.event;

import android.app.Activity;

public class ActivityEvent {
    public Activity activity;

    public ActivityEvent(Activity activity) {
        this.activity = activity;
    }

}
