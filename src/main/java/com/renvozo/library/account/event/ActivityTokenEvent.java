/*
 * Event holding an activity, an access token and a client id in public fields, all set by the
 * constructor.
 */
package com.renvozo.library.account.event;

import android.app.Activity;

public class ActivityTokenEvent {
    public Activity activity;
    public String accessToken;
    public String clientId;

    public ActivityTokenEvent(Activity activity, String accessToken, String clientId) {
        this.activity = activity;
        this.accessToken = accessToken;
        this.clientId = clientId;
    }
}
