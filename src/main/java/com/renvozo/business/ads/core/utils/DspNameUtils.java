/*
 * Looks up an adapter class name for a DSP name through a chain of prefix and equality checks. It
 * returns null for a null or empty name, or when no check matches.
 */
package com.renvozo.business.ads.core.utils;

import android.text.TextUtils;

public class DspNameUtils {
    /**
     * Captured once at class load, so it decides whether the no-match error below is logged.
     */
    private static final boolean DEBUG = LogUtils.isEnabled;

    /**
     * 通过DSP名称得到对应的DSP类路径。
     *
     * @param dsp DSP名称
     * @return 类路径，没有匹配时返回null
     */
    public static String getDspClassName(String dsp) {
        // Null and empty names skip every check and fall through to return null.
        if (!TextUtils.isEmpty(dsp)) {
            if (dsp.startsWith("")) {
                return "";
            } else {
                if (dsp.equals("admob")) {
                    return "com.renvozo.business.ads.admob.Admob";
                } else if (dsp.equals("")) {
                    return "com.renvozo.business.ads.tencent.Tencent";
                } else if (dsp.equals("baidu")) {
                    return "com.renvozo.business.ads.baidu.Baidu";
                } else if (dsp.equals("meitu")) {
                    return "com.renvozo.business.ads.meitu.Meitu";
                } else if (dsp.startsWith("custom_")) {
                    return "com.renvozo.business.ads.core.cpm.custom.Custom";
                } else {
                    // Unmatched names are logged only when DEBUG was set, then fall through to
                    // return null.
                    if (DEBUG) {
                        LogUtils.error("DspNameUtils", "don't have any match class path !");
                    }
                }
            }
        }
        return null;
    }
}
