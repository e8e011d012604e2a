/*
 * Keeps a locally stored global ID current by asking a server for a new one when the stored value
 * is missing, too old, or tied to different device data. Each refresh runs refreshTask: resetState
 * rebuilds GidInfo and a new GidNetWrapper from the value stored in SdkConfig, needsUpdate decides
 * whether to ask, requestUpdate posts the request and acts on the returned status, and
 * retryRefreshIfNeeded reruns the whole task once after a status 202. The static refreshing flag
 * and lastActiveTime are shared by every instance and throttle refreshIfNeeded.
 */
package com.renvozo.library.analytics.data.gid;

import android.text.TextUtils;

import com.renvozo.library.analytics.Permission;
import com.renvozo.library.analytics.config.SdkConfig;
import com.renvozo.library.analytics.device.LogUtils;
import com.renvozo.library.analytics.http.HttpClient;
import com.renvozo.library.analytics.http.HttpsClient;
import com.renvozo.library.analytics.http.NetworkClient;
import com.renvozo.library.analytics.thread.ThreadManager;

public class GidHelper {
    /**
     * Static and true while any instance's task runs; refreshIfNeeded posts nothing while it is
     * set.
     */
    private static boolean refreshing = false;
    /**
     * Milliseconds of the last post, task start or task end, shared by all instances; 0 lets the
     * first check pass.
     */
    private static long lastActiveTime = 0;
    private SdkConfig analyticsConfig;
    private GidInfo gidInfo;
    /**
     * Set by a status 202 reply and cleared by resetState at the start of each run.
     */
    private boolean needRetry = false;
    /**
     * Set during the second run so that run does not start a third.
     */
    private boolean retried = false;
    private GidNetWrapper netWrapper;
    /**
     * Retries left for status 100 replies; resetState sets it back to 5.
     */
    private int retryCount = 5;

    private final transient boolean debug;
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            logInfo("Gid refresh with LAST_ACTIVE_TIME:" + lastActiveTime);
            GidHelper.refreshing = true;
            lastActiveTime = System.currentTimeMillis();
            logInfo("Gid refresh Start.");
            // Must run first, because needsUpdate and requestUpdate read gidInfo and netWrapper,
            // which stay null until resetState builds them.
            resetState();

            if (needsUpdate()) {
                requestUpdate();
            } else {
                logInfo("Gid need not update.");
            }

            // Comes after requestUpdate so that a 202 reply has already set needRetry.
            retryRefreshIfNeeded();

