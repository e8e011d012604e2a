/*
 * Uploads queued monitor events when monitoring is enabled. upload posts a ThreadManager task that
 * checks the flag, permissions and network, then reads a batch of events from the database. A
 * non-empty batch goes to a MonitorUploadThread, which validates the keys and versions, encodes
 * and processes the data, and posts it asynchronously. The callback deletes the events when the
 * JSON reply has state 1. The uploading flag is set by the task and cleared by the thread on each
 * early exit or exception, or by the callback's onRetry, so only one batch is in flight per
 * instance.
 */
package com.renvozo.library.analytics.data.upload2;

import android.text.TextUtils;

import com.renvozo.library.analytics.Permission;
import com.renvozo.library.analytics.config.SdkConfig;
import com.renvozo.library.analytics.data.security.MonitorDataSecurity;
import com.renvozo.library.analytics.data.database.AnalyticsDatabaseHelper;
import com.renvozo.library.analytics.device.LogUtils;
import com.renvozo.library.analytics.device.NetworkUtils;
import com.renvozo.library.analytics.device.PermissionUtils;
import com.renvozo.library.analytics.entity.UploadBatch;
import com.renvozo.library.analytics.http.HttpClient;
import com.renvozo.library.analytics.http.HttpClient2;
import com.renvozo.library.analytics.http.HttpClient2.HttpCallback;
import com.renvozo.library.analytics.http.HttpsClient;
import com.renvozo.library.analytics.thread.ThreadManager;

import org.json.JSONException;
import org.json.JSONObject;

public class MonitorDataUploader {

    private SdkConfig config;
    /**
     * Read and set on the ThreadManager task, but cleared from the upload thread or the HTTP
     * callback without any lock.
     */
    private boolean uploading = false;

    public MonitorDataUploader(SdkConfig config) {
        this.config = config;
    }

