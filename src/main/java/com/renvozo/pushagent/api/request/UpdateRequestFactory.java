/*
 * Builds, but does not send, a GET to common/update.json on the current API host, with the soft id
 * and this install's version code as query parameters.
 */
package com.renvozo.pushagent.api.request;

import com.renvozo.http.HttpRequest;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.mtxx.global.config.AppSettings;
import com.renvozo.pushagent.util.PushUtils;

/**
 * The request asking the update service of the current environment for a newer version.
 */
public class UpdateRequestFactory {

    public static HttpRequest createUpdateRequest() {
        HttpRequest request = new HttpRequest("GET", AppSettings.getApiUrl("common/update.json"));
        request.addQueryParam("softid", String.valueOf(AppSettings.getSoftId()));
        // Both ids are sent as decimal text, e.g. version=1234.
        request.addQueryParam("version", String.valueOf(PushUtils.getLocalVersionCode(BaseApplication.getApplication())));
        return request;
    }
}
