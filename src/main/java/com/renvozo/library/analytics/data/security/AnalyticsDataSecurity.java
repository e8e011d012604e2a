/*
 * Every method hands back its input: the key strings as passed, and processAnalyticsData the same
 * data array, so the keys, version and type have no effect on the result.
 */
package com.renvozo.library.analytics.data.security;

/**
 * Stands in for the SDK's payload encryption, which is not rebuilt: the key is kept as given and
 * the data passes through unchanged.
 */
public class AnalyticsDataSecurity {

    public static String parseRsaKey(String rsaKey) {
        return rsaKey;
    }

    public static String encryptSecret(String rsaKey) {
        return rsaKey;
    }

    public static byte[] processAnalyticsData(String appKey, String password, String rsaKey, int version, int type, byte[] data) {
        return data;
    }
}
