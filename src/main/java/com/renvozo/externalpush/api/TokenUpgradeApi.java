/*
 * Builds the upgrade parameters, signs them with RequestSigner and posts them through
 * BaseRequest.execute using the OauthBean given to the constructor; the JSON result goes to the
 * ApiCallback.
 */
package com.renvozo.externalpush.api;

import com.google.gson.JsonObject;
import com.renvozo.pushagent.getui.api.ApiCallback;
import com.renvozo.pushagent.getui.api.BaseRequest;
import com.renvozo.pushagent.getui.api.RequestParams;
import com.renvozo.pushagent.getui.api.RequestSigner;
import com.renvozo.pushagent.getui.oauth.OauthBean;

/**
 * Tells the push server this device's new push client id, in place of the old one.
 */
public class TokenUpgradeApi extends BaseRequest {
    private static final String URL_UPGRADE_TOKEN = "https://api.push.example/token/upgrade";

    public TokenUpgradeApi(OauthBean oauthBean) {
        super(oauthBean);
    }

    public void upgradeToken(String oldCid, String cid, String uid, ApiCallback<JsonObject> callback) {
        RequestParams params = new RequestParams();
        // old_cid and uid are optional and left out entirely when null, while cid is always put.
        if (oldCid != null) {
            params.put("old_cid", oldCid);
        }
        params.put("cid", cid);
        if (uid != null) {
            params.put("uid", uid);
        }
        // Signing comes after every parameter is in place and before execute, so what is sent is
        // the signed set.
        RequestSigner.sign(params);
        execute(URL_UPGRADE_TOKEN, params, "POST", callback);
    }
}
