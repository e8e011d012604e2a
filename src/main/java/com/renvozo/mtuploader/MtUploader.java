/*
 * Every upload is queued on one shared single-thread executor, so files go out one after another
 * and all callbacks run on that thread. While a request runs, it is held in a concurrent map under
 * "uploadKey|path", which lets cancel reach it from any thread. setGlobalConfig applies to
 * requests that start after the call.
 */
package com.renvozo.mtuploader;

import com.renvozo.http.HttpManager;
import com.renvozo.http.HttpRequest;
import com.renvozo.http.HttpResponse;
import com.renvozo.mtuploader.bean.MtUploadBean;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Uploads files one at a time: each is posted as the multipart field "file" (with "type") to the
 * request server its token bean names, and the server's answer, a JSON text, is the result.
 */
public class MtUploader {
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    private static final Map<String, HttpRequest> running = new ConcurrentHashMap<>();
    private static volatile GlobalConfig globalConfig;

    public static void setGlobalConfig(GlobalConfig config) {
        globalConfig = config;
    }

    public static void upload(final MtUploadBean bean) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                MtUploadCallback callback = bean.getCallback();
                String server = bean.getRequestTokenBean() == null ? null : bean.getRequestTokenBean().getRequestServer();
                // With no token bean or no server, only onRequestFailure is called, and onStart is
                // not.
                if (server == null) {
                    callback.onRequestFailure(bean.getId(), -1, "no upload server");
                    return;
                }
                callback.onStart(bean.getId());
                HttpRequest request = new HttpRequest("POST", server);
                request.addFileParam("file", new File(bean.getFile()));
                if (bean.getFileType() != null) {
                    request.addMultipartParam("type", bean.getFileType());
                }
                // A null upload key becomes the text "null", and cancel builds its key the same
                // way, so the two still match.
                String key = bean.getUploadKey() + "|" + bean.getFile();
                running.put(key, request);
                try {
                    // Read once into a local, so a concurrent setGlobalConfig cannot swap the
                    // config between the null check and its use.
                    GlobalConfig config = globalConfig;
                    HttpResponse response = config == null ? HttpManager.getInstance().execute(request)
                            : HttpManager.getInstance().execute(request, config.getHttpConfig());
                    // Only status 200 counts as success. Any other status, 201 included, goes to
                    // onFailure with the body text.
                    if (response.getStatusCode() == 200) {
                        callback.onSuccess(bean.getId(), response.getBodyString());
                    } else {
                        callback.onFailure(bean.getId(), response.getStatusCode(), response.getBodyString());
                    }
                } catch (Exception e) {
                    // Any exception from execute or from reading the response ends here. A null
                    // message becomes "null" through String.valueOf.
                    callback.onRequestFailure(bean.getId(), -1, String.valueOf(e.getMessage()));
                } finally {
                    running.remove(key);
                }
            }
        });
    }

    /**
     * Stops the running upload of that file.
     */
    public static void cancel(String uploadKey, String path) {
        // An upload still waiting in the executor queue is not in the map yet, so this call does
        // not stop it.
        HttpRequest request = running.remove(uploadKey + "|" + path);
        if (request != null) {
            request.cancel();
        }
    }

    /**
     * Nothing is kept of a finished upload, so there is nothing to clear.
     */
    public static void clearUpload(String uploadKey, String id) {
    }
}
