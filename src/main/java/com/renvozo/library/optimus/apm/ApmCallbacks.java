/*
 * Holds the settings an uploader shares: device info, stat sender, key directory, upload flags and
 * a file cache. A single-thread executor runs the uploader's tasks one at a time, in the order
 * they were submitted. Builder fills these fields on a new ApmUploader, falling back to the
 * manifest config, the stat URL provider and DefaultStatSender for anything not set. Subclasses
 * implement upload and queue their work through execute.
 */
package com.renvozo.library.optimus.apm;

import android.app.Application;

import com.renvozo.library.optimus.apm.File.RecentFileCache;
import com.renvozo.library.optimus.apm.log.ApmLog;
import com.renvozo.library.optimus.apm.sender.DefaultStatSender;
import com.renvozo.library.optimus.apm.sender.StatSender;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * An APM uploader and its settings; Builder makes one (an ApmUploader).
 */
public abstract class ApmCallbacks {
    protected DeviceInfo2 deviceInfo;
    protected StatSender statSender;
    /**
     * Used as the file uploader's key; "apm" when empty.
     */
    protected String dirName;
    /**
     * The stat is posted even when no file came through.
     */
    protected boolean allowEmptyUpload = true;
    protected RecentFileCache uploadContext = new RecentFileCache();
    /**
     * Whether file uploads may be held back while the device is off Wi-Fi (see UploadQueue).
     */
    protected boolean uploadConfig = false;
    /**
     * Not final, because cancelAll swaps in a new executor; tasks passed to execute afterwards run
     * on the new one.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    public abstract void upload(UploadRequest request, UploadCallback callback);

    protected void execute(Runnable task) {
        executor.execute(task);
    }

    /**
     * Drops the uploads still waiting and interrupts the one running.
     */
    public void cancelAll() {
        // shutdownNow discards queued tasks and only interrupts the running one. A task that
        // ignores interrupts can keep running while the replacement executor starts on new work.
        executor.shutdownNow();
        executor = Executors.newSingleThreadExecutor();
    }

    public RecentFileCache getUploadContext() {
        return uploadContext;
    }

    public DeviceInfo2 getDeviceInfo() {
        return deviceInfo;
    }

    /**
     * Writes the same dirName field that the builder fills from its bizName.
     */
    public void setBizName(String bizName) {
        this.dirName = bizName;
    }

    public interface ResultCallback extends UploadCallback {
    }

    public static class Builder {
        private final Application application;
        private ApmConfig config;
        private String url;
        private String bizName;
        private boolean debug;
        private StatSender statSender;

        public Builder(Application application) {
            this.application = application;
        }

        public Builder setConfig(ApmConfig config) {
            this.config = config;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setBizName(String bizName) {
            this.bizName = bizName;
            return this;
        }

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder setStatSender(StatSender statSender) {
            this.statSender = statSender;
            return this;
        }

        /**
         * Without a config the APM_* meta-data of the manifest is read; without a URL the stat
         * host is used, its pre-release one in debug.
         */
        public ApmCallbacks build() {
            // ApmLog's flag is static, so the debug setting of the most recently built uploader
            // applies to all APM logging in the process.
            ApmLog.setDebug(debug);
            ApmUploader uploader = new ApmUploader(application);
            // Both defaults are chosen on each build call, so the debug flag also decides which
            // stat URL is used when none was given.
            uploader.deviceInfo = new DeviceInfo2(application, config != null ? config : ApmConfig.fromApplication(application),
                    url != null ? url : StatUrlProvider.getStatUrl(debug));
            uploader.statSender = statSender != null ? statSender : new DefaultStatSender();
            uploader.dirName = bizName;
            return uploader;
        }
    }
}
