/*
 * Callback carrying a show report: description, success flag, error code and delay.
 */
package com.renvozo.business.ads.core.callback;

public interface ShowCallback {
    void onReport(String desc, boolean success, int errorCode, int delay);
}
