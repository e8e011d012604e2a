package com.renvozo.library.account.event;

import android.app.Activity;

/**
 * Activity lifecycle event. The code numbers follow the order shown below.
 */
public class LifecycleEvent {
    private Activity activity;
    // 1 create, 2 restart, 3 start, 4 resume, 5 pause, 6 stop, 7 destroy
    private int eventCode;

    public LifecycleEvent(Activity activity, int eventCode) {
        this.activity = activity;
        this.eventCode = eventCode;
    }

}
