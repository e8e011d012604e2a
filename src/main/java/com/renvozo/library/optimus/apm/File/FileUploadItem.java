/*
 * Holds one log file queued for upload: the file, its type, and the optional id and request token
 * that FileUploader copies onto the upload bean. The fromCache flag lets an earlier upload result
 * be reused from RecentFileCache, and the item is then reported with org_collect 0 instead of 1.
 */
package com.renvozo.library.optimus.apm.File;

import com.renvozo.mtuploader.bean.MtUploadRequestTokenBean;

import java.io.File;

public class FileUploadItem {

    private boolean fromCache = false;
    private File file;
    private String fileType;
    private boolean flagged;
    private long fileSize = 0;
    /**
     * Optional; FileUploader puts it on the upload bean only when it is non-null.
     */
    private String fileId;

    private MtUploadRequestTokenBean requestTokenBean;

    public FileUploadItem(String fileType, File file) {
        this.file = file;
        this.fileType = fileType;
    }

    public File getFile() {
        return file;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setRequestTokenBean(MtUploadRequestTokenBean bean) {
        requestTokenBean = bean;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public void setFromCache(boolean fromCache) {
        this.fromCache = fromCache;
    }

    public String getFileType() {
        return fileType;
    }

    public boolean isFlagged() {
        return flagged;
    }

    public long getFileSize() {
        return fileSize;
    }

    public boolean isFromCache() {
        return fromCache;
    }

    public MtUploadRequestTokenBean getRequestTokenBean() {
        return requestTokenBean;
    }

    public String getFileId() {
        return fileId;
    }
}
