/*
 * Thin wrapper around one shared Gson instance for converting objects to and from JSON.
 */
package com.renvozo.library.account.util;

import com.google.gson.Gson;
import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;

public final class JsonUtil {
    private static Gson gson = new Gson();

    public JsonUtil() {
    }

    public static <T> T fromJson(String json, Class<T> classOfT) {
        return gson.fromJson(json, classOfT);
    }

    public static String toJson(Object src) {
        return gson.toJson(src);
    }

    public static <T> ArrayList<T> fromJsonList(String json, Class<T> classOfT) {
        // Builds the runtime type ArrayList<classOfT>, so Gson creates elements of classOfT rather
        // than generic maps.
        ParameterizedType type = $Gson$Types.newParameterizedTypeWithOwner(null,ArrayList.class,classOfT);
        return (ArrayList<T>)gson.fromJson(json, type);
    }

}
