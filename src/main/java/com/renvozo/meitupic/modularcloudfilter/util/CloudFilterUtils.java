/*
 * Static helpers for the cloud-filter module: intent builders for its H5 pages, payloads and
 * scripts handed to those pages, material lookup and paths, and cloud-beautify setup and network
 * calls. createIndexIntent and buildIntentFromUrl produce the extras that
 * CloudFilterWebFragment.initContentView reads. getProcessIntent feeds buildIntentFromUrl a
 * payload assembled from static CloudFilterConfig and CloudFilterPaths state. initCloudBeautify
 * sets the config on the CloudBeautifier singleton that requestBindTask also draws its event from.
 * Account and AppSettings values are read at each call, not cached.
 */
package com.renvozo.meitupic.modularcloudfilter.util;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.MainThread;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.cloudbeautify.BeautifyConfig;
import com.renvozo.library.cloudbeautify.CloudBeautifier;
import com.renvozo.library.cloudbeautify.ProcessOption;
import com.renvozo.library.cloudbeautify.log.UrlConfig;
import com.renvozo.library.uxkit.util.bitmapUtil.BitmapHelper;
import com.renvozo.library.util.UrlNameUtils;
import com.renvozo.meitupic.bridge.StorageUtils;
import com.renvozo.meitupic.cloudfilter.CloudFilterConfig;
import com.renvozo.meitupic.cloudfilter.CloudFilterPaths;
import com.renvozo.meitupic.framework.account.AccountHelper;
import com.renvozo.meitupic.framework.config.AppKeys;
import com.renvozo.meitupic.modularcloudfilter.api.CloudFilterApi;
import com.renvozo.meitupic.modularcloudfilter.model.CFModel;
import com.renvozo.meitupic.modularcloudfilter.model.CateModel;
import com.renvozo.meitupic.modularcloudfilter.ui.CloudFilterIndexActivity;
import com.renvozo.meitupic.modularcloudfilter.ui.CloudFilterProcessActivity;
import com.renvozo.meitupic.routingannotation.ExportedMethod;
import com.renvozo.mtxx.global.config.AppSettings;
import com.renvozo.http.HttpManager;
import com.renvozo.http.HttpRequest;
import com.renvozo.tips.entity.MTTipsBean;
import com.renvozo.tips.manager.TipsManager;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudFilterUtils {

    /**
     * Clamps scaleFactor to maxScale, then divides by 4 and by viewScale. For example, scaleFactor
     * 10, maxScale 8 and viewScale 2 give 8 / 4 / 2 = 1. A viewScale of 0 yields infinity, or NaN
     * when the clamped value is also 0.
     */
    public static float normalizeScale(float scaleFactor, float maxScale, float viewScale) {
        return (scaleFactor <= maxScale ? scaleFactor : maxScale) / 4 / viewScale;
    }

    /**
     * No online URL is set here, so the web fragment takes its local branch with modular
     * "CloudFilter" and index.html. A null or empty categoryId is passed on as "" under
     * initEffectId.
     */
    public static Intent createIndexIntent(Activity activity, String categoryId) {
        Intent intent = new Intent(activity, CloudFilterIndexActivity.class);
        intent.putExtra("tag_key_need_storage_permission", true);
        intent.putExtra("EXTRA_LOCAL_MODULAR", "CloudFilter");
        intent.putExtra("EXTRA_LOCAL_ASSETS_RELATIVE_PATH", CloudFilterPaths.cloudFilterZip);
        intent.putExtra("EXTRA_LOCAL_INDEX_RELATIVE_PATH", "index.html");
        if (TextUtils.isEmpty(categoryId)) {
            categoryId = "";
        }
        intent.putExtra("EXTRA_DATA", StorageUtils.buildParams("initEffectId", categoryId));
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * For offline pages, a path such as "/CloudFilter/process.html" loses its leading slash. Its
     * first segment becomes the modular ("CloudFilter"), and the rest up to any "?" becomes the
     * page path ("process.html"). Returns null when the url is empty, has no "/" after the leading
     * one, or leaves an empty modular or page, as with "CloudFilter/".
     */
    public static Intent buildIntentFromUrl(boolean isOffline, String url, String extraData, Class activityClass) {
        if (TextUtils.isEmpty(url)) {
            return null;
        } else {
            Intent intent = new Intent(BaseApplication.getApplication(), activityClass);
            if (isOffline) {
                String modular = null;
                String pageRelativePath = null;
                String realUrl = url;
                if (realUrl.startsWith("/")) {
                    realUrl = realUrl.substring(1);
                }
                int modularEndIndex = realUrl.indexOf("/");
                if (modularEndIndex >= 0) {
                    modular = realUrl.substring(0, modularEndIndex);
                } else {
                    return null;
                }
                int paramStartIndex = realUrl.indexOf("?"); //如果有url参数，参数部分应该忽略
                if (modularEndIndex < realUrl.length()) { //+1确保不崩溃
                    // When "?" comes before the page part starts, the whole remainder after the
                    // first "/" is used as the page path.
                    if (paramStartIndex >= 0 && modularEndIndex + 1 <= paramStartIndex) { //确保start不大于end
                        pageRelativePath = realUrl.substring(modularEndIndex + 1, paramStartIndex);
                    } else {
                        pageRelativePath = realUrl.substring(modularEndIndex + 1);
                    }
                }
                if (TextUtils.isEmpty(modular) || TextUtils.isEmpty(pageRelativePath)) {
                    return null;
                }
                intent.putExtra("EXTRA_LOCAL_MODULAR", modular);
                intent.putExtra("EXTRA_LOCAL_INDEX_RELATIVE_PATH", pageRelativePath);
            } else {//使用网络
                intent.putExtra("EXTRA_ONLINE_HTML_FILE", url);
            }
            intent.putExtra("EXTRA_DATA", extraData);
            return intent;
        }
    }

    /**
     * Linear scan that returns the first material with a matching id, or null when none matches or
     * the list is empty.
     */
    public static CateModel.DataBean.SubcatBean.MaterialBean findMaterialById(int materialId, List<CateModel.DataBean.SubcatBean.MaterialBean> materials) {
        for (CateModel.DataBean.SubcatBean.MaterialBean materialBean : materials) {
            if (materialBean.getMaterialId() == materialId) {
                return materialBean;
            }
        }
        return null;
    }

    public static String getMaterialFilePath(CFModel cfModel) {
        return CloudFilterPaths.filtersDir +
                File.separator + cfModel.getCategoryId() +
                File.separator + cfModel.getSubCategoryId() +
                File.separator + cfModel.getId() +
                File.separator + UrlNameUtils.toFileName(cfModel.getZipUrl());
    }

    /**
     * Builds a javascript: URL that dispatches _getResultImage_ with one object. The string fields
     * go through toJsString so that quotes and backslashes cannot break the script.
     */
    public static String buildResultScript(String img, int width, int height, String type, String originData) {
        StringBuilder builder = new StringBuilder();
        builder.append("javascript: WebviewJsBridge.dispatchEvent('_getResultImage_',[{");
        builder.append("img:").append(toJsString(img)).append(",");
        builder.append("width:").append(width).append(",");
        builder.append("height:").append(height).append(",");
        builder.append("type:").append(toJsString(type));
        builder.append(",originData:");
        builder.append(toJsString(originData));
        builder.append("}])");
        return builder.toString();
    }

    /**
     * JSONObject.quote escapes the text and wraps it in double quotes. A null value first becomes
     * the text "null" through String.valueOf.
     */
    private static String toJsString(String value) {
        return JSONObject.quote(String.valueOf(value));
    }

    /**
     * isLogined is 2 when fully logged in, 1 when only logged in, and 0 otherwise. tipsInfo is
     * added only when the current tip's modular id equals 1001. The caller's key is put last, so
     * it overwrites any built-in key of the same name. A JSONException yields "".
     */
    public static String buildCommonParams(String key, String value) {
        JSONObject jsonObject = new JSONObject();
        try {
            int loginStatus = 0;
            if (AccountHelper.isFullyLoggedIn()) {
                loginStatus = 2;
            } else if (AccountHelper.isLoggedIn()) {
                loginStatus = 1;
            }
            jsonObject.put("isLogined", loginStatus);
            boolean isDev = AppSettings.getServerEnvironment() == 2;
            jsonObject.put("forSpecialDev", isDev);

            MTTipsBean currentTips = TipsManager.getCurrentTip();
            if (currentTips != null && currentTips.getModularId() == 1001L) {
                JSONObject tipsJson = new JSONObject();
                tipsJson.put("id", currentTips.getExtra());
                tipsJson.put("content", currentTips.getContent());
                jsonObject.put("tipsInfo", tipsJson);
            }

            jsonObject.put(key, value);
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Preloading is enabled only when the server environment value is 1. When that value is 2, the
     * picture and strategy base URLs are replaced after the config has been set.
     */
    public static void initCloudBeautify() {
        BeautifyConfig.Builder baseConfigBuilder = new BeautifyConfig.Builder(BaseApplication.getApplication(), 1, AppKeys.APP_KEY)
                .setDebug(AppSettings.isDebug())
                .setPreload(AppSettings.getServerEnvironment() == 1);
        BeautifyConfig config = baseConfigBuilder
                .setCacheDir(CloudFilterPaths.cacheDir)
                .setEnableLog(true)
                .setLogEnabled(true)
                .build();
        CloudBeautifier.getInstance().setConfig(config);
        if (AppSettings.getServerEnvironment() == 2) {
            CloudFilterLogger.log("当前为开发环境");
            UrlConfig.setCpgBaseUrl("http://devpicgw.cloud-service.example/");
            UrlConfig.setStrategyBaseUrl("http://devstrategy.cloud-base.example/");
        }
    }

    /**
     * A user id of 0 counts as missing and falls back to the default id. If that is also 0, the
     * result is null rather than "0".
     */
    public static String getUserIdString() {
        long userId = AccountHelper.getUserId();
        if (userId == 0) {
            userId = AccountHelper.getDefaultUserId();
        }
        return userId != 0 ? String.valueOf(userId) : null;
    }

    @ExportedMethod
    public static Intent getProcessIntent(boolean fromCamera) {
        try {

            int[] originSize = BitmapHelper.getImageSize(CloudFilterPaths.cutEffectBitmapPath);
            JSONObject jsonObject = new JSONObject(CloudFilterConfig.getConfigJson());
            jsonObject.put("categoryId", CloudFilterConfig.CloudFilterSettings.categoryId);
            JSONObject originImgObj = new JSONObject();
            originImgObj.put("img", CloudFilterPaths.cutEffectBitmapPath);
            originImgObj.put("width", originSize[0]);
            originImgObj.put("height", originSize[1]);
            jsonObject.put("origin", originImgObj);
            jsonObject.put("faceNum", CloudFilterConfig.FaceDetectState.cutFaceData.getFaceCount());
            jsonObject.put("fromCamera", fromCamera);
            return CloudFilterUtils.buildIntentFromUrl(true, "/CloudFilter/process.html", jsonObject.toString(), CloudFilterProcessActivity.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @WorkerThread
    @ExportedMethod
    public static void requestBindTask() {
        CloudFilterLogger.log("后置绑定用户信息开始");
        CloudFilterApi.updateUid(CloudFilterUtils.getUserIdString(), AccountHelper.getAccessToken());
        ProcessOption bindOption = CloudBeautifier.getInstance()
                .createEvent(1, AccountHelper.getAccessToken()).bindPicture();
        CloudFilterLogger.log("后置绑定用户信息结束 " + bindOption.isEnabled());
    }

    @ExportedMethod
    @MainThread
    public static void requestUserCount() {
        HttpRequest httpRequest = new HttpRequest();
        httpRequest.setUrl(AppSettings.isDebug() ? "http://betaapi.data-service.example/handDraw/counts" : "https://api.data-service.example/handDraw/counts");
        httpRequest.addQueryParam("category", String.valueOf(CloudFilterConfig.CloudFilterSettings.categoryId));
        HttpManager.getInstance().enqueueDefault(httpRequest, null);

    }

}
