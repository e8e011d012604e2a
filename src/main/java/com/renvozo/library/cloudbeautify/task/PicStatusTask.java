/*
 * Polls the pic/status endpoint until the server reports a status other than 2. Between polls it
 * waits on a private monitor for the wait time the server suggests. onCancel notifies that monitor
 * and cancels the in-flight request, so a waiting or blocked poll ends early. The result has code
 * 0 with the ApmResponse, -4 when cancelled, or -2 when attempts run out.
 */
package com.renvozo.library.cloudbeautify.task;

import android.text.TextUtils;

import com.renvozo.http.HttpManager;
import com.renvozo.http.HttpRequest;
import com.renvozo.http.HttpResponse;
import com.renvozo.library.cloudbeautify.BeautifyResult;
import com.renvozo.library.cloudbeautify.UploadSettings;
import com.renvozo.library.cloudbeautify.bean.ApmResponse;
import com.renvozo.library.cloudbeautify.bean.ResponseMeta;
import com.renvozo.library.cloudbeautify.log.CloudLogger;
import com.renvozo.library.cloudbeautify.log.RequestUtils;
import com.renvozo.library.cloudbeautify.log.UrlConfig;

import org.json.JSONObject;

public class PicStatusTask extends BaseTask {
    private final Object lock = new Object();
    private volatile HttpRequest currentCall;

    private HttpRequest buildStatusRequest(String picId, String token, int appId, String openId) {
        HttpRequest request = new HttpRequest("POST");
        request.setUrl(UrlConfig.buildUrl("pic/status"));
        request.addFormParam("pic_id", picId);
        request.addFormParam("app_id", String.valueOf(appId));
        // Three signing forms: with a token; with neither a token nor an openId; or with an
        // openId, which also adds login_type 5.
        String[] signs;
        if (!TextUtils.isEmpty(token)) {
            request.addFormParam("token", token);
            signs = new String[]{picId, token, String.valueOf(appId)};
        } else if (TextUtils.isEmpty(openId)) {
            signs = new String[]{picId, String.valueOf(appId)};
        } else {
            request.addFormParam("login_type", "5");
            request.addFormParam("open_id", openId);
            signs = new String[]{"5", openId, picId, String.valueOf(appId)};
        }
        RequestUtils.addSignParams(request, "pic/status", signs);
        return request;
    }

    private void wakeUp() {
        synchronized (this.lock) {
            this.lock.notify();
        }
    }

    /**
     * Returns on timeout, on notify from onCancel, or on interrupt. Callers pass only positive
     * values, because wait(0) would block until notified.
     */
    private void waitFor(int waitTime) {
        synchronized (this.lock) {
            try {
                this.lock.wait((long) waitTime);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public BeautifyResult queryStatus(String picId, String token, int waitTime, int appId, String openId) {
        // The first wait uses the server's initial wait time, so no poll is made before it
        // elapses.
        if (!isCancelled() && waitTime > 0) {
            waitFor(waitTime);
        }

        ResponseMeta meta = null;
        int count = 0;
        // Only failed attempts are counted: a non-success HTTP status, an exception, or a body
        // without an ApmResponse. A status-2 reply continues without counting, so polling on
        // status 2 ends only on a new status or on cancel.
        while (count < 3 && !isCancelled()) {
            try {
                currentCall = buildStatusRequest(picId, token, appId, openId);

                HttpResponse response = HttpManager.getInstance().execute(currentCall, UploadSettings.buildTimeoutConfig());
                if (response != null && RequestUtils.isSuccessCode(response.getStatusCode())) {

                    // The flag is checked again after the blocking call, because cancel may have
                    // arrived while the request was running.
                    if (isCancelled()) {
                        return new BeautifyResult(-4);
                    }

                    String body = response.getBodyString();
                    if (CloudLogger.isEnabled()) {
                        CloudLogger.logDebug("status: " + body);
                    }

                    JSONObject object = new JSONObject(body);
                    ApmResponse apmResponse = ApmResponse.parse(object.optString("response"));
                    ResponseMeta responseMeta = ResponseMeta.parse(object.optJSONObject("meta"));

                    if (responseMeta != null) {
                        meta = responseMeta;
                    }
                    if (apmResponse != null) {
                        if (apmResponse.getStatus() != 2) {
                            BeautifyResult result = new BeautifyResult(0);
                            result.setData(apmResponse);
                            result.setPictureInfo(meta);
                            return result;
                        } else if (apmResponse.getWaitTime() > 0) {
                            waitFor(apmResponse.getWaitTime());
                        }
                        // still processing: poll again without using up an attempt
                        continue;
                    }
                }
            } catch (Exception e) {
                CloudLogger.logWarning("ask pic status failed", e);
            } finally {
                // This finally block also runs on continue and on return, so the field never
                // points at a finished request.
                currentCall = null;
            }
            count++;
        }

        BeautifyResult result;
        if (isCancelled()) {
            result = new BeautifyResult(-4);
        } else {
            result = new BeautifyResult(-2);
        }
        result.setPictureInfo(meta);
        return result;
    }

    protected BeautifyResult runQuery(Object... args) {
        // The argument order is picId, token, waitTime, appId, openId. The two Integer slots are
        // unboxed, so a null in either one throws.
        return queryStatus((String) args[0], (String) args[1], (Integer) args[2], (Integer) args[3], (String) args[4]);
    }

    @Override
    protected Object doInBackground(Object[] args) {
        return runQuery(args);
    }

    @Override
    protected void onCancel() {
        // Waking the monitor first releases a poll waiting between requests. Cancelling the call
        // then ends one that is still in flight.
        wakeUp();
        HttpRequest call = currentCall;
        if (call != null) {
            call.cancel();
        }
        CloudLogger.logDebug("status task canceled");
    }

}
