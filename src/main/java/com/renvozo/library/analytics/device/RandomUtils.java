/*
 * Builds a string of the requested length, drawing each character independently and uniformly from
 * 62 digits and ASCII letters; a length of zero or less gives an empty string.
 */
package com.renvozo.library.analytics.device;

import java.util.Random;

public class RandomUtils {
    public static String randomString(int length) {
        String base = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
        StringBuilder result = new StringBuilder();
        Random random = new Random();
        for (int i = 0; i < length; i++) {
            int index = random.nextInt(base.length());
            result.append(base.charAt(index));
        }
        return result.toString();
    }
}
