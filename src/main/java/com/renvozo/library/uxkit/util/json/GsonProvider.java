/*
 * Hands out one Gson built with default settings, shared by every caller.
 */
package com.renvozo.library.uxkit.util.json;

import com.google.gson.Gson;

/**
 * One shared Gson instance.
 */
public class GsonProvider {

    private static final Gson GSON = new Gson();

    public static Gson getGson() {
        return GSON;
    }
}
