/*
 * Mutable description of one upload, read by MtUploader on its worker thread. The path and
 * callback are fixed at construction, and the rest may be set later. uploadKey plus the path form
 * the key that cancel uses, and a null request token bean fails the upload before it starts.
 */
package com.renvozo.mtuploader.bean;

import com.renvozo.mtuploader.MtUploadCallback;

/**
 * One file to upload: its path, id, type, the uploader key it belongs to and where it goes.
 */
public class MtUploadBean {
    private String id;
    private final String file;
    private final MtUploadCallback callback;
    private String uploadKey;
    private String fileType;
    private MtUploadRequestTokenBean requestTokenBean;

    public MtUploadBean(String id, String file, MtUploadCallback callback) {
        this.id = id;
        this.file = file;
        // MtUploader calls the callback without a null check, so a null callback throws on the
        // worker thread.
        this.callback = callback;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFile() {
        return file;
    }

    public MtUploadCallback getCallback() {
        return callback;
    }

    public String getUploadKey() {
        return uploadKey;
    }

    public void setUploadKey(String uploadKey) {
        this.uploadKey = uploadKey;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public MtUploadRequestTokenBean getRequestTokenBean() {
        return requestTokenBean;
    }

    public void setRequestTokenBean(MtUploadRequestTokenBean requestTokenBean) {
        this.requestTokenBean = requestTokenBean;
    }
}
