/*
 * Uploads a batch of log files and blocks until each file has either produced a JSON result or
 * failed. upload walks the items and either serves a cached body from RecentFileCache or hands an
 * MtUploadBean to UploadQueue. Every path ends by counting down a latch sized to the batch.
 * Successful bodies are collected in results through recordResult, and failures are added to the
 * caller's list. cancel, called from another thread, stops the queued uploads and drains the latch
 * so that a blocked upload call returns.
 */
package com.renvozo.library.optimus.apm.File;

import android.text.TextUtils;

import com.renvozo.library.optimus.apm.Cancelable;
import com.renvozo.library.optimus.apm.UploadFailure;
import com.renvozo.library.optimus.apm.UploadQueue;
import com.renvozo.library.optimus.apm.log.ApmLog;
import com.renvozo.mtuploader.MtUploadCallback;
import com.renvozo.mtuploader.MtUploader;
import com.renvozo.mtuploader.bean.MtUploadBean;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

public class FileUploader implements Cancelable {

    private volatile boolean cancelled = false;

    private List<FileUploadItem> items;
    private ArrayList<JSONObject> results;
    private String uploadKey;
    private boolean uploadAllowed;

    /**
     * Holds one count per item. It is volatile so that cancel, running on another thread, sees the
     * latch that upload created.
     */
    private volatile CountDownLatch latch;

    public FileUploader(List<FileUploadItem> mFileList, String uploadKey) {
        this.items = mFileList;
        this.uploadKey = uploadKey;
    }

    /**
     * Turns one upload body into a result entry. It drops the pending record, parses the body, and
     * tags it with the local path and with org_collect, which is 0 when the body came from the
     * cache and 1 otherwise. A body that is not valid JSON yields no entry, but the latch is still
     * counted down so upload does not wait on it forever.
     */
    private void recordResult(String localPath, String body, boolean enableControl, boolean fromCache) {
        UploadQueue.removePending(enableControl, localPath, uploadKey);
        // The list is created and appended only under this object's lock, so results stays null
        // until the first body is recorded.
        synchronized (this) {
            if (results == null) {
                results = new ArrayList<>();
            }
        }
        try {
            JSONObject jsonObj = new JSONObject(body);
            jsonObj.put("fpath", localPath);
            // 表示是否为产生日志后首次上传，1-是 0-否
            jsonObj.put("org_collect", fromCache ? 0 : 1);
            synchronized (this) {
                results.add(jsonObj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        latch.countDown();
    }

    /**
     * Returns null for a null or empty list. Example: three items, one cache hit and two uploads,
     * give a latch of 3. The hit counts down at once and each upload callback counts down once
     * more, so await returns after the second callback.
     */
    public ArrayList<JSONObject> upload(final RecentFileCache cache, final boolean enableControl, final List<UploadFailure> failures) {

        if (items == null || items.size() == 0) {
            return null;
        }

        uploadAllowed = enableControl;
        latch = new CountDownLatch(items.size());

        for (int i = 0, size = items.size(); i < size; i++) {
            // Once controlled uploads are blocked, this stops queuing and returns what has been
            // recorded so far, which may be null, without waiting on the latch.
            if (!UploadQueue.canUpload(enableControl)) {
                return results;
            }

            FileUploadItem item = items.get(i);
            final String localPath = item.getFile().getAbsolutePath();
            final String fileId = item.getFileId();
            final boolean fromCache = item.isFromCache();
            String body;
            // The cache is consulted only for items marked fromCache, and a missing or empty
            // cached body falls through to a real upload.
            if (fromCache && !TextUtils.isEmpty(body = cache.get(localPath))) {
                ApmLog.debug("Apm", "loadFromCache : " + localPath);
                recordResult(localPath, body, enableControl, true);
            } else {
                MtUploadBean mtUploadBean = new MtUploadBean(null, localPath, new MtUploadCallback() {
                    @Override
                    public void onStart(String messageClientId) {
                    }

                    @Override
                    public void onProgress(String messageClientId, int currentQueueSize) {
                    }

                    @Override
                    public void onRetry(String messageClientId, int currentQueueSize) {
                    }

                    @Override
                    public void onSuccess(String messageClientId, String result) {
                        recordResult(localPath, result, enableControl, false);
                        // Only fromCache items store their fresh body, so a later run on the same
                        // path can be served from the cache.
                        if (fromCache) {
                            cache.put(localPath, result);
                        }
                    }

                    @Override
                    public void onFailure(String messageClientId, int type, String error) {
                        failures.add(new UploadFailure(messageClientId, type, error));
                        UploadQueue.removePending(enableControl, localPath, uploadKey);
                        latch.countDown();
                    }

                    @Override
                    public void onRequestFailure(String messageClientId, int type, String error) {
                        failures.add(new UploadFailure(messageClientId, type, error));
                        UploadQueue.removePending(enableControl, localPath, uploadKey);
                        latch.countDown();
                        // Besides the steps onFailure takes, this also clears the uploader's state
                        // for this key and file id.
                        MtUploader.clearUpload(uploadKey, fileId);
                    }
                });
                if (fileId != null) {
                    mtUploadBean.setId(fileId);
                }
                mtUploadBean.setUploadKey(uploadKey);
                mtUploadBean.setFileType(item.getFileType());
                mtUploadBean.setRequestTokenBean(item.getRequestTokenBean());
                UploadQueue.addUpload(enableControl, mtUploadBean);
            }
        }

        try {
            // Blocks until every item has counted down or cancel has drained the latch. An
            // interrupt ends the wait early and returns the partial results.
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return results;
    }

    @Override
    public boolean isCanceled() {
        return cancelled;
    }

    @Override
    public void cancel() {
        // Runs at most once, and does nothing when there is no item list.
        if (cancelled || items == null) {
            return;
        }
        cancelled = true;
        for (FileUploadItem fileUploadBean : items) {
            if (fileUploadBean == null || fileUploadBean.getFile() == null) {
                continue;
            }
            String localPath = fileUploadBean.getFile().getAbsolutePath();
            MtUploader.cancel(uploadKey, localPath);
            // Uses the enableControl value recorded by upload. Before any upload it is false, and
            // removePending then does nothing.
            UploadQueue.removePending(uploadAllowed, localPath, uploadKey);
        }

        // Reads the field once so that a single latch is drained to zero, which releases upload's
        // await.
        CountDownLatch currentLatch = latch;
        while (currentLatch != null && currentLatch.getCount() > 0) {
            currentLatch.countDown();
        }
        ApmLog.debug("Apm", "fileUploader cancel !");
    }
}
