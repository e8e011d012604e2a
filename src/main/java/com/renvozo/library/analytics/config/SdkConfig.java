/*
 * Abstract base for the SDK's runtime configuration and holder of one process-wide instance.
 * create() picks TestConfig when a readable file exists at SdkEnvironment.configFilePath and
 * OfficialConfig otherwise, and keeps the result for getInstance() and getGlobalContext().
 * Subclasses must assign the protected storage before any storage-backed method runs, because the
 * base constructor leaves it null. Plain fields hold start-up values, while first launch, monitor
 * enabled, permission status, uid and gid are persisted through DualStorage. The gid is kept both
 * in a static copy and a per-process copy that getGidInfo and setGidInfo keep in step.
 */
package com.renvozo.library.analytics.config;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.annotation.Size;
import android.text.TextUtils;

import com.renvozo.library.analytics.AnalyticsClient;
import com.renvozo.library.analytics.Permission;
import com.renvozo.library.analytics.data.storage.keyvalue.DualStorage;
import com.renvozo.library.analytics.device.LogUtils;

import java.io.File;
import java.util.Arrays;

public abstract class SdkConfig {

    /**
     * Replaced on every create() call and null until the first one, in which case getGlobalContext
     * returns null.
     */
    private static SdkConfig instance = null;

    protected boolean uploadEnabled;

    protected boolean locationEnabled;

    protected boolean logCatEnabled;

    protected boolean fileLogEnabled;

    protected boolean toastLogEnabled;

    protected boolean monitorEnabled;

    protected boolean monitorSupported;

    protected String userId;

    /**
     * When set, index 0 holds the longitude and index 1 the latitude, as written by setLocation.
     */
    @Nullable
    @Size(2)
    protected double[] location;

    protected Context context = null;

    protected String advertisingId;

    protected int uploadType;

    protected String gidUrl;

    protected String plainUrl;

    protected String dcUrl;

    protected String monitorUrl;

    protected String password = null;

    protected String appKey = null;

    protected String channel = null;

    protected String rsaKey = null;

    protected String monitorSecretKey;

    protected int monitorSecretKeyVersion = 1;

    protected int monitorProtocolVersion;

    protected int versionCode = 0;

    // Indexed by Permission#getIndex(); a set entry makes isPermissionAllowed() return false.
    private boolean[] permissionStatus = null;

    // Set when the builder reports no network permission; applied once storage is available.
    private boolean pendingNetworkPermission = false;

    protected DualStorage storage;

    public SdkConfig(AnalyticsClient.Builder builder) {
        uploadType = 0;
        gidUrl = "https://gid.stats-host.example/refresh_gid";
        plainUrl = "https://upload.stats-host.example/plain";
        dcUrl = "https://data.stats-host.example/app/";
        monitorUrl = "https://monitor.stats-host.example/sdk_monitor";
        logCatEnabled = false;
        fileLogEnabled = false;
        toastLogEnabled = false;
        locationEnabled = false;
        uploadEnabled = false;
        // Storage does not exist yet here, so the missing network permission is only recorded.
        // loadPermissions applies it and saves it on first use.
        if (!builder.isNetworkPermission()) {
            pendingNetworkPermission = true;
        }
        // Throws IllegalArgumentException if the builder has no application.
        setContext(builder.getApplication());
        setMonitorSupported(builder.isMonitorSupported());
    }

    private void savePermissions() {
        // Stored as Arrays.toString output, for example "[false, true, false, false]", which
        // loadPermissions parses back.
        storage.putString("permission_status", Arrays.toString(permissionStatus));
    }

    private void loadPermissions() {
        // Lazy one-time initialisation under the instance monitor, so concurrent callers build the
        // array only once.
        synchronized (this) {
            if (permissionStatus == null) {
                final boolean[] tmpPermissionStatus = new boolean[4];
                try {
                    String permissionStatusString = storage.getString("permission_status", null);
                    if (!TextUtils.isEmpty(permissionStatusString)) {
                        // Strips the brackets and splits on ", " to reverse savePermissions. At
                        // most four entries are read, so extra ones are dropped and missing ones
                        // stay false. Boolean.parseBoolean yields false for any token other than
                        // "true", ignoring case.
                        String[] statusCodeArray = permissionStatusString.replace("[", "").replace("]", "").split(", ");
                        if (statusCodeArray.length > 0) {
                            int minLen = Math.min(statusCodeArray.length, 4);
                            for (int i = 0; i < minLen; i++) {
                                tmpPermissionStatus[i] = Boolean.parseBoolean(statusCodeArray[i]);
                            }
                            // Returning from inside try still runs the finally block, so a stored
                            // array is installed and a pending network flag is still applied.
                            return;
                        }
                    }
                    // With nothing stored, the entries for APP_LIST, LOCATION and WIFI start set
                    // and the rest start clear.
                    tmpPermissionStatus[Permission.APP_LIST.getIndex()] = true;
                    tmpPermissionStatus[Permission.LOCATION.getIndex()] = true;
                    tmpPermissionStatus[Permission.WIFI.getIndex()] = true;
                } finally {
                    // Runs on every exit from try, including an exception from storage, so
                    // permissionStatus is non-null afterwards for the callers that index into it.
                    permissionStatus = tmpPermissionStatus;
                    // Applied at most once per instance because the flag is cleared here, and the
                    // save persists the change immediately.
                    if (pendingNetworkPermission) {
                        pendingNetworkPermission = false;
                        permissionStatus[Permission.NETWORK.getIndex()] = true;
                        savePermissions();
                    }
                }
            }
        }
    }

