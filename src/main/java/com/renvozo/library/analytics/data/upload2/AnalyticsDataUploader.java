/*
 * Sends stored analytics data to the configured plain URL one batch at a time. A call to upload
 * posts a task to ThreadManager, and that task runs startUpload. startUpload builds a DataEntity
 * from the database once the permission, network and filter checks pass, then starts an
 * UploadThread. The thread encodes and processes the batch, posts it asynchronously and hands the
 * reply to an HttpCallback. That callback may re-post the batch once, and it deletes the sent
 * sessions after a "T" reply. The uploading flag is shared by startUpload, the thread and the
 * callback, so no second batch is read while one is still in flight.
 */
package com.renvozo.library.analytics.data.upload2;

import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;

import com.renvozo.library.analytics.Permission;
import com.renvozo.library.analytics.config.SdkConfig;
import com.renvozo.library.analytics.data.collector.monitor.MonitorCollector;
import com.renvozo.library.analytics.data.security.AnalyticsDataSecurity;
import com.renvozo.library.analytics.data.database.AnalyticsDatabaseHelper;
import com.renvozo.library.analytics.device.LogUtils;
import com.renvozo.library.analytics.device.NetworkUtils;
import com.renvozo.library.analytics.device.PermissionUtils;
import com.renvozo.library.analytics.entity.DataEntity;
import com.renvozo.library.analytics.http.HttpClient;
import com.renvozo.library.analytics.http.HttpClient2;
import com.renvozo.library.analytics.http.HttpClient2.HttpCallback;
import com.renvozo.library.analytics.http.HttpsClient;
import com.renvozo.library.analytics.thread.ThreadManager;

import java.io.IOException;

/**
 * Uploads stored analytics data one batch at a time. The uploading flag admits a single upload
 * per instance, and the flag is cleared only when that upload, including its response, ends.
 */
public class AnalyticsDataUploader {

    /**
     * Test only.
     */
    @VisibleForTesting
    DataEntity dataEntity;

    /**
     * Test only.
     */
    @VisibleForTesting
    HttpClient2 uploader;

    /**
     * Test only.
     */
    @VisibleForTesting
    boolean testMode;

    private SdkConfig config;
    /**
     * Receives one HTTP event each time the upload callback's onRetry runs, including the zeroed
     * events sent in testMode.
     */
    private MonitorCollector reporter;

    /**
     * Set under the instance lock in startUpload and cleared without it by the upload thread or the
     * upload callback, so a later caller may briefly see a stale true and skip that round.
     */
    private boolean uploading = false;

    public AnalyticsDataUploader(SdkConfig config, MonitorCollector reporter) {
        this.config = config;
        this.reporter = reporter;
    }

    /**
     * Static, so the thread and the callback can log with the config they captured. A null config
     * or message is ignored. Otherwise the text goes to the debug log, the log file and a toast.
     */
    private static void logMessage(SdkConfig config, String msg) {
        if (config == null || msg == null) {
            return;
        }
        LogUtils.DebugLogger.debug(config, "AnalyticsDataUploader", msg);
        LogUtils.DebugLogger.writeLogToFile(config, msg);
        LogUtils.DebugLogger.showToast(config, msg);
    }

    /**
     * Runs on the ThreadManager task posted by upload. The flag check, the batch build and the
     * flag set all happen under one lock, so two tasks cannot both start a thread.
     */
    private void startUpload(UploadFilter filter) {
        synchronized (this) {
            SdkConfig config = this.config;

            if (uploading) {
                logMessage(config, "Upload but thread is running");
                return;
            }

            // An injected dataEntity skips the database query and every check in buildDataEntity.
            DataEntity entity = dataEntity != null ? dataEntity : buildDataEntity(filter);
            if (entity == null) {
                logMessage(config, "Build DataEntity is null");
                return;
            }
            logMessage(config, "Upload try start thread");

            // Set before start, because the thread or its callback is what clears it again.
            uploading = true;
            new UploadThread(entity).start();
        }
    }

