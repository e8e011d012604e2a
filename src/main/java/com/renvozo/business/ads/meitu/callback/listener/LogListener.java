/*
 * Receives the context, an account id and a HashMap of event parameters.
 */
package com.renvozo.business.ads.meitu.callback.listener;

import android.content.Context;

import java.util.HashMap;

/**
 * Logs an event raised by an ad landing page.
 */
public interface LogListener {
    void logEvent(Context context, String accountId, HashMap<String, String> params);
}
