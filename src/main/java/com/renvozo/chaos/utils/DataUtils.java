/*
 * Stateless helpers for speed arithmetic, URL trimming and turning JSON objects into string maps.
 */
package com.renvozo.chaos.utils;

import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class DataUtils {
    /**
     * Gives KB/s from bytes and milliseconds, or 0 for non-positive elapsed. The long division
     * runs before scaling: 5000 bytes over 1200 ms gives 4, times 0.9765625 is 3.9, truncated to
     * 3.
     */
    public static int calcRatio(long length, long elapsed) {
        if (elapsed <= 0) {
            return 0;
        }
        return (int)((length / elapsed) * (1000 / 1024f));
    }

    /* 去掉问号及其后面的部分参数 */
    public static String stripQuery(String url) {
        // Null or empty input returns "" rather than null.
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        return url.replaceAll("\\?.*", "");
    }

    /**
     * Null in gives null out; a key whose get throws is skipped, and a JSON null value is stored
     * as "null".
     */
    public static HashMap<String, String> jsonToMap(JSONObject params) {
        if (params == null) {
            return null;
        }
        HashMap<String, String> map = new HashMap<String, String>();
        Iterator it = params.keys();
        while (it.hasNext()) {
            String key = String.valueOf(it.next());
            try {
                Object val = params.get(key);
                // A non-string value is stored as its string form.
                map.put(key, String.valueOf(val));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return map;
    }

    /**
     * Returns null for empty input or malformed JSON.
     */
    public static HashMap<String, String> parseJsonMap(String params) {
        try {
            if (TextUtils.isEmpty(params)) {
                return null;
            }
            JSONObject json = new JSONObject(params);
            return jsonToMap(json);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * @return 返回path，不带有"/"
     */
    public static String getPath2(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        } else {
            Uri uri = Uri.parse(url);
            String path = uri.getPath();
            if (path != null && path.startsWith("/")) {
                path = path.substring(1);
            }
            return path;
        }

    }
}
