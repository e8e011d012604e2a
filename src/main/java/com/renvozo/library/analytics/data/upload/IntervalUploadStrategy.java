/*
 * Turns upload callbacks into upload attempts: each callback it overrides asks the uploader to
 * upload through the shared interval filter, which alone decides whether anything is sent.
 */
package com.renvozo.library.analytics.data.upload;

import com.renvozo.library.analytics.config.SdkConfig;
import com.renvozo.library.analytics.data.upload2.AnalyticsDataUploader;
import com.renvozo.library.analytics.entity.SessionEntity;

import java.util.Map;

/**
 * Uploads at the same points as ImmediateUploadStrategy and after each event, but only batches the
 * interval filter accepts: on first launch, or once the upload interval has passed with events
 * waiting.
 */
public class IntervalUploadStrategy extends UploadCallbackAdapter {
    /**
     * Built during field initialisation, before the constructor sets config; this works because
     * the filter reads config only inside accept, when the constructor has long finished.
     */
    private final AnalyticsDataUploader.UploadFilter uploadFilter = new IntervalUploadFilter(this);
    private SdkConfig config;
    private AnalyticsDataUploader uploader;

    public IntervalUploadStrategy(SdkConfig config, AnalyticsDataUploader uploader) {
        this.config = config;
        this.uploader = uploader;
    }

    static SdkConfig getConfig(IntervalUploadStrategy strategy) {
        return strategy.config;
    }

    @Override
    public void onStart() {
        this.uploader.upload(this.uploadFilter);
    }

    @Override
    public void onSession(SessionEntity entity) {
        this.uploader.upload(this.uploadFilter);
    }

    /**
     * The path and params are ignored; any event just prompts another attempt.
     */
    @Override
    public void onEventWithParams(String path, Map<String, String> params) {
        this.uploader.upload(this.uploadFilter);
    }

    @Override
    public void onStop() {
        this.uploader.upload(this.uploadFilter);
    }
}
