/*
 * Checks whether an ordered string pair is absent from a static list of pairs.
 */
package com.renvozo.meitupic.registry;

import java.util.ArrayList;

public class PairRegistry {
    private static ArrayList<String[]> pairs = new ArrayList<String[]>();

    private static void loadPairs() {
    }

    /**
     * Compares in order, so (a, b) does not match a stored (b, a); a null argument never matches,
     * so it counts as new.
     */
    public static boolean isPairNew(String pair1, String pair2) {
        if (pairs.size() == 0) {
            loadPairs();
        }

        for (int i = 0; i < pairs.size(); i++) {
            String[] previousPair = pairs.get(i);
            if (previousPair[0].equals(pair1) && previousPair[1].equals(pair2)) {
                return false;
            }
        }
        return true;
    }
}
