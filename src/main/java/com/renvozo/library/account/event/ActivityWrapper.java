/*
 * Wraps one activity in a public field set through the constructor.
 */
package com.renvozo.library.account.event;

import android.app.Activity;

public class ActivityWrapper {
    public Activity activity;

    public ActivityWrapper(Activity activity) {
        this.activity = activity;
    }
}
