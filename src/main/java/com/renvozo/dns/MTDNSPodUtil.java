/*
 * Loads the native mtdns library on first use and returns the string values from its native
 * method, or null when the load failed.
 */
package com.renvozo.dns;

public class MTDNSPodUtil {


    private static int STATE_FAILED = 0;

    private static int STATE_LOADED = 1;

    private static int STATE_UNKNOWN = -1;

    private static int state = STATE_UNKNOWN;

    public static String[] getDnsPodValues() {
        if (ensureLibraryLoaded()) {
            return nativeGetDNSPodValue();
        } else {
            return null;
        }
    }

    /**
     * Tries the load only while state is still unknown. A failure is remembered, so later calls
     * return false without trying again.
     */
    private static boolean ensureLibraryLoaded() {
        if (state == STATE_UNKNOWN) {
            try {
                System.loadLibrary("mtdns");
                state = STATE_LOADED;
            } catch (Throwable t) {
                state = STATE_FAILED;
            }
        }

        return state == STATE_LOADED;
    }

    private static native String[] nativeGetDNSPodValue();
}
