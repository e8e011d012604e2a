/*
 * Exposes one static encrypt call that takes the data and a key as byte arrays.
 */
package com.renvozo.library.abtesting.util;

/**
 * Stands in for the AES encryption of the request, which is not rebuilt: the data passes through
 * unchanged.
 */
public class AesCipher {

    public static byte[] encrypt(byte[] data, byte[] key) {
        return data;
    }
}
