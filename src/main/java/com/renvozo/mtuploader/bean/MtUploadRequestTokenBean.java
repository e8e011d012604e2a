/*
 * Holds only the upload URL. MtUploader posts there, and a null value fails the upload before
 * onStart is called.
 */
package com.renvozo.mtuploader.bean;

/**
 * Where an upload goes: the server that takes the file.
 */
public class MtUploadRequestTokenBean {
    private String requestServer;

    public void setRequestServer(String requestServer) {
        this.requestServer = requestServer;
    }

    public String getRequestServer() {
        return requestServer;
    }
}
