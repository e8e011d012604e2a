/*
 * Describes one upload: its key, optional data bytes and files, and a flag choosing how
 * ApmUploader runs it. It owns the CancelSignal that ApmUploader reads directly, and Builder
 * assembles it step by step.
 */
package com.renvozo.library.optimus.apm;

import com.renvozo.library.optimus.apm.File.FileUploadItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 上传信息的包装 ，可用于取消上传操作。
 */

public class UploadRequest implements Cancelable {
    private String key;
    private List<FileUploadItem> files;
    private byte[] data;
    /**
     * Package-private so ApmUploader can hand it to the task. Each request gets its own signal, so
     * requests cancel independently.
     */
    CancelSignal signal;

    /**
     * ApmUploader sends requests with this flag set through execute() and runs the others on the
     * caller's thread.
     */
    private boolean uploadWithoutFile;

    public UploadRequest(String key) {
        this.key = key;
        signal = new CancelSignal();
    }

    public void setFiles(List<FileUploadItem> files) {
        this.files = files;
    }

    public void setUploadWithoutFile(boolean uploadWithoutFile) {
        this.uploadWithoutFile = uploadWithoutFile;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    @Override
    public boolean isCanceled() {
        return signal.isCanceled();
    }

    /**
     * 取消上传操作
     */
    @Override
    public void cancel() {
        // Repeat calls do nothing; the first also cancels whatever step is registered on the
        // signal.
        signal.cancel();
    }

    public byte[] getData() {
        return data;
    }

    public List<FileUploadItem> getFiles() {
        return files;
    }

    public String getKey() {
        return key;
    }

    public boolean isUploadWithoutFile() {
        return uploadWithoutFile;
    }

    public static class Builder {
        private String key;
        private List<FileUploadItem> files;
        private byte[] data;
        private boolean uploadWithoutFile;

        public Builder(String key) {
            this.key = key;
        }

        public Builder addFile(FileUploadItem item){
            // The list is created on the first add, so a builder with no files yields null files,
            // which the upload task handles like an empty list.
            if (files == null) {
                files = new ArrayList<FileUploadItem>();
            }
            files.add(item);
            return this;
        }

        public Builder setJson(JSONObject jsonObject){
            // A null object leaves any earlier data unchanged.
            if (jsonObject == null) {
                return this;
            }
            // Encodes with the platform default charset. setJson and setData share one field, so
            // the last call wins.
            setData(jsonObject.toString().getBytes());
            return this;
        }

        public Builder setUploadWithoutFile(boolean uploadWithoutFile) {
            this.uploadWithoutFile = uploadWithoutFile;
            return this;
        }


        public Builder setData(byte[] data) {
            this.data = data;
            return this;
        }

        public UploadRequest build() {
            UploadRequest request = new UploadRequest(key);
            request.setData(data);
            request.setFiles(files);
            request.setUploadWithoutFile(uploadWithoutFile);
            return request;
        }
    }
}
