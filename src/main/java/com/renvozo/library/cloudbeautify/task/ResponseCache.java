/*
 * Uploads one picture through a shared ApmCallbacks instance and turns the outcome into a
 * StatResponse plus timing and size statistics. The callbacks object and its StatSender are
 * static: they are created on the first upload and reused by every later instance. For the length
 * of uploadFile the sender's owner is the running task, so its retries stop when that task is
 * cancelled. The class is also the ResultCallback: onPrepared records the end time and onResult
 * stores the response that uploadFile returns. evict, clear and cancelAll act on the shared
 * context and do nothing before the first upload.
 */
package com.renvozo.library.cloudbeautify.task;

import android.app.Application;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.renvozo.library.cloudbeautify.BeautifyConfig;
import com.renvozo.library.cloudbeautify.UploadSettings;
import com.renvozo.library.cloudbeautify.bean.FileInfo;
import com.renvozo.library.cloudbeautify.log.CloudLogger;
import com.renvozo.library.cloudbeautify.log.RequestUtils;
import com.renvozo.library.cloudbeautify.log.UrlConfig;
import com.renvozo.library.cloudbeautify.statistics.StatisticsParams;
import com.renvozo.library.optimus.apm.ApmCallbacks;
import com.renvozo.library.optimus.apm.ApmCallbacks.ResultCallback;
import com.renvozo.library.optimus.apm.DeviceInfo2;
import com.renvozo.library.optimus.apm.File.FileUploadItem;
import com.renvozo.library.optimus.apm.StatResponse;
import com.renvozo.library.optimus.apm.UploadFailure;
import com.renvozo.library.optimus.apm.UploadRequest;
import com.renvozo.library.optimus.apm.sender.StatSender;
import com.renvozo.mtuploader.MtUploader;
import com.renvozo.http.HttpManager;
import com.renvozo.http.HttpRequest;
import com.renvozo.http.HttpResponse;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponseCache extends BaseTask implements ResultCallback {

    /**
     * Kept so onCancel on another thread can cancel the upload in flight; null outside uploadFile.
     */
    private volatile UploadRequest      uploadRequest;
    /**
     * Set by onResult; uploadFile clears it before starting and reads it after upload returns.
     */
    private volatile StatResponse       statResponse;
    /**
     * Shared by all instances and created lazily in uploadFile; the static methods check it for
     * null because they may run before any upload.
     */
    private static ApmCallbacks         apmCallbacks = null;
    private static ApmStatSender        statSender;

    /**
     * -1 means not yet recorded; startTime is set when uploadFile begins and endTime when
     * onPrepared reports at least one success.
     */
    private long                        startTime = -1;
    private long                        endTime   = -1;

    /**
     * In debug mode installs the uploader's global config first. Also replaces the static
     * statSender, which only happens while apmCallbacks is still null.
     */
    private ApmCallbacks createApmCallbacks(final Context context, final String bizName) {
        if (UploadSettings.isDebug()) {
            MtUploader.setGlobalConfig(UploadSettings.buildGlobalConfig());
        }
        statSender = new ApmStatSender();
        final ApmCallbacks build = new ApmCallbacks.Builder((Application) context.getApplicationContext()).setUrl(UrlConfig.buildUrl("pic/handle")).setBizName(bizName).setDebug(false).setStatSender(statSender).build();
        return build;
    }

    /**
     * Returns a JSON array with one {code, msg} object per failure, or null when there are none; a
     * failure whose put throws is left out.
     */
    private String buildResponseJson(final StatResponse response) {
        final List<UploadFailure> failures = response.getFailures();
        if (failures != null && failures.size() > 0) {
            final JSONArray json = new JSONArray();
            for (int i = 0; i < failures.size(); i++) {
                final UploadFailure failure = failures.get(i);
                final JSONObject temp = new JSONObject();
                try {
                    temp.put("code", failure.getCode());
                    temp.put("msg", failure.getMessage());
                    json.put(temp);
                } catch (final JSONException e) {
                    e.printStackTrace();
                }

            }
            return json.toString();
        }
        return null;
    }

    /**
     * Forgets the upload result kept for that picture, so the next upload sends it again.
     */
    public void evict(final String path) {
        if (apmCallbacks != null) {
            // The path is made absolute first, so relative and absolute forms of the same file
            // reach the same key.
            apmCallbacks.getUploadContext().put(new File(path).getAbsolutePath(), "");
        }
    }

    /**
     * Empties the shared upload context, dropping every kept result at once.
     */
    public static void clear() {
        if (apmCallbacks != null) {
            apmCallbacks.getUploadContext().clear();
        }
    }

    /**
     * Same effect as cancel, without needing an instance.
     */
    public static void cancelAll() {
        if (apmCallbacks != null) {
            apmCallbacks.cancelAll();
        }
    }

    /**
     * upload_exception is written whenever failures exist, even without timing; the other values
     * need both times set. handle_time is the time elapsed since endTime: endTime 1000 and now
     * 1350 give 350.
     */
    private void reportUploadStats(final int fileSize, final int width, final int height, final String uploadException) {
        final StatisticsParams listener = this.listener;
        if (listener == null) {
            return;
        }
        if (uploadException != null) {
            listener.putString("upload_exception", uploadException);
        }
        if (startTime == -1 || endTime == -1) {
            return;
        }
        listener.putInt("handle_time", (int) (System.currentTimeMillis() - endTime));
        listener.putInt("upload_filesize", fileSize);
        listener.putInt("width", width);
        listener.putInt("height", height);
    }

    /**
     * Copies the app id, secret, upload host and path into the shared device info before each
     * upload, sending a null secret as an empty string. It relies on apmCallbacks, which
     * uploadFile creates before calling it.
     */
    private void fillDeviceInfo(final BeautifyConfig config) {
        if (config == null) {
            return;
        }
        final DeviceInfo2 info = apmCallbacks.getDeviceInfo();
        info.setAppId(config.getAppId());
        info.setAppSecret(config.getAppSecret() == null ? "" : config.getAppSecret());
        info.setUploadHost(config.getUploadHost());
        info.setUploadPath(config.getUploadPath());
    }

    private void reportUploadTime() {
        if (listener == null) {
            return;
        }
        // Span from start to the first successful prepare, cast to int: start 1000 and end 1200
        // give 200.
        listener.putInt("upload_time", (int) (endTime - startTime));
    }

    /**
     * Returns whatever onResult stored during upload; if the task is already cancelled, nothing is
     * uploaded and the result is the null set just before.
     */
    public StatResponse uploadFile(
            final BeautifyConfig config,
            final JSONObject appInfo,
            final File inputfile,
            final boolean isFromCache) {

        final Context context = config.getContext();
        if (apmCallbacks == null) {
            apmCallbacks = createApmCallbacks(context, UrlConfig.getBizName());
        }
        // Reapplied on each call because the biz name from UrlConfig may differ between uploads.
        apmCallbacks.setBizName(UrlConfig.getBizName());
        // Lets the sender check this task's cancel flag; set back to null at the end, after which
        // the sender treats any request as cancelled.
        statSender.setOwner(this);

        startTime = System.currentTimeMillis();
        fillDeviceInfo(config);
        final FileUploadItem fileItem = new FileUploadItem("photo", inputfile);
        fileItem.setFromCache(isFromCache);
        // The current-time prefix makes the id differ for each upload of the same file, e.g.
        // 123_&_/data/a.jpg.
        fileItem.setFileId(System.currentTimeMillis() + "_&_" + inputfile.getAbsolutePath());
        fileItem.setRequestTokenBean(UploadSettings.buildTokenBean());

        final UploadRequest request = new UploadRequest.Builder("").setJson(appInfo).addFile(fileItem).setUploadWithoutFile(false).build();
        uploadRequest = request;
        // Cleared so a result from an earlier upload is never reported for this one.
        statResponse = null;
        if (isCancelled()) {
            CloudLogger.logDebug("apm task run, but is canceled !");
        } else {
            apmCallbacks.upload(request, this);
        }

        // Read right after upload returns, so a result delivered only later is not counted here.
        final StatResponse response = statResponse;
        if (response != null) {
            if (CloudLogger.isEnabled()) {
                final String raw = response.getRawResponse();
                if (!TextUtils.isEmpty(raw)) {
                    CloudLogger.logDebug(response.getRawResponse());
                }
            }
            final int fileSize = (int) inputfile.length();
            final BitmapFactory.Options decodeFile = new BitmapFactory.Options();
            // With inJustDecodeBounds set, decodeFile fills only the width and height without
            // loading pixels.
            decodeFile.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(inputfile.getPath(), decodeFile);
            reportUploadStats(fileSize, decodeFile.outWidth, decodeFile.outHeight, buildResponseJson(response));
        }
        uploadRequest = null;
        statSender.setOwner(null);

        return statResponse;
    }

    /**
     * Expects params in the order config, app info JSON, file, from-cache flag.
     */
    protected StatResponse runUpload(final Object... params) {
        return uploadFile((BeautifyConfig) params[0], (JSONObject) params[1], (File) params[2], (Boolean) params[3]);
    }

    @Override
    protected Object doInBackground(final Object[] params) {
        return runUpload(params);
    }

    @Override
    public void onStart() {
    }

    @Override
    protected void onCancel() {
        final UploadRequest req = uploadRequest;
        if (req != null) {
            req.cancel();
        }
    }

    @Override
    public void onFilesReady(final List<FileUploadItem> fileList) {
        CloudLogger.logDebug("uploadFile start...");
    }

    @Override
    public void onPrepared(final int success, final int fail) {
        CloudLogger.logDebug("uploadFile complete !");
        // endTime is set only when at least one file succeeded, and that gates the timing stats in
        // reportUploadStats.
        if (success > 0) {
            endTime = System.currentTimeMillis();
            reportUploadTime();
        }
    }

    /**
     * The tag is not used; every upload on the shared callbacks is cancelled.
     */
    public void cancel(final String cancelTag) {
        if (apmCallbacks != null) {
            apmCallbacks.cancelAll();
        }
    }

    @Override
    public void onResult(final boolean success, final StatResponse submitInfo) {
        statResponse = submitInfo;
    }

    /**
     * Runs the HTTP requests the upload library hands it and picks up file information from its
     * answers.
     */
    private static class ApmStatSender implements StatSender {

        /**
         * The task currently uploading; with no owner, the sender treats the work as cancelled.
         */
        private ResponseCache owner;

        // Retries the request until a success code arrives, the retry count is used up or the task is cancelled.
        @Override
        public HttpResponse send(final HttpRequest request) throws Exception {
            // Each attempt goes to the pic/handle URL, replacing any URL set on the request.
            request.setUrl(UrlConfig.buildUrl("pic/handle"));
            HttpResponse response = null;
            // A retry count of 2 allows up to three attempts. The loop returns the first success,
            // otherwise the last response, or null if every attempt threw or none ran.
            for (int i = 0; i <= UploadSettings.getRetryCount(); i++) {
                if (isTaskCancelled()) {
                    break;
                }
                try {
                    CloudLogger.logDebug("Apm httpRequest start");
                    response = HttpManager.getInstance().execute(request, UploadSettings.buildTimeoutConfig());
                    if (response != null) {
                        boolean isSuccessCode = RequestUtils.isSuccessCode(response.getStatusCode());
                        if (isSuccessCode) {
                            return response;
                        }
                    }
                } catch (final Exception e) {
                    CloudLogger.logDebug(e.toString());
                }
            }
            return response;

        }

        private boolean isTaskCancelled() {
            // No owner counts as cancelled, so send makes no request outside an uploadFile call.
            return owner != null ? owner.isCancelled() : true;
        }

        @Override
        public void attachFiles(final List<JSONObject> sticker_file) {
            // Only the first file entry is read; when its type is photo, its reserved3 value is
            // passed to UrlConfig.setCpgBaseUrl.
            if (sticker_file != null && sticker_file.size() > 0) {
                final JSONObject json = sticker_file.get(0);
                final FileInfo info = FileInfo.parse(json);
                if (info != null && info.getType().equals("photo")) {
                    UrlConfig.setCpgBaseUrl(info.getReserved3());
                }
            }
        }

        public void setOwner(final ResponseCache owner) {
            this.owner = owner;
        }
    }

}
