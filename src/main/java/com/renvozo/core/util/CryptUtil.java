/*
 * Decodes data in native code from the "mttypes" library, taking a byte array, a file path or a
 * file inside the app's assets and returning bytes or a String. Each public method screens its
 * input, calls the matching native method with the onlyDecode64 flag, and returns null if the
 * input was rejected. Otherwise it passes through whatever native returns, null included. Per the
 * existing docs, onlyDecode64 true only undoes Base64, while false also decrypts.
 */
package com.renvozo.core.util;

import android.content.res.AssetManager;
import android.support.annotation.Keep;

import com.renvozo.core.types.NDebug;

/**
 * 文件加解密
 */
@Keep
public class CryptUtil {

    static {
        // This runs once, when the class is first used; the native methods below resolve against
        // this library, so if the library cannot be loaded the error surfaces at class load rather
        // than at a call.
        System.loadLibrary("mttypes");
    }

    private static native byte[] nativeDeCryptBytes2Bytes(byte[] src, boolean onlyDecode64);

    private static native String nativeDeCryptBytes2String(byte[] src, boolean onlyDecode64);

    private static native byte[] nativeDeCryptFile2BytesFromAssets(String filePath, boolean onlyDecode64, AssetManager assetManager);

    private static native byte[] nativeDeCryptFile2Bytes(String filePath, boolean onlyDecode64);

    private static native String nativeDeCryptFile2String(String filePath, boolean onlyDecode64);

    private static native String nativeDeCryptFile2StringFromAssets(String filePath, boolean onlyDecode64, AssetManager assetManager);

    /**
     * @param src         加密数据
     * @param onlyDecode64 true: 只解base64;   false:解密并base64
     * @return 解密结果
     */
    public static byte[] deCryptBytes2Bytes(byte[] src, boolean onlyDecode64) {
        byte[] result = null;
        // Both null and zero-length input return null without reaching native code, so callers get
        // the same null for empty input as for a failed decode.
        if (src != null && src.length > 0) {
            result = CryptUtil.nativeDeCryptBytes2Bytes(src, onlyDecode64);
        }
        return result;
    }

    /**
     * @param src         加密数据
     * @param onlyDecode64 true: 只解base64;   false:解密并base64
     * @return 解密结果
     */
    public static String deCryptBytes2String(byte[] src, boolean onlyDecode64) {
        String result = null;
        if (src != null && src.length > 0) {
            result = CryptUtil.nativeDeCryptBytes2String(src, onlyDecode64);
        }
        return result;
    }

    /**
     * @param filePath     文件路径
     * @param onlyDecode64 true: 只解base64;   false:解密并base64
     * @return byte[] 读取结果
     */
    public static byte[] deCryptFile2Bytes(String filePath, boolean onlyDecode64) {
        byte[] result = null;
        // Only null is screened here; an empty path string is still handed to native code.
        if (filePath != null) {
            result = CryptUtil.nativeDeCryptFile2Bytes(filePath, onlyDecode64);
        }
        return result;
    }

    /**
     * @param filePath     文件路径
     * @param onlyDecode64 true: 只解base64;   false:解密并base64
     * @return byte[]
     */
    public static byte[] deCryptFile2BytesAssets(String filePath, boolean onlyDecode64, AssetManager assetManager) {
        byte[] result = null;
        // Asset reads need both the asset path and an AssetManager; if either is null, the call
        // logs both values under the tag "crypt_user" and returns null.
        if (filePath != null && assetManager != null) {
            result = CryptUtil.nativeDeCryptFile2BytesFromAssets(filePath, onlyDecode64, assetManager);
        } else {
            NDebug.e("crypt_user", "ERROR:file = " + filePath + "; assetManager = " + assetManager);
        }
        return result;
    }

    /**
     * @param filePath     文件路径
     * @param onlyDecode64 true: 只解base64;   false:解密并base64
     * @return String 读取结果
     */
    public static String deCryptFile2String(String filePath, boolean onlyDecode64) {
        String result = null;
        // This uses the same screening as deCryptFile2Bytes: a null path gives null, and anything
        // else goes to native.
        if (filePath != null) {
            result = CryptUtil.nativeDeCryptFile2String(filePath, onlyDecode64);
        }
        return result;
    }

    /**
     * @param filePath     字符串：文件路径
     * @param onlyDecode64 true: 只解base64;   false:解密并base64
     * @return String
     */
    public static String deCryptFile2StringFromAssets(String filePath, boolean onlyDecode64, AssetManager assetManager) {
        String result = null;
        // Mirrors deCryptFile2BytesAssets but returns the decoded content as a String.
        if (filePath != null && assetManager != null) {
            result = CryptUtil.nativeDeCryptFile2StringFromAssets(filePath, onlyDecode64, assetManager);
        } else {
            NDebug.e("crypt_user", "ERROR:file = " + filePath + "; assetManager = " + assetManager);
        }
        return result;
    }

}
