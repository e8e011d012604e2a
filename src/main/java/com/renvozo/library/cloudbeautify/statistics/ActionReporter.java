/*
 * Abstract reporter that queues actions and sends them on flush. create returns the shared
 * UserActionReporter for "user_action" and null for any other type.
 */
package com.renvozo.library.cloudbeautify.statistics;

import android.content.Context;

import com.renvozo.library.cloudbeautify.bean.ActionBean;

public abstract class ActionReporter {
    public abstract void flush(Context context);

    public abstract void report(ActionBean action);

    public static ActionReporter create(String type) {
        switch (type) {
            case "user_action":
                return UserActionReporter.getInstance();
            default:
                return null;
        }
    }
}
