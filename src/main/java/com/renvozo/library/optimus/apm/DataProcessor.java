/*
 * Bridges to two native libraries. It loads them once per process and hands stats payloads and RSA
 * keys to native code. process() builds the config and file-list strings and passes them to
 * nativeProcess. formatRsaKey() wraps a bare key string in PEM text.
 */
package com.renvozo.library.optimus.apm;

import android.content.Context;

import com.getkeepsafe.relinker.ReLinker;

import java.util.ArrayList;

import org.json.JSONObject;

public class DataProcessor {
    private static volatile boolean mIsLibLoaded = false;

    public DataProcessor() {
        loadLibrariesOnce(null);
    }

    public static void loadLibrariesOnce(Context context) {
        // The class lock plus the volatile flag ensure concurrent callers load the libraries once.
        // With a Context, ReLinker loads them; otherwise System.loadLibrary does.
        synchronized (DataProcessor.class) {
            if (!mIsLibLoaded) {
                if (context == null) {
                    System.loadLibrary("opticomn");
                    System.loadLibrary("apm");
                } else {
                    ReLinker.loadLibrary(context, "opticomn");
                    ReLinker.loadLibrary(context, "apm");
                }
                mIsLibLoaded = true;
            }
        }
    }

    public static native boolean compressFile(String srcPath, String destPath, String rsaKey);

    private static native byte[] nativeProcess(String appKey, String password, String rsaKey, int version,
            int compression, String statStr, byte[] statExtra,
            String logStr);

    public static byte[] process(DeviceInfo2 info, String data, byte[] extra, ArrayList<JSONObject> list) {
        String config = StatPayloadBuilder.build(info, data);
        String fileList = FileListPayload.buildFileListJson(list);
        // The compression argument is always 1.
        return nativeProcess(info.getAppKey(), info.getPassword(), info.getRsaKey(), info.getAppVersion(), 1,
                config, extra, fileList);
    }

    public static String formatRsaKey(String key) {
        StringBuilder sb = new StringBuilder();
        sb.append("-----BEGIN PUBLIC KEY-----\n");
        // Splits the key into 64-character lines: a 150-character key gives lines of 64, 64 and
        // 22.
        for (int i = 0; i < key.length(); i += 64) {
            if (i + 64 > key.length()) {
                sb.append(key.substring(i));
                sb.append("\n");
            } else {
                sb.append(key.substring(i, i + 64));
                sb.append("\n");
            }
        }

        sb.append("-----END PUBLIC KEY-----\n");
        return sb.toString();
    }
}
