/*
 * Each address is a path relative to the API host, passed to AppSettings.getApiUrl and worked out
 * anew on every call.
 */
package com.renvozo.net;

import com.renvozo.mtxx.global.config.AppSettings;

/**
 * Addresses of the app's API used by the net layer, following the API environment setting.
 */
public class NetConfig {

    public static String getWhiteListUrl() {
        return AppSettings.getApiUrl("community/white_list.json");
    }
}
