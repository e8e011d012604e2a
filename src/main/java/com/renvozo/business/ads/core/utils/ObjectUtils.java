/*
 * Converts arbitrary objects to strings, longs and booleans, falling back to empty or zero-like
 * values instead of throwing.
 */
package com.renvozo.business.ads.core.utils;

public final class ObjectUtils {

    public static String toStringOrEmpty(final Object object) {
        return object != null ? object.toString() : "";
    }

    /**
     * 如果类型不匹配，返回0值，不能保证一定可以转成功
     */
    public static Long toLong(final Object object) {
        if (object == null) return 0L;
        if (object instanceof Number) {
            // Numbers are truncated rather than rounded, so 3.9 becomes 3.
            return ((Number) object).longValue();
        }
        if (object instanceof CharSequence) {
            try {
                // Text must be a plain integer: "12" gives 12, while "1.5" throws, is logged and
                // yields 0.
                return Long.valueOf(object.toString());
            } catch (NumberFormatException e) {
                LogUtils.printStackTrace(e);
                return 0L;
            }
        }
        return 0L;
    }

    public static Boolean toBoolean(final Object object) {
        if (object == null) return false;
        if (object instanceof Boolean) return (Boolean) object;
        if (object instanceof CharSequence) {
            // Only "true", ignoring case, gives true; "yes" or "1" as text give false.
            return Boolean.valueOf(object.toString());
        }
        if (object instanceof Number) {
            // The number is narrowed to int first, so 0.5 becomes 0 and gives false.
            final int value = ((Number) object).intValue();
            return value != 0;
        }
        return false;
    }
}
