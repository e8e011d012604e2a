/*
 * Sends the feedback service's two requests, both reporting to a Callback<Chat>. fetchChats issues
 * an unsigned GET for a page of up to 20 chat entries, and submit POSTs every field of a
 * FeedbackInfo, with optional fields and a SIM country code added only when non-empty. Only submit
 * signs its parameters, after all of them are set.
 */
package com.renvozo.feedback.network;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.renvozo.feedback.bean.Chat;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.mtxx.global.config.AppSettings;
import com.renvozo.meitupic.bridge.DeviceIdProvider;
import com.renvozo.pushagent.getui.api.BaseRequest;
import com.renvozo.pushagent.getui.api.Callback;
import com.renvozo.pushagent.getui.api.RequestParams;
import com.renvozo.pushagent.getui.api.RequestSigner;
import com.renvozo.pushagent.getui.mtxx.UserManager;
import com.renvozo.pushagent.getui.oauth.OauthBean;

public class SuggestRequest extends BaseRequest {
    private final String URL_SUBMIT = "https://api.feedback.example/suggest/submit";
    private final String URL_SEND = "https://api.feedback.example/suggest/data";

    public SuggestRequest(OauthBean oauthBean) {
        super(oauthBean);
    }

    /**
     * A negative lastId, such as -1, omits the lastid parameter; any value from 0 up is sent.
     */
    public void fetchChats(float lastId, boolean isQuestion, Callback<Chat> callback) {
        RequestParams params = new RequestParams();
        params.put("token", UserManager.getToken(BaseApplication.getApplication()));
        params.put("softid", AppSettings.getSoftId());
        // ListCallback's default pageSize is also 20, which its short-page check compares against.
        params.put("pernum", 20);
        if (lastId >= 0) {
            params.put("lastid", lastId);
        }
        if (isQuestion) {
            params.put("qtype", 1);
        }
        String method = "GET";
        execute(URL_SEND, params, method, callback);
    }

    public void submit(FeedbackInfo info, boolean isQuestion, Callback<Chat> callback) {
        RequestParams params = new RequestParams();
        String token = UserManager.getToken(BaseApplication.getApplication());
        // With no user token the current time in milliseconds is sent as the token.
        if (TextUtils.isEmpty(token)) {
            token = String.valueOf(System.currentTimeMillis());
        }
        //填充反馈信息
        params.put("cid", DeviceIdProvider.getCid());
        params.put("token", token);
        params.put("softid", info.getSoftId());
        params.put("version", info.getVersion());
        params.put("device", info.getDevice());
        params.put("equipment", info.getEquipment());
        params.put("osversion", info.getOsVersion());
        params.put("contact", info.getContact());
        params.put("channel", info.getChannel());
        params.put("content", info.getContent());
        params.put("log", info.getLog());
        params.put("image", info.getImage());
        params.put("lang", info.getLang());
        params.put("istest", info.getIsTest());
        if (isQuestion) {
            params.put("qtype", 1);
        }
        // Order number, uid and access token are added only when non-empty.
        if (!TextUtils.isEmpty(info.getOrderNo())) {
            params.put("order_no", info.getOrderNo());
        }
        if (!TextUtils.isEmpty(info.getUid())) {
            params.put("uid", info.getUid());
        }
        if (!TextUtils.isEmpty(info.getAccessToken())) {
            params.put("access_token", info.getAccessToken());
        }
        String countryCode = null;
        try {
            // Lacking READ_PHONE_STATE makes getSimCountryIso throw SecurityException; it is
            // logged and the feedback is sent without a country code.
            TelephonyManager manager = (TelephonyManager) BaseApplication.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
            countryCode = manager.getSimCountryIso();
        } catch (SecurityException e) {
            Debug.debug(TAG, "没有READ_PHONE_STATE权限");
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(countryCode)) {
            // Upper-cased, so "cn" is sent as "CN".
            params.put("country_code", countryCode.toUpperCase());
        }
        // Runs after every parameter is added.
        RequestSigner.sign(params);
        String method = "POST";
        execute(URL_SUBMIT, params, method, callback);
    }
}
