/*
 * Keeps one Gson instance for the whole web layer and wraps its parsing so that failures come back
 * as null.
 */
package com.renvozo.webview.utils;

import com.google.gson.Gson;

/**
 * One shared Gson for the web layer.
 */
public class GsonHelper {

    private static final Gson GSON = new Gson();

    public static Gson getInstance() {
        return GSON;
    }

    /**
     * Returns null for null or malformed json instead of throwing.
     */
    public static <T> T fromJsonNoException(String json, Class<T> clazz) {
        if (json == null || clazz == null) {
            return null;
        }
        // Every Exception is caught, so a null result does not tell malformed JSON apart from
        // other failures.
        try {
            return GSON.fromJson(json, clazz);
        } catch (Exception e) {
            return null;
        }
    }
}
