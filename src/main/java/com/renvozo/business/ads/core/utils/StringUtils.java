/*
 * Parses and inspects strings: boolean and int parsing with defaults, two-decimal formatting,
 * whitespace removal, prefix and character tests, and a split on one character that keeps empty
 * pieces between adjacent separators. Each method is independent and static.
 */
package com.renvozo.business.ads.core.utils;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StringUtils {
    private static final boolean DEBUG = LogUtils.isEnabled;
    
    public static boolean parseBooleanOrDefault(@NonNull String string, boolean defaultValue) {
        boolean isBoolean = false;

        try {
            // Boolean.parseBoolean returns true only for "true" in any letter case and false for
            // everything else, including null.
            isBoolean = Boolean.parseBoolean(string);
            if (DEBUG) {
                LogUtils.d("StringUtils", "parseBoolean : " + isBoolean);
            }
        } catch (NumberFormatException e) {
            isBoolean = defaultValue;
            if (DEBUG) {
                LogUtils.printStackTrace(e);
            }
        }
        return isBoolean;
    }

    public static int parseIntOrDefault(@NonNull String string, int defaultValue) {
        int number = 0;

        try {
            // Null, empty or out-of-range text throws NumberFormatException here, so defaultValue
            // is returned instead.
            number = Integer.parseInt(string);
        } catch (NumberFormatException e) {
            LogUtils.printStackTrace(e);
            number = defaultValue;
        }
        return number;
    }

    public static String formatTwoDecimals(double value) {
        // The device locale sets the decimal mark, so 3.14159 gives "3.14" in English but "3,14"
        // in German.
        return String.format(Locale.getDefault(), "%.2f", value);
    }

    /**
     * 去除字符串中的空格、回车、换行符
     */
    public static String removeWhitespace(String oldText) {
        String newText = "";
        if (!TextUtils.isEmpty(oldText)) {
            // The pattern also matches the empty string at every position; replacing those matches
            // with nothing leaves the text unchanged, so only whitespace runs are removed.
            Pattern pattern = Pattern.compile("\\s*|\t|\r|\n");
            Matcher matcher = pattern.matcher(oldText);
            newText = matcher.replaceAll("");
        }
        return newText;
    }

    /**
     * 判断数字是否在给定的num_array里面
     */
    public static boolean containsInt(int num, int... num_array) {
        for (int n : num_array) {
            if (num == n) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断字符串是否以指定的字符串前缀开头
     */
    public static boolean startsWithPrefix(String text, String prefix) {
        // Empty or null inputs and a prefix longer than the text are rejected first, so charAt
        // below cannot go out of bounds.
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(prefix) || (prefix.length() > text.length())) {
            return false;
        }
        boolean result = false;
        char[] prefixs = prefix.toCharArray();
        int count = 0;
        for (char currentChar : prefixs) {
            // The loop stops at the first mismatching character; result becomes true only after
            // every prefix character has matched.
            if (text.charAt(count) == currentChar) {
                result = true;
            } else {
                return false;
            }
            count++;
        }
        return result;
    }

    /**
     * 指定一个char分割字符串，如果连着有分割符，为空字符
     * 问题集中在多个分割符如何判断
     * @param value 待分割的字符串
     * @param ch 字符
     * @return 字符串为空时返回null
     */
    public static String[] splitByChar(String value, char ch) {
        int start = 0;
        List<String> list;
        if (TextUtils.isEmpty(value)) {
            return null;
        } else {
            list = new ArrayList<>();
        }
        int length = value.length();
        for (int i = 0; i < length; i++) {
            // Tracing "a,,b" with ',' gives "a", then "" for the adjacent separator, then "b" at
            // the last index; a trailing separator as in "a," adds no trailing empty piece, giving
            // ["a"].
            if (value.charAt(i) == ch) {
                if (start < i) {
                    list.add(value.substring(start, i));
                } else {
                    list.add("");
                }
                start = i + 1;
            } else if (i == (length - 1)) {
                list.add(value.substring(start, length));
            }
        }
        String[] result = new String[list.size()];
        list.toArray(result);
        return result;
    }

    public static boolean containsChar(String value, char ch) {
        if (!TextUtils.isEmpty(value)) {
            char[] chars = value.toCharArray();
            for (char c : chars) {
                if (ch == c) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 如果有空字符或者null，则认为不合法
     */
    public static boolean anyEmpty(String... strings) {
        // A call with no arguments returns false, because the loop never runs.
        for (String str : strings) {
            if (str == null || str.isEmpty()) {
                return true;
            }
        }
        return false;
    }

}
