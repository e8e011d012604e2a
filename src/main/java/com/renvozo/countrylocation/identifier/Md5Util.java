/*
 * Hashes a string's UTF-8 bytes with MD5 and returns 32 lowercase hex characters, or null when
 * hashing fails, including for null text.
 */
package com.renvozo.countrylocation.identifier;

import java.security.MessageDigest;

public class Md5Util {
    public static String md5(String text) {
        byte[] bytes;
        try {
            bytes = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Pads bytes below 16 with a leading zero so each byte gives two digits, e.g. 0x0a
            // becomes "0a" and not "a".
            if ((b & 255) < 16) {
                builder.append("0");
            }
            builder.append(Integer.toHexString(b & 255));
        }
        return builder.toString();
    }
}
