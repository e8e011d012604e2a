/*
 * Loads ffmpeg and then mediatools once per process. synchronized keeps two threads from loading
 * at the same time.
 */
package com.renvozo.media.tools;

/**
 * Loads the editor's native libraries once, for VideoEditerAny and VideoFilterEdit.
 */
public class NativeLoader {
    private static boolean loaded;

    public static synchronized void load() {
        if (loaded) {
            return;
        }
        // The flag is set before loading, so after an UnsatisfiedLinkError later calls return
        // without trying again; the error is only printed.
        loaded = true;
        try {
            System.loadLibrary("ffmpeg");
            System.loadLibrary("mediatools");
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }
}
