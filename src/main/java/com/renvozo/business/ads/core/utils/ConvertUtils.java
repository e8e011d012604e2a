/*
 * Parses numeric strings, returning a sentinel value instead of throwing.
 */
package com.renvozo.business.ads.core.utils;

/**
 * 字符串数值转换。
 */
public final class ConvertUtils {

    private ConvertUtils() {
    }

    /**
     * 无法转换时为 -1。
     */
    public static long toLong(String value) {
        try {
            // Null input or text such as "12a" fall into the catch and give -1; " 42 " gives 42. A
            // literal "-1" also gives -1.
            return Long.parseLong(value.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }
}
