/*
 * Coordinates DNS interception for Java lookups, WebView libraries and extra native libraries,
 * recording each success in a Fastdns.Status. The first inject runs doInject, which enables
 * InetAddressInjector, may install the loadLibrary hook and asks NativeDnsInjector to inject the
 * allowed libraries. stopInject disables the enabled parts and marks the manager stopped, and a
 * later inject reapplies the stored status instead of injecting again. injectLibrary handles a
 * single library path and injects only names that doInject first added to allowedLibraries.
 */
package com.renvozo.fastdns.hook;

import android.os.Looper;
import android.text.TextUtils;

import com.renvozo.fastdns.Fastdns;
import com.renvozo.fastdns.FastdnsConfig;
import com.renvozo.fastdns.log.Logger2;
import com.renvozo.fastdns.util.ArrayUtils;

import java.io.File;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.HashSet;

public class InjectManager {

    private final InetAddressInjector inetAddressInjector = new InetAddressInjector();
    private final NativeDnsInjector nativeDnsInjector = new NativeDnsInjector();

    private final RuntimeInjector runtimeInjector = new RuntimeInjector();

    private volatile boolean webviewInjected = false;
    /**
     * Set by stopInject and cleared when inject resumes; true means interception is currently
     * stopped.
     */
    private volatile boolean injectStarted = false;
    private volatile Fastdns.Status injectResult = new Fastdns.Status();

    /**
     * Static so the loadLibrary hook is installed at most once per process across all managers,
     * guarded by the InjectManager.class lock.
     */
    private static volatile boolean runtimeInjected = false;

    /**
     * Names injectLibrary may inject: the WebView names plus the configured extra libraries, both
     * added by doInject.
     */
    private final HashSet<String> allowedLibraries = new HashSet<String>();

