/*
 * Null-tolerant string equality: two nulls match, and null never equals a non-null string.
 */
package com.renvozo.library.analytics.device;

public class Comparisons {
    public static boolean isEqualSafe(String value1, String value2) {
        return value1 == value2 || value1 != null && value1.equals(value2);
    }
}
