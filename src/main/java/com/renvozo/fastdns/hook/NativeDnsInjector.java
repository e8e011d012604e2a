/*
 * Keeps a per-instance set of library names injected so far and hands only new names to the native
 * side. A name reaches the native call again only if its earlier attempts failed. Every injection
 * method reports failure on SDKs outside the supported range, while stop and restart go straight
 * to the native side.
 */
package com.renvozo.fastdns.hook;

import com.renvozo.fastdns.Fastdns;
import com.renvozo.fastdns.log.Logger2;
import com.renvozo.fastdns.util.ArrayUtils;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

/**
 * Native Dns Injector
 *
 */
public class NativeDnsInjector {

    private HashSet<String> injectedLibraries = new HashSet<String>();

    private native boolean nativeInjectLibrary(Fastdns fastdns, String libraryName);

    private native void nativeRestartInject();

    private native void nativeStopInject();

    private boolean isSupportedDevice() {
        return SdkVersionCheck.isInetAddressHookSupported();
    }

    public void stop() {
        nativeStopInject();
    }

    public boolean injectLibrary(Fastdns fastdns, String libraryName) {
        if (!isSupportedDevice()) {
            return false;
        }
        if (!injectedLibraries.contains(libraryName)) {
            if (nativeInjectLibrary(fastdns, libraryName)) {
                injectedLibraries.add(libraryName);
                return true;
            }
        } else {
            Logger2.debug("Library[%s] injected before~", libraryName);
            return true;
        }

        return false;
    }

    /**
     * Returns true at the first name that injects or was injected before; the remaining names are
     * not tried.
     */
    public boolean injectFirstLibrary(Fastdns fastdns, String[] libraryNames) {
        if (!isSupportedDevice() || ArrayUtils.isEmpty(libraryNames)) {
            return false;
        }

        for (String libraryName : libraryNames) {
            if (injectLibrary(fastdns, libraryName)) {
                return true;
            }
        }

        return false;
    }

    public void restart() {
        nativeRestartInject();
    }

    /**
     * Returns, in input order, the names that injected now or before; returns an empty array on
     * unsupported devices or when none succeed.
     */
    public String[] injectLibraries(Fastdns fastdns, String[] libraryNames) {
        if (!isSupportedDevice()) {
            return new String[0];
        }
        List<String> enabledLibraries = new LinkedList<String>();
        String[] result = new String[enabledLibraries.size()];
        for (String libraryName : libraryNames) {
            if (injectLibrary(fastdns, libraryName)) {
                enabledLibraries.add(libraryName);
            }
        }
        return enabledLibraries.isEmpty() ? new String[0] : enabledLibraries.toArray(result);
    }
}
