/*
 * Defines the analytics calls an app makes and the settings the SDK starts from. Subclasses
 * implement every operation; AnalyticsCore, for one, keeps the Builder it is given and turns the
 * notifyActivity calls into session lifecycle steps. Builder carries the start settings, read only
 * through its getters, and most of its fields start at the Java defaults of null, zero and false.
 */
package com.renvozo.library.analytics;

import android.app.Application;
import android.net.Uri;

import java.util.Map;

/**
 * What the app can ask of the analytics SDK. AnalyticsCore does the work in the main process;
 * RemoteAnalyticsClient forwards the calls from other processes to AnalyticsService.
 */
public abstract class AnalyticsClient {

    /**
     * Takes the Builder but stores nothing, so a subclass that needs the settings keeps its own
     * reference, as AnalyticsCore does.
     */
    protected AnalyticsClient(Builder builder) {
    }

    protected abstract String getPageName();

    protected abstract int getVersionCode();

    public abstract void bindAbSdk(boolean forceDo);

    /**
     * The four notifyActivity calls are protected, so only subclasses and classes of this package
     * drive the session lifecycle; AnalyticsCore maps created, started, stopped and destroyed to
     * onStart, onActivityResumed, onPause and onStop.
     */
    protected abstract void notifyActivityCreated();

    protected abstract void notifyActivityStarted();

    protected abstract void notifyActivityStopped();

    protected abstract void notifyActivityDestroyed();

    public abstract String getChannel();

    /**
     * The permissions are checked together; AnalyticsCore passes the whole array to
     * SdkConfig.isPermissionAllowed.
     */
    public abstract boolean isPermissionsOn(Permission... permissions);

    public abstract void logEvent(String eventId);

    public abstract void logEvent(String eventId, EventType eventType);

    public abstract void logEvent(String eventName, EventType eventType, Map<String, String> params);

    public abstract void logEvent(String eventName, Map<String, String> params);

    public abstract void logMonitorEvent(String eventName);

    public abstract void logMonitorEvent(String eventName, Map<String, String> params);

    public abstract void onKillProcess();

    public abstract void setAbCodes(String abCode);

    public abstract void setLocation(double lat, double lng);

    public abstract void setStartSource(String campaignSource, String campaignMedium, String campaignName, String campaignTerm);

    /**
     * Returns whether a start source could be built from the uri; AnalyticsCore returns false and
     * records nothing when the key built from it is null or empty.
     */
    public abstract boolean setStartSource(Uri uri);

    public abstract void setUserId(String userId);

    public abstract void startH5Page(String pageUrl);

    public abstract void startPage(String pageId);

    public abstract void stopH5Page(String pageUrl);

    public abstract void stopLastH5Page();

    public abstract void stopPage(String pageId);

    public abstract void turnOffPermissions(Permission... permissions);

    public abstract void turnOnPermissions(Permission... permissions);

    /**
     * Settings the SDK starts with; the keys, channel and version stay empty unless the test
     * configuration file (SdkEnvironment.configFilePath) gives them.
     */
    public static class Builder {
        private final Application application;
        private String appKey;
        private String password;
        private String rsaKey;
        private String channel;
        private int version;
        private boolean logcatEnabled;
        private boolean fileLogEnabled;
        private boolean toastLogEnabled;
        private boolean locationEnabled;
        private String monitorSecretKey;
        private int monitorProtocolVersion;
        /**
         * Starts at 1, unlike the other int settings, which start at 0.
         */
        private int monitorSecretKeyVersion = 1;
        private String advertisingId;
        /**
         * Starts true, the only flag here that defaults to on.
         */
        private boolean networkPermission = true;
        private boolean monitorSupported;

        public Builder(Application application) {
            this.application = application;
        }

        public Application getApplication() {
            return application;
        }

        public String getAppKey() {
            return appKey;
        }

        public String getPassword() {
            return password;
        }

        public String getRsaKey() {
            return rsaKey;
        }

        public String getChannel() {
            return channel;
        }

        public int getVersion() {
            return version;
        }

        public boolean isLogcatEnabled() {
            return logcatEnabled;
        }

        public boolean isFileLogEnabled() {
            return fileLogEnabled;
        }

        public boolean isToastLogEnabled() {
            return toastLogEnabled;
        }

        public boolean isLocationEnabled() {
            return locationEnabled;
        }

        public String getMonitorSecretKey() {
            return monitorSecretKey;
        }

        public int getMonitorProtocolVersion() {
            return monitorProtocolVersion;
        }

        public int getMonitorSecretKeyVersion() {
            return monitorSecretKeyVersion;
        }

        public String getAdvertisingId() {
            return advertisingId;
        }

        public boolean isNetworkPermission() {
            return networkPermission;
        }

        public boolean isMonitorSupported() {
            return monitorSupported;
        }
    }
}
