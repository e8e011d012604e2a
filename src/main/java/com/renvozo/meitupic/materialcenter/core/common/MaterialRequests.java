/*
 * Builds the HTTP request for the material-center API, choosing the endpoint and query parameters
 * from the material id.
 */
package com.renvozo.meitupic.materialcenter.core.common;

import com.renvozo.meitupic.framework.util.ApiParams;
import com.renvozo.mtxx.global.config.AppSettings;
import com.renvozo.http.HttpRequest;

public class MaterialRequests {
    // materialId 大于 0 时请求素材详情，否则请求素材中心列表
    public static HttpRequest createRequest(long materialId) {
        HttpRequest httpRequest = new HttpRequest();
        String url = AppSettings.getApiUrl(materialId > 0 ? "tool/material/detail.json" : "tool/material/center.json");
        httpRequest.setUrl(url);
        // Any non-zero test mode adds is_test=1; the shared GET parameters from ApiParams are
        // added last, after the id.
        if (AppSettings.getTestMode() != 0) {
            httpRequest.addQueryParam("is_test", "1");
        }
        if (materialId > 0) httpRequest.addQueryParam("id", materialId + "");
        ApiParams.addGetParams(httpRequest);
        return httpRequest;
    }
}
