/*
 * Static helpers that build byte arrays: hex text to bytes, an int to four bytes in either order,
 * and arrays joined end to end.
 */
package com.renvozo.library.abtesting.util;

public class ByteUtils {

    /**
     * Two hex digits per byte, e.g. "0aff" gives {10, -1}.
     */
    public static byte[] hexToBytes(String hex) {
        // An odd length drops the last digit, so "abc" gives {-85}. A pair that is not hex throws
        // NumberFormatException.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    public static byte[] intToBytes(int value, boolean bigEndian) {
        byte[] bytes = new byte[4];
        for (int i = 0; i < 4; i++) {
            // Byte i holds bits 8i to 8i+7, so 0x01020304 gives {1,2,3,4} when bigEndian is true
            // and {4,3,2,1} otherwise.
            bytes[bigEndian ? 3 - i : i] = (byte) (value >> (8 * i));
        }
        return bytes;
    }

    public static byte[] concat(byte[]... parts) {
        int length = 0;
        for (byte[] part : parts) {
            length += part.length;
        }
        byte[] result = new byte[length];
        int offset = 0;
        for (byte[] part : parts) {
            System.arraycopy(part, 0, result, offset, part.length);
            offset += part.length;
        }
        return result;
    }
}
