/*
 * Holds an activity reference in a private field, with no accessor.
 */
package com.renvozo.library.account.event;

import android.app.Activity;

public class ActivityRefHolder {
    private Activity activity;

    public ActivityRefHolder(Activity activity) {
        this.activity = activity;
    }
}
