/*
 * Builder-made holder of the HttpConfig that MtUploader passes with each request once a config has
 * been set. The builder creates its config up front, and build returns that same instance every
 * time. Timeout setters called after build therefore still change the config already handed out.
 */
package com.renvozo.mtuploader;

import com.renvozo.http.HttpConfig;

/**
 * Settings of the uploader as a whole. This uploader posts each file in one request, so of these
 * only the timeouts take effect.
 */
public class GlobalConfig {

    private final HttpConfig httpConfig = new HttpConfig();

    /**
     * Package-private, so only classes in the uploader package reach the HTTP settings.
     */
    HttpConfig getHttpConfig() {
        return httpConfig;
    }

    public static class Builder {
        private final GlobalConfig config = new GlobalConfig();
        private int chunkSize;
        private int maxChunkSize;
        private int retryCount;
        private int threadCount;

        public Builder setConnectTimeout(long timeout) {
            // Each timeout is written straight into the HttpConfig, with no range check here.
            config.httpConfig.setConnectTimeout(timeout);
            return this;
        }

        public Builder setReadTimeout(long timeout) {
            config.httpConfig.setReadTimeout(timeout);
            return this;
        }

        public Builder setWriteTimeout(long timeout) {
            config.httpConfig.setWriteTimeout(timeout);
            return this;
        }

        public Builder setChunkSize(int size) {
            chunkSize = size;
            return this;
        }

        public Builder setMaxChunkSize(int size) {
            maxChunkSize = size;
            return this;
        }

        public Builder setRetryCount(int count) {
            retryCount = count;
            return this;
        }

        public Builder setThreadCount(int count) {
            threadCount = count;
            return this;
        }

        public GlobalConfig build() {
            return config;
        }
    }
}
