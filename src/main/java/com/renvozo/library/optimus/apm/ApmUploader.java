/*
 * Runs uploads. It copies the request's files to temp files, uploads them with FileUploader, then
 * has DataProcessor encrypt the key, the extra bytes and the resulting JSON list, and posts the
 * result through ApmHttpCall. Each step checks a shared CancelSignal and registers the work in
 * progress on it. The callback gets onStart, then onFilesReady when there are files, then
 * onPrepared before the post. Fields such as statSender, deviceInfo and allowEmptyUpload come from
 * ApmCallbacks.
 */
package com.renvozo.library.optimus.apm;

import android.content.Context;
import android.text.TextUtils;

import com.renvozo.library.optimus.apm.File.FileUploadItem;
import com.renvozo.library.optimus.apm.File.FileUploader;
import com.renvozo.library.optimus.apm.utils.TempFileManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ApmUploader extends ApmCallbacks {

    public ApmUploader(Context context) {
        super();
        // Loads the native libraries through ReLinker on first construction; later instances skip
        // this step.
        DataProcessor.loadLibrariesOnce(context);
    }

    private String getDirName() {
        // Falls back to "apm" when dirName is null or empty.
        if (TextUtils.isEmpty(dirName)) {
            return "apm";
        } else {
            return dirName;
        }
    }

    @Override
    public void upload(UploadRequest request, UploadCallback callback) {
        if (request == null) {
            return;
        }

        byte[] data = request.getData();
        // A missing payload is passed on as zero bytes rather than null.
        if (data == null) {
            data = "".getBytes();
        }
        UploadTask task = new UploadTask(request.signal, request.getKey(), data, request.getFiles(), callback);

        // Requests flagged uploadWithoutFile go through execute(). Others run on the calling
        // thread, which then waits through copying and uploading.
        if (request.isUploadWithoutFile()) {
            execute(task);
        } else {
            task.run();
        }
    }

    public void upload(String key, byte[] extra, List<FileUploadItem> list, UploadCallback callback) {
        if (extra == null) {
            extra = "".getBytes();
        }

        // Uses a fresh CancelSignal that no caller holds, so this upload cannot be cancelled from
        // outside.
        UploadTask task = new UploadTask(new CancelSignal(), key, extra, list, callback);
        execute(task);
    }

    private class UploadTask implements Runnable {
        private List<FileUploadItem> files;
        private String key;
        private byte[] data;
        private UploadCallback callback;
        private CancelSignal signal;
        /**
         * Makes handleResult report at most once per task.
         */
        private boolean finished = false;

        public UploadTask(CancelSignal request, String key, byte[] extra, List<FileUploadItem> files,
                UploadCallback callback) {
            this.signal = request;
            this.key = key;
            this.data = extra;
            this.files = files;
            this.callback = callback;
        }

        private void handleResult(ArrayList<JSONObject> list, CancelSignal signal) {
            if (finished || signal.isCanceled()) {
                return;
            }
            finished = true;
            // Skipped when files is null, so the no-file path never calls onPrepared; an empty
            // list gives onPrepared(0, 0).
            if (files != null && callback != null) {
                callback.onPrepared(files.size(), list == null ? 0 : list.size());
            }

            // A null or empty JSON list is sent only when allowEmptyUpload is set. Otherwise the
            // callback gets a failure carrying the failures the signal has collected.
            if (allowEmptyUpload || (list != null && !list.isEmpty())) {
                statSender.attachFiles(list);
                byte[] encryptData = DataProcessor.process(deviceInfo, key, data, list);
                ApmHttpCall call = new ApmHttpCall(statSender);
                call.send(deviceInfo, signal, encryptData, list, callback);
            } else {
                if (callback != null) {
                    StatResponse errorResponse = new StatResponse();
                    errorResponse.setFailures(signal.getItems());
                    errorResponse.setErrorMessage("upload without file : " + false);
                    callback.onResult(false, errorResponse);
                }
            }
        }

        @Override
        public void run() {
            if (signal.isCanceled()) {
                return;
            }
            if (callback != null) {
                callback.onStart();
            }

            // With no files, copying and file upload are skipped and handleResult gets a null
            // list.
            if (files == null || files.size() == 0) {
                handleResult(null, signal);
                return;
            }
            //复制文件
            List<File> tempFiles = TempFileManager.copyFiles(files, true, signal);
            // Cancellation is checked again after the copy, which may take long.
            if (signal.isCanceled()) {
                return;
            }
            if (callback != null) {
                callback.onFilesReady(files);
            }

            FileUploader fileUploader = new FileUploader(files, getDirName());
            // Registered before the check, so a cancel from this point on reaches fileUploader.
            signal.setCancelable(fileUploader);
            if (!signal.isCanceled()) {
                ArrayList<JSONObject> list = fileUploader.upload(uploadContext, uploadConfig, signal.getItems());
                // Detached before handleResult, which registers the HTTP call on the same signal.
                signal.detach();
                handleResult(list, signal);
            }

            // Temp copies are deleted only after the upload and post have returned.
            if (tempFiles != null) {
                for (int i = 0; i < tempFiles.size(); i++) {
                    File file = tempFiles.get(i);
                    file.delete();
                }
            }
        }
    }
}
