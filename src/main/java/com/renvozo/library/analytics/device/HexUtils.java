/*
 * Converts between byte arrays and lowercase hex text, two digits per byte with the high nibble
 * first.
 */
package com.renvozo.library.analytics.device;

public class HexUtils {
    private static final char[] DIGITS = "0123456789abcdef".toCharArray();

    public static String toHexString(byte[] data) {
        char[] chars = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            // Masking with 0x0f after the shift undoes sign extension: byte -1 (0xff) shifts to -1
            // and masks to 15, giving "ff".
            chars[i * 2] = DIGITS[(data[i] >> 4) & 0x0f];
            chars[i * 2 + 1] = DIGITS[data[i] & 0x0f];
        }
        return new String(chars);
    }

    public static byte[] hexToBytes(String hex) {
        // An odd trailing digit is dropped, so "abc" gives one byte, 0xab. parseInt accepts either
        // letter case and throws on non-hex text; the cast folds 255 to -1.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }
}
