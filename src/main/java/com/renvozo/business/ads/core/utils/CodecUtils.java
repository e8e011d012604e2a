/*
 * Static helpers that Base64-encode and decode strings using the platform default charset. They
 * also hash a string's UTF-8 bytes with MessageDigest, turning the digest into uppercase hex
 * through the private toHex helper.
 */
package com.renvozo.business.ads.core.utils;

import android.text.TextUtils;
import android.util.Base64;

import java.security.MessageDigest;

public class CodecUtils {
    private static final char[] HEX_DIGITS = {
    };

    /**
     * Encodes the string's bytes in the platform default charset; with Base64.DEFAULT the output
     * is broken into lines and ends with a newline.
     */
    public static String encodeBase64(String str) {
        return Base64.encodeToString(str.getBytes(), Base64.DEFAULT);
    }

    /**
     * 解码Base64
     *
     * @param base64 待解码的字符串
     * @return 解码后的字符串
     */
    public static String decodeBase64(String base64) {
        // Malformed input is logged and replaced by an empty byte array, so callers get an empty
        // string rather than an exception.
        byte[] bytes;
        try {
            bytes = Base64.decode(base64, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            LogUtils.printStackTrace(e);
            bytes = new byte[0];
        }
        return new String(bytes);
    }

    /**
     * 将字节数组转换为大写十六进制字符串
     *
     * @param bytes 待转换的字节数组
     * @return 十六进制字符串，数组为空时返回null
     */
    private static String toHex(final byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        final int length = bytes.length;
        if (length == 0) {
            return null;
        }
        // Each byte produces two characters, so the builder is sized to twice the input length.
        final StringBuilder ret = new StringBuilder(length * 2);
        for (final byte aByte : bytes) {
            // High nibble first, then low nibble; masking before the unsigned shift keeps negative
            // bytes in 0..15, e.g. byte 0xA7 (-89) gives indexes 10 and 7.
            ret.append(HEX_DIGITS[(aByte & 0xf0) >>> 4]);
            ret.append(HEX_DIGITS[aByte & 0xf]);
        }
        return ret.toString().toUpperCase();
    }

    /**
     * 计算字符串的摘要
     *
     * @param src 待计算的字符串
     * @return 摘要的十六进制字符串，失败时返回空字符串
     */
    public static String hashString(String src) {
        // Null and empty input both return an empty string without touching MessageDigest.
        if (TextUtils.isEmpty(src)) {
            return "";
        }

        try {
            MessageDigest digest = MessageDigest.getInstance("");
            digest.update(src.getBytes("UTF-8"));
            byte[] bytes = digest.digest();
            return toHex(bytes);
        } catch (Exception e) {
            // Any exception from getInstance, the encoding or the digest is logged and turned into
            // an empty string.
            LogUtils.printStackTrace(e);
            return "";
        }
    }
}
