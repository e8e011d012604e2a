/*
 * Fills the placeholder macros in ad tracking URLs with device values and with ad size and touch
 * coordinates. The device values are computed once, when the class loads. The IMEI, MAC address
 * and Android ID are MD5-hashed, the device model has its spaces removed, and the host IP is taken
 * as it is. replaceTrackingUrlAttrs walks the URL list and passes each URL through
 * uploadSystemInfo for the device macros. It then substitutes the eight size and coordinate macros
 * from the int array, keeping the input order.
 */
package com.renvozo.business.ads.core.data;

import android.text.TextUtils;

import com.renvozo.business.ads.core.AdsGlobalConfig;
import com.renvozo.business.ads.core.utils.CollectionUtils;
import com.renvozo.business.ads.core.utils.DeviceUtils;
import com.renvozo.business.ads.core.utils.LogUtils;
import com.renvozo.business.ads.core.utils.Md5Utils;
import com.renvozo.business.ads.core.utils.NetUtils;
import com.renvozo.library.util.display.DensityUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 监测链接的宏参数替换
 */
public final class AnalyticsEntityBuilder {
    /**
     * Gates every verbose log in this class, including the one that prints the hashed identifiers
     * and the IP.
     */
    private static final boolean DEBUG = LogUtils.DEBUG;
    /** 操作系统*/
    private static String OS_VALUE = "0";
    /** imei*/
    private static String IMEI_VALUE = Md5Utils.md5(NetUtils.getImei());
    /** mac地址*/
    private static String MAC_VALUE;
    /** ip地址*/
    private static String IP_VALUE = NetUtils.getHostIp();
    /** AndroidID*/
    private static String AndroidID_VALUE = Md5Utils.md5(DeviceUtils.getAndroidId(AdsGlobalConfig.getContext()));
    /** 终端的全称*/
    private static String TERM_VALUE;

    static {
        // Runs after the field initializers above, and nothing else in this class assigns
        // MAC_VALUE or TERM_VALUE, so both are fixed from class load onward; a model reported as
        // "Model A 1" becomes "ModelA1".
        String deviceModelInfo = DeviceUtils.getDeviceModelInfo();
        if (!TextUtils.isEmpty(deviceModelInfo)) {
            TERM_VALUE = deviceModelInfo.replace(" ", "");
        }
        // The MAC is uppercased and its colons removed before hashing, so the same address gives
        // the same hash whether it arrived in lower or upper case; an empty result skips that step
        // and goes to Md5Utils.md5 unchanged.
        String mac = NetUtils.getMacAddress2();
        if (!TextUtils.isEmpty(mac)) {
            mac = mac.toUpperCase().replace(":", "");
        }
        MAC_VALUE = Md5Utils.md5(mac);
    }

