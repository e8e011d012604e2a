/*
 * Null and empty urls both give "", and every other url gives the 32-digit MD5 hex from HashUtils.
 */
package com.renvozo.library.util;

import android.text.TextUtils;

/**
 * A file name derived from a download url: the MD5 of the url, "" for an empty url.
 */
public class UrlUtils {

    public static String toFileName(String url) {
        return TextUtils.isEmpty(url) ? "" : HashUtils.md5(url);
    }
}
