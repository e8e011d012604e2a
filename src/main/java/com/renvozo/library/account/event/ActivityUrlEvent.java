/*
 * Event holding an activity, an access token and a client id in public fields, all set by its
 * single constructor.
 */
package com.renvozo.library.account.event;

import android.app.Activity;

public class ActivityUrlEvent {
    public Activity activity;
    public String accessToken;
    public String clientId;

    public ActivityUrlEvent(Activity activity, String accessToken, String clientId) {
        this.activity = activity;
        this.accessToken = accessToken;
        this.clientId = clientId;
    }


}
