/*
 * Production configuration. The constructor copies the builder's keys, logging flags, monitor
 * settings and advertising id into the shared fields of SdkConfig. It then fixes the upload, data
 * and monitor endpoints and finally creates the DualStorage. Upload strategy, upload interval and
 * session interval are not kept in fields: they are read and written through that storage, so they
 * persist across launches and are clamped to a minimum on write. Debug mode is always off, and the
 * gid URL keeps the value the base constructor gave it.
 */
package com.renvozo.library.analytics.config;

import android.text.TextUtils;

import com.renvozo.library.analytics.AnalyticsClient;
import com.renvozo.library.analytics.data.storage.keyvalue.DualStorage;
import com.renvozo.library.analytics.device.LogUtils;

public class OfficialConfig extends SdkConfig {

    public OfficialConfig(AnalyticsClient.Builder builder) {
        // The base constructor runs first and sets the defaults, the context and monitor support.
        // It never touches storage, which is still null at this point.
        super(builder);
        // The string setters below ignore null or empty builder values, so a missing app key,
        // password, RSA key or channel leaves the base default of null.
        setAppKey(builder.getAppKey());
        setPassword(builder.getPassword());
        setRsaKey(builder.getRsaKey());
        setVersionCode(builder.getVersion());
        setChannel(builder.getChannel());
        setLogcatEnabled(builder.isLogcatEnabled());
        setFileLogEnabled(builder.isFileLogEnabled());
        setToastLogEnabled(builder.isToastLogEnabled());
        setLocationEnabled(builder.isLocationEnabled());
        setMonitorSecretKey(builder.getMonitorSecretKey());
        setMonitorProtocolVersion(builder.getMonitorProtocolVersion());
        setMonitorSecretKeyVersion(builder.getMonitorSecretKeyVersion());
        setAdvertisingId(builder.getAdvertisingId());
        setPlainUrl("https://upload.stats-host.example/plain");
        setDcUrl("https://data.stats-host.example/app/");
        setMonitorUrl("https://monitor.stats-host.example/sdk_monitor");
        // Storage is created last, so any storage-backed setter such as setUploadInterval called
        // before this line would dereference null. DualStorage receives this config with all of
        // the fields above already filled in.
        storage = new DualStorage(this);
    }

    @Override
    public void setUploadStrategy(int uploadStrategy) {
        storage.putInt("upload_data_strategy", uploadStrategy);
    }

    @Override
    public void setUploadInterval(long interval) {
        // Values below 90000 ms are raised to that floor and logged. For example, 60000 is stored
        // as 90000, while 120000 is stored unchanged. getUploadInterval returns the same 90000
        // when nothing has been stored.
        long _interval = interval;
        if (interval < 90000L) {
            LogUtils.SdkLogger.debug(this, "OfficialContext", "Invalid upload interval time:" + interval + "<" + 90000L);
            _interval = 90000L;
        }
        storage.putLong("upload_data_interval", _interval);
    }

    @Override
    public void setSessionInterval(long interval) {
        // Same clamping with a 10000 ms floor, so 5000 is stored as 10000. getSessionInterval also
        // defaults to 10000.
        long _interval = interval;
        if (interval < 10000L) {
            LogUtils.SdkLogger.debug(this, "OfficialContext", "Invalid session interval time:" + interval + "<" + 10000L);
            _interval = 10000L;
        }
        storage.putLong("session_interval", _interval);
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setLogcatEnabled(boolean logcatEnabled) {
        this.logCatEnabled = logcatEnabled;
    }

    public void setFileLogEnabled(boolean fileLogEnabled) {
        this.fileLogEnabled = fileLogEnabled;
    }

    public void setToastLogEnabled(boolean toastLogEnabled) {
        this.toastLogEnabled = toastLogEnabled;
    }

    public void setPassword(String password) {
        if (!TextUtils.isEmpty(password)) {
            this.password = password;
        }
    }

    public void setAppKey(String appKey) {
        if (!TextUtils.isEmpty(appKey)) {
            this.appKey = appKey;
        }
    }

    public void setChannel(String channel) {
        if (!TextUtils.isEmpty(channel)) {
            this.channel = channel;
        }
    }

    public void setRsaKey(String rsaKey) {
        if (!TextUtils.isEmpty(rsaKey)) {
            this.rsaKey = rsaKey;
        }
    }

    /**
     * Unlike the key setters, only null is rejected here, so an empty string does replace the URL.
     */
    public void setPlainUrl(String plainUrl) {
        if (plainUrl != null) {
            this.plainUrl = plainUrl;
        }
    }

    public void setDcUrl(String dcUrl) {
        if (dcUrl != null) {
            this.dcUrl = dcUrl;
        }
    }

    @Override
    public String getGidUrl() {
        return gidUrl;
    }

    public void setMonitorUrl(String monitorUrl) {
        if (monitorUrl != null) {
            this.monitorUrl = monitorUrl;
        }
    }

    public void setMonitorProtocolVersion(int version) {
        this.monitorProtocolVersion = version;
    }

    public void setMonitorSecretKey(String monitorSecretKey) {
        this.monitorSecretKey = monitorSecretKey;
    }

    public void setMonitorSecretKeyVersion(int version) {
        this.monitorSecretKeyVersion = version;
    }

    @Override
    public String getMonitorUrl() {
        return monitorUrl;
    }

    @Override
    public int getMonitorProtocolVersion() {
        return monitorProtocolVersion;
    }

    @Override
    public String getMonitorSecretKey() {
        return monitorSecretKey;
    }

    @Override
    public int getMonitorSecretKeyVersion() {
        return monitorSecretKeyVersion;
    }

    @Override
    public String getPlainUrl() {
        return plainUrl;
    }

    @Override
    public String getDcUrl() {
        return dcUrl;
    }

    @Override
    public boolean isLogcatEnabled() {
        return logCatEnabled;
    }

    @Override
    public boolean isFileLogEnabled() {
        return fileLogEnabled;
    }

    @Override
    public boolean isToastLogEnabled() {
        return toastLogEnabled;
    }

    @Override
    public boolean isDebugMode() {
        // Always false, so SdkConfig.setGidInfo never writes its debug log lines for this
        // configuration.
        return false;
    }

    @Override
    public long getUploadInterval() {
        return storage.getLong("upload_data_interval", 90000L);
    }

    @Override
    public long getSessionInterval() {
        return storage.getLong("session_interval", 10000L);
    }

    @Override
    public int getUploadStrategy() {
        // Without a stored value the strategy is 1.
        return storage.getInt("upload_data_strategy", 1);
    }

    @Override
    public String getPassword() {
        return password;
    }

    @Override
    public String getAppKey() {
        return appKey;
    }

    @Override
    public String getChannel() {
        return channel;
    }

    @Override
    public String getRsaKey() {
        return rsaKey;
    }

    @Override
    public int getVersionCode() {
        return versionCode;
    }
}
