/*
 * Combines fixed app settings from ApmConfig with device facts gathered on demand. The constructor
 * only stores the application, the config and the stat URL. Every device getter returns null, or 0
 * for coordinates and upload time, until refresh runs. refresh must be called again to pick up
 * changes such as a new network or locale. The setters for app id, secret, upload host and upload
 * path store values for the file uploader.
 */
package com.renvozo.library.optimus.apm;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.Locale;
import java.util.TimeZone;

/**
 * What one uploader sends with each stat: the app's APM keys and stat URL, the file uploader's
 * settings, and the device fields refresh() reads from the system. Fields with no source here
 * (iccid, city, uid, token, location, advertising id) stay empty.
 */
public class DeviceInfo2 {
    private final Application application;
    /**
     * Read on every getter call, so the app key, password, RSA key, version and channel always
     * come from the config object passed in at build time.
     */
    private final ApmConfig config;
    private String url;
    private String appId;
    private String appSecret;
    private String uploadHost;
    private String uploadPath;
    private long lastUploadTime;

    private String imei;
    private String iccid;
    private String deviceModel;
    private String resolution;
    private String carrier;
    private String network;
    private String osVersion;
    private String language;
    private String country;
    private String city;
    private String macAddr;
    private String uid;
    private String token;
    private String deviceId;
    private String timezone;
    private double longitude;
    private double latitude;
    private String packageName;
    private String advertisingId;

    DeviceInfo2(Application application, ApmConfig config, String url) {
        this.application = application;
        this.config = config;
        this.url = url;
    }

    void refresh() {
        // DeviceInfo is initialised and given the package name before any of its getters below are
        // read.
        DeviceInfo.init(application);
        DeviceInfo.cachePackageName(application);
        // The names cross over: imei takes DeviceInfo's device id, while deviceId takes the
        // Android id.
        imei = DeviceInfo.getDeviceId();
        deviceId = DeviceInfo.getAndroidId();
        deviceModel = DeviceInfo.getModel();
        carrier = DeviceInfo.getCarrier();
        osVersion = DeviceInfo.getOsVersion();
        macAddr = DeviceInfo.getMacAddress();
        packageName = DeviceInfo.getPackageName();
        DisplayMetrics metrics = application.getResources().getDisplayMetrics();
        // Stored as width*height in pixels, for example 1080*2340 for a display 1080 pixels wide
        // and 2340 pixels high.
        resolution = metrics.widthPixels + "*" + metrics.heightPixels;
        NetworkInfo active = ((ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // With no active network the value stays null rather than becoming an empty string.
        // Otherwise it is the type name, such as WIFI or MOBILE.
        network = active == null ? null : active.getTypeName();
        // Language, country and time zone are the JVM defaults at refresh time, for example "en",
        // "US" and a zone id such as "Europe/Berlin". They go stale if the user changes them
        // later.
        language = Locale.getDefault().getLanguage();
        country = Locale.getDefault().getCountry();
        timezone = TimeZone.getDefault().getID();
    }

    public String getUrl() {
        return url;
    }

    public String getAppKey() {
        return config.getAppKey();
    }

    public String getPassword() {
        return config.getPassword();
    }

    public String getRsaKey() {
        return config.getRsaKey();
    }

    public int getAppVersion() {
        return config.getAppVersion();
    }

    public String getChannel() {
        return config.getChannel();
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    public void setUploadHost(String uploadHost) {
        this.uploadHost = uploadHost;
    }

    public void setUploadPath(String uploadPath) {
        this.uploadPath = uploadPath;
    }

    /**
     * The SDK type and the OS type are both the fixed literal "android", whatever the device.
     */
    public String getSdkType() {
        return "android";
    }

    public String getOsType() {
        return "android";
    }

    public String getImei() {
        return imei;
    }

    public String getIccid() {
        return iccid;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public String getResolution() {
        return resolution;
    }

    public String getCarrier() {
        return carrier;
    }

    public String getNetwork() {
        return network;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getLanguage() {
        return language;
    }

    public String getCountry() {
        return country;
    }

    public String getCity() {
        return city;
    }

    public String getMacAddr() {
        return macAddr;
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getTimezone() {
        return timezone;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public String getPackageName() {
        return packageName;
    }

    public long getLastUploadTime() {
        return lastUploadTime;
    }

    public String getAdvertisingId() {
        return advertisingId;
    }
}
