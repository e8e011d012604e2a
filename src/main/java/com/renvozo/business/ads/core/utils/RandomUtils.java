/*
 * Returns a uniformly random int below a caller-given bound.
 */
package com.renvozo.business.ads.core.utils;

import java.util.Random;

public final class RandomUtils {

    /**
     * 范围[0-bound)
     */
    public static int nextRandomInt(int bound) {
        // A fresh Random is built per call, and a bound of zero or less makes nextInt throw
        // IllegalArgumentException.
        return new Random().nextInt(bound);
    }
}
