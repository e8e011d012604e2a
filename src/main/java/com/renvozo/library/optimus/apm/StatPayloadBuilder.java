/*
 * Builds the stat request header as a JSON string: the log type plus a fixed SDK version and the
 * device, app, network, locale and location fields read from the device info object.
 */
package com.renvozo.library.optimus.apm;

import org.json.JSONException;
import org.json.JSONObject;

public class StatPayloadBuilder {

    /**
     * refresh is called once, before any field is read, so every value comes from the same
     * refreshed object.
     */
    static String build(DeviceInfo2 deviceInfo, String logType) {
        deviceInfo
                .refresh();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("logType", logType);
            jsonObject.put("appKey", deviceInfo.getAppKey());
            jsonObject.put("appVersion", deviceInfo.getAppVersion());
            jsonObject.put("sdkType", deviceInfo.getSdkType());
            // A fixed literal, not read from the device info.
            jsonObject.put("sdkVersion", "1.0.0.0");
            jsonObject.put("imei", deviceInfo.getImei());
            jsonObject.put("iccid", deviceInfo.getIccid());
            jsonObject.put("deviceModel", deviceInfo.getDeviceModel());
            jsonObject.put("resolution", deviceInfo.getResolution());
            jsonObject.put("channel", deviceInfo.getChannel());
            jsonObject.put("carrier", deviceInfo.getCarrier());
            jsonObject.put("network", deviceInfo.getNetwork());
            jsonObject.put("osType", deviceInfo.getOsType());
            jsonObject.put("osVersion", deviceInfo.getOsVersion());
            jsonObject.put("language", deviceInfo.getLanguage());
            jsonObject.put("country", deviceInfo.getCountry());
            jsonObject.put("city", deviceInfo.getCity());
            jsonObject.put("macAddr", deviceInfo.getMacAddr());
            // With org.json, putting a null value removes the key, so a getter returning null
            // leaves that field out of the output.
            jsonObject.put("uid", deviceInfo.getUid());
            jsonObject.put("token", deviceInfo.getToken());
            jsonObject.put("deviceId", deviceInfo.getDeviceId());
            jsonObject.put("timezone", deviceInfo.getTimezone());
            jsonObject.put("longitude", deviceInfo.getLongitude());
            jsonObject.put("latitude", deviceInfo.getLatitude());
            jsonObject.put("packageName", deviceInfo.getPackageName());
            jsonObject.put("lastUploadTime", deviceInfo.getLastUploadTime());
            jsonObject.put("advertisingId", deviceInfo.getAdvertisingId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
