/*
 * Both helpers are static and keep no state; getPlatformText's result is one of the parts
 * buildShareText joins.
 */
package com.mt.mtxx.mtxx.share;

import android.text.TextUtils;

/**
 * Composes the text sent with a shared picture.
 */
public class ShareTextUtils {

    /**
     * Text a platform adds for a share source; no platform has one configured in this app.
     *
     * @param source   where the share started (3: camera)
     * @param platform 0 Weibo, 3 Qzone, 4 Meipai
     */
    public static String getPlatformText(int source, int platform) {
        return "";
    }

    /**
     * Joins the non-empty parts with spaces: platform text, the user's text, then the app's.
     */
    public static String buildShareText(String platformText, String userText, String appText) {
        StringBuilder text = new StringBuilder();
        // Null and empty parts are skipped, so no doubled or edge spaces appear; for example null,
        // "hi" and "app" give "hi app".
        for (String part : new String[]{platformText, userText, appText}) {
            if (!TextUtils.isEmpty(part)) {
                if (text.length() > 0) {
                    text.append(' ');
                }
                text.append(part);
            }
        }
        return text.toString();
    }
}
