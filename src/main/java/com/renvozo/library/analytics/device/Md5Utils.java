package com.renvozo.library.analytics.device;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {

    /**
     * Returns the lowercase or uppercase hex form produced by HexUtils, or an empty string on any
     * failure; a null text throws inside the try and also yields an empty string.
     */
    public static String md5String(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(text.getBytes("UTF-8"));
            byte[] data = digest.digest();
            return HexUtils.toHexString(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * An empty string means the digest could not be computed.
     */
    public static String md5Hex(byte[] input) {
        byte[] md5Digest = md5Digest(input);
        if (md5Digest != null) {
            return HexUtils.toHexString(md5Digest);
        }
        return "";
    }

    /**
     * Returns null only when MD5 is unavailable; a null input is not caught here.
     */
    public static byte[] md5Digest(byte[] input) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(input);
            return digest.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }
}
