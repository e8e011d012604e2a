/*
 * Puts values into an org.json object without letting JSONException escape; a failure is only
 * printed, and a null string is stored as empty text instead of null.
 */
package com.renvozo.library.analytics.device;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonUtils {

    public static <T> void putValue(JSONObject json, String key, T value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void putString(JSONObject json, String key, String value) {
        if (value == null) {
            value = "";
        }
        putValue(json, key, value);
    }
}
