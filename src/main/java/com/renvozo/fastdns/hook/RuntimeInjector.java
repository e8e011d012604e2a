/*
 * Installs a native hook on library loading and passes the Fastdns instance along. The result is
 * only logged, and any throwable, such as an UnsatisfiedLinkError, is logged instead of
 * propagating.
 */
package com.renvozo.fastdns.hook;

import com.renvozo.fastdns.Fastdns;
import com.renvozo.fastdns.log.Logger2;

public class RuntimeInjector {
    /**
     * 开启 {@link System#loadLibrary(String)} 事件监听
     */
    private native boolean nativeHookLoadLibrary(Fastdns fastdns);

    public void hookLoadLibrary(Fastdns fastdns) {
        try {
            boolean hookResult = nativeHookLoadLibrary(fastdns);
            Logger2.debug("Runtime loadLibrary hook result: %s", String.valueOf(hookResult));
        } catch (Throwable t) {
            Logger2.warn(t);
        }
    }
}
