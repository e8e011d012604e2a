/*
 * Runs one cloud beautify request as a chain of child tasks. It compresses the image, uploads it
 * for handling, polls its status while the server reports status 2, and then downloads the output
 * or just reports its URL. Each child is held in currentTask while it runs, so onCancel can cancel
 * whichever step is active. Every child shares this task's statistics listener, so their timings
 * end up in one report. Each exit from runPipeline goes through one reportResult call, which
 * notifies the callback and sends an APM payload.
 */
package com.renvozo.library.cloudbeautify.task;

import android.text.TextUtils;

import com.renvozo.library.cloudbeautify.BeautifyConfig;
import com.renvozo.library.cloudbeautify.BeautifyResult;
import com.renvozo.library.cloudbeautify.BeautifyTask;
import com.renvozo.library.cloudbeautify.bean.ActionBean;
import com.renvozo.library.cloudbeautify.BeautifyCallback;
import com.renvozo.library.cloudbeautify.bean.ApmResponse;
import com.renvozo.library.cloudbeautify.bean.EffectBean;
import com.renvozo.library.cloudbeautify.bean.ResponseMeta;
import com.renvozo.library.cloudbeautify.statistics.ApmReporter;
import com.renvozo.library.cloudbeautify.statistics.StatisticsBuilder;
import com.renvozo.library.cloudbeautify.log.CloudLogger;
import com.renvozo.library.util.net.NetworkUtil;

import java.io.File;

import org.json.JSONObject;

public class BeautifyHandleTask extends BaseTask {
    private volatile BaseTask currentTask;
    private BeautifyTask request;
    private BeautifyConfig params;
    private BeautifyCallback callback;
    private long startTime = -1;

    public BeautifyHandleTask(BeautifyConfig params, BeautifyTask request, BeautifyCallback callback) {
        this.params = params;
        this.request = request;
        this.callback = callback;
    }

    /**
     * The file is saved in the cache dir as "beautify_" plus the name of the given file. code
     * starts at -4, so a cancelled task or a null download result both count as failures. The
     * output path is set only when the code is 0 and the file is actually on disk.
     */
    private BeautifyResult downloadFile(String downloadUrl, File file) {
        BeautifyResult result;
        String cacheDir = params.getCacheDir() + "/beautify_" + file.getName();
        int code = -4;
        if (!isCancelled()) {
            DownloadTask downloadTask = new DownloadTask();
            downloadTask.setListener(listener);
            setCurrentTask(downloadTask);
            Integer res = (Integer) downloadTask.run(cacheDir, downloadUrl);
            if (res != null) {
                code = res.intValue();
            }
            clearCurrentTask();
        }
        String desc = null;
        boolean success = code == 0;
        if (!success) {
            desc = "file download failed";
        }

        result = new BeautifyResult(code, desc);
        result.setTag(downloadUrl);

        if (success && new File(cacheDir).exists()) {
            result.setOutputPath(cacheDir);
        }
        return result;
    }

    /**
     * Compresses the image at the given path. On success, the result data is expected to be a
     * String path, which runPipeline uses as the tag for later steps.
     */
    private BeautifyResult uploadHandle(String path, boolean isValidTarget) {
        ImageCompressTask processTask = new ImageCompressTask(request.isEnableBeautify(), request.isEnableSave());
        processTask.setListener(listener);
        setCurrentTask(processTask);
        BeautifyResult result = ((BeautifyResult) processTask.run(request, path, Boolean.valueOf(isValidTarget)));
        clearCurrentTask();
        return result;
    }

    private void reportError(int code, String msg, String source, ApmResponse response, ResponseMeta meta, JSONObject json) {
        if (callback != null) {
            BeautifyResult r = new BeautifyResult(code, msg);
            r.setPictureInfo(meta);
            reportResult(r, source, response, json);
        }
    }

    /**
     * This method depends on listener being non-null, because listener.getParams() is read
     * unconditionally. runPipeline sets the listener before any call here.
     */
    private void reportResult(final BeautifyResult result, String source, ApmResponse response, JSONObject json) {
        if (callback != null) {
            // A failure seen after cancel is recoded to -4, the same code used when a child
            // returns null.
            if (!result.isSuccess() && isCancelled()) {
                result.setCode(-4);
            }
            result.setJson(json);
            if (response != null) {
                result.setProgress(response.getStatus());
                result.setAction(new ActionBean(response.getPicId(), request.getConfig().getGroupId(), request.getConfig().getEffectId()));
            }
            callback.onResult(result);
            // The cost stays -1 when startTime was never set. runPipeline sets startTime on entry,
            // so it is normally the full pipeline time.
            int cost = -1;
            if (startTime != -1) {
                cost = (int) (System.currentTimeMillis() - startTime);
            }
            String ext_code = null;
            ResponseMeta meta = result.getPictureInfo();
            if (meta != null) {
                ext_code = String.valueOf(meta.getCode());
            }
            EffectBean config = request.getConfig();
            JSONObject payload = StatisticsBuilder.buildReport(params.getAppId(), params.getSourceType(), result.getCode(), config.getGroupId(), config.getEffectId(), response, source, cost, listener.getParams(), ext_code, request.getPicSource());
            ApmReporter.report(params.getContext(), payload);
        }
    }

    private void setCurrentTask(BaseTask task) {
        this.currentTask = task;
    }

