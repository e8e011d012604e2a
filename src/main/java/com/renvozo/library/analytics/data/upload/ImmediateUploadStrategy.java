/*
 * Upload strategy that sends all pending data at once: at start, on each session and at stop it
 * asks AnalyticsDataUploader to upload with a filter that accepts every entity. Other callbacks
 * keep the adapter's empty behavior.
 */
package com.renvozo.library.analytics.data.upload;

import com.renvozo.library.analytics.config.SdkConfig;
import com.renvozo.library.analytics.data.upload2.AnalyticsDataUploader;
import com.renvozo.library.analytics.entity.DataEntity;
import com.renvozo.library.analytics.entity.SessionEntity;

public class ImmediateUploadStrategy extends UploadCallbackAdapter {
    /**
     * Accepts every entity, so no data is held back.
     */
    private final AnalyticsDataUploader.UploadFilter uploadCallback = new AnalyticsDataUploader.UploadFilter() {
        @Override
        public boolean accept(DataEntity data) {
            return true;
        }
    };
    private SdkConfig config;
    private AnalyticsDataUploader uploader;

    public ImmediateUploadStrategy(SdkConfig config, AnalyticsDataUploader uploader) {
        this.config = config;
        this.uploader = uploader;
    }

    @Override
    public void onStart() {
        this.uploader.upload(this.uploadCallback);
    }

    @Override
    public void onSession(SessionEntity entity) {
        this.uploader.upload(this.uploadCallback);
    }

    @Override
    public void onStop() {
        super.onStop();
        this.uploader.upload(this.uploadCallback);
    }
}
