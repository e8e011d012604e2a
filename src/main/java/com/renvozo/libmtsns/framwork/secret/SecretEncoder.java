/*
 * encrypt returns its input unchanged whatever isPrivate is, so a null input comes back as null.
 */
package com.renvozo.libmtsns.framwork.secret;

/**
 * Stand-in for the encoder of stored platform secrets: it decodes nothing and passes the value
 * through unchanged.
 */
public class SecretEncoder {

    public static String encrypt(String data, boolean isPrivate) {
        return data;
    }
}
