/*
 * Progress hooks for an upload: start, files copied, file and JSON counts known, and the final
 * result with its response.
 */
package com.renvozo.library.optimus.apm;

import com.renvozo.library.optimus.apm.File.FileUploadItem;

import java.util.List;

public interface UploadCallback {
    void onPrepared(int fileCount, int jsonCount);

    void onStart();

    void onFilesReady(List<FileUploadItem> itemList);

    void onResult(boolean result, StatResponse response);
}
