/*
 * Handles two upload steps: requestUploadToken asks the feedback service for an upload token with
 * a signed POST, and uploadFile then posts a local file to the upload host with that token and a
 * key. Both report through a Callback<UploadTokenBean>. A missing file is reported as a failure
 * without any request.
 */
package com.renvozo.feedback.network;

import android.text.TextUtils;

import com.renvozo.feedback.bean.UploadTokenBean;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.mtxx.global.config.AppSettings;
import com.renvozo.pushagent.getui.api.BaseRequest;
import com.renvozo.pushagent.getui.api.Callback;
import com.renvozo.pushagent.getui.api.ErrorBean;
import com.renvozo.pushagent.getui.api.RequestParams;
import com.renvozo.pushagent.getui.api.RequestSigner;
import com.renvozo.pushagent.getui.oauth.OauthBean;

import java.io.File;
import java.util.HashMap;

public class UploadRequest extends BaseRequest {
    private final String URL_UPLOAD_FILE = "https://up.qbox.me";
    private final String URL_UPLOAD_TOKEN = "https://api.feedback.example/suggest/gettoken";

    public UploadRequest(OauthBean oauthBean) {
        super(oauthBean);
    }

    public void requestUploadToken(int softId, String token, String key, Callback<UploadTokenBean> callback) {
        RequestParams params = new RequestParams();
        // An empty token is replaced by the current time in milliseconds.
        if (TextUtils.isEmpty(token)) {
            token = String.valueOf(System.currentTimeMillis());
        }
        params.put("token", token);
        params.put("softid", AppSettings.getSoftId());
        RequestSigner.sign(params);
        // Logs the softid and timestamp parameters read back after signing.
        Debug.info(TAG, " url: " + URL_UPLOAD_TOKEN + " softid: " + params.get("softid") + " timestamp: " + params.get("timestamp"));
        execute(URL_UPLOAD_TOKEN, params, "POST", callback);
    }

    public void uploadFile(String filePath, String uploadToken, String taskId, Callback<UploadTokenBean> callback) {
        // An empty path or a file that does not exist sends nothing and instead calls onFailure
        // with a message from a string resource; with a null callback the failure goes unreported.
        if (!TextUtils.isEmpty(filePath) && new File(filePath).exists()) {
            HashMap<String, Object> header = new HashMap<String, Object>();
            // The file goes in the map passed to execute's header-map overload, separate from the
            // form parameters.
            header.put("file", new File(filePath));
            RequestParams params = new RequestParams();
            if (!TextUtils.isEmpty(uploadToken)) {
                params.put("token", uploadToken);
            }
            params.put("key", taskId);
            execute(URL_UPLOAD_FILE, params, header, callback);
        } else {
            ErrorBean error = new ErrorBean();
            error.setError(BaseApplication.getApplication().getApplicationContext().getString(2131427922));
            if (callback != null) {
                callback.onFailure(error);
            }
        }
    }
}
