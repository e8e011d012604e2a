package com.renvozo.business.ads.core.utils;

import android.util.ArrayMap;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 集合类方法
 *
 */
public final class CollectionUtils {

    /**
     * 创建<K, V>实例的工厂方法
     * KitKat及以上版本使用ArrayMap，否则使用HashMap。
     *
     * @param <K> Key 泛型类型
     * @param <V> Value 泛型类型
     * @return 一个新创建的Map实例
     */
    public static <K, V> Map<K, V> newMap() {
        // ArrayMap costs less memory for small maps; older systems get HashMap.
        if (AndroidVersion.isAtLeastKitKat()) {
            return new ArrayMap<K, V>();
        } else {
            return new HashMap<K, V>();
        }
    }

    /**
     * Helper to check for empty list
     */
    public static boolean isEmptyList(List<?> list) {
        return list == null || list.isEmpty();
    }

    /**
     * Helper to check for empty set
     */
    public static boolean isEmptySet(Set<?> set) {
        return set == null || set.isEmpty();
    }

    public static <T> boolean isEmptyArray(T[] array) {
        return array == null || array.length == 0;
    }

    public static String listToString(List<?> list) {
        // Null or empty lists give null rather than "[]", so callers must handle a null string.
        if (null == list || list.isEmpty()) {
            return null;
        }

        return Arrays.toString(list.toArray());
    }
}
