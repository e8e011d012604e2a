/*
 * String values that BaseRequest reads through the package-private field.
 */
package com.renvozo.pushagent.getui.api;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Request parameters, kept in insertion order; values are sent as their string form.
 */
public class RequestParams {
    final Map<String, String> params = new LinkedHashMap<>();

    public void put(String key, Object value) {
        // Null values are dropped, so put(key, null) leaves any earlier value in place; other
        // values become their String.valueOf text, e.g. 5 becomes "5".
        if (value != null) {
            params.put(key, String.valueOf(value));
        }
    }

    public String get(String key) {
        return params.get(key);
    }
}