    private static boolean hasConfigFile() {
        try {
            // Any exception while checking the file is treated as no file, which selects
            // OfficialConfig.
            File configFile = new File(SdkEnvironment.configFilePath);
            return configFile.exists() && configFile.isFile() && configFile.canRead();
        } catch (Exception e) {
            return false;
        }
    }

    public static SdkConfig getInstance() {
        return instance;
    }

    public static SdkConfig create(AnalyticsClient.Builder builder) {
        // Each call builds a new config, with its own storage, and replaces the shared instance.
        if (hasConfigFile()) {
            instance = new TestConfig(builder);
        } else {
            instance = new OfficialConfig(builder);
        }
        return instance;
    }

    public static Context getGlobalContext() {
        if (instance != null) {
            return instance.getContext();
        }
        return null;
    }

    public void setContext(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Invoke AnalyticsAgent.init() with null context!");
        }
        // Keeps only the application context, so the config never holds a reference to the context
        // object it was passed.
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }

    public boolean isMonitorSupported() {
        return monitorSupported;
    }

    public void setMonitorSupported(boolean monitorSupported) {
        this.monitorSupported = monitorSupported;
    }

    public abstract String getMonitorUrl();

    public abstract String getMonitorSecretKey();

    public abstract int getMonitorProtocolVersion();

    public abstract int getMonitorSecretKeyVersion();

    public boolean isMonitorEnabled() {
        // Both the stored flag (default true) and the builder's support flag must be true, so
        // setMonitorEnabled(true) has no effect when monitoring is unsupported.
        return storage.getBoolean("monitor_enabled", true)
                && isMonitorSupported();
    }

    public void setMonitorEnabled(boolean enable) {
        storage.putBoolean("monitor_enabled", enable);
    }

    public boolean isFirstLaunch() {
        return storage.getBoolean("first_launch", true);
    }

    public void setFirstLaunch(boolean isFirstLaunch) {
        storage.putBoolean("first_launch", isFirstLaunch);
    }


    public abstract String getGidUrl();

    public abstract String getPlainUrl();

    public abstract String getDcUrl();

    public abstract boolean isLogcatEnabled();

    public abstract boolean isFileLogEnabled();

    public abstract boolean isToastLogEnabled();

    public abstract boolean isDebugMode();

    public abstract String getPassword();

    public abstract String getAppKey();

    public abstract String getChannel();

    public abstract String getRsaKey();

    public abstract int getVersionCode();

    public abstract long getUploadInterval();

    public abstract long getSessionInterval();

    public abstract int getUploadStrategy();

    public int getUploadType() {
        return uploadType;
    }

    public void enablePermissions(Permission... args) {
        // A null varargs array does nothing. Otherwise each listed permission's entry is set to
        // true and the whole array is saved once after the loop.
        if (args != null) {
            loadPermissions();
            for (Permission p : args) {
                permissionStatus[p.getIndex()] = true;
            }
            savePermissions();
        }
    }

    public void disablePermissions(Permission... args) {
        if (args != null) {
            loadPermissions();
            for (Permission p : args) {
                permissionStatus[p.getIndex()] = false;
            }
            savePermissions();
        }
    }

    /**
     * Loads lazily, then returns false as soon as any listed permission has its entry set, and
     * true when called with no arguments. With the default array,
     * isPermissionAllowed(Permission.WIFI) returns false.
     */
    public boolean isPermissionAllowed(Permission... args) {
        loadPermissions();
        for (Permission p : args) {
            if (permissionStatus[p.getIndex()]) {
                return false;
            }
        }
        return true;
    }

    /**
     * 上个数据包上传时间。
     */
    public void setLastUploadDataTime(long time) {
        // The extra true argument is also passed by getLastUploadDataTime, so the write and the
        // read use the same mode.
        storage.putLong("last_upload_data_time", time, true);
    }

    public long getLastUploadDataTime() {
        return storage.getLong("last_upload_data_time", 0L, true);
    }

    public long getLastDownloadConfigTime() {
        return storage.getLong("last_download_config_time", 0L);
    }

    public void setLastDownloadConfigTime(long time) {
        storage.putLong("last_download_config_time", time);
    }


    public abstract void setUploadStrategy(int uploadStrategy);

    public abstract void setUploadInterval(long interval);

    public abstract void setSessionInterval(long lifespan);

    public void setLocationEnabled(boolean locationEnabled) {
        this.locationEnabled = locationEnabled;
    }

    public void setLocation(double longitude, double latitude) {
        // An exact (0, 0) pair is treated as no location and clears the array instead of storing
        // it.
        if (longitude == 0 && latitude == 0) {
            location = null;
        } else {
            location = new double[2];
            location[0] = longitude;
            location[1] = latitude;
        }
    }

    public double[] getLocation() {
        return location;
    }

    public void setUid(final String uid) {
        // A null uid removes the stored entry rather than storing null. getUid then returns the
        // default SdkEnvironment.unusedKey, which is null.
        if (uid != null) {
            storage.putString("uid", uid);
        } else {
            storage.remove("uid");
        }
    }

    public String getUid() {
        return storage.getString("uid", SdkEnvironment.unusedKey);
    }

    public void setUserId(String uid) {
        userId = uid;
    }

    public String getUserId() {
        return userId;
    }

    public void setAdvertisingId(String advertisingId) {
        this.advertisingId = advertisingId;
    }

    public String getAdvertisingId() {
        return advertisingId;
    }

    public void setStaticAdvertisingId(String staticAdvertisingId) {
        storage.putStaticString("static_advertising_id", staticAdvertisingId);
    }

    public String getStaticAdvertisingId() {
        return storage.getStaticString("static_advertising_id", null);
    }

    public void setStaticImei(String staticImei) {
        storage.putStaticString("static_imei", staticImei);
    }

    public String getStaticImei() {
        return storage.getStaticString("static_imei", null);
    }

    public void setStaticIccid(String staticIccid) {
        storage.putStaticString("static_iccid", staticIccid);
    }

    public String getStaticIccid() {
        return storage.getStaticString("static_iccid", null);
    }

    public void setStaticAndroidId(String staticAndroidId) {
        storage.putStaticString("static_android_id", staticAndroidId);
    }

    public String getStaticAndroidId() {
        return storage.getStaticString("static_android_id", null);
    }

    public void setGidInfo(String gidInfo) {
        boolean isDebug = isDebugMode();
        //判断是否是最新版本的gid
        int currVersion = 1;
        // currVersion is fixed at 1, so the shared copy is overwritten unless a higher version is
        // stored. With no stored value the default of 1 makes the comparison true.
        int staticVersion = storage.getStaticInt("gid_info_version", 1);

        //判断当前进程的gid是否是最新的？
        if (currVersion >= staticVersion) {
            //当前版本是最新的,更新公共 数据块
            storage.putStaticString("gid_info", gidInfo);
            storage.putStaticLong("gid_info_version", currVersion);
            if (isDebug) {
                LogUtils.DebugLogger.writeLogToFile(this, "Gid->setInfo: update local static");
            }
        }

        // The per-process copy is always updated, whatever happened to the shared copy.
        storage.putString("gid_info", gidInfo);
        storage.putInt("gid_info_version", currVersion);
        if (isDebug) {
            LogUtils.DebugLogger.writeLogToFile(this, "Gid->setInfo: currVersion:" + currVersion + " staticVersion:" + staticVersion);
        }
    }

    /**
     * setGidInfo 会update 共享或者个体的 gid信息。
     */
    public String getGidInfo() {

        // The shared value wins whenever it is non-empty, and if it differs from the local copy
        // (ignoring case) the local copy is overwritten so later reads agree. When the shared
        // value is empty the local copy is returned, which may itself be empty.
        String staticGid = storage.getStaticString("gid_info", "");
        String localGid = storage.getString("gid_info", "");

        if (TextUtils.isEmpty(staticGid)) {
            // no static gid now.
            return localGid;
        } else {
            /* has static gid */
            if (!staticGid.equalsIgnoreCase(localGid)) {
                /* process with old gid takes over the newer static gid */
                storage.putString("gid_info", staticGid);
            }
            //否则，没有更新的gid数据
            return staticGid;
        }
    }

}
