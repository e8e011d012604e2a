/*
 * Event holding an activity with its access token and client id in public fields, all filled by
 * the constructor.
 */
package com.renvozo.library.account.event;

import android.app.Activity;

public class ActivityClientIdEvent {
    public Activity activity;
    public String accessToken;
    public String clientId;

    public ActivityClientIdEvent(Activity activity, String accessToken, String clientId) {
        this.activity = activity;
        this.accessToken = accessToken;
        this.clientId = clientId;
    }
}
