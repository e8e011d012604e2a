/*
 * Computes the MD5 digest of a string's UTF-8 bytes and returns it as 32 upper-case hex
 * characters. md5 hands the 16 digest bytes to toHexString, which looks each half-byte up in
 * HEX_DIGITS.
 */
package com.renvozo.business.ads.core.utils;

import android.text.TextUtils;

import java.security.MessageDigest;

public class Md5Utils {

    private static final boolean DEBUG = LogUtils.isEnabled;
    /**
     * 可以将摘要生成16进制的数字，增加可读性。
     */
    private static final char HEX_DIGITS[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * 生成字符串的MD5
     *
     * @param data 要生成MD5的字符串
     */
    public static String md5(String data) {
        // Both null and "" return "" without hashing. Any exception from digesting also gives "".
        if (TextUtils.isEmpty(data)) {
            if (DEBUG) {
                LogUtils.debug("", "generateMD5 TextUtils.isEmpty(data)");
            }
            return "";
        }
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(data.getBytes("UTF-8"));
            String md5 = toHexString(messageDigest.digest());
            return md5;
        } catch (Exception e) {
            e.printStackTrace();
            if (DEBUG) {
                LogUtils.printStackTrace(e);
            }
            if (DEBUG) {
                LogUtils.debug("", "generateMD5 Exception " + e.toString());
            }
            return "";
        }
    }

    private static String toHexString(byte[] digest) {
        StringBuilder builder = new StringBuilder(digest.length * 2);
        for (byte num : digest) {
            // The mask is applied after the byte is widened to int, so even a negative byte yields
            // an index from 0 to 15. For example, 0xAB (-85) gives 10 then 11, which is "ab" and
            // becomes "AB".
            byte byte0 = (byte) ((0xF0 & num) >>> 4);
            builder.append(HEX_DIGITS[byte0]);
            byte0 = (byte) (num & 0x0F);
            builder.append(HEX_DIGITS[byte0]);
        }
        if (DEBUG) {
            LogUtils.debug("", "toHexString sb.toString().toUpperCase() " + builder.toString().toUpperCase());
        }
        // Upper-casing means the lower-case letters of HEX_DIGITS never appear in the result.
        return builder.toString().toUpperCase();
    }

}
