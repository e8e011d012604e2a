/*
 * Tracks controlled uploads so they can be stopped while the uploadEnabled flag is true, which
 * refreshEnabled sets on a connected non-wifi network. FileUploader checks canUpload before
 * queuing each file, registers controlled uploads through addUpload, and removes them through
 * removePending when they finish, fail or are cancelled. setUploadEnabled(true) cancels every
 * upload still registered.
 */
package com.renvozo.library.optimus.apm;

import android.content.Context;

import com.renvozo.library.util.net.NetworkUtil;
import com.renvozo.mtuploader.bean.MtUploadBean;

import java.util.LinkedList;
import java.util.List;

/**
 * 记录受控的 MtUpload 上传，在已联网且非 wifi 时取消这些上传。
 */
public class UploadQueue {

    // 为 true 时取消并不再发起受控的上传
    private static volatile boolean uploadEnabled = false;

    /**
     * Guarded by its own monitor; each entry pairs a local path with its upload key.
     */
    private static final List<PendingUpload> pendingUploads = new LinkedList<>();

    /**
     * Cancels the registered uploads in MtUploader but leaves their entries in place; they are
     * removed only through removePending.
     */
    private static void flushPending() {
        if (!uploadEnabled) {
            return;
        }
        synchronized (pendingUploads) {
            for (int i = 0; i < pendingUploads.size(); i++) {
                PendingUpload pendingUpload = pendingUploads.get(i);
                if (pendingUpload != null) {
                    com.renvozo.mtuploader.MtUploader.cancel(pendingUpload.uploadKey, pendingUpload.path);
                }
            }
        }
    }

    /**
     * Example: on wifi the flag is false, on a connected non-wifi network it is true, and with no
     * connection it is false.
     */
    public static void refreshEnabled(Context context) {
        boolean isNetWifi = NetworkUtil.isWifi(context);
        boolean result = NetworkUtil.isConnected(context);
        uploadEnabled = isNetWifi ? false : result;
    }

    public static void setUploadEnabled(boolean contains) {
        uploadEnabled = contains;
        // Flushing right after setting the flag makes a true value cancel the uploads already in
        // flight.
        flushPending();
    }

    /**
     * Beans without a file are skipped. Uncontrolled uploads start without being registered, while
     * controlled ones are registered before they start, so a flush during the upload can find
     * them.
     */
    public static void addUpload(boolean enableControl, MtUploadBean bean) {
        if (bean.getFile() == null) {
            return;
        }
        if (!enableControl) {
            com.renvozo.mtuploader.MtUploader.upload(bean);
            return;
        }
        synchronized (pendingUploads) {
            pendingUploads.add(new PendingUpload(bean.getFile(), bean.getUploadKey()));
        }
        com.renvozo.mtuploader.MtUploader.upload(bean);
    }

    /**
     * Removes only the first entry matching both path and key. It does nothing for uncontrolled
     * uploads or for a null path or key.
     */
    public static void removePending(boolean enableControl, String localPath, String uploadKey) {
        if (localPath == null || uploadKey == null) {
            return;
        }
        if (!enableControl) {
            return;
        }
        synchronized (pendingUploads) {
            for (int i = 0; i < pendingUploads.size(); i++) {
                PendingUpload pendingUpload = pendingUploads.get(i);
                if (pendingUpload == null) {
                    continue;
                }
                if (localPath.equals(pendingUpload.path) && uploadKey.equals(pendingUpload.uploadKey)) {
                    pendingUploads.remove(i);
                    return;
                }
            }
        }
    }

    public static boolean canUpload(boolean enableControl) {
        // Returns false only for a controlled upload while the flag is true; uncontrolled uploads
        // always pass.
        return !(enableControl && uploadEnabled);
    }

    private static class PendingUpload {

        String path;
        String uploadKey;

        PendingUpload(String path, String uploadKey) {
            this.path = path;
            this.uploadKey = uploadKey;
        }
    }
}