    /**
     * Returns null for a null filter, a missing INTERNET permission, a NETWORK permission the
     * config does not allow, no connection, no stored data, or a batch the filter rejects. It
     * locks the same monitor as startUpload, which is reentrant for the calling thread.
     */
    private DataEntity buildDataEntity(UploadFilter filter) {
        synchronized (this) {
            if (filter == null) {
                return null;
            }

            if (!PermissionUtils.hasPermission(config.getContext(), "android.permission.INTERNET")) {
                return null;
            }
            if (!config.isPermissionAllowed(Permission.NETWORK)) {
                return null;
            }
            if (!NetworkUtils.isNetworkConnected(config.getContext())) {
                return null;
            }

            AnalyticsDatabaseHelper databaseHelper = AnalyticsDatabaseHelper.getInstance();
            DataEntity entity = databaseHelper.queryDataEntity(config);
            if (entity != null && filter.accept(entity)) {
                return entity;
            }
            return null;
        }
    }

    /**
     * Returns at once. The work and any thread start happen later on ThreadManager.
     */
    public void upload(final UploadFilter filter) {
        ThreadManager.getInstance().post(new Runnable() {
            @Override
            public void run() {
                startUpload(filter);
            }
        });
    }

    /**
     * Lets the caller veto a queried batch, for example by its size. A rejected batch is not
     * uploaded this round and stays stored.
     */
    public interface UploadFilter {
        boolean accept(DataEntity entity);
    }

    private class UploadThread extends Thread {

        private DataEntity entity;
        /**
         * True once postAsync has returned, which means the callback, not the thread, owns
         * clearing the uploading flag.
         */
        private boolean posted;

        UploadThread(DataEntity entity) {
            setName("MTAnalytics-UploadAnalyticsDataThread");
            this.entity = entity;
        }

        @Override
        public void run() {
            logMessage(config, "UploadAnalyticsData thread running");
            try {
                doUpload();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Cleared in finally so that a failed doUpload cannot block later uploads.
                // Once postAsync has been handed the data, the callback clears the flag instead.
                if (!posted) {
                    uploading = false;
                }
                logMessage(config, "UploadAnalyticsData thread stop");
            }
        }

