/*
 * Carries the failure's activity, platform type, code and message in public fields set by the
 * constructor; holding the event keeps that activity reachable.
 */
package com.renvozo.library.account.event;

import android.app.Activity;

/**
 * Posted when the account page reports that a third-party authorization failed.
 */
public class ThirdAuthFailEvent {
    public Activity activity;
    public String type;
    public int code;
    public String message;

    public ThirdAuthFailEvent(Activity activity, String type, int code, String message) {
        this.activity = activity;
        this.type = type;
        this.code = code;
        this.message = message;
    }
}
