/*
 * Hashes a model with MD5 and returns the digest as lowercase hex. The model is read from the file
 * system or from the app's assets, depending on the form of the path. open picks the source.
 * compute streams it in 16 KB chunks and maps every read or algorithm failure to null.
 */
package com.renvozo.library.segment;

import android.content.Context;

import com.renvozo.core.MteApplication;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Names a model by the MD5 of its content, so files built from a model follow its version.
 */
final class ModelDigest {

    /**
     * The MD5 in hex of the model at path (a file path, a file:// URL or else an assets path), or
     * null when it cannot be read.
     */
    static String compute(String path) {
        if (path == null) {
            return null;
        }
        try (InputStream in = open(path)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[16384];
            int n;
            while ((n = in.read(buffer)) > 0) {
                digest.update(buffer, 0, n);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                // %02x keeps leading zeros, so byte 0x0a gives "0a" and the result is always 32
                // characters long.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            return null;
        }
    }

    private static InputStream open(String path) throws IOException {
        if (path.startsWith("file://")) {
            return new FileInputStream(path.substring("file://".length()));
        }
        if (path.startsWith("/")) {
            return new FileInputStream(path);
        }
        // Any other path is treated as an assets path, which needs the application context.
        // Without a context, the IOException thrown here becomes a null digest in compute.
        Context context = MteApplication.getInstance().getContext();
        if (context == null) {
            throw new IOException("no context for " + path);
        }
        return context.getAssets().open(path);
    }
}
