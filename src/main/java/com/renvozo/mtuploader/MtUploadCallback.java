/*
 * MtUploader calls these on its single worker thread, so an implementation that touches views must
 * hand the work to the main thread.
 */
package com.renvozo.mtuploader;

/**
 * Progress of one file upload; the id is the upload bean's id.
 */
public interface MtUploadCallback {
    void onStart(String id);

    void onProgress(String id, int progress);

    void onRetry(String id, int retryCount);

    void onSuccess(String id, String result);

    void onFailure(String id, int code, String error);

    void onRequestFailure(String id, int code, String error);
}