            GidHelper.refreshing = false;
            lastActiveTime = System.currentTimeMillis();
            logInfo("Gid refresh completed.");
        }
    };

    private GidHelper(SdkConfig config) {
        this.analyticsConfig = config;
        this.debug = config.isDebugMode();
    }

    public static GidHelper create(SdkConfig config) {
        return new GidHelper(config);
    }

    /**
     * Posts only when the config singleton exists, no refresh is running, and at least 10000 ms
     * have passed; e.g. after a task ends at t=0, a call at t=4000 returns and one at t=12000
     * posts. The time is set before posting, so calls made before the task starts are also
     * refused.
     */
    public static void refreshIfNeeded() {
        SdkConfig config = SdkConfig.getInstance();
        if (config != null && !refreshing) {
            long now = System.currentTimeMillis();
            if (now - lastActiveTime < 10000) {
                return;
            }
            lastActiveTime = System.currentTimeMillis();
            ThreadManager.getInstance().post(GidHelper.create(config).getRefreshTask());
        }
    }

    private void logInfo(String content) {
        LogUtils.sdkLogger.debug(this.analyticsConfig, "GidHelper", content);
        LogUtils.debugLogger.debug(this.analyticsConfig, "GidHelper", content);
        if (this.debug) {
            LogUtils.debugLogger.writeLogToFile(this.analyticsConfig, content);
        }
    }

    private void logError(String content) {
        LogUtils.debugLogger.error(this.analyticsConfig, "GidHelper", content);
        LogUtils.sdkLogger.error(this.analyticsConfig, "GidHelper", content);
        if (this.debug) {
            LogUtils.debugLogger.writeLogToFile(this.analyticsConfig, content);
        }
    }

    /**
     * Missing NETWORK permission gives false first; then an empty stored id, an age over the
     * limit, or changed device data each give true.
     */
    private boolean needsUpdate() {
        logInfo("Gid->check: start. with ads:" + analyticsConfig.getAdvertisingId());
        if (!analyticsConfig.isPermissionAllowed(new Permission[]{Permission.NETWORK})) {
            logInfo("Gid check: not have NETWORK permissions.");
            return false;
        }

        GidNetWrapper wrapper = this.netWrapper;
        GidInfo gidInfo = this.gidInfo;

        if (TextUtils.isEmpty(gidInfo.getId())) {
            logInfo("Gid check: not find info, need update.");
            return true;
        }

        // Milliseconds: 5 minutes in debug mode, 24 hours otherwise; e.g. outside debug mode, info
        // updated 25 hours ago is expired.
        long timeout = debug ? 300000 : 86400000;
        long updateAt = gidInfo.getUpdateAt();

        if (System.currentTimeMillis() - updateAt > timeout) {
            logInfo("Gid->check: timed out, need update.");
            return true;
        }

        if (wrapper.isDeviceChanged(gidInfo)) {
            logInfo("Gid->check: device changed, need update.");
            return true;
        }

        return false;
    }

    private void requestUpdate() {
        logInfo("Gid->update: start.");

        SdkConfig config = this.analyticsConfig;
        GidNetWrapper wrapper = this.netWrapper;
        GidInfo gidInfo = this.gidInfo;

        if (!wrapper.isConfigValid()) {
            logError("Gid->update: Can not allow build request.");
            return;
        }

        byte[] body = wrapper.buildGidEntity(gidInfo);
        if (body == null || body.length == 0) {
            logError("Gid->update: Failed to build request data.");
            return;
        }

        logInfo("Gid->update: request data length:" + body.length);
        String url = config.getGidUrl();

        NetworkClient httpClient = this.debug ? new HttpClient() : new HttpsClient();
        NetworkClient.HttpResponse response = httpClient.post(url, body);
        byte[] responseBody = response.getBody();
        logInfo("Gid->update: http response code:" + response.getCode());
        int originStatus;

        // The reply is parsed by the same wrapper that built the request, since both steps use its
        // key; the result is that wrapper's own GidInfo.
        GidInfo realResponse = wrapper.parseGidEntity(responseBody);
        if (realResponse == null) {
            logError("Gid->update: http response data parse error.");
            return;
        }

        int realStatus = realResponse.getStatus();
        originStatus = realStatus;

        // In debug mode a nonzero upload type replaces a success status 1 or 2; e.g. upload type
        // 100 sends a success down the retry path.
        int debugStatus = config.getUploadType();
        if (debug && debugStatus != 0 &&
                (realStatus == 1 || realStatus == 2)) {
            logInfo("Gid->update: override code with realStatus:" + realStatus
                    + ", debugStatus:" + debugStatus);
            originStatus = debugStatus;
        }
        logInfo("Gid->update: http response gid status:" + originStatus);
        switch (originStatus) {
            case 1:
            case 2:
                // The Base64 form stored here is what the next run's resetState reads back.
                config.setGidInfo(realResponse.getBinary());
                logInfo("Gid->update: updated local info with gid:" + realResponse.getId()
                        + ", status:" + realResponse.getStatus());
                break;
            case 100:
                // The count drops before the check, so from 5 a run makes at most six requests:
                // the first plus retries at 4, 3, 2, 1 and 0; the sixth 100 reply brings it to -1.
                retryCount--;
                if (retryCount >= 0) {
                    logInfo("Gid->update: service error, try again with count:" + retryCount);
                    requestUpdate();
                } else {
                    logInfo("Gid->update: service error, do stop.");
                }
                break;
            case 202:
                // Clearing the stored value makes the second run start from no stored info.
                config.setGidInfo((String) null);
                needRetry = true;
                logInfo("Gid->update: cleared local info to try again.");
                break;
            default:
                logError("Gid->update: other error, do nothing~~");
                break;
        }
    }

    /**
     * The nested run's own call returns at once because retried is set; it is cleared afterwards
     * for later runs of this instance.
     */
    private void retryRefreshIfNeeded() {
        if (!needRetry || retried) {
            return;
        }

        retried = true;
        logInfo("Gid->done: try the second refresh.");
        refreshTask.run();
        retried = false;
    }

    private void resetState() {
        this.gidInfo = new GidInfo(this.analyticsConfig.getGidInfo());
        this.netWrapper = new GidNetWrapper(this.analyticsConfig, this.gidInfo);
        needRetry = false;
        retryCount = 5;
    }

    Runnable getRefreshTask() {
        return refreshTask;
    }
}
