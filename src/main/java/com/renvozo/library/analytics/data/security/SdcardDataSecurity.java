/*
 * encrypt and decrypt both return the array they receive, so writing and reading back gives the
 * same bytes.
 */
package com.renvozo.library.analytics.data.security;

/**
 * Stands in for the encryption of the SD-card copy, which is not rebuilt: bytes pass through
 * unchanged both ways.
 */
public class SdcardDataSecurity {

    public static byte[] encrypt(byte[] data) {
        return data;
    }

    public static byte[] decrypt(byte[] data) {
        return data;
    }
}
