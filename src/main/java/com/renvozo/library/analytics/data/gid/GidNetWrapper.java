/*
 * Builds gid requests and decodes replies in native code, using the app key, an encrypted form of
 * the RSA key, a short business type and a key created per instance. It keeps its own GidInfo
 * built from current device data: buildGidEntity sends it with the stored info, isDeviceChanged
 * compares the two, and parseGidEntity fills it from the reply and returns it. A reply must be
 * parsed by the instance that built its request.
 */
package com.renvozo.library.analytics.data.gid;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.renvozo.library.analytics.config.SdkConfig;
import com.renvozo.library.analytics.config.SdkEnvironment;
import com.renvozo.library.analytics.data.security.AnalyticsDataSecurity;
import com.renvozo.library.analytics.device.HexUtils;
import com.renvozo.library.analytics.device.IdGenerator;
import com.renvozo.library.analytics.device.JsonUtils;
import com.renvozo.library.analytics.device.NetworkUtils;

import org.json.JSONObject;

public final class GidNetWrapper {
    private final String appId;
    private final short bizType;
    private final String encryptedSecret;
    private final byte[] key;

    private GidInfo gidInfo;

    GidNetWrapper(SdkConfig config, @NonNull GidInfo info) {
        String inputInfo = null;
        // Device data is gathered only when the stored info has no id; otherwise the new GidInfo
        // gets null device info.
        if (TextUtils.isEmpty(info.getId())) {
            inputInfo = buildDeviceJson(config);
        }
        this.gidInfo = new GidInfo(config, inputInfo);
        // A new key per instance, so each GidHelper run uses a different one.
        this.key = HexUtils.hexToBytes(IdGenerator.generate());
        this.appId = config.getAppKey();
        this.encryptedSecret = AnalyticsDataSecurity.encryptSecret(config.getRsaKey());
        // The cast keeps only the low 16 bits, so e.g. version code 65536 becomes 0 and fails
        // isConfigValid.
        this.bizType = (short) config.getVersionCode();
    }

    private String buildDeviceJson(SdkConfig config) {
        String imei = config.getStaticImei();
        String iccId = config.getStaticIccid();
        String androidId = config.getStaticAndroidId();
        String adsId = config.getStaticAdvertisingId();
        // Returns null when all four identifiers are empty, so no JSON holding only a MAC address
        // is built.
        if (TextUtils.isEmpty(imei) && TextUtils.isEmpty(iccId) && TextUtils.isEmpty(androidId) && TextUtils.isEmpty(adsId)) {
            return null;
        }
        String mac = NetworkUtils.getMacAddress(config.getContext(), "");
        JSONObject deviceInfo = new JSONObject();
        JsonUtils.putString(deviceInfo, "imei", imei);
        JsonUtils.putString(deviceInfo, "iccid", iccId);
        JsonUtils.putString(deviceInfo, "android_id", androidId);
        JsonUtils.putString(deviceInfo, "mac_addr", mac);
        JsonUtils.putString(deviceInfo, "advertising_id", adsId);
        return deviceInfo.toString();
    }

    GidInfo parseGidEntity(byte[] data) {
        // Replies shorter than 8 bytes are refused before native parsing.
        if (data == null || data.length < 8) {
            return null;
        }
        if (!nParseGidEntity(this.gidInfo.getNativeHandle(), data, this.encryptedSecret, this.key)) {
            return null;
        }
        // Each success returns the same object, overwritten by later parses.
        return this.gidInfo;
    }

    boolean isConfigValid() {
        return (TextUtils.isEmpty(this.appId) || TextUtils.isEmpty(this.encryptedSecret) || this.bizType == (short) 0) ? false : true;
    }

    byte[] buildGidEntity(GidInfo inValue) {
        return nBuildGidEntity(this.gidInfo.getNativeHandle(), inValue.getNativeHandle(), this.appId, this.encryptedSecret, this.bizType, this.key);
    }

    boolean isDeviceChanged(GidInfo value) {
        return nCheckDeviceChanged(this.gidInfo.getNativeHandle(), value.getNativeHandle());
    }

    static {
        SdkEnvironment.loadNativeLibrary();
    }

    private static native byte[] nBuildGidEntity(long handle, long currentHandle, String appId, String secret, short bizType, byte[] key);

    private static native boolean nCheckDeviceChanged(long handle, long currentHandle);

    private static native boolean nParseGidEntity(long handle, byte[] data, String secret, byte[] key);
}
