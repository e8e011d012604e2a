/*
 * Reports the preferred CPU ABI, the first entry of Build.SUPPORTED_ABIS, and the kernel version
 * from os.version.
 */
package com.renvozo.library.optimus.apm.utils;

import android.os.Build;

public class SystemInfoUtils {

    public static String getCpuAbi() {
        return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : null;
    }

    public static String getKernelVersion() {
        return System.getProperty("os.version");
    }
}
