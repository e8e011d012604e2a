/*
 * Base for requests that report one BigDataEntity. It fixes the report endpoint when built, treats
 * responses starting with "T" as success, and provides a static body-transform helper.
 */
package com.renvozo.business.ads.analytics.avro;

import com.renvozo.business.ads.analytics.AnalyticsDispatcher;
import com.renvozo.business.ads.analytics.common.BaseRequest;
import com.renvozo.business.ads.analytics.common.MtbAnalyticConstants;
import com.renvozo.business.ads.analytics.common.RequestCallback;
import com.renvozo.business.ads.analytics.common.entities.BaseEntity;
import com.renvozo.business.ads.analytics.common.entities.bigdata.BigDataEntity;
import com.renvozo.business.ads.analytics.dataprocessor.NativeProcessor;

public abstract class BigDataRequest extends BaseRequest {

    public static boolean testMode = false;
    public BigDataEntity entity;

    public BigDataRequest(BigDataEntity entity, RequestCallback callback) {
        // testMode is static and read here, so changing it later leaves this request's address as
        // it is.
        super(
                ("debug".equals("release") || testMode)
                        ? "http://staging-report.example/plain" : "https://report.example/plain",
                callback
        );
        this.entity = entity;
    }

    @Override
    public String getContentType() {
        return "application/json; charset=utf-8";
    }

    public static byte[] encodeBody(byte[] body, int codeVersion) {
        // Returns NativeProcessor.a's result unchanged.
        return NativeProcessor.a(
                AnalyticsDispatcher.getAppContext(),
                MtbAnalyticConstants.getCipherKey(),
                1,
                MtbAnalyticConstants.getCipherSecret(),
                MtbAnalyticConstants.getCipherSalt(),
                body,
                0,
                codeVersion
        );
    }

    @Override
    public boolean isSuccess(String response) {
        //返回以T开头即视为成功
        return response.startsWith("T");
    }

    @Override
    public BaseEntity getEntity() {
        return entity;
    }
}