    /**
     * The lock only covers posting the task. The flag check and set run later inside the task,
     * outside that lock.
     */
    public void upload() {
        synchronized (this) {
            ThreadManager.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    // An upload still in flight makes this round a no-op, and its events stay
                    // queued for a later call.
                    if (uploading) {
                        return;
                    }
                    if (!config.isMonitorEnabled()) {
                        return;
                    }
                    if (!PermissionUtils.hasPermission(config.getContext(), "android.permission.INTERNET")) {
                        return;
                    }
                    if (!config.isPermissionAllowed(Permission.NETWORK)) {
                        return;
                    }
                    if (!NetworkUtils.isNetworkConnected(config.getContext())) {
                        return;
                    }
                    // Set before the query so that an overlapping task returns early. A null or
                    // empty batch clears it at once, since no thread will run.
                    uploading = true;

                    AnalyticsDatabaseHelper databaseHelper = AnalyticsDatabaseHelper.getInstance();
                    UploadBatch monitorEntity = databaseHelper.queryMonitorEvents();
                    if (monitorEntity != null && !monitorEntity.isEmpty()) {
                        new MonitorUploadThread(monitorEntity).start();
                    } else {
                        uploading = false;
                    }
                }
            });
        }
    }

    /**
     * Every return path before postAsync clears uploading itself, because no callback exists yet
     * to do it.
     */
    private class MonitorUploadThread extends Thread {

        private UploadBatch entity;

        public MonitorUploadThread(UploadBatch entity) {
            this.entity = entity;
        }

        @Override
        public void run() {
            try {
                String appKey = config.getAppKey();
                String secretKey = config.getMonitorSecretKey();
                int protocolVersion = config.getMonitorProtocolVersion();
                int secretKeyVersion = config.getMonitorSecretKeyVersion();

                // Missing credentials or zero versions end the upload with an error log, and the
                // events stay stored.
                if (TextUtils.isEmpty(appKey)) {
                    uploading = false;
                    LogUtils.DebugLogger.error(config, "MonitorDataUploader", "App key must not be null.");
                    return;
                }
                if (TextUtils.isEmpty(secretKey)) {
                    uploading = false;
                    LogUtils.DebugLogger.error(config, "MonitorDataUploader", "Secret key must not be null.");
                    return;
                }
                if (protocolVersion == 0) {
                    uploading = false;
                    LogUtils.DebugLogger.error(config, "MonitorDataUploader", "Protocol version must not be 0.");
                    return;
                }
                if (secretKeyVersion == 0) {
                    uploading = false;
                    LogUtils.DebugLogger.error(config, "MonitorDataUploader", "Secret key version must not be 0.");
                    return;
                }

                byte[] data = entity.toBytes();
                if (data == null) {
                    uploading = false;
                    LogUtils.DebugLogger.error(config, "MonitorDataUploader", "Failed to process monitor data.");
                    LogUtils.DebugLogger.writeLogToFile(config, "Failed to process monitor data.");
                    return;
                }
                // The final argument is fixed at 1, and a null result is treated as a processing
                // failure.
                data = MonitorDataSecurity.processMonitorData(config, data, appKey, secretKey, protocolVersion, secretKeyVersion, 1);
                if (data == null) {
                    uploading = false;
                    LogUtils.DebugLogger.error(config, "MonitorDataUploader", "Failed to process final data.");
                    LogUtils.DebugLogger.writeLogToFile(config, "Failed to process final data.");
                    return;
                }

                String url = config.getMonitorUrl();
                // Unlike the analytics uploader, there is no injectable client: debug mode picks
                // HttpClient and release mode picks HttpsClient.
                HttpClient2 httpClient;
                if (config.isDebugMode()) {
                    httpClient = new HttpClient();
                } else {
                    httpClient = new HttpsClient();
                }

                httpClient.postAsync(url, data, new HttpCallback() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(int statusCode, String response, int retryCount) {
                        // The reply must be a JSON object with an integer "state". A non-JSON body
                        // or a missing key throws JSONException, which is only printed, so the
                        // events stay stored.
                        try {
                            JSONObject responseJson = new JSONObject(response);
                            int state = responseJson.getInt("state");
                            // Only state 1 deletes the batch. Any other state is logged, and the
                            // events are sent again by a later upload.
                            switch (state) {
                                case 1:
                                    ThreadManager.getInstance().postAtFront(new Runnable() {
                                        @Override
                                        public void run() {
                                            AnalyticsDatabaseHelper.getInstance().deleteMonitorEvents(entity);
                                        }
                                    });
                                    LogUtils.DebugLogger.debug(config, "MonitorDataUploader", "Upload monitor data completed.");
                                    LogUtils.DebugLogger.writeLogToFile(config, "Upload monitor data completed.");
                                    LogUtils.DebugLogger.showToast(config, "Upload monitor data completed.");
                                    break;
                                default:
                                    LogUtils.DebugLogger.error(config, "MonitorDataUploader", "Upload monitor data failed: " + state);
                                    LogUtils.DebugLogger.writeLogToFile(config, "Upload monitor data failed: " + state);
                                    LogUtils.DebugLogger.showToast(config, "Upload monitor data failed: " + state);
                                    break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFinish() {
                        LogUtils.DebugLogger.debug(config, "MonitorDataUploader", "Start upload monitor data: " + entity);
                        LogUtils.DebugLogger.writeLogToFile(config, "Start upload monitor data: " + entity);
                        LogUtils.DebugLogger.showToast(config, "Start upload monitor data.");
                    }

                    @Override
                    public void onError(int statusCode, String response, int retryCount) {
                        LogUtils.DebugLogger.error(config, "MonitorDataUploader", "Upload monitor data failed: " + response);
                        LogUtils.DebugLogger.writeLogToFile(config, "Upload monitor data failed: " + response);
                        LogUtils.DebugLogger.showToast(config, "Upload monitor data failed: " + response);
                    }

                    // No retry is attempted here. onRetry only releases the flag so the next
                    // upload call can proceed.
                    @Override
                    public void onRetry() {
                        uploading = false;
                    }
                });
            } catch (Exception e) {
                // Catches failures from toBytes, processing or postAsync, so a thrown exception
                // cannot leave uploading stuck at true.
                uploading = false;
                e.printStackTrace();
            }
        }

    }
}