        /**
         * Every early return happens before postAsync, so posted stays false and the finally block
         * in run clears the flag. These exits are an empty app key, password or RSA key, a zero
         * version code, or data that fails to encode or process.
         */
        private void doUpload() {
            final SdkConfig config = AnalyticsDataUploader.this.config;

            final String appKey = config.getAppKey();
            final String password = config.getPassword();
            final int version = config.getVersionCode();
            final String rsaKey = config.getRsaKey();

            if (TextUtils.isEmpty(appKey)) {
                return;
            }
            if (TextUtils.isEmpty(password)) {
                return;
            }
            if (TextUtils.isEmpty(rsaKey)) {
                return;
            }
            if (version == 0) {
                return;
            }

            byte[] data = null;
            try {
                data = entity.toBytes();
            } catch (IOException e) {
                logMessage(config, "Failed to process avro data.");
            }
            if (data == null) {
                logMessage(config, "Failed to process avro data.");
                return;
            }
            // The encrypted payload is built once and reused unchanged if the callback re-posts
            // it.
            final byte[] processedData = AnalyticsDataSecurity.processAnalyticsData(appKey, password, AnalyticsDataSecurity.parseRsaKey(rsaKey), version, 9, data);
            if (processedData == null) {
                logMessage(config, "Failed to process final data.");
                return;
            }

            final String url = config.getPlainUrl();

            // An injected uploader takes priority. Otherwise debug mode uses the HttpClient type
            // and release mode uses HttpsClient.
            final HttpClient2 httpClient;
            if (uploader != null) {
                httpClient = uploader;
            } else {
                if (config.isDebugMode()) {
                    httpClient = new HttpClient();
                } else {
                    httpClient = new HttpsClient();
                }
            }

            // The same callback object is passed again on retry, so its fields carry state from
            // the first attempt into the second.
            httpClient.postAsync(url, processedData, new HttpCallback() {

                // needRetry is decided in onSuccess and consumed in onRetry. lastResponse stays
                // empty until the first retry, which limits retries to one per upload.
                boolean needRetry = false;
                String lastResponse = "";
                int statusCode = 0;
                String response = "";
                long startTime = 0L;
                int retryCount = 0;
                // Reported to the monitor as the request type. It is 1 once onStart has run and 2
                // otherwise, and it is reset to 2 before each retry.
                int reportType = 2;

                @Override
                public void onStart() {
                    reportType = 1;
                }

                @Override
                public void onSuccess(int statusCode, String response, int retryCount) {
                    this.statusCode = statusCode;
                    this.response = response;
                    this.retryCount = retryCount;
                    // In testMode the reply is only recorded, so needRetry stays false and onRetry
                    // clears the flag.
                    if (!testMode) {
                        if (TextUtils.isEmpty(response)) {
                            logMessage(config, "Upload analytics data failed with response is null");
                            return;
                        }
                        // "T" marks success: the first-launch flag is cleared, the batch's
                        // sessions are deleted and the upload time is stored.
                        if (response.equals("T")) {
                            if (config.isFirstLaunch()) {
                                config.setFirstLaunch(false);
                            }
                            removeUploaded();
                            config.setLastUploadDataTime(System.currentTimeMillis());
                            logMessage(config, "Upload analytics data completed.");
                        } else {
                            logMessage(config, "Upload analytics data failed: " + response);
                            needRetry = false;
                            // Example: a first "P" sets needRetry. On the second attempt
                            // lastResponse is "P", so no further retry happens.
                            if (TextUtils.isEmpty(lastResponse)) { // Retry only once, after a P, F or H response.
                                if (response.equals("P") || response.equals("F")) {
                                    needRetry = true;
                                } else if (response.equals("H")) {
                                    needRetry = true;
                                }
                            }
                            // Only true on the second attempt after two "P" replies in a row. In
                            // that case the batch is deleted even though it was not accepted.
                            if (response.equals("P") && response.equals(lastResponse)) {
                                removeUploaded();
                            }
                        }
                    }
                }

                @Override
                public void onFinish() {
                    // startTime feeds the elapsed time reported in onRetry.
                    startTime = System.currentTimeMillis();
                    logMessage(config, "Start upload analytics data.");
                }

                @Override
                public void onError(int statusCode, String response, int retryCount) {
                    this.statusCode = statusCode;
                    // The error body is logged but kept out of the reported response. needRetry
                    // keeps its current value, which is false unless onSuccess set it.
                    this.response = "";
                    this.retryCount = retryCount;
                    logMessage(config, "Upload analytics data failed: " + response);
                }

                @Override
                public void onRetry() {
                    // onRetry is where each attempt is reported, and where the upload either
                    // re-posts or clears the uploading flag.
                    if (testMode) {
                        reporter.logHttpEvent(0, "", 0, 0, retryCount);
                    } else {
                        reporter.logHttpEvent(statusCode, response, (System.currentTimeMillis() - startTime), reportType, retryCount);
                    }
                    if (needRetry) {
                        needRetry = false;

                        // Remembering the first reply is what blocks a third attempt. The other
                        // fields are reset so the second report starts clean.
                        lastResponse = response;
                        startTime = 0L;
                        statusCode = 0;
                        retryCount = 0;
                        response = "";
                        reportType = 2;

                        httpClient.postAsync(url, processedData, this);
                    } else {
                        // This is the only place the flag is cleared after a successful post, so
                        // an HTTP client that never calls onRetry leaves uploads blocked for this
                        // instance.
                        uploading = false;
                    }
                }
            });
            posted = true;
        }

        /**
         * The deletion is handed to ThreadManager with postAtFront rather than run on the
         * callback's thread.
         */
        private void removeUploaded() {
            ThreadManager.getInstance().postAtFront(new Runnable() {
                @Override
                public void run() {
                    AnalyticsDatabaseHelper.getInstance().deleteSessions(entity);
                }
            });
        }

    }

}