    /**
     * Returns true only with a context on Wi-Fi. The flag is passed to both the compress step and
     * the upload step.
     */
    private boolean isValidTarget() {
        return params.getContext() != null && NetworkUtil.isWifi(params.getContext());
    }

    private BeautifyResult runHandle(String dir, boolean isValidTarget) {
        UploadTask task = new UploadTask(this.params);
        task.setListener(this.listener);
        setCurrentTask(task);
        BeautifyResult result = ((BeautifyResult) task.run(dir, this.request, Boolean.valueOf(isValidTarget)));
        clearCurrentTask();
        return result;
    }

    private void clearCurrentTask() {
        currentTask = null;
    }

    protected Boolean runPipeline(Object... args) {
        // A fresh statistics object on each run keeps the timings of earlier runs out of this
        // report.
        setListener(StatisticsBuilder.newParams());
        startTime = System.currentTimeMillis();
        // Progress 1 is sent only when beautify is enabled. Steps 2 to 4 are sent whenever a
        // callback exists.
        if (callback != null && request.isEnableBeautify()) {
            callback.onProgress(1);
        }
        boolean isValidTarget = isValidTarget();

        BeautifyResult result = uploadHandle(params.getCacheDir(), isValidTarget);
        if (result == null) {
            result = new BeautifyResult(-4);
        }

        // No tag exists yet at this point, so a compress failure is reported without a task key.
        result.setTaskKey(null);
        // The compress result must carry a String. That value is the upload input, the task key,
        // and the source of the download file name.
        String tag = result.getData() instanceof String ? (String) result.getData() : null;
        if (!result.isSuccess() || tag == null) {
            reportResult(result, "compress", null, null);
            return false;
        }

        if (callback != null) {
            callback.onProgress(2);
        }

        // Uploads the compressed file. On success the result data must be an ApmResponse carrying
        // the pic id, status, wait time and download URL.
        BeautifyResult handleResult = runHandle(tag, isValidTarget);
        if (handleResult == null) {
            handleResult = new BeautifyResult(-4);
        }

        JSONObject json = handleResult.getJson();
        handleResult.setTaskKey(tag);

        ResponseMeta meta = handleResult.getPictureInfo();
        ApmResponse response = handleResult.getData() instanceof ApmResponse ? (ApmResponse) handleResult.getData() : null;
        if (!handleResult.isSuccess() || response == null) {
            reportResult(handleResult, "upload_handle", response, json);
            return false;
        }

        if (callback != null) {
            callback.onProgress(3);
        }

        ApmResponse finalResponse = response;
        ResponseMeta finalMeta = meta;
        // Status 2 means the server is still processing. PicStatusTask polls until the status
        // changes or it gives up.
        if (response.getStatus() == 2) {
            PicStatusTask task = new PicStatusTask();
            task.setListener(listener);
            setCurrentTask(task);
            BeautifyResult statusResult = (BeautifyResult) task.run(response.getPicId(), params.getAppSecret(), response.getWaitTime(), params.getSourceType(), response.getOpenId());
            if (statusResult == null) {
                statusResult = new BeautifyResult(-4);
            }
            statusResult.setTaskKey(tag);
            // The meta from the upload is replaced only when the status result carries its own.
            if (statusResult.getPictureInfo() != null) {
                meta = statusResult.getPictureInfo();
            }
            clearCurrentTask();
            // keep the previous response when the status result carries none
            if (statusResult.getData() instanceof ApmResponse) {
                finalResponse = (ApmResponse) statusResult.getData();
            }
            if (!statusResult.isSuccess() || finalResponse == null) {
                reportResult(statusResult, "loop", finalResponse, json);
                return false;
            }
            finalMeta = meta;
        }

        // Without a download flag and a non-empty URL there is nothing to deliver. This is
        // reported as -1 under the source "handle".
        if (!finalResponse.isNeedDownload() || TextUtils.isEmpty(finalResponse.getDownloadUrl())) {
            reportError(-1, "status(3) failed!", "handle", finalResponse, finalMeta, json);
            return false;
        } else {
            if (callback != null) {
                callback.onProgress(4);
            }
            boolean success;
            // With orientation disabled, the run is reported as a success with the download URL in
            // the tag, and nothing is downloaded.
            if (!request.isEnableOrientation()) {
                CloudLogger.logDebug("complete: no need to download");
                success = true;

                BeautifyResult r = new BeautifyResult(0);
                r.setTaskKey(tag);
                r.setTag(finalResponse.getDownloadUrl());
                r.setPictureInfo(finalMeta);
                reportResult(r, null, finalResponse, json);
            } else {
                // new File(tag) only supplies a name for the cache file; the tag path itself is
                // not read.
                BeautifyResult result2 = downloadFile(finalResponse.getDownloadUrl(), new File(tag));
                result2.setTaskKey(tag);
                result2.setPictureInfo(finalMeta);
                reportResult(result2, "download", finalResponse, json);
                success = result2.isSuccess();
            }
            return success;
        }
    }

    @Override
    protected Object doInBackground(Object[] args) {
        return runPipeline(args);
    }

    @Override
    protected void onCancel() {
        // The volatile field is copied once, so a child clearing it concurrently cannot null it
        // between the check and cancel.
        BaseTask task = this.currentTask;
        if (task != null) {
            task.cancel();
        }
    }
}