    /**
     * @param urls 监测地址信息列表
     * @param mtbBaseLocation  依次为广告位请求尺寸(reqWidth,reqHeight)，广告物料尺寸(width,height)，
     *         按下点击(down)(x,y)，抬起点击(up)(x,y)；值为-1时替换为-999
     * @return 最终监测地址
     */
    public static List<String> replaceTrackingUrlAttrs(List<String> urls, int[] mtbBaseLocation) {
        if (DEBUG) {
            LogUtils.v("TrackingManager",
                    "replaceTrackingUrlAttrs mtbBaseLocation " + Arrays.toString(mtbBaseLocation)
                            + " getScreenWidth " + DensityUtils.getScreenWidth()
                            + " getScreenHeight " + DensityUtils.getScreenHeight());
        }

        // When CollectionUtils reports the list empty, the argument itself is returned rather than
        // a new list.
        if (CollectionUtils.isEmptyList(urls)) {
            if (DEBUG) {
                LogUtils.v("TrackingManager", "replaceTrackingAttr CollectionUtils.isEmpty(urls)");
            }
            return urls;
        }

        List<String> replaceUrls = new ArrayList<>();
        long startTime = System.currentTimeMillis();
        // Null entries are skipped, so the result can be shorter than the input; the other entries
        // keep their order.
        for (String url : urls) {
            if (DEBUG) {
                LogUtils.v("TrackingManager", "origin url " + url);
            }

            if (url == null) {
                if (DEBUG) {
                    LogUtils.v("TrackingManager", "url === null");
                }
                continue;
            }

            // Device macros are filled for every URL even when no size array is given; with a null
            // array the size and coordinate macros stay in the URL untouched.
            String resultUrl = uploadSystemInfo(url);
            // The array must hold at least eight values: request width, request height, material
            // width, material height, down x, down y, up x, up y. Fewer values throw
            // ArrayIndexOutOfBoundsException. A -1 in any slot is sent as -999, so {720, 1280, -1,
            // ...} turns __REQ_WIDTH__ into 720 and __WIDTH__ into -999.
            if (mtbBaseLocation != null) {
                if (DEBUG) {
                    LogUtils.v("TrackingManager",
                            "replaceTrackingUrlAttrs mtbBaseLocation" + Arrays.toString(mtbBaseLocation));
                }
                resultUrl = resultUrl.replace("__REQ_WIDTH__", (mtbBaseLocation[0] == -1) ? "-999" : mtbBaseLocation[0] + "");
                resultUrl = resultUrl.replace("__REQ_HEIGHT__", (mtbBaseLocation[1] == -1) ? "-999" : mtbBaseLocation[1] + "");
                resultUrl = resultUrl.replace("__WIDTH__", (mtbBaseLocation[2] == -1) ? "-999" : mtbBaseLocation[2] + "");
                resultUrl = resultUrl.replace("__HEIGHT__", (mtbBaseLocation[3] == -1) ? "-999" : mtbBaseLocation[3] + "");
                resultUrl = resultUrl.replace("__DOWN_X__", (mtbBaseLocation[4] == -1) ? "-999" : mtbBaseLocation[4] + "");
                resultUrl = resultUrl.replace("__DOWN_Y__", (mtbBaseLocation[5] == -1) ? "-999" : mtbBaseLocation[5] + "");
                resultUrl = resultUrl.replace("__UP_X__", (mtbBaseLocation[6] == -1) ? "-999" : mtbBaseLocation[6] + "");
                resultUrl = resultUrl.replace("__UP_Y__", (mtbBaseLocation[7] == -1) ? "-999" : mtbBaseLocation[7] + "");
            }
            replaceUrls.add(resultUrl);
            if (DEBUG) {
                LogUtils.v("TrackingManager", "replaced url " + resultUrl);
            }
        }
        long endTime = System.currentTimeMillis();
        if (DEBUG) {
            LogUtils.v("TrackingManager",
                    "replaceTrackingUrlAttrs replaceUrls.size() " + replaceUrls.size()
                            + " endTime - startTime ==== " + endTime + " - " + startTime + " = " + (endTime - startTime));
        }
        if (DEBUG) {
            LogUtils.v("TrackingManager",
                    "OS_VALUE = " + OS_VALUE
                            + " IMEI_VALUE = " + IMEI_VALUE
                            + " IP_VALUE = " + IP_VALUE
                            + " IP_VALUE = " + IP_VALUE
                            + " AndroidID_VALUE = " + AndroidID_VALUE
                            + " TERM_VALUE = " + TERM_VALUE
                            + " MAC_VALUE = " + MAC_VALUE);
        }
        return replaceUrls;
    }

    /**
     * 替换URL中的系统信息宏，值为空时保留原宏
     */
    private static String uploadSystemInfo(String url) {
        // A macro whose value is null or empty is replaced by itself, so it stays visible in the
        // URL. String.replace swaps every occurrence; since OS_VALUE is "0" and is not reassigned
        // here, every __OS__ becomes 0.
        url = url.replace("__OS__", TextUtils.isEmpty(OS_VALUE) ?
                "__OS__" : OS_VALUE);
        url = url.replace("__IMEI__", TextUtils.isEmpty(IMEI_VALUE) ?
                "__IMEI__" : IMEI_VALUE);
        url = url.replace("__MAC__", TextUtils.isEmpty(MAC_VALUE) ?
                "__MAC__" : MAC_VALUE);
        url = url.replace("__IP__", TextUtils.isEmpty(IP_VALUE) ?
                "__IP__" : IP_VALUE);
        url = url.replace("__ANDROIDID__", TextUtils.isEmpty(AndroidID_VALUE) ?
                "__ANDROIDID__" : AndroidID_VALUE);
        url = url.replace("__TERM__", TextUtils.isEmpty(TERM_VALUE) ?
                "__TERM__" : TERM_VALUE);
        return url;
    }

}
