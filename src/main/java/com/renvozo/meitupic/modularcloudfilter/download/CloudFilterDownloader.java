/*
 * Downloads a filter's zip into its material directory, unpacks it in place, deletes the archive
 * and announces the outcome on the default EventBus as a FilterEvent of type 0 carrying the
 * model's jointId. downloadingTasks maps jointId to the in-flight request. While an entry exists,
 * repeat download calls for that id are ignored. The entry is dropped by onError, onFinish or
 * cancel. cancel uses the stored request to abort the transfer.
 */
package com.renvozo.meitupic.modularcloudfilter.download;

import com.renvozo.http.HttpManager;
import com.renvozo.http.HttpRequest;
import com.renvozo.e.download.FileDownloadCallback;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.meitupic.materialcenter.core.ArchiveUtils;
import com.renvozo.meitupic.modularcloudfilter.event.FilterEvent;
import com.renvozo.meitupic.modularcloudfilter.model.CFModel;
import com.renvozo.meitupic.modularcloudfilter.util.CloudFilterUtils;
import com.renvozo.library.uxkit.util.storage.FileUtils;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.HashMap;

/**
 * 处理云滤镜的下载
 */

public class CloudFilterDownloader {
    private static final String TAG = CloudFilterDownloader.class.getSimpleName();
    /**
     * Keyed by jointId; an entry is added before the request is enqueued and removed on error, on
     * finish or by cancel.
     */
    private final HashMap<String, HttpRequest> downloadingTasks = new HashMap<>();
    private static CloudFilterDownloader sInstance;

    public static CloudFilterDownloader getInstance() {
        synchronized (CloudFilterDownloader.class) {
            if (sInstance == null) {
                sInstance = new CloudFilterDownloader();
                // initialize runs only when the singleton is first created and has an empty body.
                initialize();
            }
            return sInstance;
        }
    }

    /**
     * Passes the zip path and target directory to ArchiveUtils and returns its result unchanged.
     */
    private boolean unzipFile(String path, String dir) {
        boolean ret = ArchiveUtils
                .unzipArchive(BaseApplication.getApplication().getApplicationContext(), false, path, dir, "");
        if (!ret) {
            return false;
        }
        return true;
    }

    public static void initialize() {
    }

    public void download(final CFModel model) {
        // Duplicate guard, so one jointId never has two concurrent transfers.
        if (downloadingTasks.containsKey(model.getJointId())) {   //已在列表中
            return;
        }
        final String webUrl = model.getZipUrl();
        final String filePath = CloudFilterUtils.getMaterialFilePath(model);
        final String fileName = model.getId() + ".zip";

        final HttpRequest request = new HttpRequest();
        request.setUrl(webUrl);
        request.setContext(BaseApplication.getApplication());
        // The request is registered before enqueue so that any callback finds and removes its own
        // entry.
        downloadingTasks.put(model.getJointId(), request);
        File file = new File(filePath);
        // The material directory must exist before the download callback writes the zip into it.
        if (!file.exists()) {
            file.mkdirs();
        }
        // For a material path P and model id 42 the archive lands at P/42.zip, inside the
        // directory it is later unpacked into.
        final String path = filePath + File.separator + fileName;

        HttpManager.getInstance().enqueue(request, new FileDownloadCallback(path) {
            @Override
            public void onStart(long totalLength, long existingSize) {

            }

            @Override
            public void onProgress(
                    long totalLength,
                    long downloadedSift,
                    long existingSize) {

            }

            @Override
            public void onError(HttpRequest failedRequest, int statusCode, Exception e) {
                if (downloadingTasks.containsKey(model.getJointId())) {
                    downloadingTasks.remove(model.getJointId());
                }
                //下载时，失败，回调一次
                EventBus.getDefault().post(new FilterEvent(0, false, model.getJointId()));
            }

            @Override
            public void onFinish(long totalLength, long downloadedSift, long existingSize) {
                if (downloadingTasks.containsKey(model.getJointId())) {   //列表中删除
                    downloadingTasks.remove(model.getJointId());
                }
                // The archive is deleted whatever the unzip result. On success the directory holds
                // only extracted files, which is what CloudFilterCache counts.
                boolean result = unzipFile(path, filePath);    //解压
                File tmp = new File(path);
                if (tmp.exists()) {
                    tmp.delete();
                }
                //下载完毕，并且成功，回调一次
                if (result) {
                    EventBus.getDefault().post(new FilterEvent(0, true, model.getJointId()));
                } else { //unzip failed
                    // On unzip failure the whole material directory is removed, so
                    // hasDownloadedFiles reports false and a retry starts from nothing.
                    FileUtils.deleteByPath(CloudFilterUtils.getMaterialFilePath(model));
                    EventBus.getDefault().post(new FilterEvent(0, false, model.getJointId()));
                }
            }
        });
    }

    public void cancel(String jointId) {
        // Unknown ids are ignored. Removing the entry lets a later download call for the same id
        // start a new transfer.
        if (downloadingTasks.containsKey(jointId)) {
            HttpRequest request = downloadingTasks.get(jointId);
            request.cancel();
            downloadingTasks.remove(jointId);
        }
    }
}
