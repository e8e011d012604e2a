/*
 * Runs MtSecret.ToolMtEncode on non-empty text; if it throws, the error is logged and null is
 * returned.
 */
package com.renvozo.library.account.util;

import android.text.TextUtils;

import com.renvozo.secret.MtSecret;

/**
 * 字符串加密器
 */
public class SecretEncoder {

    /**
     * Null or empty data also yields null, never an empty string.
     */
    public static String encode(String data, boolean isPrivate) {
        String result = null;
        if (!TextUtils.isEmpty(data)) {
            try {
                result = MtSecret.ToolMtEncode(data, isPrivate);
            } catch (Exception e) {
                AccountSdkLog.error(e.toString());
            }
        }

        return result;
    }
}