    /**
     * For a path like /data/app/pkg/base.apk!/lib/libwebviewchromium.so, it scans back from
     * ".apk!" to the nearest separator and ends right after ".apk", giving "base.apk". Returns
     * null when there is no ".apk!" or no separator before it.
     */
    private String extractApkName(String fullLibraryName) {
        int apkEndIndex = fullLibraryName.lastIndexOf(".apk!");
        if (apkEndIndex != -1) {
            int apkStartIndex = -1;
            for (int i = apkEndIndex; i >= 0; --i) {
                if (fullLibraryName.charAt(i) == File.separatorChar) {
                    apkStartIndex = i;
                    break;
                }
            }
            if (apkStartIndex != -1) {
                return fullLibraryName.substring(apkStartIndex + 1, apkEndIndex + 4);
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Resumes only the parts recorded as enabled. On the Java side, enableInterception at this
     * point just clears the bypass flag.
     */
    private void applyInjectResult(Fastdns fastdns, Fastdns.Status status) {
        if (status.javaDnsEnabled) {
            this.inetAddressInjector.enableInterception(fastdns);
        }

        if (status.webViewDnsEnabled || !ArrayUtils.isEmpty(status.enabledLibraries)) {
            nativeDnsInjector.restart();
        }
    }

    /**
     * True when Java, WebView or at least one library was injected; a null status counts as
     * nothing injected.
     */
    private boolean hasInjected(Fastdns.Status status) {
        if (status == null ||
                (!status.javaDnsEnabled &&
                        !status.webViewDnsEnabled &&
                        ArrayUtils.isEmpty(status.enabledLibraries))) {
            return false;
        }

        return true;
    }

    /**
     * Each part is tried on its own and its status flag reflects its own success. Java
     * interception counts only if installing it succeeds and the probe lookup then confirms it.
     */
    private Fastdns.Status doInject(Fastdns fastdns, FastdnsConfig config) {
        Logger2.info("Dns switch: java[%s] native[%s] webview[%s] libraries[%s]",
                config.javaEnable, config.nativeEnable, config.webviewEnable, config.extraLibraries);

        Fastdns.Status status = new Fastdns.Status();

        if (config.javaEnable && SdkVersionCheck.isSdkSupported()) {
            status.javaDnsEnabled = this.inetAddressInjector.enableInterception(fastdns) &&
                    isInetAddressWorking();
        }

        if (config.nativeEnable) {
            if (config.enableLoadLibraryListener) {
                synchronized (InjectManager.class) {
                    if (!runtimeInjected && SdkVersionCheck.isSdkSupportedForHook()) {
                        runtimeInjected = true;
                        runtimeInjector.hookLoadLibrary(fastdns);
                    } else {
                        Logger2.debug("There is runtime injected before or current device not allowed!");
                    }
                }
            }

            if (config.webviewEnable) {
                String[] webviewLibraries = WebViewLibraries.getLibraries();
                ArrayUtils.addAll(allowedLibraries, webviewLibraries);
                status.webViewDnsEnabled = injectWebview(fastdns);
            }

            if (!ArrayUtils.isEmpty(config.extraLibraries)) {
                // libdns.so is dropped from the configured list, so it is neither allowed nor
                // injected.
                config.extraLibraries.remove("libdns.so");

                String[] libraries = config.extraLibraries.toArray(new String[config.extraLibraries.size()]);
                ArrayUtils.addAll(allowedLibraries, libraries);

                Logger2.debug("Inject extra libraries: %s", Arrays.toString(libraries));
                String[] enabledLibraries = nativeDnsInjector.injectLibraries(fastdns, libraries);
                ArrayUtils.addAll(status.enabledLibraries, enabledLibraries);
            }
        }
        Logger2.info("Inject result: %s", String.valueOf(status));

        return status;
    }

    private String getFileName(String fullName) {
        String name = null;
        if (fullName != null && (fullName.contains(".so") || fullName.contains("apk"))) {
            int index = fullName.lastIndexOf(File.separatorChar);
            name = index == -1 ? fullName : fullName.substring(index + 1);
        }
        return name;
    }

    /**
     * Injects only names present in allowedLibraries and adds each success to injectResult.
     */
    private boolean injectAllowedLibrary(Fastdns fastdns, String libraryName) {
        if (!allowedLibraries.contains(libraryName)) {
            Logger2.debug("{0} inject is not allowed!!!", libraryName);
            return false;
        }

        boolean injected = nativeDnsInjector.injectLibrary(fastdns, libraryName);
        if (injected) {
            if (this.injectResult == null) {
                this.injectResult = new Fastdns.Status();
            }

            this.injectResult.enabledLibraries.add(libraryName);
        }

        return injected;
    }

    private boolean isInetAddressWorking() {
        try {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                Logger2.warn("当前处于主线程，不进行 InetAddress 测试, 默认成功。");
                return true;
            }

            InetAddress[] addresses = InetAddress.getAllByName("fastdns.fastdns.fastdns");
            if (addresses != null && addresses.length > 0) {
                return "1.2.3.4".equals(addresses[0].getHostAddress());
            }
        } catch (Throwable t) {
            Logger2.debug(t);
        }

        Logger2.warn("InetAddress lookup test hostname failed！！！");

        return false;
    }

    public Fastdns.Status getInjectResult() {
        return this.injectResult;
    }

    /**
     * If something was injected and the manager is stopped, it clears the stopped flag and
     * reapplies the stored status. If nothing was injected, doInject runs again. If something was
     * injected and the manager is running, the stored status is returned unchanged.
     */
    public Fastdns.Status inject(Fastdns fastdns, FastdnsConfig config) {
        if (hasInjected(injectResult) && injectStarted) {
            Logger2.debug("Inject already started,we restart it.");

            injectStarted = false;
            applyInjectResult(fastdns, injectResult);

            return injectResult;
        }

        if (!hasInjected(injectResult) && !injectStarted) {
            injectResult = doInject(fastdns, config);
        }

        return injectResult;
    }

    /**
     * Tries the WebView names in priority order and stops at the first that injects. After a
     * success, later calls return true without retrying; after a failure, the next call tries
     * again.
     */
    public boolean injectWebview(Fastdns fastdns) {
        if (SdkVersionCheck.isNativeHookSupported() && !webviewInjected) {
            String[] libraryNames = WebViewLibraries.getLibraries();
            Logger2.debug("Inject webview libraries: %s", Arrays.toString(libraryNames));

            webviewInjected = nativeDnsInjector.injectFirstLibrary(fastdns, libraryNames);
            if (webviewInjected) {
                if (this.injectResult == null) {
                    this.injectResult = new Fastdns.Status();
                }

                this.injectResult.webViewDnsEnabled = webviewInjected;
            }
        }

        return webviewInjected;
    }

    /**
     * If the file name is not allowed and is libwebviewchromium.so, it retries with the enclosing
     * APK name, e.g. base.apk from .../base.apk!/lib/libwebviewchromium.so. On success, both the
     * allowed short name and the full path end up in enabledLibraries.
     */
    public boolean injectLibrary(Fastdns fastdns, String libraryFullName) {
        String libraryName = getFileName(libraryFullName);
        if (TextUtils.isEmpty(libraryName)) {
            return false;
        }

        boolean injected = injectAllowedLibrary(fastdns, libraryName);
        if (!injected) {
            if ("libwebviewchromium.so".equalsIgnoreCase(libraryName)) {
                String apk = extractApkName(libraryFullName);
                injected = injectAllowedLibrary(fastdns, apk);
            }
        }

        if (injected) {
            if (this.injectResult != null) {
                this.injectResult.enabledLibraries.add(libraryFullName);
            }
        }

        return injected;
    }

    /**
     * True when something is injected and the manager is not already stopped; stopInject uses it
     * as its guard.
     */
    public boolean isReadyToStart() {
        return !injectStarted && hasInjected(injectResult);
    }

    /**
     * Keeps injectResult intact so that a later inject can resume exactly the parts stopped here.
     */
    public void stopInject() {
        if (!isReadyToStart()) {
            Logger2.warn("Inject do not start before!!");
            return;
        }

        injectStarted = true;

        if (injectResult.javaDnsEnabled) {
            this.inetAddressInjector.disableInterception();
        }

        if (injectResult.webViewDnsEnabled || !ArrayUtils.isEmpty(injectResult.enabledLibraries)) {
            nativeDnsInjector.stop();
        }
    }
}
