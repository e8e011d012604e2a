/*
 * Adapts the HTTP library's ResponseCallback into a success/failure pair. The response body must
 * be a JSON object whose "data" string is Base64-decoded and passed to onSuccess. An unparsable
 * body, a missing data field, a decode exception or an empty result goes to onFailure with the raw
 * body. A transport error reported through onError goes to onFailure with an empty message.
 */
package com.renvozo.business.ads.core.data.net.task;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.renvozo.business.ads.core.utils.CodecUtils;
import com.renvozo.business.ads.core.utils.LogUtils;
import com.renvozo.http.HttpRequest;
import com.renvozo.e.download.ResponseCallback;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 响应回调：取出响应体中的data字段并解码后，回调给子类处理
 */
public abstract class EncryptResponseCallback extends ResponseCallback {
    private static final boolean DEBUG = LogUtils.DEBUG;


    public abstract void onSuccess(int statusCode, String content);

    public abstract void onFailure(Exception exception, String msg);

    @Override
    public void onResponse(final int statusCode, Map<String, List<String>> headers, String responseBodyString) {
        String content;
        try {
            // A non-JSON body or a missing "data" key throws JSONException, which is caught below.
            content = decryptData(responseBodyString);
            // An empty decoded payload is reported through onFailure.
            if (TextUtils.isEmpty(content)) {
                onFailure(new RuntimeException("empty data field"), responseBodyString);
                return;
            }
            // onSuccess runs inside the try block, so an exception thrown by a subclass's
            // onSuccess is also caught and turned into onFailure with the raw body.
            onSuccess(statusCode, content);
        } catch (Exception e) {
            // 解析失败需捕获异常并回调失败
            LogUtils.error(e);
            onFailure(e, responseBodyString);
        }
    }

    @Nullable
    private String decryptData(String responseBodyString) throws JSONException {
        JSONObject json = new JSONObject(responseBodyString);
        String data = json.getString("data");
        if (data == null) {
            onError(null,new RuntimeException("no data field in getAppFilter API"));
            return null;
        }
        String content = CodecUtils.decodeBase64(data);
        return content;
    }

    @Override
    public void onError(HttpRequest httpRequest, Exception exception) {
        if (DEBUG) {
            LogUtils.warn("EncryptResponseCallback", exception.toString());
        }
        // 交由上层处理失败
        onFailure(exception, "");
    }
}
