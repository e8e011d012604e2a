/*
 * Writes the shared device, app and SDK request parameters into a map supplied by the caller and
 * signs them with a token. Most values are read through safeGetValue, which turns a
 * RuntimeException into an empty string and a null result into the text "null", so one failing
 * lookup does not stop the rest. The token is computed by NetUtils.getToken over the map as filled
 * so far, which is why it is put last. Keys already in the map are overwritten.
 */
package com.renvozo.business.ads.core.data.net.task;

import com.renvozo.business.ads.core.data.AppInstallHelper;
import android.os.Build;
import android.text.TextUtils;

import com.renvozo.business.ads.core.AdsGlobalConfig;
import com.renvozo.business.ads.core.cpm.s2s.S2SHttpTask;
import com.renvozo.business.ads.core.utils.DeviceUtils;
import com.renvozo.business.ads.core.utils.LogUtils;
import com.renvozo.business.ads.core.utils.NetUtils;
import com.renvozo.business.ads.core.utils.ScreenUtils;
import com.renvozo.business.ads.core.utils.TimeUtils;

import java.util.Map;

public final class CommonParams {

    /**
     * Lets each lookup run inside safeGetValue's try block. NullPointerException is a
     * RuntimeException, so it is caught there like any other.
     */
    private interface ValueSupplier {
        String get() throws NullPointerException;
    }

    /**
     * Has three outcomes: a null supplier gives "", a RuntimeException is logged and gives "", and
     * a null result gives the four-character string "null". For example, a null Build.MODEL is
     * sent as device_model=null.
     */
    private static String safeGetValue(final ValueSupplier supplier) {
        if (supplier == null) {
            return "";
        }
        String result;
        try {
            result = supplier.get();
        } catch (RuntimeException ex) {
            LogUtils.error(ex);
            return "";
        }
        if (result == null) {
            return "null";
        }
        return result;
    }

    /**
     * Fill common http params.
     *
     * @param params the map
     */
    public static void fillCommonParams(Map<String, String> params) {
        // put on a null map throws NullPointerException before anything is written, so callers
        // must pass a real map.
        params.put("resolution", safeGetValue(new ValueSupplier() {
            @Override public String get() {
                return ScreenUtils.getScreenSizeString(AdsGlobalConfig.getContext());
            }
        }));
        params.put("resolution_logical", safeGetValue(new ValueSupplier() {
            @Override public String get() {
                return ScreenUtils.getScreenSizeDip(AdsGlobalConfig.getContext());
            }
        }));
        params.put("os_type", "android");
        params.put("platform", "2");
        // Written directly, not through safeGetValue, so an exception from TimeUtils propagates to
        // the caller.
        params.put("timestamp", TimeUtils.nowSecondsString());
        params.put("mac_addr", safeGetValue(new ValueSupplier() {
            @Override public String get() {
                return NetUtils.getMacAddress2();
            }
        }));
        // os_version carries the API level and version carries the release string, for example
        // "28" and "9".
        params.put("os_version", safeGetValue(new ValueSupplier() {
            @Override public String get() {
                return String.valueOf(Build.VERSION.SDK_INT);
            }
        }));
        params.put("version", safeGetValue(new ValueSupplier() {
            @Override public String get() {
                return String.valueOf(Build.VERSION.RELEASE);
            }
        }));
        params.put("sdk_version", safeGetValue(new ValueSupplier() {
            @Override public String get() {
                // These two fixed SDK values are also hard-coded in FilterAppTask.buildParams, so
                // both places must change together.
                return "3.4.3";
            }
        }));
        params.put("sdk_version_code", safeGetValue(new ValueSupplier() {
            @Override public String get() {
                return "3040300";
            }
        }));
        params.put("device_model", safeGetValue(new ValueSupplier() {
            @Override public String get() {
                return Build.MODEL;
            }
        }));
        params.put("network", safeGetValue(new ValueSupplier() {
            @Override public String get() {
                return NetUtils.getNetworkType(AdsGlobalConfig.getContext(), "");
            }
        }));
        params.put("language", safeGetValue(new ValueSupplier() {
            @Override public String get() {
                return DeviceUtils.getLocaleString(AdsGlobalConfig.getContext());
            }
        }));
        params.put("app_version", safeGetValue(new ValueSupplier() {
            @Override public String get() {
                return AdsGlobalConfig.getAppVersion();
            }
        }));
        params.put("channel", safeGetValue(new ValueSupplier() {
            @Override public String get() {
                return AdsGlobalConfig.getChannel();
            }
        }));
        params.put("channel_id", safeGetValue(new ValueSupplier() {
            @Override public String get() {
                return AdsGlobalConfig.getChannelId();
            }
        }));
        params.put("device_id", safeGetValue(new ValueSupplier() {
            @Override public String get() {
                // Both a null and an empty IMEI are sent as "" rather than "null", because
                // TextUtils.isEmpty treats null as empty.
                if (!TextUtils.isEmpty(NetUtils.getImei())) {
                    return NetUtils.getImei();
                }
                return "";
            }
        }));
        // Also put directly, so a RuntimeException from getAndroidId propagates, and a null result
        // is stored as null rather than as the text "null".
        params.put("android_id", DeviceUtils.getAndroidId(AdsGlobalConfig.getContext()));
        params.put("mcc", safeGetValue(new ValueSupplier() {
            @Override public String get() {
                String mAppVersionName = "";
                // A null or empty SIM country code becomes "", as with device_id.
                if (!TextUtils.isEmpty(DeviceUtils.getSimCountryIso(AdsGlobalConfig.getContext()))) {
                    mAppVersionName = DeviceUtils.getSimCountryIso(AdsGlobalConfig.getContext());
                }
                return mAppVersionName;
            }
        }));
        params.put("bundle", safeGetValue(new ValueSupplier() {
            @Override public String get() throws NullPointerException {
                return S2SHttpTask.getBundle();
            }
        }));
        params.put("product", safeGetValue(new ValueSupplier() {
            @Override public String get() throws NullPointerException {
                String mUserAgent = DeviceUtils.getDeviceModelInfo();
                // Leading and trailing whitespace is trimmed, and a null or empty model string
                // gives "".
                if (!TextUtils.isEmpty(mUserAgent)) {
                    return mUserAgent.trim();
                }
                return "";
            }
        }));
        params.put("filtermask", safeGetValue(new ValueSupplier() {
            @Override
            public String get() throws NullPointerException {
                String binaryFilter = AppInstallHelper.getBinaryFilter();
                return binaryFilter;
            }
        }));

        // token基于前面已添加的全部参数计算，需最后添加
        params.put("token", safeGetValue(new ValueSupplier() {
            @Override public String get() {
                // The map is read before this put completes, so the token covers every key written
                // above plus anything the caller had already placed in the map, including an
                // earlier token if the map is reused. If getToken throws, token becomes "".
                return NetUtils.getToken(params);
            }
        }));
    }
}
