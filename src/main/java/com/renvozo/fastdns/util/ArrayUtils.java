/*
 * Null-tolerant helpers: a null array or collection counts as empty, has size 0 and is skipped by
 * addAll.
 */
package com.renvozo.fastdns.util;

import java.util.Collection;
import java.util.Collections;

public class ArrayUtils {

    public static <T> boolean isEmpty(T[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static int size(Collection<?> collection) {
        return collection == null ? 0 : collection.size();
    }

    /**
     * Adds every element of array to collection; a null array adds nothing.
     */
    public static <T> void addAll(Collection<T> collection, T[] array) {
        // A null collection also makes this a no-op rather than throwing.
        if (collection != null && array != null) {
            Collections.addAll(collection, array);
        }
    }
}
