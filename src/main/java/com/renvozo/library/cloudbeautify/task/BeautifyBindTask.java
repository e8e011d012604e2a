/*
 * Sends cached picture bindings to the server in a background task and reports whether the server
 * accepted them. Each attempt rebuilds the POST form from BindCache, signs it and runs it through
 * the shared HTTP client. It then parses the response and meta objects of the JSON body. After
 * each parsed answer BindCache consumes its bindings, with a flag telling whether the answer was a
 * rejection. The current request sits in a volatile field so onCancel, on another thread, can
 * cancel it mid-flight.
 */
package com.renvozo.library.cloudbeautify.task;

import com.renvozo.library.cloudbeautify.ProcessOption;
import com.renvozo.library.cloudbeautify.UploadSettings;
import com.renvozo.library.cloudbeautify.bean.ResponseMeta;
import com.renvozo.library.cloudbeautify.log.CloudLogger;
import com.renvozo.library.cloudbeautify.log.RequestUtils;
import com.renvozo.library.cloudbeautify.log.UrlConfig;
import com.renvozo.library.cloudbeautify.util.BindCache;
import com.renvozo.http.HttpManager;
import com.renvozo.http.HttpRequest;
import com.renvozo.http.HttpResponse;

import org.json.JSONObject;

public class BeautifyBindTask extends BaseTask {

    private int    appId;
    private String token = null;

    /**
     * Written by the worker thread and read by onCancel; volatile makes the latest request visible
     * there, and it is cleared once bindPicture ends.
     */
    private volatile HttpRequest request;

    public BeautifyBindTask(final int appId, final String token) {
        this.appId = appId;
        this.token = token;

    }

    /**
     * Returns null when BindCache has nothing to bind, so no request is sent in that case.
     */
    private HttpRequest buildBindRequest(final int appId, final String token) {
        final HttpRequest request = new HttpRequest("POST");
        request.setUrl(UrlConfig.buildUrl(""));
        final BindCache.BindResult bindings = BindCache.collectBindings();
        if (bindings == null || bindings.isEmpty()) {
            return null;
        }
        request.addFormParam("app_id", String.valueOf(appId));
        request.addFormParam("", bindings.toJsonString());
        request.addFormParam("", bindings.topKey);
        request.addFormParam("token", token);
        // The sign values follow the order in which the form params are added: app id, bindings
        // JSON, top key, token.
        RequestUtils.addSignParams(request, "", new String[]{String.valueOf(appId), bindings.toJsonString(), bindings.topKey, token});

        if (CloudLogger.isEnabled()) {
            CloudLogger.logDebug("request : " + request.getUrl());
        }
        return request;

    }

    /**
     * Tries at most twice (i is 0, then 1). The result starts as a failed option and is replaced
     * only by a parsed server answer. So a cancel, an HTTP failure or an exception on every
     * attempt returns false. An empty cache returns true at once without any request.
     */
    public ProcessOption bindPicture() {
        ProcessOption result = new ProcessOption(false);
        for (int i = 0; i <= 1; i++) {
            if (isCancelled()) {
                break;
            }
            // Rebuilt on each attempt because the first answer may have consumed bindings, so the
            // second attempt can carry a different set or none at all.
            request = buildBindRequest(appId, token);
            if (request == null) {
                return new ProcessOption(true);
            }
            try {
                CloudLogger.logDebug("Beautify pic bind start");
                final HttpResponse response = HttpManager.getInstance().execute(request, UploadSettings.buildTimeoutConfig());
                CloudLogger.logDebug("Beautify pic bind onResponse");
                // A null response or a non-success status moves on to the next attempt without
                // touching the cache.
                if (response != null && RequestUtils.isSuccessCode(response.getStatusCode())) {
                    final String json = response.getBodyString();
                    if (CloudLogger.isEnabled()) {
                        CloudLogger.logDebug("" + json);
                    }
                    final JSONObject jsonObject = new JSONObject(json);
                    // A missing response or meta object throws and is caught below, so the earlier
                    // result is kept.
                    result = new ProcessOption(jsonObject.getJSONObject("response").optBoolean("result"));
                    result.setInfo(ResponseMeta.parse(jsonObject.getJSONObject("meta")));
                    // Accepted: consume with false and stop. Rejected: consume with true and try
                    // once more.
                    if (result.isEnabled()) {
                        BindCache.consumeBindings(false);
                        break;
                    } else {
                        BindCache.consumeBindings(true);
                    }
                }
            } catch (final Exception e) {
                CloudLogger.logDebug("Beautify pic bind exception: " + e);
            }
        }
        // Cleared so a later onCancel has nothing to cancel.
        request = null;
        return result;
    }

    protected ProcessOption runBind(final Object... params) {
        return bindPicture();
    }

    @Override
    protected Object doInBackground(final Object[] params) {
        return runBind(params);
    }

    @Override
    protected void onCancel() {
        // Copies the volatile field once so the null check and the cancel act on the same request.
        final HttpRequest req = request;
        if (req != null) {
            CloudLogger.logDebug("BeautifyBindTask canceled start");
            req.cancel();
        }
    }

}
