/*
 * Delegates to UrlUtils, so a name is the url's MD5 hex, or empty for an empty url.
 */
package com.renvozo.library.util;

/**
 * A file name derived from a download url, as {@link UrlUtils#toFileName(String)}.
 */
public class UrlNameUtils {

    public static String toFileName(String url) {
        return UrlUtils.toFileName(url);
    }
}
