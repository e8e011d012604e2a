/*
 * Loads the ffmpeg and then the mediarecord native libraries once, under the class lock. The
 * loaded flag is set before trying, so a link error is only printed and later calls never retry.
 */
package com.renvozo.media;

public class NativeLoader2 {
    private static boolean disabled = false;
    private static boolean loaded;

    public static void loadLibraries() {
        synchronized (NativeLoader2.class) {
            if (!loaded) {
                loaded = true;
                if (disabled) {
                    System.out.println("Native loading is disabled.");
                } else {
                    try {
                    	System.loadLibrary("ffmpeg");
                    	System.loadLibrary("mediarecord");
                    } catch (UnsatisfiedLinkError e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
