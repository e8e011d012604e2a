/*
 * Fetches the list of beautify groups for a picture source from the strategy/handle/get endpoint,
 * retrying within the configured retry count. The request is kept in a volatile field during the
 * loop so onCancel on another thread can abort it. The result always carries a ResponseMeta, which
 * is empty if no response was parsed.
 */
package com.renvozo.library.cloudbeautify.task;

import android.text.TextUtils;

import com.renvozo.http.HttpManager;
import com.renvozo.http.HttpRequest;
import com.renvozo.http.HttpResponse;
import com.renvozo.library.cloudbeautify.ResultData;
import com.renvozo.library.cloudbeautify.UploadSettings;
import com.renvozo.library.cloudbeautify.bean.GroupBean;
import com.renvozo.library.cloudbeautify.bean.ResponseMeta;
import com.renvozo.library.cloudbeautify.log.CloudLogger;
import com.renvozo.library.cloudbeautify.log.RequestUtils;
import com.renvozo.library.cloudbeautify.log.UrlConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BeautifyListQueryTask extends BaseTask {
    private String groupId = null;
    private int picSource;
    private volatile HttpRequest call;

    public BeautifyListQueryTask(int picSource, String groupId) {
        this.picSource = picSource;
        this.groupId = groupId;
    }

    private HttpRequest buildRequest(int picSource, String groupId) {
        HttpRequest request = new HttpRequest("POST");
        request.setUrl(UrlConfig.buildUrl("strategy/handle/get"));
        request.addFormParam("pic_source", String.valueOf(picSource));
        // The sign values cover picSource alone, or picSource then groupId when a group is given.
        // version is added as a form field but is not signed.
        String[] signs = {String.valueOf(picSource)};
        if (!TextUtils.isEmpty(groupId)) {
            request.addFormParam("group_id", groupId);
            signs = new String[]{String.valueOf(picSource), groupId};
        }
        request.addFormParam("version", "1.3.1");

        RequestUtils.addSignParams(request, "strategy/handle/get", signs);
        if (CloudLogger.isEnabled()) {
            CloudLogger.logDebug("request : " + request.getUrl() + " " + request.getFormParams());
        }
        return request;
    }

    /**
     * Null objects are skipped, as are entries that GroupBean.fromJson rejects with null. A
     * non-object entry makes getJSONObject throw, which aborts the whole parse. queryBeautifyList
     * catches that and counts it as a failed attempt.
     */
    private List<GroupBean> parseBeautifyList(JSONArray jsonArray) throws JSONException {
        List<GroupBean> beautifyList = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject object = jsonArray.getJSONObject(i);
            if (object != null) {
                GroupBean groupBean = GroupBean.fromJson(object);
                if (groupBean != null) {
                    beautifyList.add(groupBean);
                    if (CloudLogger.isEnabled()) {
                        CloudLogger.logDebug(groupBean.getGroupId() + "_" + groupBean.getExtra());
                    }
                }
            }
        }
        return beautifyList;
    }

    public ResultData queryBeautifyList() {
        ResultData result = new ResultData();
        // The same request object is reused for every attempt.
        call = buildRequest(picSource, groupId);
        int tryCount = 0;
        CloudLogger.logDebug("BeautifyList query start");

        // Using <= gives retry count plus one attempts, so a retry count of 2 means 3 tries. A
        // non-success status and an exception both fall through to tryCount++.
        while (tryCount <= UploadSettings.getRetryCount() && !isCancelled()) {
            try {
                HttpResponse response = HttpManager.getInstance().execute(call, UploadSettings.buildTimeoutConfig());
                CloudLogger.logDebug("BeautifyList onResponse");
                if (response != null && RequestUtils.isSuccessCode(response.getStatusCode())) {
                    String str = response.getBodyString();
                    if (CloudLogger.isEnabled()) {
                        CloudLogger.logDebug(str);
                        CloudLogger.logDebug("begin parse strategy/handle/get data.");
                    }
                    JSONObject object = new JSONObject(str);
                    ResponseMeta meta = ResponseMeta.parse(object.optJSONObject("meta"));


                    if (meta != null && !TextUtils.isEmpty(meta.getTokenUrl())) {
                        // A token URL in the meta replaces the global strategy base URL used by
                        // later requests.
                        UrlConfig.setStrategyBaseUrl(meta.getTokenUrl());
                    }
                    // The meta is stored before the list is parsed. If parsing then throws, the
                    // result keeps this meta with no items, and the loop retries.
                    result.setPictureInfo(meta);
                    // The "response" field holds a JSON array as a string. A missing field gives
                    // "", and JSONArray cannot parse an empty string.
                    result.setItems(parseBeautifyList(new JSONArray(object.optString("response"))));
                    break;
                }
            } catch (Exception e) {
                CloudLogger.logDebug("BeautifyList query exception: " + e);
                if (CloudLogger.isEnabled()) {
                    e.printStackTrace();
                }
            }
            tryCount++;
        }

        // The field is cleared so a later cancel does not cancel a finished request.
        call = null;
        if (result.getPictureInfo() == null) {
            result.setPictureInfo(new ResponseMeta());
        }
        return result;
    }

    protected ResultData runQuery(Object... args) {
        return queryBeautifyList();
    }

    @Override
    protected Object doInBackground(Object[] args) {
        return runQuery(args);
    }

    @Override
    protected void onCancel() {
        HttpRequest request = this.call;
        if (request != null) {
            CloudLogger.logDebug("BeautifyListQueryTask canceled start");
            request.cancel();
        }
    }
}
