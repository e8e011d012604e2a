/*
 * Wraps a native object, addressed by a long handle, that holds global ID state: id, status,
 * update time and a binary form. It is built either from device data through the SDK config or
 * from a Base64 string of an earlier binary form, and getBinary makes that string again, so the
 * state round-trips through SdkConfig. A handle of 0 means no native object, and each getter then
 * returns an empty or zero default.
 */
package com.renvozo.library.analytics.data.gid;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Base64;

import com.renvozo.library.analytics.config.SdkConfig;
import com.renvozo.library.analytics.config.SdkEnvironment;
import com.renvozo.library.analytics.device.PermissionUtils;

public class GidInfo {
    /**
     * Stays 0 when the config constructor gets a null config or a config without a context.
     */
    private long handle;

    GidInfo(SdkConfig config, @Nullable String info) {
        if (config != null && config.getContext() != null) {
            String ads = config.getAdvertisingId();
            Context context = config.getContext();
            // Native code receives the advertising ID, the optional device JSON and the current
            // phone-state and Wi-Fi-state permission grants.
            this.handle = nInitByContext(context, ads, info, PermissionUtils.isPermissionGranted(context, "android.permission.READ_PHONE_STATE"), PermissionUtils.isPermissionGranted(context, "android.permission.ACCESS_WIFI_STATE"));
        }
    }

    public GidInfo(String info) {
        byte[] bytes = null;
        if (!TextUtils.isEmpty(info)) {
            // Flag 0 is Base64 DEFAULT, the same mode getBinary encodes with; an empty or null
            // string passes null bytes to native init.
            bytes = Base64.decode(info, 0);
        }
        this.handle = nInitByEncodeBytes(bytes);
    }

    public String getId() {
        if (this.handle == 0) {
            return "";
        }
        return nGetId(this.handle);
    }

    public int getStatus() {
        if (this.handle == 0) {
            return 0;
        }
        return nGetStatus(this.handle);
    }

    public long getUpdateAt() {
        if (this.handle == 0) {
            return 0;
        }
        return nGetUpdateAt(this.handle);
    }

    public String getBinary() {
        if (this.handle == 0) {
            return "";
        }
        byte[] bytes = nGetBinaryBytes(this.handle);
        // Gives "" when there is no handle or no bytes, otherwise text the String constructor
        // accepts.
        if (bytes == null || bytes.length == 0) {
            return "";
        }
        return Base64.encodeToString(bytes, 0);
    }

    long getNativeHandle() {
        return this.handle;
    }

    @Override
    protected void finalize() throws Throwable {
        if (this.handle != 0) {
            // Frees the native object when the garbage collector finalizes this one; the handle
            // takes nDispose's return value.
            this.handle = nDispose(this.handle);
        }
        super.finalize();
    }

    static {
        // The native methods need the library loaded before their first call.
        SdkEnvironment.loadNativeLibrary();
    }

    private static native long nInitByContext(Context context, String advertisingId, String deviceInfo, boolean canReadPhoneState, boolean canReadWifiState);

    private static native long nInitByEncodeBytes(byte[] encoded);

    private static native String nGetId(long handle);

    private static native int nGetStatus(long handle);

    private static native long nGetUpdateAt(long handle);

    private static native byte[] nGetBinaryBytes(long handle);

    private static native int nDispose(long handle);
}
