/*
 * Uploads a prepared image for a beautify task and turns the server's reply into a BeautifyResult.
 * executeUpload picks the wifi or extra ImageParams and calls uploadPicture. uploadPicture builds
 * the request JSON, sends it through a ResponseCache with the task's keep-cache flag, and parses
 * the raw reply into an ApmResponse and a ResponseMeta. The codes are 0 for success, -2 when no
 * ApmResponse could be parsed, -4 when cancelled before sending, and 10002 when the file is
 * missing. When the keep-cache flag is set and the reply carries code 4, the cached entry for the
 * file is evicted and the upload is sent once more.
 */
package com.renvozo.library.cloudbeautify.task;

import android.text.TextUtils;

import com.renvozo.library.cloudbeautify.BeautifyConfig;
import com.renvozo.library.cloudbeautify.BeautifyResult;
import com.renvozo.library.cloudbeautify.BeautifyTask;
import com.renvozo.library.cloudbeautify.ImageInfo2;
import com.renvozo.library.cloudbeautify.RequestJsonBuilder;
import com.renvozo.library.cloudbeautify.bean.ApmResponse;
import com.renvozo.library.cloudbeautify.bean.EffectBean;
import com.renvozo.library.cloudbeautify.bean.ImageParams;
import com.renvozo.library.cloudbeautify.bean.ResponseMeta;
import com.renvozo.library.cloudbeautify.util.BindCache;
import com.renvozo.library.cloudbeautify.log.CloudLogger;
import com.renvozo.library.optimus.apm.StatResponse;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadTask extends BaseTask {

    /**
     * A per-task instance that sends the requests; its listener is set from this task's listener
     * before each send.
     */
    private ResponseCache responseCache = new ResponseCache();
    private BeautifyConfig uploadConfig;

    public UploadTask(BeautifyConfig uploadConfig) {
        this.uploadConfig = uploadConfig;
    }

    /**
     * The first entry of the response's result list, or null when the response or the list is
     * missing or empty.
     */
    private JSONObject firstJsonResult(StatResponse response) {
        if (response == null || response.getResults() == null || response.getResults().size() <= 0) {
            return null;
        }
        return response.getResults().get(0);
    }

    /**
     * Needs an existing file at sourcePath. config supplies the source type and app id, while the
     * secret always comes from the constructor's uploadConfig; executeUpload passes uploadConfig
     * for both.
     */
    public BeautifyResult uploadPicture(BeautifyConfig config, String sourcePath, BeautifyTask task, ImageParams imageParams) {
        File file = new File(sourcePath);
        if (!file.exists()) {
            return new BeautifyResult(10002, "picture not exists !");
        } else {
            JSONObject request;
            EffectBean effectBean = task.getConfig();
            ImageInfo2 imageInfo = task.getImageInfo();
            request = RequestJsonBuilder.buildRequestJson(uploadConfig.getAppSecret(), config.getSourceType(), file,
                    effectBean.getEffectId(),
                    effectBean.getGroupId(), task.getPoints(), imageInfo, imageParams, task.getPicSource());
            if (CloudLogger.isEnabled()) {
                CloudLogger.logDebug(request.toString());
            }
            // Checked after the JSON is built and before any network call, so a cancel here sends
            // nothing.
            if (isCancelled()) {
                return new BeautifyResult(-4);
            }
            responseCache.setListener(listener);
            StatResponse response = (StatResponse) responseCache.run(config, request, file, task.isKeepCache());
            // do parse
            ApmResponse apm = null;
            ResponseMeta result = null;
            // The body is an envelope: its response field is a string handed to ApmResponse.parse,
            // and its meta object goes to ResponseMeta.parse. A JSON error leaves both null.
            if (response != null && response.getRawResponse() != null) {
                try {
                    JSONObject rootJson = new JSONObject(response.getRawResponse());
                    apm = ApmResponse.parse(rootJson.optString("response"));
                    result = ResponseMeta.parse(rootJson.optJSONObject("meta"));
                } catch (JSONException e) {
                    if (CloudLogger.isEnabled()) {
                        e.printStackTrace();
                    }
                }
            }
            if (CloudLogger.isEnabled() && response != null) {
                CloudLogger.logDebug("ApmResponse(statusBean): " + response.getRawResponse());
            }
            // Without an ApmResponse the call counts as a network failure, but any meta and first
            // result are still attached for the caller.
            if (apm == null) {
                BeautifyResult r = new BeautifyResult(-2, "upload network is failed !");
                r.setPictureInfo(result);
                r.setJson(firstJsonResult(response));
                return r;
            }

            // The binding is cached with the current time only for secure configs with no app id
            // and a non-empty binding value.
            if (!TextUtils.isEmpty(apm.getBindingValue()) && TextUtils.isEmpty(config.getAppId()) && uploadConfig.isSecure()) {
                BindCache.addBinding(apm.getBindingId(), apm.getBindingValue(), System.currentTimeMillis());
            }
            BeautifyResult beautifyResult = new BeautifyResult(0);
            beautifyResult.setJson(firstJsonResult(response));
            beautifyResult.setData(apm);
            beautifyResult.setPictureInfo(result);
            return beautifyResult;
        }
    }

    /**
     * The params are the file path, the BeautifyTask and a wifi flag that selects the image
     * parameters sent with the request.
     */
    protected BeautifyResult executeUpload(Object... params) {
        String file = (String) params[0];
        BeautifyTask task = (BeautifyTask) params[1];
        boolean wifi = (boolean) params[2];
        ImageParams imageParams;
        if (wifi) {
            imageParams = task.getConfig().getWifiParams();
        } else {
            imageParams = task.getConfig().getExtraParams();
        }
        BeautifyResult result = uploadPicture(uploadConfig, file, task, imageParams);
        if (task.isKeepCache() && result.getData() instanceof ApmResponse && result != null && ((ApmResponse) result.getData()).getCode() == 4) {// code == 4 return pic_not_existed, delete cache and upload pic again
            // Only one retry is made, and the second result is returned whatever its code.
            responseCache.evict(file);
            CloudLogger.logDebug("status PIC_STATUS_IMAGE_NOT_EXISTS, delete cache " + file);
            result = uploadPicture(uploadConfig, file, task, imageParams);// try again.
        }
        return result;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return executeUpload(params);
    }

    @Override
    protected void onCancel() {
        // Calls ResponseCache's static clear, which acts on the class and not on this task's
        // responseCache instance.
        ResponseCache.clear();
    }
}
