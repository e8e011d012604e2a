/*
 * Orders index keys so that "@" comes first, "#" comes last and every other key follows
 * String.compareTo.
 */
package com.renvozo.library.account.city.util;

import java.util.Comparator;

/**
 * Key 比较类
 */

public class IndexKeyComparator implements Comparator {
    public int compareKeys(String lKey, String rKey) {
        if (lKey.equals("@") || rKey.equals("#")) {
            return -1;
        } else if (lKey.equals("#") || rKey.equals("@")) {
            return 1;
        } else {
            return lKey.compareTo(rKey);
        }
    }

    @Override
    public int compare(Object o1, Object o2) {
        // Both arguments must be Strings; anything else throws ClassCastException.
        return compareKeys((String) o1, (String) o2);
    }
}
